// Stand-in for RxFFmpeg's RxFFmpegInvoke: no native ffmpeg here, so a command copies its -i input to its output file unchanged (no re-encoding), with progress by bytes.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean debug;
    private volatile boolean exitRequested;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Stops the running command; its subscriber gets onCancel and the partial output is removed. */
    public void exit() {
        exitRequested = true;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            if (debug) {
                Log.d("RxFFmpeg", Arrays.toString(command));
            }
            exitRequested = false;
            int in = Arrays.asList(command).indexOf("-i");
            if (in < 0 || in + 1 >= command.length - 1) {
                throw new IllegalArgumentException("no input or output in command");
            }
            File input = new File(command[in + 1]);
            File output = new File(command[command.length - 1]);
            if (!input.isFile()) {
                throw new FileNotFoundException(input.getPath() + ": No such file or directory");
            }
            File dir = output.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long total = Math.max(1, input.length());
            long done = 0;
            int last = -1;
            try (InputStream is = new FileInputStream(input); OutputStream os = new FileOutputStream(output)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = is.read(buf)) > 0) {
                    if (exitRequested) {
                        break;
                    }
                    os.write(buf, 0, n);
                    done += n;
                    int percent = (int) (done * 100 / total);
                    if (percent != last) {
                        last = percent;
                        // The play time reached is unknown without decoding: -1.
                        emitter.onNext(new RxFFmpegProgress(percent, -1));
                    }
                }
            }
            if (exitRequested) {
                output.delete();
                throw new CancellationException();
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post));
    }
}
