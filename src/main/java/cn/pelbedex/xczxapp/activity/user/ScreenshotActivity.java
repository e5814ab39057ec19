/*
 * Shows a screenshot handed over through the static shotBitmap field, together with a QR image
 * loaded for the "url" extra, and a sticker with a caption that the user picks from a horizontal
 * strip, then shares the composed frame as one image. initViews wires the views, starts the QR
 * load, builds the strip, which selects the first sticker, and prepares the share action once.
 * Pressing the more button first renders frameLayout into shareBitmap and then opens the share
 * board, so a platform chosen there sends the frame as it looked at that moment. selectedIndex,
 * starViews, logoView and contentText together hold the current sticker choice.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseNormalActivity;
import cn.pelbedex.xczxapp.listener.CustomShareListener;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import cn.pelbedex.xczxapp.utils.ScreenSize;
import cn.pelbedex.xczxapp.utils.ViewBitmapUtils;

import app.util.StringUtils;

import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.Map;

public class ScreenshotActivity extends BaseNormalActivity {
    private ImageView backButton, moreButton;
    private FrameLayout frameLayout;
    private ImageView shotView, qrCodeView, logoView;
    private TextView contentText;
    private LinearLayout starsContainer;
    private String url = "";
    /**
     * Maps each strip position to its inflated item so a click can find the previously selected
     * item and hide its marker.
     */
    private Map<Integer, View> starViews = new HashMap<>();
    /**
     * Stays -1 until the strip is built, and from then on always holds a valid index into STARS
     * and starTexts.
     */
    private int selectedIndex = -1;
    /**
     * Static, so it outlives the activity. It is read once in initViews and set to null on back
     * and in onDestroy, so a later launch shows no screenshot unless it is assigned again first.
     */
    public static Bitmap shotBitmap;
    /**
     * Holds the capture made when the more button was pressed; the share board callback sends
     * nothing while this is null.
     */
    private Bitmap shareBitmap = null;

    private ShareAction shareAction;
    private CustomShareListener shareListener;
    private LayoutInflater inflater;
    private int screenWidth = 0;
    //页面需要显示图片资源
    public int[] STARS = {R.mipmap.icon_star_3, R.mipmap.icon_star_1, R.mipmap.icon_star_2, R.mipmap.icon_star_4,
            R.mipmap.icon_star_5, R.mipmap.icon_star_6, R.mipmap.icon_star_7, R.mipmap.icon_star_8,
            R.mipmap.icon_star_9, R.mipmap.icon_star_10, R.mipmap.icon_star_11, R.mipmap.icon_star_12,
            R.mipmap.icon_star_13, R.mipmap.icon_star_14, R.mipmap.icon_star_15, R.mipmap.icon_star_16, R.mipmap.icon_star_17};

    //和图片资源对应的文字说明
    private String[] starTexts = {"撸起袖子积极干", "可以，这很星辰", "接地气的新闻", "星辰头条，有事打开说",
            "好的，我知道了", "你说什么？我没带眼镜，听不清",
            "让我吃个瓜冷静一下", "简单点，真相的方式简单点", "愿平安", "生无可恋",
            "纳尼？", "人丑就要多读书", "喔，还有这种操作", "怪我咯", "仿佛看见了奋笔疾书的小编", "要抱抱，要亲亲，还要举高高.", "已阅"};



    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_shot;
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        screenWidth = ScreenSize.width;
        url = getIntent().getStringExtra("url");
        backButton = findViewById(R.id.activity_screen_shot_back);
        moreButton = findViewById(R.id.activity_screen_shot_more);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        frameLayout = findViewById(R.id.activity_screen_shot_frame);
        shotView = findViewById(R.id.activity_screen_shot_iv);
        if (shotBitmap != null) {
            shotView.setImageBitmap(shotBitmap);
        }
        qrCodeView = findViewById(R.id.activity_screen_shot_code);
        logoView = findViewById(R.id.activity_screen_shot_logo);
        contentText = findViewById(R.id.activity_screen_shot_et);
        starsContainer = findViewById(R.id.activity_screen_shot_hs);
        // Without a url the QR view keeps whatever the layout gives it. The url is encoded so that
        // characters such as & or = inside it stay part of the single query parameter.
        if (url != null && !TextUtils.isEmpty(url)) {
            String qrUrl = "https://media.example/plug/qrcode/qr.php?url="+ Uri.encode(url);
            // The same icon serves as placeholder and error image, so a slow or failed load still
            // shows a code graphic.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_code)
                    .error(R.mipmap.icon_code)
                    .centerCrop();
            ImageLoader.loadImage(this, qrUrl, qrCodeView ,options);
        }
        refreshStars();
        canClick();
        // Caption width is the screen width less 150 dp; for example, a 1080 px screen where 150
        // dp is 450 px leaves 630 px. The -2 passed for height is the value of
        // LayoutParams.WRAP_CONTENT.
        int contentWidth = screenWidth - StringUtils.dp2px(this,150);
        StringUtils.setViewSize(contentText,contentWidth,-2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shotBitmap != null) {
            shotBitmap = null;
        }
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_screen_shot_back:
                if (shotBitmap != null) {
                    shotBitmap = null;
                }
                finish();
                break;
            case R.id.activity_screen_shot_more:
                // The capture must come before the board opens so the shared image holds the
                // currently chosen sticker and caption.
                shareBitmap = ViewBitmapUtils.captureView(frameLayout);
                showShareBoard();
                break;
        }
    }

    //分享面板及点击后的图片分享
    private void canClick() {
        // The board is configured once here; each platform click builds a new ShareAction that
        // carries only the captured image and the chosen platform.
        shareListener = new CustomShareListener(ScreenshotActivity.this);
        shareAction = new ShareAction(ScreenshotActivity.this)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (shareBitmap != null) {
                            UMImage image = new UMImage(ScreenshotActivity.this, shareBitmap);
                            // SCALE compression shrinks the bitmap by scaling it.
                            image.compressStyle = UMImage.CompressStyle.SCALE;
                            new ShareAction(ScreenshotActivity.this)
                                    .withMedia(image)
                                    .setPlatform(share_media)
                                    .setCallback(shareListener)
                                    .share();
                        }
                    }
                });
    }

    //分享
    private void showShareBoard() {
        if (shareAction != null) {
            // White background, no item shapes, empty title, no indicator and a custom cancel
            // label; a null shareAction means the board never opens.
            ShareBoardConfig config = new ShareBoardConfig();
            config.setShareboardBackgroundColor(ContextCompat.getColor(this, R.color.white));
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
            config.setTitleText("");
            config.setIndicatorVisibility(false);
            config.setCancelButtonText("取消");
            shareAction.open(config);
        }
    }

    //logo
    private void refreshStars() {
        if (starsContainer != null) {
            starsContainer.removeAllViews();
        }
        // STARS and starTexts are parallel arrays of 17 entries each, so position i pairs an icon
        // with its caption.
        for (int i = 0; i < STARS.length; i++) {
            starsContainer.addView(createStarView(i));
        }
    }

    private View createStarView(int position){
        // Each new item replaces the map entry for its position, so rebuilding the strip leaves no
        // stale views behind.
        View view = inflater.inflate(R.layout.shot_logo_layout, null);
        starViews.put(position, view);
        ImageView starIv = view.findViewById(R.id.shot_logo_iv);
        starIv.setImageResource(STARS[position]);
        final ImageView selectIv = view.findViewById(R.id.shot_logo_select);
        // Position 0 is selected by default, which also sets the logo to icon_star_3 and the
        // caption to its text.
        if (position == 0) {
            selectIv.setVisibility(View.VISIBLE);
            selectedIndex = position;
            logoView.setImageResource(STARS[selectedIndex]);
            setContentText(starTexts[selectedIndex]);
        } else {
            selectIv.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with item 0 selected, tapping item 5 hides item 0's marker, shows item
                // 5's marker, and sets the logo to STARS[5] (icon_star_6) and the caption to
                // starTexts[5].
                if (selectedIndex >= 0) {
                    View linearLayout = starViews.get(selectedIndex);
                    ImageView selectIvFormer = linearLayout.findViewById(R.id.shot_logo_select);
                    selectIvFormer.setVisibility(View.GONE);
                }
                if (view != null ) {
                    ImageView selectIvCurrent = view.findViewById(R.id.shot_logo_select);
                    selectIvCurrent.setVisibility(View.VISIBLE);
                    selectedIndex = position;
                    logoView.setImageResource(STARS[selectedIndex]);
                    setContentText(starTexts[selectedIndex]);
                }
            }
        });
        return view;
    }

    //logo文字设置
    private void setContentText(String text) {
        // Guards against the caption view not being bound yet; the text is then silently dropped.
        if (contentText != null) {
            contentText.setText(text);
        }
    }
}
