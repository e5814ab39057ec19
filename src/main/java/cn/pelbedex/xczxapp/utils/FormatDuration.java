/*
 * Formats a millisecond duration as Chinese-labelled seconds, minutes and seconds, or hours,
 * minutes and seconds, zero-padding all but the seconds-only form.
 */
package cn.pelbedex.xczxapp.utils;

public class FormatDuration {

	private static String getString(long t) {
		if (t > 0) {
			if (t < 10) {
				return "0" + t;
			} else {
				return t + "";
			}
		}
		return "00";
	}

	public static String format(long t) {
		String format;
		// 一分钟以内
		if (t < 60 * 1000) {
			format = t % (60 * 1000) / 1000 + "秒";
		} else if (t >= 60 * 1000 && t < 60 * 1000 * 60) {
			format = getString(t % (60 * 1000 * 60) / (60 * 1000)) + "分" + getString(t % (60 * 1000) / (1000)) + "秒";
		} else {
			// Hours are padded to two digits but not capped: 3725000 ms gives 01时02分05秒 and
			// 360000000 ms gives 100时00分00秒.
			format = getString(t / (60 * 1000 * 60)) + "时" + getString(t % (60 * 1000 * 60) / (60 * 1000)) + "分" + getString(t % (60 * 1000) / (1000)) + "秒";
		}
		return format;
	}
}
