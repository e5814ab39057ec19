/*
 * Returns the MD5 digest of a string as lowercase hex, or an empty string if MD5 is unavailable.
 * The input is encoded with the platform default charset, so non-ASCII text may hash differently
 * on another device.
 */
package cn.pelbedex.xczxapp.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * 计算字符串的 MD5 值（32 位十六进制）
     *
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            StringBuffer sb = new StringBuffer();
            byte[] b = digest.digest();
            for (int i = 0; i < b.length; i++) {
                // A signed byte is mapped to 0–255 and padded to two digits. For example, -1
                // becomes 255, which gives "ff", and 10 gives "0a". The 16 digest bytes produce 32
                // characters.
                int s = b[i];
                if (s < 0) {
                    s += 256;
                }
                if (s < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(s));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 计算字符串的 MD5 值，取 32 位结果的中间 16 位
     */
    public static String md5Short(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            StringBuffer sb = new StringBuffer();
            byte[] b = digest.digest();
            for (int i = 0; i < b.length; i++) {
                int s = b[i];
                if (s < 0) {
                    s += 256;
                }
                if (s < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(s));
            }

            // Characters 8 to 23 are the hex of digest bytes 4 to 11, which gives 16 characters.
            return sb.toString().substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
