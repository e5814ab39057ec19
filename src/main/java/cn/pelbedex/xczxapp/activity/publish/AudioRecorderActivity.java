/*
 * Records an MP3 voice track while an optional accompaniment track plays and a web page (the
 * "musicandlic" extra) is shown in a WebView. onCreate reads the intent extras, and initView wires
 * the views, the recorder error handler and the accompaniment download. Once the download
 * finishes, or a cached copy is found, an Mp3Player is created and the page loads. The start
 * button toggles between startRecoder, whose one-second Timer posts ticks to mHandler on the main
 * thread, and stopRecodering, which finalizes the file. closeActivity hands the recorded path back
 * to the caller. The isStart, mTimeCount and playState fields are shared by these paths and must
 * stay in step with the visible buttons.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.javascript.JavaScriptObject;
import cn.pelbedex.xczxapp.lame.MP3Recorder;
import cn.pelbedex.xczxapp.listener.WebViewCallback;
import cn.pelbedex.xczxapp.nohttp.CallServer;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Mp3Player;
import cn.pelbedex.xczxapp.utils.TimeUtil;
import cn.pelbedex.xczxapp.utils.Utils;
import cn.pelbedex.xczxapp.widget.MyToast;
import cn.pelbedex.xczxapp.widget.MyWebView;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音页面
 */

