/*
 * Builds and drives two bottom-sheet share dialogs for one ShareEntiy: a main grid of share
 * targets and, when a share image exists, a poster dialog that shows a picture, title and QR code.
 * The constructor copies the entity's fields and then calls initView, which fills the item lists
 * through initData and builds both dialogs. Clicks on the main grid either share a web link or a
 * mini-program card through the Umeng ShareAction, reload the attached WebView, or open the poster
 * dialog. Clicks on the poster grid capture the poster layout as a bitmap and share it as an
 * image. Every share reports a start event with its URL, title and event name.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.adapter.ShareAdapter;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.entity.ShareItemEntiy;
import cn.pelbedex.xczxapp.utils.BitmapTarget;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.LaxUtils;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.utils.ViewBitmapUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import app.util.LogUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.yzq.zxinglibrary.encode.CodeCreator;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

/**
 * 分享弹窗工具
 * */
public class ShareUtils {

    /**
     * Share-type codes stored on each ShareItemEntiy; the click listener branches on them, and
     * getEvent compares shareType against 1, the WXAPP value.
     */
    private static final int WEIXIN = 0;
    private static final int WXAPP = 1;
    private static final int WXCIRCLE = 2;
    private static final int QQ = 3;
    private static final int REFRESH = 4;
    private static final int POSTER = 5;

    /**
     * Host activity, used to inflate layouts, build dialogs, start shares and run WebView reloads
     * on the UI thread.
     */
    private Activity mActivity;
    private ShareEntiy shareEntiy;
    private View view;//分享普通弹窗内容布局
    private BottomSheetDialog bottomSheetDialog;//分享普通弹窗

    private MyBottomSheetDialog mPosterDialog;//分享海报弹窗

    private LayoutInflater mInflater;
    /**
     * Chooses the item set in initData: 2 gives only the mini-program, 1 and 3 give the set with
     * the mini-program, and any other value gives the default set.
     */
    private int itemType = 0;//分享对应类型（用来区分传入何种data数据）；
    private ShareAdapter adapter,adapter2;
    private RecyclerView recyclerView,recyclerView2;
    private MyTextView tvCancel,tvCancel2;
    private List<ShareItemEntiy> myList,myList2;

    private MyTextView tvTitle;
    private ImageView ivThumb,ivCode;
    private LinearLayout bitmapLayout;
    private int width,height,cWidth;
    private String title,content,url,imageUrl;
    private UMWeb umWeb;
    /**
     * Object taken from the entity; refreshWebView reloads it only when it is one of the two
     * WebView types.
     */
    private Object object;

    /**
     * Share type of the item last clicked in the main dialog, still -1 before any click; the
     * poster listener does not change it.
     */
    private int shareType = -1;

    public ShareUtils(Activity activity, ShareEntiy shareEntiy) {
        this.mActivity = activity;
        this.shareEntiy = shareEntiy;
        mInflater = LayoutInflater.from(mActivity);

        // width feeds the poster image width; cWidth, 60dp, is the width and height of the QR code
        // bitmap.
        width = ScreenUtils.screenWidth;
        height = ScreenUtils.screenHeight - DeviceUtils.getStatusBarHeight(mActivity);
        cWidth = ScreenUtils.dp2px(60f);

        // With a null entity every text field stays null and itemType stays 0, so the default item
        // set is built.
        if(shareEntiy != null){
            this.itemType = shareEntiy.getItemType();
            this.object = shareEntiy.getObject();
            this.title = shareEntiy.getShareTitle();
            this.imageUrl = shareEntiy.getShareImage();
            this.url = shareEntiy.getShareUrl();
            // An empty share URL is replaced by a fixed default address, so both the QR code and
            // the shared link always have a target.
            if (StringUtils.isEmpty(url)) {
                url = "https://www.city-news.example/";
            }
            this.content = shareEntiy.getShareContent();
        }

        // Runs last because initData and the poster setup read itemType, imageUrl, title and url
        // set above.
        initView();
    }

