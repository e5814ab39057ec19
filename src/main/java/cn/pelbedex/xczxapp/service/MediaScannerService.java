/*
 * IntentService that runs MediaScanner.getScanFiles on its worker thread for each start intent,
 * handling one intent at a time.
 */
package cn.pelbedex.xczxapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.MediaScanner;

/**
 * 无需开启线程
 */
public class MediaScannerService extends IntentService {
    private MediaScanner mediaScanner = null;

    public MediaScannerService() {
        super("MediaScannerService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logcat.I("---------onCreate----------");
        // The scanner is created once per service instance and reused for every queued intent
        // until the service stops.
        if (mediaScanner == null) {
            mediaScanner = new MediaScanner(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logcat.I("-----------onHandleIntent---------------");
        if (mediaScanner != null) {
            mediaScanner.getScanFiles();
        }
    }
}
