/*
 * Lists the MP3 files known to the media store and lets the user pick one file through the system
 * picker instead. The media query runs on a worker thread and posts growing snapshots of the list
 * to mHandler, which refreshes the adapter and the ViewFlipper on the main thread. A picked MP3 is
 * returned at once as the "audioFile" result. Any other accepted audio file is converted to MP3 by
 * FFmpeg on another thread, with a progress dialog, and the output is then scanned into the media
 * store and returned. selectPath, duration and formatPath are shared between the picker result,
 * the conversion thread and handler, and they must be set in that order.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewFlipper;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.bean.MusicBean;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegNativeBridge;
import cn.pelbedex.xczxapp.ffmpeg.FFmpegProgressListener;
import cn.pelbedex.xczxapp.utils.UriUtils;
import cn.pelbedex.xczxapp.utils.FileUtil;
import cn.pelbedex.xczxapp.utils.FormatDuration;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.MediaFile;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MyProgressDialog;
import cn.pelbedex.xczxapp.widget.MyToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 音频选择页面
 *
 */
public class AudioListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private FileAdapter adapter;

    private ViewFlipper viewFlipper;

    /**
     * Message codes for mHandler. LOADING marks a snapshot sent after each cursor row, SUCCESS the
     * snapshot sent after the last row, FAILD an exception, and NOAUDIO an empty or missing
     * cursor. NOREFRESH is only compared against arg1.
     */
    public static final int LOADING = 0;

    public static final int SUCCESS = 1;

    public static final int FAILD = 2;

    public static final int NOREFRESH = 3;

    public static final int NOAUDIO = 4;

    private ProgressDialog loadDialog = null;

    private ArrayList<MusicBean> mMusicList = new ArrayList<>();

    /**
     * Request code for the system file picker, checked in onActivityResult.
     */
    public static final int FILE_CHOOSE = 8008;

    private MyProgressDialog dialog = null;

    /**
     * Path of the picked file, replaced by the converted file's path once conversion succeeds.
     */
    private String selectPath;

    /**
     * Output path chosen by the conversion thread; the handler reads it only after that thread has
     * sent its message.
     */
    private String formatPath;

    /**
     * Length of the picked file, used as the total for the conversion progress dialog.
     */
    private int duration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        initView();
    }

    private void initView() {
        initToolBar("音频", "文件选择");
        ivActivityLeft.setOnClickListener(this);
        tvActivityRight.setOnClickListener(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.activity_choose_video_vf);
        recyclerView = (RecyclerView) findViewById(R.id.activity_choose_video_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileAdapter(this, mMusicList);
        recyclerView.setAdapter(adapter);
        loadAudio();
    }

    private void loadAudio() {
        // The dialog is created only when none exists, and it cannot be cancelled by the user;
        // dismissLoad nulls it so a later call builds a new one.
        if (loadDialog == null)
            loadDialog = ProgressDialog.show(this, "","音频文件加载中，请稍候...", true, false);
        loadDialog.show();

        // The query runs off the main thread, and all view updates go back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMp3(AudioListActivity.this);
            }
        }).start();
    }


    /**
     * 扫描获取音频
     */
    private void getMp3(Context context) {
        Cursor mCursor = null;
        ArrayList<MusicBean> musicList = new ArrayList<>();
        try {
            // A null projection returns every column; rows come in the media store's default audio
            // sort order.
            mCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            if (mCursor != null && mCursor.getCount() > 0) {
                int cursorCount = mCursor.getCount();
                // A message is sent for every row, including rows that add no file, so the UI sees
                // the list grow step by step.
                for (int i = 0; i < cursorCount; i++) {
                    mCursor.moveToNext();
                    long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));// 音乐id
                    String title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));// 音乐标题
                    String artist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));// 艺术家
                    String album = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));// 专辑
                    long albumId = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));// 专辑id
                    long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));// 时长
                    long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)); // 文件大小
                    String url = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));// 文件路径
                    int isMusic = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));// 是否为音乐
                    long fileLastModified = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));// 修改日期
                    // Only paths ending exactly in ".mp3" or ".MP3" whose file still exists on
                    // disk are kept, so a name ending in ".Mp3" is skipped.
                    if (url != null && (url.endsWith(".mp3")||url.endsWith(".MP3"))) {
                        MusicBean music = new MusicBean();
                        File tempFile = new File(url);
                        if(tempFile != null && tempFile.exists()){
                            music.setMusicName(tempFile.getName());
                            music.setMusicPath(url);
                            music.setMusicSize(FileUtil.formetFileSize(size));
                            // DATE_MODIFIED is in seconds and is multiplied by 1000 to get
                            // milliseconds; a stored 0 stays 0, so getLastModified shows the
                            // current time instead.
                            music.setMusicLastModified(getLastModified(fileLastModified * 1000));
                            music.setMusicDuration(FormatDuration.format((int) duration));
                            musicList.add(music);
                        }
                    }
                    Message message = new Message();
                    // Only the last row is marked SUCCESS, and that is what dismisses the loading
                    // dialog.
                    if (i == cursorCount - 1) {
                        message.what = SUCCESS;
                    } else {
                        message.what = LOADING;
                    }
                    // A copy is sent so the worker's later additions never change a list the
                    // adapter already holds.
                    message.obj = new ArrayList<>(musicList);
                    this.mHandler.sendMessage(message);
                }
                mCursor.close();
            }else{
                if (mCursor != null) {
                    mCursor.close();
                }
                Message message = new Message();
                message.what = NOAUDIO;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mCursor != null) {
                mCursor.close();
            }
            Message message = new Message();
            message.what = FAILD;
            mHandler.sendMessage(message);
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // getMp3 never sets arg1, so it stays 0 and never equals NOREFRESH (3); each LOADING
            // or SUCCESS message replaces the list.
            int type = msg.arg1;
            switch (msg.what) {
                case LOADING:
                    viewFlipper.setDisplayedChild(0);
                    if (type != NOREFRESH) {
                        mMusicList = (ArrayList<MusicBean>) msg.obj;
                        if (adapter != null) {
                            adapter.notifyData(mMusicList);
                        }
                    }
                    break;
                case SUCCESS:
                    viewFlipper.setDisplayedChild(0);
                    if (type != NOREFRESH) {
                        mMusicList = (ArrayList<MusicBean>) msg.obj;
                        if (adapter != null) {
                            adapter.notifyData(mMusicList);
                        }
                    }
                    dismissLoad();
                    break;
                case FAILD:
                    viewFlipper.setDisplayedChild(0);
                    MyToast.show(AudioListActivity.this, "音频文件加载失败!");
                    dismissLoad();
                    break;
                case NOREFRESH:
                    break;
                case NOAUDIO:
                    // Shows the flipper's second child instead of the list when no audio was
                    // found.
                    viewFlipper.setDisplayedChild(1);
                    dismissLoad();
                    break;
                default:
                    break;
            }
        }
    };

    private String getLastModified(long fileLastModified) {
        Date mDate;
        // A zero or negative time is replaced by the current time.
        if (fileLastModified > 0l) {
            mDate = new Date(fileLastModified);
        }else{
            mDate = new Date(System.currentTimeMillis());
        }
        // Formats as year年month月day日hour:minute, with a 24-hour hour.
        SimpleDateFormat mdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        return mdf.format(mDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_activity_left:
                this.finish();
                break;
            case R.id.toolbar_activity_right:
                // Opens the system picker for any openable audio type; the choice comes back in
                // onActivityResult with FILE_CHOOSE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, FILE_CHOOSE);
                break;
        }
    }

    private void dismissLoad(){
        // Nulling the field lets the next loadAudio create a fresh dialog.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String mFilePath = UriUtils.getPath(this, uri);
                    Logcat.I("--------选择的文件路径：--------" + mFilePath);
                    // The lower-case copy is used only for the extension tests; ".flac" is
                    // accepted even if MediaFile does not count it as audio.
                    String tempfile = mFilePath.toLowerCase();
                    if(MediaFile.isAudioFileType(mFilePath) ||tempfile.endsWith(".flac")){
                        // An MP3 is returned as chosen, with no conversion.
                        if(tempfile.endsWith(".mp3")){
                            Intent audioIntent = new Intent();
                            audioIntent.putExtra("audioFile", mFilePath);
                            setResult(RESULT_OK, audioIntent);
                            this.finish();
                        }else{
                            selectPath = mFilePath;
                            // The duration is read before conversion so showDialog can size the
                            // progress bar.
                            duration = FileUtil.getDuration(selectPath);
                            formatFile();
                        }
                    }else{
                        MyToast.show(this, "请选择指定格式的音频文件");
                    }
                }
            }
        }
    }

    /**
     * 显示dialog
     */
    private void showDialog(){
        dialog = new MyProgressDialog(this, duration, "转换中，请稍候...");
        dialog.show();
    }

    /**
     * 消失
     */
    private void dismissDialog(){
        if(dialog != null){
            dialog.disMyProgress();
        }
    }

    /**
     * @description 换取文件存放路径
     */
    private String getFormatPath(){
        // Stays empty when Utils.getSDPath returns null.
        String formatPath = "";
        String folderPath = Utils.getSDPath();
        if(folderPath != null){
            File folder = new File(folderPath + "/XCZX");
            if(!folder.exists()){
                folder.mkdir();
            }
            // The output goes into an "XCZX" folder under the SD path, and the file is named from
            // Utils.getCurData plus ".mp3".
            formatPath = folder+"/"+Utils.getCurData()+".mp3";
        }
        return formatPath;
    }

    /**
     * @description FFmpeg转换文件格式
     */
    private void formatFile(){
        // The dialog is shown on the main thread before the worker starts, so progress callbacks
        // have a dialog to update.
        showDialog();
        if(runnable != null){
            handler.removeCallbacks(runnable);
        }
        new Thread(runnable).start();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog closes for both outcomes; a what of 0 means FFmpeg returned 0, and any
            // other value is reported as a failure.
            dismissDialog();
            if(msg.what == 0){

                selectPath = formatPath;

                // Scans the new file so the media store, and the list on later visits, include it.
                updateAudio(selectPath);

                Intent audioIntent = new Intent();
                audioIntent.putExtra("audioFile", selectPath);
                setResult(RESULT_OK, audioIntent);
                finish();
            }else{
                MyToast.show(AudioListActivity.this ,"执行失败，请重新文件");
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Starts at 1 so an exception before FFmpeg returns is still reported as a failure.
            int ret = 1;
            try {
                long start = System.currentTimeMillis();
                Logcat.I("------文件格式转换开始----------\n" +
                        "开始时间："+ Utils.formatData(start)+"\n" +
                        "目标文件地址："+ selectPath);
                formatPath = getFormatPath();
                // An argument vector in command-line order, with "ffmpeg" as the first element;
                // the input is the picked file and the output is the new .mp3 path.
                String cmds[] = {"ffmpeg", "-i", selectPath, formatPath};
                ret = FFmpegNativeBridge.run(false, cmds, ffmpegProgressListener);
                long end = System.currentTimeMillis();
                Logcat.I("------文件格式转换结束----------ret:"+ret +"\n" +
                        "结束时间："+ Utils.formatData(end)+"\n" +
                        "目标文件地址："+ formatPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called on the worker thread; handler was created with the activity on the main
            // thread, so handleMessage runs there.
            handler.sendEmptyMessage(ret);
        }
    };

    private FFmpegProgressListener ffmpegProgressListener = new FFmpegProgressListener() {
        @Override
        public void onProgress(int progress) {
            // Progress values are passed to the dialog only while one exists.
            if(dialog != null){
                dialog.setMyProgress(progress);
            }
        }
    };

    private static String format(float f) {
        // Two decimals followed by a percent sign, for example 3.14159f gives "3.14%".
        return String.format("%.2f", f)+"%";
    }

    /**
     * 扫描更新音频文件 使生效
     */
    private void updateAudio(String filePath) {
        try {
            // A null MIME type array lets the scanner work out the type from the file itself; the
            // listener only logs that the scan finished.
            MediaScannerConnection.scanFile(this, new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String filePath, Uri uri) {
                            Logcat.I("------更新音频文件到数据库成功---------");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.I("------更新音频文件到数据库失败---------");
        }

    }
}
