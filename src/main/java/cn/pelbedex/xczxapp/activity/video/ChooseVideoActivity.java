/*
 * Lets the user pick an .mp4 video from two folders under the SD card path and hands the chosen
 * file back to the calling screen. initView sets up the list and a progress dialog, then starts a
 * worker thread that runs loadVideosFile. That method builds one MyVideo entry per file and posts
 * growing snapshots to handler, which runs on the main thread, swaps each snapshot into the
 * adapter and flips the ViewFlipper between the list and the empty view. Tapping a row calls
 * onRecordFinishListener, which returns the file with RESULT_OK and closes the screen.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewFlipper;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.listener.OnRecordFinishListener;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MyToast;

import app.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseVideoActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ViewFlipper viewFlipper;
    private RecyclerView recyclerView;
    //存储路径
    private String videoPath = "";
    //临时存储路径
    private String mmCache = "";
    //文件集合
    private File[] allFiles = null;
    //视频文件集合
    private List<MyVideo> listPictures = null;
    //适配器
    private ChooseVideoAdapter adapter = null;
    //加载时转圈
    private ProgressDialog loadDialog = null;
    //回调
    private OnRecordFinishListener onRecordFinishListener = new OnRecordFinishListener() {
        // The adapter calls this with the tapped row's file. The File goes in as a Serializable
        // extra, so the caller reads it back with getSerializableExtra("file").
        @Override
        public void onRecordFinish(File file) {
            Intent data = new Intent();
            data.putExtra("file", file);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initToolBar("视频选择", "帮助");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);

        viewFlipper = (ViewFlipper) findViewById(R.id.activity_choose_video_vf);
        recyclerView = (RecyclerView) findViewById(R.id.activity_choose_video_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Videos are read from the XCZX and mmcache folders under the same root. Both paths must
        // be set before the worker thread starts, because loadVideosFile reads them.
        videoPath = Utils.getSDPath() + "/XCZX";
        mmCache = Utils.getSDPath() + "/mmcache";
        // listPictures is still null here, so the adapter reports zero rows until the first
        // handler message supplies a list.
        adapter = new ChooseVideoAdapter(this, listPictures, onRecordFinishListener);
        recyclerView.setAdapter(adapter);

        // dismissLoad nulls loadDialog after hiding it, so a null field here means a fresh dialog
        // is needed. The dialog is indeterminate and not cancelable, so the user waits until
        // SUCCESS, FAILD or NOVIDEO dismisses it.
        if (loadDialog == null) {
            loadDialog = ProgressDialog.show(this, "", "视频文件加载中，请稍候...", true, false);
        }
        loadDialog.show();
        // Folder scanning and thumbnail creation run off the main thread, and their results reach
        // the views only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideosFile();
            }
        }).start();
    }

    /**
     * Values for Message.what sent by loadVideosFile. NOREFRESH is compared with Message.arg1
     * instead, to skip replacing the list.
     */
    public static final int LOADING = 0, SUCCESS = 1, FAILD = 2, NOREFRESH = 3, NOVIDEO = 4;

    /**
     * 返回转圈
     */
    private void dismissLoad() {
        // Clearing the field lets initView build a new dialog if it runs again. The isShowing
        // check means repeated calls do nothing.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * Built with the default constructor while the activity is created on the main thread, so it
     * binds to the main looper. Messages from the worker thread are therefore handled where views
     * may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            // loadVideosFile never sets arg1, so it stays 0 and its LOADING and SUCCESS messages
            // always replace the list with the snapshot in obj.
            switch (msg.what) {
                // LOADING keeps the dialog up while rows arrive one at a time; only SUCCESS, FAILD
                // or NOVIDEO dismisses it.
                case LOADING:
                    viewFlipper.setDisplayedChild(0);
                    if (arg1 != NOREFRESH) {
                        listPictures = (List<MyVideo>) msg.obj;
                        if (adapter != null)
                            adapter.notifyData(listPictures);
                    }
                    break;
                case SUCCESS:
                    viewFlipper.setDisplayedChild(0);
                    if (arg1 != NOREFRESH) {
                        listPictures = (List<MyVideo>) msg.obj;
                        if (adapter != null)
                            adapter.notifyData(listPictures);
                    }
                    dismissLoad();
                    break;
                // Sent when any exception escapes the scan. The list stays shown with whatever
                // rows arrived before the failure.
                case FAILD:
                    viewFlipper.setDisplayedChild(0);
                    MyToast.show(ChooseVideoActivity.this, "视频文件加载失败!");
                    dismissLoad();
                    break;
                // Child 1 of the ViewFlipper is the empty view, shown when neither folder yields
                // an .mp4 file.
                case NOVIDEO:
                    viewFlipper.setDisplayedChild(1);
                    dismissLoad();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载手机的视频文件到集合中
     */
    private void loadVideosFile() {
        try {
            File file = new File(videoPath);
            // listFiles returns null when the folder is missing or cannot be read. The filter
            // keeps only names ending in .mp4.
            File[] xcttFiles = file.listFiles(fileFilter);
            File mmFile = new File(mmCache);
            File[] mmFiles = mmFile.listFiles(fileFilter);
            allFiles = FileUtil.concat(xcttFiles, mmFiles);
            // When both folders give nothing, the result goes to NOVIDEO instead of SUCCESS, so
            // the empty view replaces the list.
            if (allFiles != null && allFiles.length > 0) {
                List<MyVideo> loaded = new ArrayList<MyVideo>();
                // One message is sent per file and only the last is SUCCESS. For 3 files that is
                // LOADING, LOADING, SUCCESS. Every message carries its own copy of the list.
                for (int i = 0; i < allFiles.length; i++) {
                    File oneFile = allFiles[i];
                    MyVideo picture = new MyVideo();
                    String path = oneFile.getAbsolutePath();
                    picture.setThumbnail(StringUtils.getVideoThumbnail(path));
                    picture.setPath(path);
                    picture.setName(oneFile.getName());
                    picture.setSize(FileUtil.getFileSize2(oneFile));
                    // File.lastModified returns 0 when the time is unknown, and getLastModified
                    // then shows the current time instead.
                    picture.setLastModified(getLastModified(oneFile.lastModified()));
                    loaded.add(picture);
                    Message msg = new Message();
                    if (i == (allFiles.length - 1)) {
                        msg.what = SUCCESS;
                    } else {
                        msg.what = LOADING;
                    }
                    msg.obj = new ArrayList<MyVideo>(loaded);
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = NOVIDEO;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = FAILD;
            handler.sendMessage(msg);
        }
    }

    /**
     * 点击事件的处理
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only the left toolbar button is handled. Calling finish without setResult gives the
        // caller RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.toolbar_activity_left:
                finish();
                break;
        }
    }

    /**
     * 传入一个日期，并按照自己设定的规则格式化。
     * 如果时间为0，则赋值为当前系统时间
     */
    private String getLastModified(long lastModified) {
        Date date;
        if (lastModified > 0)
            date = new Date(lastModified);
        else
            date = new Date(System.currentTimeMillis());
        // Output is year, 年, two-digit month, 月, two-digit day, 日, then a 24-hour HH:mm time with
        // no space before it. A new formatter is made on each call and uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        return sdf.format(date);
    }

    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Lowercasing first makes the check case-insensitive, so clip.mp4 and CLIP.MP4 both
            // pass.
            String fileToLowerCase = pathname.getName().toLowerCase();
            return fileToLowerCase.endsWith(".mp4");
        }
    };
}
