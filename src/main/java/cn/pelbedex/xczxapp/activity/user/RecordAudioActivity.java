/*
 * Records an MP3 from the microphone up to a time limit while a backing track plays, then returns
 * the file path to the caller. After permissions are granted, initRecorder resets the screen,
 * attaches an error handler to the recorder and loads the track, either from the save folder or by
 * download, along with an optional web page for it. The start button toggles between startTiming
 * and stopRecording. Timer ticks go through progressHandler to update the bar and to stop at the
 * limit. The recording, recordedSeconds and playState fields are shared by these paths, and
 * playState is pushed into the page by a JavaScript call.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.config.AppConfig;
import cn.pelbedex.xczxapp.base.BaseActivity;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.listener.WebViewLoadingListener;
import cn.pelbedex.xczxapp.lame.MP3Recorder;
import cn.pelbedex.xczxapp.lame.LameNativeBridge;
import cn.pelbedex.xczxapp.nohttp.DownloadCallback;
import cn.pelbedex.xczxapp.nohttp.DownloadQueue;
import cn.pelbedex.xczxapp.utils.Mp3Player;
import cn.pelbedex.xczxapp.utils.FileNameUtils;
import app.util.FileUtils;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.LoadWebView;
import cn.pelbedex.xczxapp.view.TipDialog;

import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.loading.dialog.LoadingDialog;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The layout has one start/stop toggle plus done and redo buttons; done and redo appear only once
 * a take has stopped.
 */
public class RecordAudioActivity extends BaseActivity {
    //默认时长
    public static final int DEFAULT_TIME = 600;
    //默认最大进度
    public static final int MAX_PRO = 100;
    /*进度条*/
    private ProgressBar progressBar;
    /*时间*/
    private TextView timeView;

    private LinearLayout okLayout;
    private LinearLayout startLayout;
    private LinearLayout againLayout;

    private TextView startTextView;
    private ImageView startImage;
    //录音
    private MP3Recorder recorder;
    //计时器
    private Timer timer = null;
    /**
     * timer and timerTask are replaced on every start and cancelled on stop, reset and destroy.
     */
    private TimerTask timerTask = null;
    //录音状态，true、false
    private boolean recording = false;
    //最大时长
    private int maxDuration = DEFAULT_TIME;
    //已录制的时间
    private int recordedSeconds;

    //音乐播放网页
    private String musicAndLic = "";
    //下载的mp3链接
    private String mp3Url = "";
    //录音文件地址
    private String audioPath;
    //下载的mp3文件
    private File audioFile;

    //0:播放，1：暂停
    private int playState = 0;

    //播放
    private LoadWebView webView;
    //播放器
    private Mp3Player audioPlayer = null;

