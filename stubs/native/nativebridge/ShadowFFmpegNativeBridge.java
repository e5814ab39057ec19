/*
 * Stand-in for the native libraries behind cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge (xctt-lib and the
 * FFmpeg libraries), which the sources don't hold. A Robolectric shadow, registered in robolectric.properties,
 * so it is active wherever the app runs on this host (the tests and the start command). It loads no library;
 * ffmpegExec hands the command line to Debian's ffmpeg program. getCheckCode stays missing.
 */
package nativebridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;

@Implements(FFmpegNativeBridge.class)
public class ShadowFFmpegNativeBridge {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");

    /** The class's static block loads the native libraries; here there are none to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Runs the command line (args[0] is "ffmpeg") with Debian's ffmpeg, passing the seconds done to
     * FFmpegNativeBridge.onProgress while it runs, and returns ffmpeg's exit code.
     */
    @Implementation
    protected static int ffmpegExec(boolean isDebug, String[] args) {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(1, "-nostdin");
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (isDebug) {
                        System.out.println(line);
                    }
                    Matcher time = TIME.matcher(line);
                    if (time.find()) {
                        FFmpegNativeBridge.onProgress(Integer.parseInt(time.group(1)) * 3600
                                + Integer.parseInt(time.group(2)) * 60 + Integer.parseInt(time.group(3)));
                    }
                    line.setLength(0);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Computed only by xctt-lib, which the sources don't hold: fails as the missing library does. */
    @Implementation
    protected static String getCheckCode(String key) {
        throw new UnsatisfiedLinkError("no xctt-lib in java.library.path");
    }
}
