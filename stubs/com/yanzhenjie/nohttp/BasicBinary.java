// Stand-in for NoHttp's BasicBinary (NoHttp is not served): a file part of a multipart request,
// written into OkHttp's request body with upload progress.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class BasicBinary {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String fileName;
    private final String mimeType;
    private int what;
    private OnUploadListener uploadListener;

    protected BasicBinary(String fileName, String mimeType) {
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** Progress of this part goes to the listener, each call tagged with what. */
    public void setUploadListener(int what, OnUploadListener listener) {
        this.what = what;
        this.uploadListener = listener;
    }

    /** Size in bytes, or -1 when unknown before writing. */
    protected abstract long getBinaryLength();

    protected abstract void onWrite(OutputStream out) throws IOException;

    /** The OkHttp body of this part; reports start, progress, finish and errors while OkHttp writes it. */
    public RequestBody toRequestBody() {
        final byte[][] content = new byte[1][];
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(mimeType);
            }

            @Override
            public long contentLength() throws IOException {
                long length = getBinaryLength();
                if (length < 0) {
                    java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
                    onWrite(buffer);
                    content[0] = buffer.toByteArray();
                    length = content[0].length;
                }
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                post(() -> uploadListener.onStart(what));
                OutputStream out = new OutputStream() {
                    long written;
                    int percent = -1;

                    @Override
                    public void write(int b) throws IOException {
                        write(new byte[]{(byte) b}, 0, 1);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        sink.write(b, off, len);
                        written += len;
                        final int p = total > 0 ? (int) (written * 100 / total) : 0;
                        if (p != percent) {
                            percent = p;
                            post(() -> uploadListener.onProgress(what, p));
                        }
                    }
                };
                try {
                    if (content[0] != null) {
                        out.write(content[0], 0, content[0].length);
                    } else {
                        onWrite(out);
                    }
                } catch (IOException e) {
                    post(() -> uploadListener.onError(what, e));
                    throw e;
                }
                post(() -> uploadListener.onFinish(what));
            }
        };
    }

    public void notifyCancel() {
        post(() -> uploadListener.onCancel(what));
    }

    private void post(Runnable r) {
        if (uploadListener != null) {
            MAIN.post(r);
        }
    }
}
