/*
 * Holds the custom JPUSH_MESSAGE permission name as a string constant.
 */
package cn.pelbedex.xczxapp;

public final class Manifest {
    public final static class permission {
        public static final String JPUSH_MESSAGE = "cn.pelbedex.xczxapp.permission.JPUSH_MESSAGE";
    }
}