    /**
     * 设置数据(未启用小程序)
     * */
    private void addDefault(){
        // Items are added in grid order: WeChat, Moments, QQ, then the poster item if there is an
        // image, then refresh last.
        ShareItemEntiy shareItemEntiy1 = new ShareItemEntiy();
        shareItemEntiy1.setIcon(R.drawable.umeng_socialize_wechat);
        shareItemEntiy1.setTitle("微信");
        shareItemEntiy1.setShareMedia(SHARE_MEDIA.WEIXIN);
        shareItemEntiy1.setShareType(WEIXIN);
        myList.add(shareItemEntiy1);

        ShareItemEntiy shareItemEntiy3 = new ShareItemEntiy();
        shareItemEntiy3.setIcon(R.drawable.umeng_socialize_wxcircle);
        shareItemEntiy3.setTitle("微信朋友圈");
        shareItemEntiy3.setShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
        shareItemEntiy3.setShareType(WXCIRCLE);
        myList.add(shareItemEntiy3);

        ShareItemEntiy shareItemEntiy2 = new ShareItemEntiy();
        shareItemEntiy2.setIcon(R.drawable.umeng_socialize_qq);
        shareItemEntiy2.setTitle("QQ");
        shareItemEntiy2.setShareMedia(SHARE_MEDIA.QQ);
        shareItemEntiy2.setShareType(QQ);
        myList.add(shareItemEntiy2);

        // The poster entry and the poster target list are created only when a share image URL
        // exists; initView builds the poster dialog only if myList2 has items.
        if(!StringUtils.isEmpty(imageUrl)){
            ShareItemEntiy shareItemEntiy = new ShareItemEntiy();
            shareItemEntiy.setIcon(R.drawable.umeng_socialize_shot);
            shareItemEntiy.setTitle("海报分享");
            shareItemEntiy.setShareMedia(null);
            shareItemEntiy.setShareType(POSTER);
            myList.add(shareItemEntiy);
            addPosterData();
        }

        ShareItemEntiy shareItemEntiy4 = new ShareItemEntiy();
        shareItemEntiy4.setIcon(R.drawable.umeng_socialize_refresh);
        shareItemEntiy4.setTitle("刷新");
        shareItemEntiy4.setShareMedia(null);
        shareItemEntiy4.setShareType(REFRESH);
        myList.add(shareItemEntiy4);
    }

    /**
     * 设置数据(启用了小程序)
     * */
    private void addHasMinApp(){
        // Four items with the mini-program second; no poster or refresh entry, so myList2 stays
        // unset and no poster dialog is built.
        ShareItemEntiy shareItemEntiy1 = new ShareItemEntiy();
        shareItemEntiy1.setIcon(R.drawable.umeng_socialize_wechat);
        shareItemEntiy1.setTitle("微信");
        shareItemEntiy1.setShareMedia(SHARE_MEDIA.WEIXIN);
        shareItemEntiy1.setShareType(WEIXIN);
        myList.add(shareItemEntiy1);

        ShareItemEntiy shareItemEntiy2 = new ShareItemEntiy();
        shareItemEntiy2.setIcon(R.drawable.umeng_socialize_wxapp);
        shareItemEntiy2.setTitle("微信小程序");
        shareItemEntiy2.setShareMedia(SHARE_MEDIA.WEIXIN);
        shareItemEntiy2.setShareType(WXAPP);
        myList.add(shareItemEntiy2);

        ShareItemEntiy shareItemEntiy3 = new ShareItemEntiy();
        shareItemEntiy3.setIcon(R.drawable.umeng_socialize_wxcircle);
        shareItemEntiy3.setTitle("微信朋友圈");
        shareItemEntiy3.setShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
        shareItemEntiy3.setShareType(WXCIRCLE);
        myList.add(shareItemEntiy3);

        ShareItemEntiy shareItemEntiy4 = new ShareItemEntiy();
        shareItemEntiy4.setIcon(R.drawable.umeng_socialize_qq);
        shareItemEntiy4.setTitle("QQ");
        shareItemEntiy4.setShareMedia(SHARE_MEDIA.QQ);
        shareItemEntiy4.setShareType(QQ);
        myList.add(shareItemEntiy4);
    }

    /**
     * 设置数据(只包含小程序)
     * */
    private void addOnlyMinApp(){
        // The mini-program item uses SHARE_MEDIA.WEIXIN as its platform and is told apart from
        // plain WeChat only by its WXAPP share type.
        ShareItemEntiy shareItemEntiy = new ShareItemEntiy();
        shareItemEntiy.setIcon(R.drawable.umeng_socialize_wxapp);
        shareItemEntiy.setTitle("微信小程序");
        shareItemEntiy.setShareMedia(SHARE_MEDIA.WEIXIN);
        shareItemEntiy.setShareType(WXAPP);
        myList.add(shareItemEntiy);
    }

