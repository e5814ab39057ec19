/*
 * Shows a poster built from Intent extras (title, image and link) and shares a screenshot of it.
 * initViews binds the views, sets up sharing and loads the QR image for the link and the poster
 * image. It then posts a task on the header so that layoutPoster runs with the measured header
 * height. A click on the more button captures the poster layout into posterBitmap before opening
 * the share board. The board's click callback shares that bitmap, so sharing depends on the
 * capture having happened first.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFullActivity;
import cn.pelbedex.xczxapp.listener.CustomShareListener;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.swipe.NavigationBarUtils;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import cn.pelbedex.xczxapp.utils.ViewBitmapUtils;
import cn.pelbedex.xczxapp.utils.FileNameUtils;

import app.util.LogUtils;
import app.util.StringUtils;

import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

//海报
public class PosterActivity extends BaseFullActivity {

    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleView;
    private LinearLayout headLayout;
    private LayoutInflater inflater;
    //屏幕宽高
    private int screenWidth;
    private int screenHeight;

    private LinearLayout bottomLayout;
    private ImageView dateImage;
    private LinearLayout dateLayout;

    private TextView dateView;
    //海报中部
    private LinearLayout centerLayout;
    private ImageView posterImage;
    private TextView centerTitle;
    private LinearLayout codeLayout;
    private ImageView codeImage;

    //底部导航栏高度
    private int bottomNavHeight = 0;

    //头部高度
    private int headHeight;
    //Intent中获取的标题,图片
    private String title;
    private String titleImage;
    //二维码URL
    private String linkUrl;
    //下部功能的高度：屏幕高-顶部高度-底部导航栏高度
    private int bottomHeight;
    //海报宽度
    private int posterWidth;

    //分享
    private ShareAction shareAction;
    private CustomShareListener shareListener;
    /**
     * Set only when the more button is clicked; while it is null, choosing a platform on the share
     * board shares nothing.
     */
    private Bitmap posterBitmap = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poster;
    }

    @Override
    protected void initViews() {
        // The header height from the Intent is only a starting value; the posted task in canClick
        // replaces it with the measured height before layoutPoster uses it.
        headHeight = getIntent().getIntExtra("headHeight", 0);
        linkUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        titleImage = getIntent().getStringExtra("titleImg");

        initHeadView();
        inflater = LayoutInflater.from(this);
        // Screen size is read from ScreenSize's static fields; layoutPoster treats these as the
        // space the poster must fit into.
        screenWidth = ScreenSize.width;
        screenHeight = ScreenSize.height;
        //最底下
        bottomLayout = (LinearLayout) findViewById(R.id.poster_bottom_layout);
        //日期
        dateImage=(ImageView)findViewById(R.id.poster_date_iv);
        dateLayout = (LinearLayout) findViewById(R.id.poster_date_layout);
        dateView = (TextView) findViewById(R.id.poster_date_tv);
        //中部
        centerLayout = (LinearLayout) findViewById(R.id.poster_center_layout);
        posterImage = (ImageView) findViewById(R.id.poster_img);
        centerTitle = (TextView) findViewById(R.id.poster_center_title);
        //二维码
        codeLayout = (LinearLayout) findViewById(R.id.poster_code_layout);
        codeImage = (ImageView) findViewById(R.id.poster_code_iv);
        //加载数据
        centerTitle.setText(title);
        initShare();
        // The QR image is requested only for a non-empty link, which is URL-encoded so its own
        // query characters stay inside the url parameter; the placeholder and error image are both
        // the bundled QR icon.
        if (linkUrl != null && !TextUtils.isEmpty(linkUrl)) {
            String codeUrl = "https://qr.example/plug/qrcode/qr.php?url=" + Uri.encode(linkUrl);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.icon_code)
                    .error(R.mipmap.icon_code)
                    .centerCrop();
            ImageLoader.load(this, codeUrl, codeImage, requestOptions);
        }
        // The poster image is loaded with no extra request options, unlike the QR image above.
        ImageLoader.load(this, titleImage, posterImage, null);

        // Sizing cannot happen yet because views have no height before layout, so this only
        // schedules it.
        canClick();
    }

    /**
     * 头部导航的设置
     */
    public void initHeadView() {
        //头
        headLayout = (LinearLayout) findViewById(R.id.activity_head);
        // The status bar adjustment on the header is applied only from Android 6.0 (API 23) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (headLayout != null)
                StringUtils.adjustStatusBar(this, headLayout);
        }
        backButton = (ImageView) findViewById(R.id.poster_back);
        moreButton = (ImageView) findViewById(R.id.poster_more);
        titleView = (TextView) findViewById(R.id.poster_title);
        //设置监听
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * 获取到控件的高度
     */
    private void canClick() {
        // post defers the runnable until after the header has been laid out, so getHeight returns
        // its real size; if the header view is missing, the poster is never resized.
        if (headLayout != null)
            headLayout.post(new Runnable() {
                @Override
                public void run() {
                    //底部导航栏高度
                    bottomNavHeight = NavigationBarUtils.getNavigationBarHeight(PosterActivity.this);
                    LogUtils.d("-------底部导航栏高度----------" + bottomNavHeight);
                    headHeight = headLayout.getHeight();
                    layoutPoster();
                }
            });
    }

    /**
     * 设置控件的大小
     */
    private void layoutPoster() {
        LogUtils.d("----setView-----" + headHeight);
        // Example: a screen height of 1920, a header of 200 and a navigation bar of 0 give
        // bottomHeight 1720, and posterWidth becomes 1720*720/1280 = 967 after integer division,
        // keeping a 720:1280 ratio.
        bottomHeight = screenHeight - headHeight - bottomNavHeight;
        // 720 x 1280
        posterWidth = bottomHeight * 720 / 1280;

        LogUtils.d("-----------顶部高度：" + headHeight + "-------底部高度：" + bottomHeight + "-------宽度：" + posterWidth);
        //宽度大于屏幕宽，则以屏幕宽为准
        if (posterWidth > screenWidth) {
            // If the width would not fit, the height is derived from the screen width instead; for
            // example, a width of 720 and a height of 1400 give 787 > 720, so the area becomes 720
            // x 1280.
            bottomHeight = screenWidth * 1280 / 720;
            posterWidth = screenWidth;
        }
        LogUtils.d("-----------最后高：" + bottomHeight + "-------宽：" + posterWidth);
         /*底部布局*/
        StringUtils.setViewSize(bottomLayout, posterWidth, bottomHeight);

        /*日期部分高度*/
        int dateHeight = bottomHeight / 5 + 20;
        // With bottomHeight 1720 the date image is 1720/5+20 = 364 high and 364*224/280 = 291
        // wide, a 224:280 shape.
        int dateWidth = dateHeight * 224 / 280;

        //获取一个界面(日期)
        View view = inflater.inflate(R.layout.poster_date_layout, null);
        // The date layout is inflated off-screen only to render today's date into a bitmap;
        // dateView is repointed at the inflated TextView, not the one found in initViews.
        if (view != null) {
            String date = FileNameUtils.getDate();
            dateView = (TextView) view.findViewById(R.id.poster_date_tv);
            dateView.setText(date);
            //生成图片
            Bitmap bitmap = ViewBitmapUtils.viewToBitmap(view);
            // If rendering fails, the date image keeps its layout content and size.
            if (bitmap != null) {
                LogUtils.d("-----bitmap不为空------");
                dateImage.setImageBitmap(bitmap);
                StringUtils.setViewSize(dateImage, dateWidth, dateHeight);
            }
        }


        //中间背景
        int centerHeight = bottomHeight * 2 / 3 - 100;
        // centerHeight is two thirds of the area minus 100, for example 1720*2/3-100 = 1046; the
        // QR frame below is a square a quarter of that, 261.
        LogUtils.d("-----中间背景宽高-----" + posterWidth + "------" + centerHeight);
        StringUtils.setViewSize(centerLayout, posterWidth, centerHeight);
        //二维码
        int codeSize = centerHeight / 4;
        StringUtils.setViewSize(codeLayout, codeSize, codeSize);
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.poster_back:
                finish();
                break;
            case R.id.poster_more:
                // The screenshot is taken at click time, so it includes the loaded images and the
                // date; each click replaces the earlier capture.
                posterBitmap = ViewBitmapUtils.captureView(bottomLayout);
                if (posterBitmap != null) {
                    LogUtils.d("------frameBitmap------截图的宽：" + posterBitmap.getWidth() + "---------截图的高：" + posterBitmap.getHeight());
                }
                openShareBoard();
                break;
        }
    }

    /**
     * 分享初始化
     */
    private void initShare() {
        shareListener = new CustomShareListener(this);
        // Only the four listed platforms are offered. Choosing one builds a fresh ShareAction that
        // carries the captured bitmap; this board's own action is used only to open the board.
        shareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        //分享
                        if (posterBitmap != null) {
                            UMImage umImage = new UMImage(PosterActivity.this, posterBitmap);
                            new ShareAction(PosterActivity.this).withMedia(umImage)
                                    .setPlatform(share_media)
                                    .setCallback(shareListener)
                                    .share();
                        }
                    }
                });
    }

    /**
     * 打开分享面板
     */
    private void openShareBoard() {
        // Does nothing until initShare has created shareAction, which initViews does before any
        // click can arrive.
        if (shareAction != null) {
            ShareBoardConfig config = new ShareBoardConfig();
            //分享面板背景颜色
            config.setShareboardBackgroundColor(ContextCompat.getColor(this, R.color.white));
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
            config.setTitleText("");
            config.setIndicatorVisibility(false);
            config.setCancelButtonText("取消");
            shareAction.open(config);
        }
    }
}
