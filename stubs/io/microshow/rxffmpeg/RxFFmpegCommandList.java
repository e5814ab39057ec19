// Stand-in for RxFFmpeg's RxFFmpegCommandList: builds an ffmpeg argument vector.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an ArrayList subclass, unlike the library's class.
 */
public class RxFFmpegCommandList {
    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList() {
        args.add("ffmpeg");
        args.add("-y");
    }

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
