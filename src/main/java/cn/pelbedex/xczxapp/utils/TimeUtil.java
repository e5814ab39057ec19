package cn.pelbedex.xczxapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * G1 times: the history tables' "MM-dd HH:mm" stamps and durations as text.
 */
public class TimeUtil {

    private static final String HISTORY_FORMAT = "MM-dd HH:mm";

    public static String getCurrentData(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(Calendar.getInstance().getTime());
    }

    /** Now, in the history tables' format (MM-dd HH:mm), so it compares with their showTime. */
    public static String getCurrentData() {
        return getCurrentData(HISTORY_FORMAT);
    }

    /** The moment the given number of days ago, in the history tables' format. */
    public static String getPastData(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat(HISTORY_FORMAT, Locale.CHINA).format(calendar.getTime());
    }

    /** Seconds as mm:ss, or HH:mm:ss from an hour on. */
    public static String secToTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s) : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /** Seconds as mm:ss, or HH:mm:ss from an hour on (the progress dialogs' times). */
    public static String generateTime(int seconds) {
        return secToTime(seconds);
    }

    /** Milliseconds as mm:ss, or HH:mm:ss from an hour on. */
    public static String formatDuration(long millis) {
        return secToTime((int) (millis / 1000));
    }
}
