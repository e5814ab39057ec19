package cn.pelbedex.xczxapp.cache;

import android.content.Context;

import java.io.File;

/**
 * Clean-up of the video feed screen: release deletes the videos PageHelper preloaded, so they do
 * not keep taking space after the screen closed.
 */
public class ActivityHelper {

    public static void release(Context context) {
        File[] files = PageHelper.cacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
