package cn.pelbedex.xczxapp.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class DateUtils2 {

    /** Formats tried in order by parseToMillis; the first is also the one getCurrentDateTime writes. */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};

    /**
     * 当前时间，如"2024-05-01 08:30:00"
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat(PATTERNS[0], Locale.CHINA).format(new Date());
    }

    /**
     * 当前时间，无分隔符，如"20240501083000"，用作文件名
     */
    public static String getCurrentCompactDateTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * 时间文字转毫秒
     * <p>
     * Takes the PATTERNS above, or a Unix time in seconds (10 digits) or milliseconds (13 digits).
     *
     * @return 毫秒，无法解析时返回0
     */
    public static long parseToMillis(String time) {
        if (time == null || time.trim().isEmpty()) {
            return 0;
        }
        String text = time.trim();
        if (text.matches("\\d{10}")) {
            return Long.parseLong(text) * 1000L;
        }
        if (text.matches("\\d{13}")) {
            return Long.parseLong(text);
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            // The whole text must match, so "2024-05-01 08:30" is not cut down to the date pattern.
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date.getTime();
            }
        }
        return 0;
    }
}