    /**
     * 初始化配置分享条目数据
     * */
    private void initData(){
        // The list is created once and then cleared, so a repeated call refills it without
        // duplicates while the adapter keeps the same list object.
        if(myList == null) myList = new ArrayList<>();
        myList.clear();
        switch (itemType){
            case 2:// 分享小程序，数据中只包含小程序
                addOnlyMinApp();
                break;
            case 1://分享视频并包含小程序
            case 3://分享视讯并包含小程序
                addHasMinApp();
                break;
            default:// 不包含小程序
                addDefault();
                break;
        }
    }

    /**
     * 设置分享海报数据
     * */
    private void addPosterData(){
        // A new list on each call; it holds the three platforms the poster image can be sent to.
        myList2 = new ArrayList<>();
        ShareItemEntiy shareItemEntiy1 = new ShareItemEntiy();
        shareItemEntiy1.setIcon(R.drawable.umeng_socialize_wechat);
        shareItemEntiy1.setTitle("微信");
        shareItemEntiy1.setShareMedia(SHARE_MEDIA.WEIXIN);
        shareItemEntiy1.setShareType(WEIXIN);
        myList2.add(shareItemEntiy1);

        ShareItemEntiy shareItemEntiy3 = new ShareItemEntiy();
        shareItemEntiy3.setIcon(R.drawable.umeng_socialize_wxcircle);
        shareItemEntiy3.setTitle("微信朋友圈");
        shareItemEntiy3.setShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
        shareItemEntiy3.setShareType(WXCIRCLE);
        myList2.add(shareItemEntiy3);

        ShareItemEntiy shareItemEntiy2 = new ShareItemEntiy();
        shareItemEntiy2.setIcon(R.drawable.umeng_socialize_qq);
        shareItemEntiy2.setTitle("QQ");
        shareItemEntiy2.setShareMedia(SHARE_MEDIA.QQ);
        shareItemEntiy2.setShareType(QQ);
        myList2.add(shareItemEntiy2);
    }

