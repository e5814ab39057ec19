package cn.pelbedex.xczxapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names for the files the G2 publish screens make (compressed videos, thumbnails): the time to the
 * millisecond and a counter, so two names made in the same millisecond differ.
 */
public final class FileNameUtils {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private FileNameUtils() {
    }

    public static String createName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + "_" + (COUNTER.incrementAndGet() % 1000);
    }

    /** A recording's length in seconds as the recorder screens show it (e.g. 125 gives 02分05秒). */
    public static String formatDuration(int seconds) {
        return FormatDuration.format(seconds * 1000L);
    }

    public static String generateName() {
        return createName();
    }

    /** Today's date, as the poster prints it. */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
