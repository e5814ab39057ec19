package cn.pelbedex.xczxapp.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File types by name.
 */
public class MediaFile {

    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "wav", "amr", "awb", "wma", "ogg", "oga", "aac", "mka", "mid", "midi");

    /** true when the path's extension is an audio format's. */
    public static boolean isAudioFileType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot >= 0 && AUDIO.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