public class AudioRecorderActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Timer and task are created anew on each start and cancelled by initRecording, stopRecodering
     * and onDestroy, so a stale task never keeps ticking.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Ten minutes in seconds, used when the intent carries no "timecount" extra.
     */
    public static final int DEFAULT_TIME = 10 * 60;
    /**
     * Progress bar scale, so progress is a percentage of TOTAL_TIME.
     */
    public static final int MAX_PRO = 100;
    /**
     * True only while recording; onClick uses it to toggle, and initRecording uses it to decide
     * whether the accompaniment must be stopped.
     */
    private boolean isStart = false;
    /**
     * Recording limit in seconds; mHandler stops the recording when the tick count reaches it.
     */
    private int TOTAL_TIME = DEFAULT_TIME;
    /**
     * Seconds elapsed; incremented on the Timer thread and reset to 0 on start, stop and reset.
     */
    private int mTimeCount;
    private String filePath = "";
    private ImageView ivBack, ivStart;
    private ProgressBar progressBar;
    private TextView tvTime, tvStartText;
    private LinearLayout okLayout, startLayout, againLayout;
    private MP3Recorder mp3Recorder;
    private MyWebView webView;
    private JavaScriptObject javaScriptObject;
    /**
     * Page URL loaded into the WebView once the accompaniment is ready; when empty, the wait
     * dialog is dismissed at once instead.
     */
    private String musicandlic = "";
    /**
     * Set to null when dismissed, so downloadMusic builds a fresh dialog the next time.
     */
    private ProgressDialog waitDailog = null;
    private Mp3Player mp3Player = null;
    private String mp3Url = "";
    /**
     * Local accompaniment file; deleted when the player reports an error, so the next visit
     * downloads it again.
     */
    private File file;
    /**
     * Play state pushed to the page through bridgeImpl.changePlayState: 0 after play starts, 1
     * after it stops.
     */
    private int playState = 0;
    private String fileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        // Extras are read before initView because downloadMusic, called from there, needs mp3Url
        // and musicandlic.
        musicandlic = getIntent().getStringExtra("musicandlic");
        mp3Url = getIntent().getStringExtra("mp3Url");
        TOTAL_TIME = getIntent().getIntExtra("timecount", DEFAULT_TIME);
        initView();
    }

    private void initView() {
        mp3Recorder = new MP3Recorder();
        ivBack = (ImageView) findViewById(R.id.activity_audio_recorder_back);
        progressBar = (ProgressBar) findViewById(R.id.activity_audio_recorder_progress);
        tvTime = (TextView) findViewById(R.id.activity_audio_recorder_time);
        okLayout = (LinearLayout) findViewById(R.id.activity_audio_recorder_ok_layout);
        startLayout = (LinearLayout) findViewById(R.id.activity_audio_recorder_start_layout);
        againLayout = (LinearLayout) findViewById(R.id.activity_audio_recorder_again_layout);
        ivStart = (ImageView) findViewById(R.id.activity_audio_recorder_start);
        tvStartText = (TextView) findViewById(R.id.activity_audio_recorder_start_text);
        webView = (MyWebView) findViewById(R.id.activity_audio_recorder_webview);
        javaScriptObject = new JavaScriptObject(this, webView);
        // The page reaches JavaScriptObject under the name "Blink", while the activity calls back
        // into the page via bridgeImpl.
        webView.addJavascriptInterface(javaScriptObject, "Blink");
        webView.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed page load closes the wait dialog and shows the blocking error dialog,
                // which finishes the activity.
                dissmissDialog();
                showError();
            }

            @Override
            public void onFinished(WebView webView, String url) {
                // The wait dialog stays up until the page finishes loading, not just until the
                // download ends.
                dissmissDialog();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
        ivBack.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        //设置最大值
        progressBar.setProgress(0);
        progressBar.setMax(MAX_PRO);
        // Puts the UI into the idle state; isStart is still false here, so the accompaniment
        // branch is skipped.
        initRecording();
        if (mp3Recorder != null) {
            // Negative message codes report recorder failures; each one resets to idle so the
            // start button works again, then shows the matching toast.
            mp3Recorder.setHandle(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case -1:
                            initRecording();
                            MyToast.show(AudioRecorderActivity.this, "采样率手机不支持");
                            break;
                        case -2:
                            initRecording();
                            MyToast.show(AudioRecorderActivity.this, "创建音频文件出错");
                            break;
                        case -3:
                            initRecording();
                            MyToast.show(AudioRecorderActivity.this, "初始化录音器出错");
                            break;
                        case -4:
                            initRecording();
                            MyToast.show(AudioRecorderActivity.this, "录音的时候出错");
                            break;
                        case -5:
                            initRecording();
                            MyToast.show(AudioRecorderActivity.this, "编码出错");
                            break;
                        case -6:
                            initRecording();
                            MyToast.show(AudioRecorderActivity.this, "文件写入出错");
                            break;
                        case -7:
                            initRecording();
                            MyToast.show(AudioRecorderActivity.this, "文件流关闭出错");
                            break;
                    }
                }
            });
        }
        // Must run after the WebView callback is set, because the page-load callbacks are what
        // dismiss the dialog the download opens.
        downloadMusic();
        if (Build.VERSION.SDK_INT >= 23) {
            if (Utils.checkPermission(AudioRecorderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || Utils.checkPermission(AudioRecorderActivity.this, Manifest.permission.RECORD_AUDIO)) {
                String[] mPermissionList = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Request code 0x8 is matched again in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, mPermissionList, 0x8);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_audio_recorder_back:
                closeActivity();
                break;
            case R.id.activity_audio_recorder_start_layout:
                if (isStart) {
                    //停止
                    isStart = false;
                    ivStart.setImageResource(R.mipmap.icon_audio_recorder_start);
                    tvStartText.setText("点击开始");
                    // Stopping shows the ok and again buttons; starting hides them until the next
                    // stop.
                    stopRecodering();
                } else {
                    //开始
                    isStart = true;
                    ivStart.setImageResource(R.mipmap.icon_audio_recorder_stop);
                    againLayout.setVisibility(View.INVISIBLE);
                    okLayout.setVisibility(View.INVISIBLE);
                    tvStartText.setText("点击停止");
                    startRecoder();
                    // The accompaniment starts with the recording only if a player exists, that
                    // is, after the download finished or a cached file was found.
                    if (mp3Player != null) {
                        mp3Player.play();
                        playState = 0;
                        String value = "javascript:bridgeImpl.changePlayState(" + playState + ");";
                        webView.loadUrl(value);
                    }
                }
                break;
            case R.id.activity_audio_recorder_ok_layout:
                closeActivity();
                break;
            case R.id.activity_audio_recorder_again_layout:
                // Cleared before initRecording so that the reset skips the player-stop branch;
                // stopRecodering has already stopped the player.
                isStart = false;
                initRecording();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0x8:
                // Only the first result is read, which in the requested order is RECORD_AUDIO; a
                // nonzero value means it was not granted.
                if (grantResults.length > 0 && grantResults[0] != 0) {
                    MyToast.show(this, "权限被禁止，无法录制音频");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //恢复
    private void initRecording() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
        if (isStart && mp3Player != null) {
            mp3Player.stop();
            playState = 1;
            String value = "javascript:bridgeImpl.changePlayState(" + playState + ");";
            webView.loadUrl(value);
        }
        startLayout.setVisibility(View.VISIBLE);
        okLayout.setVisibility(View.INVISIBLE);
        againLayout.setVisibility(View.INVISIBLE);
        ivStart.setImageResource(R.mipmap.icon_audio_recorder_start);
        tvStartText.setText("点击开始");
        progressBar.setProgress(0);
        tvTime.setText("00:00");
        mTimeCount = 0;
        isStart = false;
    }

    //停止
    private void stopRecodering() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mp3Recorder != null) {
            mp3Recorder.stop();
            filePath = mp3Recorder.getFilePath();
            updateAudio(filePath);
        }
        startLayout.setVisibility(View.INVISIBLE);
        okLayout.setVisibility(View.VISIBLE);
        againLayout.setVisibility(View.VISIBLE);
        mTimeCount = 0;
        if (mp3Player != null) {
            mp3Player.stop();
            playState = 1;
            String value = "javascript:bridgeImpl.changePlayState(" + playState + ");";
            webView.loadUrl(value);
        }
    }

    /**
     * Keeps the leading slash: "/a/b.mp3" gives "/b.mp3". A path with no slash makes lastIndexOf
     * return -1, and substring then throws.
     */
    private String getFileName(String path) {
        int start = path.lastIndexOf("/");
        int end = path.length();
        return path.substring(start, end);
    }

    /**
     * Asks the media scanner to index the recording; the completion callback only logs, and any
     * exception from scanFile is caught and logged.
     */
    private void updateAudio(final String fileName) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{fileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logcat.I("------更新音频文件到数据库成功---------");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.I("------更新音频文件到数据库失败---------");
        }
    }

    /**
     * The recorder starts before the timer, so the tick count measures time since recording began.
     */
    private void startRecoder() {
        mp3Recorder.start();
        mTimeCount = 0;
        progressBar.setProgress(mTimeCount);
        // The task runs on the Timer thread, so it passes the count inside a Message and leaves
        // all view updates to mHandler on the main thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimeCount++;
                Logcat.I("======timerTask=======");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = mTimeCount;
                mHandler.sendMessage(msg);
            }
        };
        //定时器,开始录音
        mTimer = new Timer(true);
        // The first run comes after one second, so the count becomes 1 after one second. After
        // that it ticks every 1000 ms.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * The handler is created on the main thread during construction and is bound to its looper, so
     * handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int second = (int) msg.obj;
                // The float division keeps fractions: with TOTAL_TIME 600 and second 150, 150/600
                // = 0.25 times 100 gives progress 25; second 599 gives 99.83, truncated to 99.
                int pro = (int) ((float) second / TOTAL_TIME * (float) MAX_PRO);
                Logcat.I("========handleMessage=======pro==" + pro + "==max==" + MAX_PRO);
                progressBar.setProgress(pro);
                tvTime.setText(TimeUtil.secToTime(second));
                // An equality test is enough because the count rises by exactly one per tick; at
                // 600 of 600 the recording stops on its own.
                if (second == TOTAL_TIME) {
                    //时间结束了，停止录音
                    stopRecodering();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A recording still in progress is stopped first, so the returned file is complete. The path
     * goes back as "audioFile" with RESULT_OK; if the path is empty, no result is set and the
     * caller gets the default.
     */
    private void closeActivity() {
        if (mp3Player != null) {
            mp3Player.stop();
        }
        if (mp3Recorder != null) {
            if (mp3Recorder.isRecording()) {
                stopRecodering();
            }
            filePath = mp3Recorder.getFilePath();
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                Intent data = new Intent();
                data.putExtra("audioFile", filePath);
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        // WebView timers are paused and resumed with the activity; pauseTimers acts on every
        // WebView in the process, so the two calls must stay paired.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the timer, recorder and player, then loads a blank page before destroy so the
        // page stops running.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
        if (mp3Player != null) {
            mp3Player.stop();
        }
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    //下载伴奏音乐
    private void downloadMusic() {
        // Without an accompaniment URL, no player is created and no dialog is shown, so recording
        // proceeds silently.
        if (mp3Url == null || TextUtils.isEmpty(mp3Url)) {
            return;
        }
        Logcat.I("====伴奏音乐地址=======" + mp3Url);
        String mp3Name = Utils.getUrlName(mp3Url);
        Logcat.I("====mp3Name======" + mp3Name);
        if (waitDailog == null) {
            waitDailog = ProgressDialog.show(this, "", "数据加载中，请稍候...", true, false);
        }
        waitDailog.show();
        // The cache path matches the download target below, Utils.getSDPath() + "/XCZX/" + name,
        // so a finished download is reused on later visits.
        String sdcardMp3 = Utils.getSDPath() + "/XCZX/" + mp3Name;
        file = new File(sdcardMp3);
        if (file != null && file.exists()) {
            mp3Player = new Mp3Player(sdcardMp3, mp3PlayerCallback);
            if (musicandlic != null && !TextUtils.isEmpty(musicandlic)) {
                webView.loadUrl(musicandlic);
            } else {
                dissmissDialog();
            }
        } else {
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(mp3Url, Utils.getSDPath() + "/XCZX",
                    mp3Name, true, true);
            // The 10 is the request's what value, which the listener receives back in each
            // callback.
            CallServer.getInstance().download(10, downloadRequest, downloadListener);
        }
    }

    /**
     * Checking isShowing prevents dismissing twice when both a download callback and a page
     * callback fire.
     */
    private void dissmissDialog() {
        if (waitDailog != null && waitDailog.isShowing()) {
            waitDailog.dismiss();
            waitDailog = null;
        }
    }

    /**
     * 下载监听接口
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart(int what, boolean isResume, long beforeLength, Headers responseHeaders, long allCount) {

        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long speed) {
            Logcat.I("=====下载伴奏文件进度======" + progress);
        }

        @Override
        public void onFinish(int what, String filePath) {
            Logcat.I("=====下载伴奏文件完成======");
            // Mirrors the cached-file branch of downloadMusic: create the player, then load the
            // page or dismiss the dialog.
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                mp3Player = new Mp3Player(filePath, mp3PlayerCallback);
                if (musicandlic != null && !TextUtils.isEmpty(musicandlic)) {
                    webView.loadUrl(musicandlic);
                } else {
                    dissmissDialog();
                }
            } else {
                dissmissDialog();
            }
        }

        @Override
        public void onDownloadError(int what, Exception exception) {
            dissmissDialog();
            Logcat.I("=====下载伴奏文件错误======" + exception.getMessage());
            showError();
        }

        @Override
        public void onCancel(int what) {
            Logcat.I("=====下载伴奏文件取消======");
            dissmissDialog();
        }
    };


    /**
     * Completion is ignored, so the accompaniment simply ends while the recording continues until
     * stopped or until TOTAL_TIME.
     */
    private Mp3Player.Mp3PlayerCallback mp3PlayerCallback = new Mp3Player.Mp3PlayerCallback() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onError(MediaPlayer mediaPlayer, int what, int extra) {
            // The local copy is deleted so that a possibly corrupt file is not reused; the UI is
            // reset and the error dialog is shown.
            if (file != null && file.exists()) {
                file.delete();
            }
            initRecording();
            showError();
        }
    };

    /**
     * A modal dialog: outside touches are disabled and the back key is consumed, so only the OK
     * button closes it, and that also finishes the activity.
     */
    private void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("加载数据失败，请重试!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }


}
