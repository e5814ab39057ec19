/*
 * Sets up a Umeng share board offering the WEIXIN, WEIXIN_CIRCLE and QQ targets for sharing a web
 * link described by a ShareEntiy. The board is configured once in the constructor, and open()
 * shows it. Tapping a target builds the link, title, description and logo thumbnail from the
 * entity at that moment. It then runs a separate ShareAction aimed only at the chosen platform,
 * which reports results to a ShareResultListener.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ShareEntiy;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.util.StringUtils;

import callback.ShareResultListener;

public class CustomShare {
    private UMShareListener mShareListener;
    private ShareAction mShareAction;
    private Activity mActivity;
    private ShareEntiy shareEntiy;

    public CustomShare(Activity activity, ShareEntiy listener) {
        mActivity = activity;
        // The click handler reads the captured constructor parameter directly rather than this
        // field.
        shareEntiy = listener;
        //设置分享回调监听器
        mShareListener = new ShareResultListener();

        //初始化分享
        mShareAction = new ShareAction(mActivity);
        //设置分享的平台
        mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
        //设置分享面板点击回调
        mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                //弹出分享面板点击后的处理（这里创建分享数据并分享）
                if (listener != null) {
                    // The entity is read on every tap, so changes made to it after construction
                    // show up in the next share.
                    UMWeb web = new UMWeb(listener.getShareUrl());
                    //设置分享标题
                    web.setTitle(listener.getShareTitle());
                    //设置分享内容
                    String content = listener.getShareContent();
                    // Empty or missing content is replaced by a single space, so the web
                    // description is never empty.
                    web.setDescription(StringUtils.isEmpty(content) ? " " : content);
                    //设置分享图片
                    UMImage image = new UMImage(activity, R.mipmap.icon_logo);
                    // Every share uses the bundled logo as its thumbnail, compressed as PNG.
                    image.compressFormat = Bitmap.CompressFormat.PNG;
                    web.setThumb(image);
                    //执行分享
                    new ShareAction(mActivity)
                            .withMedia(web)
                            .setPlatform(share_media)
                            .setCallback(mShareListener)
                            .share();
                }
            }
        });
    }

    /**
     * 开启弹出式带自定义的分享
     */
    public void open() {
        //弹出式带自定义的分享
        if (mShareAction != null) {
            // Builds a new config on each call: white background, no item backgrounds, an empty
            // title, no page indicator and a cancel button labelled 取消.
            ShareBoardConfig config = new ShareBoardConfig();
            config.setShareboardBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
            config.setTitleText("");
            config.setIndicatorVisibility(false);
            config.setCancelButtonText("取消");
            mShareAction.open(config);
        }
    }

}
