/*
 * Plays one fixed video with a standard controller and lets the user switch between two
 * definitions. initView creates the controller, initControls attaches its components and keeps the
 * definition view, and the two-entry map feeds that view before the standard-definition URL is
 * played. When a definition is picked, the view calls changeSource on this activity, which swaps
 * the URL on the same player. The lifecycle methods pause, resume and release the player, and the
 * back key goes to the player first.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.controller.component.DefinitionControlView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.LinkedHashMap;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Registered with the definition view as its switch listener, so definition changes call back into
 * this activity.
 */
public class VideoDetailActivity extends BaseActivity implements DefinitionControlView.OnRateSwitchListener {
    public ImageView backButton;
    public VideoView videoView;
    public StandardVideoController controller;
    public DefinitionControlView definitionView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .titleBar(R.id.video_detail_toolbar)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void initView() {
        super.initView();
        backButton = findViewById(R.id.video_detail_back);
        videoView = findViewById(R.id.video_detail_video);
        //创建控制器
        controller = new StandardVideoController(this);
        // Must run before setData below, because it is the method that creates definitionView.
        initControls();
        // LinkedHashMap keeps insertion order, so the options reach setData in the order they are
        // added, standard first.
        LinkedHashMap<String, String> videos = new LinkedHashMap<>();
        videos.put("标清", "https://media.example/2020/20201221/sample_720.mp4");
        videos.put("高清", "https://media.example/2020/20201221/sample_1080.mp4");
        definitionView.setData(videos);

        //设置控制器
        videoView.setVideoController(controller);
        //设置视频地址
        videoView.setUrl(videos.get("标清"));
        videoView.start();

        backButton.setOnClickListener(this);
    }

    /**
     * 初始化控制组件
     */
    public final void initControls() {
        //完成视图
        CompleteView completeView = new CompleteView(this);
        //错误视图
        ErrorView errorView = new ErrorView(this);
        //准备就绪
        PrepareView prepareView = new PrepareView(this);
        //设置可播放
        prepareView.setClickStart();
        //控制器视频上的图片
        ImageView thumbView = prepareView.findViewById(R.id.thumb);
        Glide.with(this).load("https://cms-bucket.nosdn.127.net/eb411c2810f04ffa8aaafc42052b233820180418095416.jpeg")
                .into(thumbView);
        //标题
        TitleView titleView = new TitleView(this);
        //清晰度
        definitionView = new DefinitionControlView(this);
        // Makes changeSource below the handler for a definition switch.
        definitionView.setOnRateSwitchListener(this);
        //手势
        GestureView gestureView = new GestureView(this);
        //设置
        controller.addControlComponent(completeView, errorView, prepareView, titleView, definitionView, gestureView);
    }

    /**
     * 视频画质切换
     */
    @Override
    public void changeSource(String url) {
        videoView.setUrl(url);
        // Restarts playback on the newly set URL; false keeps the current playback position
        // instead of starting from zero.
        videoView.replay(false);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // The back view only closes the screen; the hardware back key goes through onBackPressed
        // below.
        if (v.getId() == R.id.video_detail_back) {
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != videoView) {
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != videoView) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != videoView) {
            videoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        //播放器已处理返回事件时，不调用super.onBackPressed()，避免Activity被销毁
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

}