    /**
     * 初始化普通弹窗布局
     * */
    public void initView(){
        // Item data must exist before the adapters below are created, because each adapter is
        // handed the list itself.
        initData();//配置分享条目数据

        view = mInflater.inflate(R.layout.dialog_bottomsheet,null);
        if(view != null) {
            recyclerView = view.findViewById(R.id.dialog_bottomsheet_recycler);//RecyclerView
            tvCancel = view.findViewById(R.id.dialog_bottomsheet_cancel);//取消按钮
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Four columns, so up to four share targets fit in one row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new ShareAdapter(mActivity, myList, iOnClickListener);
            recyclerView.setAdapter(adapter);
            bottomSheetDialog = new BottomSheetDialog(mActivity);
            bottomSheetDialog.setContentView(view);

            // Clears the background of the material sheet container so that only the inflated
            // layout's own background shows.
            View parentView = (View) bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
            parentView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Built only when addDefault added poster targets, that is, when itemType gives the
        // default set and imageUrl is not empty.
        if(myList2 != null && myList2.size() > 0){
            View view2 = mInflater.inflate(R.layout.sheet_dialog_poster, null);//分享海报弹窗内容布局
            if(view2 != null){
                LinearLayout posterLayout = view2.findViewById(R.id.sheet_dialog_poster_layout);
                bitmapLayout = view2.findViewById(R.id.sheet_dialog_poster_bitmap);

                ivThumb = view2.findViewById(R.id.sheet_dialog_poster_thumb);
                tvTitle = view2.findViewById(R.id.sheet_dialog_poster_title);
                ivCode = view2.findViewById(R.id.sheet_dialog_poster_code);
                MyTextView textView1 = view2.findViewById(R.id.sheet_dialog_poster_text1);
                TextPaint tp1 = textView1.getPaint();
                tp1.setFakeBoldText(true);//设置加粗

                LinearLayout bottomLayout = view2.findViewById(R.id.sheet_dialog_poster_bottom);
                recyclerView2 = view2.findViewById(R.id.sheet_dialog_poster_recycler);//RecyclerView
                tvCancel2 = view2.findViewById(R.id.sheet_dialog_poster_cancel);//取消按钮
                tvCancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disPoster();
                    }
                });

                // Poster image width is the screen width minus 40dp, 20dp of side margin on each
                // side.
                final int w = width - ScreenUtils.dp2px(40f);
                // Loads the share image asynchronously; the size and padding work below runs only
                // after the bitmap arrives.
                Glide.with(ivThumb).asBitmap().load(imageUrl).into(new BitmapTarget(new BitmapTarget.OnReadyListener() {
                    @Override
                    public void onReady(Bitmap bitmap) {
                        if(bitmap != null){
                            int bWidth = bitmap.getWidth();
                            int bHeight = bitmap.getHeight();

                            // Keeps the image's aspect ratio, using integer division: with w =
                            // 1000 and an 800x450 bitmap, h = 1000 * 450 / 800 = 562.
                            int h = w * bHeight / bWidth;
                            VideoUtils.setViewSize(ivThumb,w,h);
                            ivThumb.setImageBitmap(bitmap);

                            // Posted so that the heights are read after the resized image has been
                            // laid out; read right away they may still be the old or zero values.
                            posterLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    int bh = bitmapLayout.getMeasuredHeight();
                                    int bh2 = bottomLayout.getMeasuredHeight();
                                    int sh = ScreenUtils.screenHeight;

                                    // Acts only when both heights are measured and the poster part
                                    // is shorter than the screen; otherwise the layout is left
                                    // untouched.
                                    if(bh < sh && bh > 0 && bh2 > 0){//截取到正确的高度
                                        int p = ScreenUtils.dp2px(20f);
                                        // Bottom padding that roughly centres the poster part in
                                        // the space above the bottom bar: with sh = 2000, bh2 =
                                        // 300 and bh = 1200, bv = 1000 - 300 - 600 = 100; a result
                                        // of zero or less adds no padding.
                                        int bv = sh/2 - bh2 - bh/2;
                                        if(bv > 0){
                                            VideoUtils.setPadding(bitmapLayout,p,0,p,bv);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }));

                // Title and QR code are set right away, without waiting for the image; the QR code
                // encodes the share URL without the UID and Event parameters.
                tvTitle.setText(title);
                Bitmap codeBitmap = CodeCreator.createQRCode(url,cWidth,cWidth,null);
                ivCode.setImageBitmap(codeBitmap);

                GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
                recyclerView2.setNestedScrollingEnabled(false);
                recyclerView2.setLayoutManager(gridLayoutManager);
                // The poster grid uses its own listener, which shares a captured bitmap instead of
                // a link.
                adapter2 = new ShareAdapter(mActivity, myList2, iOnClickListener2);
                recyclerView2.setAdapter(adapter2);
                mPosterDialog = new MyBottomSheetDialog(mActivity);
                mPosterDialog.setContentView(view2);

                View parentView = (View) mPosterDialog.getWindow().findViewById(R.id.design_bottom_sheet);
                parentView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 显示分享弹窗
     * */
    public void show(){
        // Each of show, dismiss, showPoster and disPoster does nothing when its dialog was never
        // built or is already in the wanted state.
        if(bottomSheetDialog != null && !bottomSheetDialog.isShowing()){
            bottomSheetDialog.show();
        }
    }

    /**
     * 关闭分享弹窗
     * */
    public void dismiss(){
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing()){
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * 显示分享海报弹窗
     * */
    public void showPoster(){
        if(mPosterDialog != null && !mPosterDialog.isShowing()){
            mPosterDialog.show();
        }
    }

    /**
     * 隐藏分享海报弹窗
     * */
    public void disPoster(){
        if(mPosterDialog != null && mPosterDialog.isShowing()){
            mPosterDialog.dismiss();
        }
    }

    /**
     * Handles clicks in the main grid; position indexes myList, the same list the adapter shows.
     */
    private OnItemClickListener iOnClickListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // The main sheet is closed first on every click, including refresh and the poster
            // choice.
            dismiss();

            ShareItemEntiy shareItemEntiy = myList.get(position);
            SHARE_MEDIA shareMedia = shareItemEntiy.getShareMedia();
            // Kept in a field because getEvent later reads it to tell a mini-program share from a
            // plain WeChat one.
            shareType = shareItemEntiy.getShareType();

            if(shareType == WXAPP){//小程序分享
                int siteId = shareEntiy.getSiteId();
                int ChannelId = shareEntiy.getChannelId();
                int documentNewsId = shareEntiy.getDocumentNewsId();

                // The path stays empty for itemType 2, the mini-program-only set, since only types
                // 1 and 3 build a page path with the entity's ids.
                String path = "";
                if(itemType == 1){//分享视频
                    path = "/pages/detail/vlistdetail/vlistdetail?DocumentNewsId="+documentNewsId+"&SiteId="+siteId+"&ChannelId="+ChannelId;
                }else if(itemType == 3){//分享视讯
                    path = "/pages/lists/tag/tag?siteid="+siteId+"&ChannelId="+ChannelId+"&after_id="+documentNewsId+"&keyword="+shareEntiy.getKeyWord();
                }

                shareMinApp(shareMedia,path);
            }else if(shareType == REFRESH){//刷新
                // Refresh and poster items have a null platform, so they are handled here and
                // never reach ShareAction.
                refreshWebView();
            }else if(shareType == POSTER){//显示海报弹窗
                showPoster();
            }else{
                // WeChat, Moments and QQ go here and share a link built from the URL, tagged with
                // the user id and event name.
                UMWeb umWebs = getUmWeb(shareMedia);
                new ShareAction(mActivity).withMedia(umWebs).setPlatform(shareMedia).setCallback(umShareListener).share();
            }
        }
    };

    /**
     * 海报分享点击事件
     * */
    private OnItemClickListener iOnClickListener2 = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            // The poster part is captured as it is on screen at click time; if the capture gives
            // null the click is ignored and the dialog stays open.
            Bitmap bitmap = ViewBitmapUtils.captureView(bitmapLayout);
            if(bitmap != null){
                disPoster();

                ShareItemEntiy shareItemEntiy2 = myList2.get(position);
                SHARE_MEDIA shareMedia = shareItemEntiy2.getShareMedia();

                // The same bitmap serves as both the shared image and its thumbnail; the thumbnail
                // is scaled down when compressed.
                UMImage image = new UMImage(mActivity, bitmap);
                UMImage thumb = new UMImage(mActivity, bitmap);
                thumb.compressStyle = UMImage.CompressStyle.SCALE;
                image.setThumb(thumb);

                new ShareAction(mActivity).withMedia(image).setPlatform(shareMedia).setCallback(umShareListener).share();
            }
        }
    };

    /**
     * Only onStart does more than log: it reports a share event for each share started.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.logError("---------分享开始------");
            // The event depends on the platform and on shareType, so a share from the poster
            // dialog uses the type of the last main-grid click.
            String event = getEvent(share_media);
            Map<String, Object> map = new HashMap<>();
            // Reports the plain url field, not the URL with UID and Event that getUmWeb builds.
            map.put("Url", url);
            map.put("Title", title);
            map.put("Event", event);
            LaxUtils.getInstance(mActivity).reportEvent(map);
        }
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtils.logError("---------分享成功----------");
        }
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.logError("---------分享错误------");
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtils.logError("---------分享取消------");
        }
    };

    /**
     * Maps a platform to an event name, returning an empty string for any other platform,
     * including null.
     */
    private String getEvent(SHARE_MEDIA share_media){
        String event = "";
        if(share_media == SHARE_MEDIA.WEIXIN){//微信
            // The same WeChat platform gives "shareWechatApp" only when the last clicked item was
            // the mini-program (share type 1).
            event = shareType == 1 ? "shareWechatApp" : "shareWechat";
        }else if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){//微信朋友圈
            event = "shareCircle";
        }else if(share_media == SHARE_MEDIA.QQ){//qq
            event = "shareQQ";
        }
        return event;
    }

    /**
     * Returns the Chinese display name of a platform, falling back to the WeChat name for any
     * other platform or null.
     */
    private String getMediaName(SHARE_MEDIA share_media){
        String mediaName = "微信";
        if(share_media == SHARE_MEDIA.WEIXIN){//微信
            mediaName = "微信";
        }else if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){//微信朋友圈
            mediaName = "微信朋友圈";
        }else if(share_media == SHARE_MEDIA.QQ){//qq
            mediaName = "QQ";
        }
        return mediaName;
    }

