/*
 * Logging facade whose five level methods all have empty bodies, so calls produce no output.
 */
package cn.pelbedex.xczxapp.utils;

public class Logcat {

    public static final String TAG = "XCZX";

    public static void V(String info) {
    }

    public static void D(String info) {
    }

    public static void I(String info) {
    }

    public static void W(String info) {
    }

    public static void E(String info) {
    }

}
