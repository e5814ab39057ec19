/*
 * Classifies a string as a JSON object, array or error by its first character alone.
 */
package cn.pelbedex.xczxapp.utils;

import android.text.TextUtils;

public class JSONUtil {

	/**
	 * 判断是否 JSON_TYPE_OBJECT or JSON_TYPE_ARRAY
	 */
	public static JSON_TYPE getJSONType(String str) {
		if (TextUtils.isEmpty(str)) {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}
		
		// Nothing is trimmed, so leading whitespace gives JSON_TYPE_ERROR, and "{x" counts as an
		// object.
		char[] strChar = str.substring(0, 1).toCharArray();
		char firstChar = strChar[0];

		Logcat.I(" firstChar = " + firstChar);
		return (firstChar == '{') ? JSON_TYPE.JSON_TYPE_OBJECT : ((firstChar == '[') ? JSON_TYPE.JSON_TYPE_ARRAY : JSON_TYPE.JSON_TYPE_ERROR);
	}
}