    /**
     * Fills the umWeb field from the entity and takes its URL again without the default used in
     * the constructor; getUmWeb builds a separate local web object.
     */
    private void setUmWeb(){
        if(shareEntiy != null) {
            url = shareEntiy.getShareUrl();
            umWeb = new UMWeb(url);//分享链接
            umWeb.setTitle(shareEntiy.getShareTitle());//标题
            String content = shareEntiy.getShareContent();
            if (StringUtils.isEmpty(content)) {
                content = " ";
            }
            umWeb.setDescription(content);//描述

            UMImage thumb = new UMImage(mActivity, R.mipmap.icon_share_logo);
            thumb.compressFormat = Bitmap.CompressFormat.PNG;
            umWeb.setThumb(thumb);
        }
    }

    /**
     * Replaces the entity and copies its fields, but does not rebuild the lists, adapters or
     * dialogs, which keep what initView built; a null entity leaves the earlier fields in place.
     */
    public void notifyData(ShareEntiy entiy){
        this.shareEntiy = entiy;
        if(shareEntiy != null){
            this.itemType = entiy.getItemType();
            this.object = shareEntiy.getObject();
            this.title = shareEntiy.getShareTitle();
            this.imageUrl = shareEntiy.getShareImage();
            this.url = shareEntiy.getShareUrl();
            this.content = shareEntiy.getShareContent();
        }
    }

