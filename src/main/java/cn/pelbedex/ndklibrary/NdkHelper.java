/*
 * Loads the native library once at class initialization; both methods run there.
 */
package cn.pelbedex.ndklibrary;

public class NdkHelper {
    static {
        System.loadLibrary("xctt-lib");
    }
    public static native String checkCode(String code);
    public static native String getCer();
}