    private DialogClickListener dialogListener;
    private TipDialog tipDialog;
    //loading弹框
    private LoadingDialog loadingDialog;
    //下载的task
    private DownloadRequest downloadTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_audio;
    }

    @Override
    protected void initView() {
        musicAndLic = getIntent().getStringExtra("musicandlic");
        mp3Url = getIntent().getStringExtra("mp3Url");
        // A missing timecount falls back to DEFAULT_TIME, 600 seconds; progress is scaled against
        // this value and recording stops when the tick count reaches it.
        maxDuration = getIntent().getIntExtra("timecount", DEFAULT_TIME);

        setCommonTitle("录音");
        tvRight.setVisibility(View.INVISIBLE);

        LogUtils.d("-----lame version-----" + LameNativeBridge.getLameVersion());

        // One listener serves every tip dialog: any button dismisses it, and OK closes the screen
        // when the dialog was shown with type 11, which showLoadError sets.
        dialogListener = new DialogClickListener() {
            @Override
            public void onDialogClick(View view, int type) {
                tipDialog.dismiss();
                if (view.getId() == R.id.dialog_tip_ok) {
                    if (type == 11) {
                        finish();
                    }
                }
            }
        };
        tipDialog = new TipDialog(this, dialogListener);

        recorder = new MP3Recorder();
        progressBar = (ProgressBar) findViewById(R.id.activity_audio_recorder_progress);
        timeView = (TextView) findViewById(R.id.activity_audio_recorder_time);
        okLayout = (LinearLayout) findViewById(R.id.activity_audio_recorder_ok_layout);
        startLayout = (LinearLayout) findViewById(R.id.activity_audio_recorder_start_layout);
        againLayout = (LinearLayout) findViewById(R.id.activity_audio_recorder_again_layout);

        startImage = (ImageView) findViewById(R.id.activity_audio_recorder_start);
        startTextView = (TextView) findViewById(R.id.activity_audio_recorder_start_text);

        //播放
        webView = (LoadWebView) findViewById(R.id.activity_audio_recorder_webview);

        startLayout.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        againLayout.setOnClickListener(this);

        // The bar runs from 0 to MAX_PRO as a percentage of maxDuration, not in seconds.
        progressBar.setProgress(0);
        progressBar.setMax(MAX_PRO);
        //动态权限申请
        checkPermissionAndStart();
    }

    /**
     * 初始化录音并加载可播放的网页
     */
    private void initRecorder() {
        // Puts the buttons, progress and counters into the idle state before the track is loaded.
        resetState();

        if (recorder != null) {
            // The recorder reports failures as negative codes -1 to -7; each one resets the screen
            // to idle, which also stops the recorder, and shows a matching toast, while other
            // codes are ignored. The Handler is created on the main thread, so these callbacks run
            // there.
            recorder.setHandle(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case -1: {
                            resetState();
                            CustomToast.INSTANCE.show("采样率手机不支持");
                            break;
                        }
                        case -2: {
                            resetState();
                            CustomToast.INSTANCE.show("创建音频文件出错");
                            break;
                        }
                        case -3: {
                            resetState();
                            CustomToast.INSTANCE.show("初始化录音器出错");
                            break;
                        }
                        case -4: {
                            resetState();
                            CustomToast.INSTANCE.show("录音的时候出错");
                            break;
                        }
                        case -5: {
                            resetState();
                            CustomToast.INSTANCE.show("编码出错");
                            break;
                        }
                        case -6: {
                            resetState();
                            CustomToast.INSTANCE.show("文件写入出错");
                            break;
                        }
                        case -7: {
                            resetState();
                            CustomToast.INSTANCE.show("文件流关闭出错");
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }

        //播放
        webView.setVisibility(View.GONE);
        //加载播放
        loadAudio();
    }

    /**
     * 动态权限申请
     */
    private void checkPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is skipped only if all three permissions are already granted; otherwise
            // all three are requested and initRecorder waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 0x11);
            } else {
                initRecorder();
            }
        } else {
            // Before Android 6.0 permissions are not requested at runtime, so setup starts at
            // once.
            initRecorder();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] augPermissions, @NonNull int[] grantResults) {
        if (requestCode == 0x11) {
            // Three results are required, and only the first and third are checked, which match
            // READ_EXTERNAL_STORAGE and RECORD_AUDIO in the request order; any other outcome,
            // including an empty array, shows a toast and closes the screen.
            if (grantResults != null && grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initRecorder();
            } else {
                CustomToast.INSTANCE.show("权限被禁止，无法使用");
                finish();
            }
        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            // The toolbar back button saves just like the done button, so leaving this way still
            // returns a recorded file if there is one.
            case R.id.common_toolbar_left:
                saveAndFinish();
                break;
            case R.id.activity_audio_recorder_start_layout:
                // When stopping, the flag is cleared first; stopRecording then closes the file and
                // swaps the toggle for done and redo.
                if (recording) {
                    recording = false;
                    //开关
                    startImage.setImageResource(R.mipmap.icon_audio_recorder_start);
                    startTextView.setText("点击开始");
                    stopRecording();
                } else {
                    recording = true;
                    //开关
                    startImage.setImageResource(R.mipmap.icon_audio_recorder_stop);
                    //重做
                    againLayout.setVisibility(View.INVISIBLE);
                    //完成
                    okLayout.setVisibility(View.INVISIBLE);
                    startTextView.setText("点击停止");
                    startTiming();
                    // The backing track starts together with the recording, and playState 0 is
                    // sent to the page so it shows playing; with no track loaded, only the
                    // recording starts.
                    if (audioPlayer != null) {
                        audioPlayer.play();
                        playState = 0;
                        String webURL = "javascript:bridgeImpl.changePlayState(" + playState + ");";
                        webView.loadUrl(webURL);
                    }
                }
                break;
            case R.id.activity_audio_recorder_ok_layout:
                saveAndFinish();
                break;
            case R.id.activity_audio_recorder_again_layout:
                // Because recording is cleared before resetState, the reset does not pause the
                // track or send a pause state; it still stops the recorder and timers and restores
                // the idle buttons.
                recording = false;
                resetState();
                break;
            default:
                break;
        }
    }

    /**
     * 保存并返回
     */
    private void saveAndFinish() {
        if (recorder != null) {
            // A take that is still running is stopped first, so the file is closed before its path
            // is returned.
            if (recorder.isRecording()) {
                //停止录音
                stopRecording();
            }
            //录音文件
            audioPath = recorder.getFilePath();
            // RESULT_OK with the audioFile extra is set only when the recorder has a path;
            // otherwise the screen finishes without setting a result.
            if (audioPath != null && !TextUtils.isEmpty(audioPath)) {
                //返回文件
                Intent intent = new Intent();
                intent.putExtra("audioFile", audioPath);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // The track is paused only while a take is running, and playState 1 tells the page it is
        // paused.
        if (recording && audioPlayer != null) {
            audioPlayer.pause();
            playState = 1;
            String webURL = "javascript:bridgeImpl.changePlayState(" + playState + ");";
            webView.loadUrl(webURL);
        }
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        // The recorder is stopped on every reset, including the first one in initRecorder before
        // anything has started.
        if (recorder != null)
            recorder.stop();

        startLayout.setVisibility(View.VISIBLE);
        okLayout.setVisibility(View.INVISIBLE);
        againLayout.setVisibility(View.INVISIBLE);
        //开关
        startImage.setImageResource(R.mipmap.icon_audio_recorder_start);
        startTextView.setText("点击开始");
        // Progress, time text and counter return to zero, and recording is cleared last, so the
        // check at the top sees the state it had on entry.
        progressBar.setProgress(0);
        timeView.setText("00:00");
        recordedSeconds = 0;
        recording = false;
    }

    //Handler更新UI
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //总秒数
                    int second = (int) msg.obj;
                    // Example: with maxDuration 600 and second 30, this gives 30/600*100 = 5; the
                    // float division keeps fractions until the final cast, so the bar advances 1
                    // every 6 seconds.
                    int pro = (int) ((float) second / maxDuration * MAX_PRO);
                    LogUtils.i("========handleMessage=======pro==" + pro + "==max==" + MAX_PRO);
                    progressBar.setProgress(pro);
                    timeView.setText(FileNameUtils.formatDuration(second));
                    // The limit is detected by exact equality on the tick count; stopRecording
                    // then cancels the timer, closes the file and shows done and redo.
                    if (second == maxDuration) {
                        stopRecording();
                    }
                    break;
            }
        }
    };

    /**
     * 开始录音并计时
     */
    private void startTiming() {
        // Each take goes to a new .mp3 file in the app's save folder, named by
        // FileNameUtils.createName.
        String filepath = AppConfig.getInstance().saveDir + File.separator + FileNameUtils.createName() + ".mp3";
        LogUtils.d("---------"+filepath);
        recorder.start(filepath);
        // The counter is zeroed before the timer starts, so the first tick reports 1.
        recordedSeconds = 0;
        progressBar.setProgress(recordedSeconds);
        // Runs on the timer thread, so the count reaches the views only through progressHandler on
        // the main thread. The first run comes after one second.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                recordedSeconds += 1;
                LogUtils.i("======timerTask=======");
                Message message = new Message();
                message.what = 1;
                message.obj = recordedSeconds;
                progressHandler.sendMessage(message);
            }
        };
        // A daemon Timer, so its thread does not keep the process alive; it is cancelled on stop,
        // reset and destroy.
        timer = new Timer(true);
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // The timers are cancelled first, so no new tick is scheduled after the file is closed.
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        if (recorder != null) {
            recorder.stop();
            // The path of the file just closed is stored and passed to the media scanner so the
            // device's media library lists it.
            audioPath = recorder.getFilePath();
            //将音频文件更新到设备媒体库
            scanMedia(audioPath);
        }

        // After a stop the start toggle is hidden, so a new take needs redo, which resets the
        // screen and shows the toggle again.
        startLayout.setVisibility(View.INVISIBLE);
        okLayout.setVisibility(View.VISIBLE);
        againLayout.setVisibility(View.VISIBLE);
        // The counter is zeroed, but the bar and time text keep showing the length of the finished
        // take.
        recordedSeconds = 0;
        if (audioPlayer != null) {
            audioPlayer.pause();
            webView.onPause();
            playState = 1;
            String webURL = "javascript:bridgeImpl.changePlayState(" + playState + ");";
            webView.loadUrl(webURL);
        }
    }

    /**
     * 将音频文件更新到设备媒体库
     *
     * @param audioPath 音频文件路径
     */
    private void scanMedia(String audioPath) {
        // The scan runs asynchronously and its completion is only logged; an exception while
        // starting it is caught and logged, so stopRecording carries on.
        try {
            MediaScannerConnection.scanFile(RecordAudioActivity.this, new String[]{audioPath},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            LogUtils.i("------更新音频文件到数据库成功---------");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("------更新音频文件到数据库失败---------");
        }
    }

    /**
     * 加载音频（创建/下载音频文件）
     */
    private void loadAudio() {
        // Without an mp3Url nothing is loaded and no dialog appears, so audioPlayer stays null and
        // takes record without a backing track.
        if (mp3Url != null && !TextUtils.isEmpty(mp3Url)) {
            // The cache file name is derived from the URL, so a URL seen before maps to the same
            // file in the save folder.
            String mp3Name = FileUtils.getFileName(mp3Url);

            loadingDialog = new LoadingDialog(this);
            loadingDialog.setTitle("数据加载中，请稍候...");
            loadingDialog.show();

            String mp3Save = AppConfig.getInstance().saveDir + File.separator + mp3Name;
            audioFile = new File(mp3Save);
            //1、如果已经下载了，直接播放
            if (audioFile != null && audioFile.exists()) {
                //音频播放器
                audioPlayer = new Mp3Player(mp3Save, playerListener);
                //音频播放网页
                if (musicAndLic != null && !TextUtils.isEmpty(musicAndLic)) {
                    //音乐播放页
                    webView.setVisibility(View.VISIBLE);
                    // The loading dialog stays up until the page finishes or fails; a failed page
                    // also shows the tip dialog, whose OK closes the screen.
                    webView.loadUrl(musicAndLic);
                    //设置加载进度条是否显示
                    webView.setHiddenProgress(true);
                    webView.hiddenLoading();
                    webView.addOnWebViewLoadingListener(new WebViewLoadingListener() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            dismissLoading();
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            dismissLoading();
                            showLoadError();
                        }

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                        }
                    });
                } else {
                    // Without a page URL only the player is needed, so the dialog closes straight
                    // away.
                    dismissLoading();
                }
            } else {
                //2、如果没下载，则下载
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                // The download uses the same folder and name that were checked above, so a later
                // visit finds the file and skips the download; the request is queued with what 0.
                downloadTask = new DownloadRequest(mp3Url, RequestMethod.GET, AppConfig.getInstance().saveDir, mp3Name, true, true);
                DownloadQueue.getInstance().add(0, downloadTask, new DownloadCallback(this) {
                    @Override
                    public void onFinish(int what, String filePath) {
                        LogUtils.d("-------onFinish--------"+filePath);
                        // On finish the returned path feeds the player, the same way as in the
                        // cached branch; an empty path only closes the loading dialog.
                        if (filePath != null && !TextUtils.isEmpty(filePath)) {
                            //音频播放器
                            audioPlayer = new Mp3Player(filePath, playerListener);
                            //音频播放网页
                            if (!TextUtils.isEmpty(musicAndLic)) {
                                //音乐播放页
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(musicAndLic);
                                //设置加载进度条是否显示
                                webView.setHiddenProgress(true);
                                webView.hiddenLoading();
                                webView.addOnWebViewLoadingListener(new WebViewLoadingListener() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        dismissLoading();
                                    }

                                    @Override
                                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                        dismissLoading();
                                        showLoadError();
                                    }

                                    @Override
                                    public void onProgressChanged(WebView view, int newProgress) {
                                    }
                                });
                            } else {
                                dismissLoading();
                            }
                        } else {
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onProgress(int what, int progress, long fileCount, long speed) {
                        LogUtils.d("-----onProgress----------"+progress);
                    }

                    @Override
                    public void onCancel(int i) {
                        LogUtils.d("-------onCancel--------");
                    }

                    @Override
                    public void showError(String message) {
                        // Download errors close the loading dialog and show the retry tip, whose
                        // OK closes the screen.
                        LogUtils.d("-----onException--------"+message);
                        dismissLoading();
                        showLoadError();
                    }

                    @Override
                    public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                        LogUtils.d("------onStart---------");
                    }
                });
            }
        }
    }

    private void dismissLoading() {
        // The check covers a dialog that was never created (no mp3Url) or was already dismissed by
        // another callback.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadError() {
        if (tipDialog != null) {
            // The message and type are set after show(); the type is read only when a button is
            // clicked, so OK closes the screen.
            tipDialog.show();
            tipDialog.setMessage("加载数据失败，请重试!");
            tipDialog.setType(11);
        }
    }

    private Mp3Player.Mp3PlayerCallback playerListener = new Mp3Player.Mp3PlayerCallback() {
        @Override
        public void onCompletion(MediaPlayer player) {
        }
        //加载失败
        @Override
        public void onError(MediaPlayer player, int what, int extra) {
            // On a playback error the file at audioFile is deleted so the next load cannot reuse
            // it, then the screen is reset and the retry tip is shown; completion is ignored.
            if (audioFile != null && audioFile.exists())
                audioFile.delete();
            resetState();
            showLoadError();
        }
    };

    @Override
    protected void onResume() {
        // The WebView's pause and resume follow the activity's own lifecycle.
        if (webView != null)
            webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown cancels the timers, stops the recorder if it is still running, pauses the track
        // only during a take, cancels any download and destroys the WebView, all before the
        // superclass call.
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        if (recorder != null && recorder.isRecording())
            recorder.stop();
        if (recording && audioPlayer != null)
            audioPlayer.pause();
        if (downloadTask != null)
            downloadTask.cancel();
        if (webView != null)
            webView.onDestroy();
        super.onDestroy();
    }
}
