/*
 * Shows a screenshot taken from the static shotBitmap and lets the user pick one of a row of star
 * icons, whose matching caption goes into the text view. It also shows a QR code image loaded for
 * the "url" intent extra, and shares a bitmap of the whole composed frame through the Umeng share
 * board. onCreate calls initView, which finds the views, loads the QR code, builds the star row
 * through addLayout and getItem, and prepares the share action. Tapping "more" captures
 * frameLayout into frameBitmap and then opens the board, whose platform callback shares that
 * bitmap.
 */
package cn.pelbedex.xczxapp.activity.shot;

import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseAppCompatActivity;
import cn.pelbedex.xczxapp.listener.CustomShareListener;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Screenshot;
import cn.pelbedex.xczxapp.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.HashMap;
import java.util.Map;

public class ScreenshotActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private ImageView ivBack;
    private ImageView ivMore;
    private FrameLayout frameLayout;
    private ImageView ivShot;
    private ImageView ivCode;
    private String url="";
    private ImageView ivOneStar;
    private TextView tvContent;
    private LinearLayout layout;
    private LayoutInflater mInflater;
    /**
     * Maps each star index to its inflated item view, so a click handler can find the previously
     * selected item and hide its marker.
     */
    private Map<Integer, View> map=new HashMap<>();
    /**
     * Index of the selected star; -1 until getItem(0) preselects index 0.
     */
    private int lastIndex=-1;
    private ShareAction mShareAction;
    private CustomShareListener shareListener;
    /**
     * Captured afresh on each "more" tap; the share callback does nothing while it is still null.
     */
    private Bitmap frameBitmap=null;
    /**
     * Read once in initView, so it has to be assigned before this activity is created, or the
     * screenshot view stays empty.
     */
    public static Bitmap shotBitmap=null;
    private int screenWidth=0;//屏幕宽度

    /**
     * 星星图标
     */
    public int[] STARS = { R.mipmap.icon_star_3, R.mipmap.icon_star_1,R.mipmap.icon_star_2, R.mipmap.icon_star_4, R.mipmap.icon_star_5, R.mipmap.icon_star_6,
            R.mipmap.icon_star_7, R.mipmap.icon_star_8, R.mipmap.icon_star_9, R.mipmap.icon_star_10, R.mipmap.icon_star_11, R.mipmap.icon_star_12, R.mipmap.icon_star_13,
            R.mipmap.icon_star_14, R.mipmap.icon_star_15, R.mipmap.icon_star_16, R.mipmap.icon_star_17,};
    /**
     * Parallel to STARS: DES[i] is the caption for STARS[i]. Both hold 17 entries, and getItem
     * indexes DES by the star index, so a shorter DES would throw.
     */
    private String[] DES={"撸起袖子积极干","可以，这很星辰","接地气的新闻","星辰头条，有事打开说","好的，我知道了",
            "你说什么？我没带眼镜，听不清","让我吃个瓜冷静一下","简单点，真相的方式简单点","愿平安","生无可恋","纳尼？",
            "人丑就要多读书","喔，还有这种操作","怪我咯","仿佛看见了奋笔疾书的小编","要抱抱，要亲亲，还要举高高.","已阅"};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);
        mInflater=LayoutInflater.from(this);
        screenWidth=Utils.getScreenWidth(this);
        Logcat.I("====屏幕宽为====="+screenWidth);
        initView();
    }

    private void initView(){
        url=getIntent().getStringExtra("url");
        ivBack= (ImageView) findViewById(R.id.activity_screen_shot_back);
        ivMore= (ImageView) findViewById(R.id.activity_screen_shot_more);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        frameLayout=(FrameLayout) findViewById(R.id.activity_screen_shot_frame);

        ivShot= (ImageView) findViewById(R.id.activity_screen_shot_iv);
        if(shotBitmap!=null){
            ivShot.setImageBitmap(shotBitmap);
        }

        ivCode= (ImageView) findViewById(R.id.activity_screen_shot_code);
        ivOneStar= (ImageView) findViewById(R.id.activity_screen_shot_logo);
        tvContent= (TextView) findViewById(R.id.activity_screen_shot_et);
        layout= (LinearLayout) findViewById(R.id.activity_screen_shot_hs);

        // The QR image address carries the page url as a query parameter, encoded so characters
        // such as & or ? in it stay inside that parameter; if loading fails, icon_code is shown
        // instead.
        if (url != null && !TextUtils.isEmpty(url)) {
            // 生成二维码
            String codeUrl="http://qrcode.example/plug/qrcode/qr.php?url="+Uri.encode(url);
            Glide.with(this)
                    .load(codeUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.mipmap.icon_code)
                    .into(ivCode);
        }
        // Runs after ivOneStar and tvContent are found, because building item 0 writes its icon
        // and caption into them.
        addLayout();
        initShare();
        // Leaves 150dp of the screen width for the other views in the row; for example, a 1080px
        // screen at density 3.0 gives 1080 - 450 = 630px. -2 is the value of
        // ViewGroup.LayoutParams.WRAP_CONTENT.
        int contentWidth = screenWidth-Utils.dip2px(this,150);
        Utils.setLayout(tvContent,contentWidth,-2);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the bitmap is not held after this screen is gone. A
        // screen recreated for a configuration change still shows it.
        if (!isChangingConfigurations()) {
            shotBitmap=null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 返回
            case R.id.activity_screen_shot_back:
                // Releases the static bitmap at once instead of waiting for onDestroy.
                shotBitmap=null;
                finish();
                break;
            // 更多
            case R.id.activity_screen_shot_more:
                // Captured at tap time so the shared image shows the currently chosen star and
                // caption.
                frameBitmap = Screenshot.getViewBitmap(frameLayout);
                openShare();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化分享
     */
    private void initShare(){
        shareListener=new CustomShareListener(this);
        // 微信好友，微信朋友圈，QQ，新浪微博
        mShareAction=new ShareAction(this)
                .setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.SINA )
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if(frameBitmap!=null){
                            UMImage umImage=new UMImage(ScreenshotActivity.this,frameBitmap);
                            // Each board click builds its own ShareAction with the chosen
                            // platform; mShareAction is only used to show the board.
                            new ShareAction(ScreenshotActivity.this).withMedia(umImage).setPlatform(share_media)
                                    .setCallback(shareListener).share();
                        }

                    }
                });
    }

    /**
     * 打开分享框
     */
    private void openShare() {
        if(mShareAction!=null){
            ShareBoardConfig config=new ShareBoardConfig();
            config.setShareboardBackgroundColor(ContextCompat.getColor(this,R.color.white));
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
            config.setTitleText("");
            config.setIndicatorVisibility(false);
            config.setCancelButtonText("取消");
            mShareAction.open(config);
        }
    }

    /**
     * 添加状态变化布局
     */
    private void addLayout(){
        // Clears earlier items so a rebuild does not append a second row; map entries are then
        // overwritten by index.
        if(layout!=null){
            layout.removeAllViews();
        }
        for(int i=0;i<STARS.length;i++){
            layout.addView(getItem(i));
        }
    }

    /**
     * 获取单项ItemView
     * @param index
     * @return
     */
    private View getItem(final int index){
        View view=mInflater.inflate(R.layout.shot_logo_layout,null);
        map.put(index,view);
        ImageView ivStar= (ImageView) view.findViewById(R.id.shot_logo_iv);
        ivStar.setImageResource(STARS[index]);
        ImageView ivSelect= (ImageView) view.findViewById(R.id.shot_logo_select);
        // Item 0 starts selected: its marker is visible and the large icon and caption show
        // STARS[0] and DES[0].
        if(index==0){
            ivSelect.setVisibility(View.VISIBLE);
            lastIndex=index;
            ivOneStar.setImageResource(STARS[lastIndex]);
            setDes(DES[lastIndex]);
        }else{
            ivSelect.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the old marker first; tapping the already selected item hides it and then
                // shows it again, so it stays selected.
                if(lastIndex>=0){
                    View lastView=map.get(lastIndex);
                    ImageView ivSelectLast= (ImageView) lastView.findViewById(R.id.shot_logo_select);
                    ivSelectLast.setVisibility(View.GONE);
                }
                // Here view is the clicked item itself, whose marker is shown and whose index
                // becomes the new selection.
                if(view!=null){
                    ImageView ivSelectCurr= (ImageView) view.findViewById(R.id.shot_logo_select);
                    ivSelectCurr.setVisibility(View.VISIBLE);
                    lastIndex=index;
                    ivOneStar.setImageResource(STARS[lastIndex]);
                    setDes(DES[lastIndex]);
                }

            }
        });
        return view;
    }

    /**
     * 语句内容
     * @param des
     */
    private void setDes(String des){
        if(tvContent!=null){
            tvContent.setText(des);
        }
    }
}
