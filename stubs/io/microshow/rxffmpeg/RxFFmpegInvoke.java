// Stand-in for RxFFmpeg's RxFFmpegInvoke: no native ffmpeg here, so a command runs with Debian's ffmpeg program, with progress read from what it prints.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean debug;
    private volatile boolean exitRequested;
    private volatile Process running;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Stops the running command; its subscriber gets onCancel and the partial output is removed. */
    public void exit() {
        exitRequested = true;
        Process process = running;
        if (process != null) {
            process.destroy();
        }
    }

    /** A time that ffmpeg prints (hours, minutes, seconds, hundredths) in microseconds. */
    private static long micros(Matcher time) {
        return ((Long.parseLong(time.group(1)) * 60 + Long.parseLong(time.group(2))) * 60 + Long.parseLong(time.group(3))) * 1000000L
                + Long.parseLong((time.group(4) + "000000").substring(0, 6));
    }

    /**
     * Runs the command line (command[0] is "ffmpeg", the last argument the output file). Progress: the time reached
     * over the first input's duration as a percent, and the time reached in microseconds. A failing ffmpeg ends in
     * onError with its last line and leaves no output.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            if (debug) {
                Log.d("RxFFmpeg", Arrays.toString(command));
            }
            exitRequested = false;
            File output = new File(command[command.length - 1]);
            File dir = output.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            List<String> args = new ArrayList<>(Arrays.asList(command));
            args.add(1, "-nostdin");
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            running = process;
            long duration = 0;
            String last = "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    last = line.toString();
                    line.setLength(0);
                    Matcher found = DURATION.matcher(last);
                    if (duration == 0 && found.find()) {
                        duration = micros(found);
                    }
                    found = TIME.matcher(last);
                    if (duration > 0 && found.find()) {
                        long time = micros(found);
                        emitter.onNext(new RxFFmpegProgress((int) Math.min(100, time * 100 / duration), time));
                    }
                }
            } catch (IOException e) {
                if (!exitRequested) {
                    throw e;
                }
            }
            int code = process.waitFor();
            running = null;
            if (exitRequested || code != 0) {
                output.delete();
            }
            if (exitRequested) {
                throw new CancellationException();
            }
            if (code != 0) {
                throw new IOException(last);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post));
    }
}
