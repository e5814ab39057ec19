/*
 * Walks a folder tree from the path given by Utils.getSDPath, picks out files ending in ".mp3"
 * whose last change is under 12 hours older than the moment this object was built, and hands each
 * path to the media scanner so it shows up in the media database. scanFiles recurses into
 * subfolders and posts one message per match to mHandler, whose handleMessage calls
 * MediaScannerConnection.scanFile. The time reference is fixed in the constructor, so every later
 * scan by the same instance measures file age against that moment.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 扫描mp3文件并更新到媒体库
 *
 */
public class MediaScanner {
    /**
     * Reference time in epoch milliseconds, taken once at construction and compared with each
     * file's lastModified.
     */
    private long currentMillis;
    private Context context;

    public MediaScanner(Context context) {
        this.context = context;
        currentMillis = System.currentTimeMillis();
    }

    public void getScanFiles() {
        String path = Utils.getSDPath();
        File file = new File(path);
        scanFiles(file);
    }

    /**
     * 扫描某个文件夹下
     *
     * @param file     要扫描的文件夹
     */
    public void scanFiles(File file) {

        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();

            // listFiles gives null for a folder that cannot be read, so such folders are skipped
            // silently, just like empty ones.
            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    File temp = listFiles[i];
                    if (temp.isDirectory()) {
                        scanFiles(temp);
                    } else {
                        // The suffix test is case-sensitive, so a file named "song.MP3" is not
                        // picked up.
                        if (temp.getAbsolutePath().endsWith(".mp3")) {
                            Logcat.I("----扫描到的mp3文件----" + temp.getAbsolutePath());

                            long lastModifyMills = temp.lastModified();
                            int hours = 0;
                            long tempMills = (currentMillis - lastModifyMills);

                            // A difference of zero or less (file stamped at or after the reference
                            // time) leaves hours at 0, so such a file still counts as recent.
                            if (tempMills > 0) {
                                // Integer division truncates the hours: 11 h 59 min gives 11 and
                                // the file is kept, while exactly 12 h gives 12 and the file is
                                // dropped.
                                tempMills = tempMills / (1000 * 60 * 60);
                                hours = (int) tempMills;
                                Logcat.I("-----该文件最后更新时间距离当前时间相差："+hours+"小时");
                            }
                            if(hours >= 0 && hours < 12) {    //最近12小时内生成的文件，更新到媒体库
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("path",temp.getAbsolutePath());
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                }

            }

        }
    }
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the MediaScanner; scanFiles may run on another thread and the scan request is still issued
     * on that creating thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:  //扫描单个文件
                    Bundle bundle = msg.getData();
                    String path = bundle.getString("path");
                    MediaScannerConnection.OnScanCompletedListener mediaScannerConnection = new MediaScannerConnection.OnScanCompletedListener() { //更新到数据库
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logcat.I("------更新音频文件到数据库成功---------");
                        }
                    };
                    try {
                        // A null MIME type array lets the scanner infer the type from the file
                        // extension.
                        MediaScannerConnection.scanFile(context, new String[]{path}, null, mediaScannerConnection);  //添加到数据库
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logcat.I("------更新音频文件到数据库失败---------");
                    }

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 释放
     */
    public void onDestroy() {

    }

}