    /**
     * Builds the shared link: the current url plus UID, when a user id is stored, and the event
     * name for the chosen platform.
     */
    private UMWeb getUmWeb(SHARE_MEDIA sharemedia){
        Map<String,Object> paramsMap = new HashMap<>();

        // Reads the stored user id, with an empty default, so a guest share carries no UID
        // parameter.
        String uid = PreferenceStore.getInstance().getValue("user", "userid","");
        if(!StringUtils.isEmpty(uid)){
            paramsMap.put("UID",uid);
        }

        paramsMap.put("Event",getEvent(sharemedia));
        String sUrl = StringUtils.appendParams(url,paramsMap);

        UMWeb umWeb = new UMWeb(sUrl);//分享链接
        umWeb.setTitle(title);//标题

        // An empty description is replaced by a single space and written back into the content
        // field, so later shares also see the space.
        if (StringUtils.isEmpty(content)) {
            content = " ";
        }
        umWeb.setDescription(content);//描述

        // The link thumbnail is always the bundled app logo, compressed as PNG, not the share
        // image.
        UMImage thumb = new UMImage(mActivity, R.mipmap.icon_share_logo);
        thumb.compressFormat = Bitmap.CompressFormat.PNG;
        umWeb.setThumb(thumb);
        return umWeb;
    }

    /**
     * 刷新WebView
     * */
    private void refreshWebView(){
        // A null object, or one of any other type, leaves the refresh click with no effect.
        if(object != null){
            if(object instanceof WebView){
                final WebView xWv = (WebView) object;
                // The reload is posted to the UI thread because WebView methods must run there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xWv.reload();
                    }
                });
            }else if(object instanceof android.webkit.WebView){
                final android.webkit.WebView wv = (android.webkit.WebView) object;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.reload();
                    }
                });
            }
        }
    }

    /**
     * 分享微信小程序
     * @param channel 微信好友SHARE_MEDIA.WEIXIN; 微信朋友圈SHARE_MEDIA.WEIXIN_CIRCLE
     * */
    private void shareMinApp(SHARE_MEDIA channel, String path){
        // The mini-program card takes its web address from the url field but its image, title and
        // description straight from the current entity.
        UMMin umMin = new UMMin(url);
        UMImage thumb = new UMImage(mActivity, shareEntiy.getShareImage());
        thumb.compressFormat = Bitmap.CompressFormat.PNG;

        //小程序消息封面图片
        umMin.setThumb(thumb);
        // 小程序消息title
        umMin.setTitle(shareEntiy.getShareTitle());
        // 小程序消息description
        String content = shareEntiy.getShareContent();
        // An empty description becomes a single space, as in getUmWeb.
        if (StringUtils.isEmpty(content)) content = " ";
        umMin.setDescription(content);

        //小程序页面路径
        umMin.setPath(path);
        //小程序原始id
        umMin.setUserName("YOUR_MINIPROGRAM_ID");
        new ShareAction(mActivity).withMedia(umMin).setPlatform(channel).setCallback(umShareListener).share();
    }

}
