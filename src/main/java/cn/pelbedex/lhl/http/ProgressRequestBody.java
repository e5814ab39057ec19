/*
 * Wraps another request body and reports upload progress. writeTo sends the wrapped body's bytes
 * through a CountingSink, and after each write that sink passes the running total and the wrapped
 * length to the listener. Content type and length come straight from the wrapped body.
 */
package cn.pelbedex.lhl.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    //实际的待包装请求体
    public RequestBody body;
    //进度回调接口
    public ProgressListener listener;


    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }


    public class CountingSink extends ForwardingSink {

        /**
         * writeTo creates a new sink on every call, so a repeated write counts again from zero.
         */
        public long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Added only after the delegate write returns, so a failing write reports nothing;
            // e.g. two 8192-byte writes of a 16384-byte body report 8192/16384, then 16384/16384.
            bytesWritten += byteCount;
            //回调上传接口
            if(getListener(ProgressRequestBody.this) != null)
                getListener(ProgressRequestBody.this).onProgress(bytesWritten, contentLength());
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        //写入
        body.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    public static ProgressListener getListener(ProgressRequestBody requestBody) {
        return requestBody.listener;
    }

    /**
     * 回调接口，向外暴露上传进度
     */
    public interface ProgressListener {
        //第二个参数是总长度
        void onProgress(long curLen, long totalLen);
    }
}
