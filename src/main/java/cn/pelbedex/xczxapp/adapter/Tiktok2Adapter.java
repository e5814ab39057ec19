/*
 * Binds a list of ChannelItemEntity records to full-width feed cards in a RecyclerView, each
 * showing author, title with keyword spans, comment and like counts, and a thumbnail sized from
 * the item's stored dimensions. onBindViewHolder fills a TikTok2Holder, merges the like state
 * stored locally in DaoUtilsStore into the item, and attaches a ControllerClickListener to each
 * action icon. That listener records likes in the local Like table and, when a user sign is
 * stored, sends the like to the server; it also opens a share panel or the comment dialog. Page
 * start and end events go to PageHelper on bind and on detach, keyed by the item's cite title.
 */
package cn.pelbedex.xczxapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.db.CommonDaoUtils;
import cn.pelbedex.xczxapp.db.DaoUtilsStore;
import cn.pelbedex.xczxapp.db.Like;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.ConfigureEntity;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.fragment.CommentDialogFragment;
import cn.pelbedex.xczxapp.holder.TikTok2Holder;
import cn.pelbedex.xczxapp.utils.AppConfigManager;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.BitmapImageTarget;
import cn.pelbedex.xczxapp.utils.KeywordUtils;
import cn.pelbedex.xczxapp.utils.VideoUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.ShareUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import app.image.GlideImageLoader;
import app.util.ScreenUtils;
import app.util.StringUtils;

import cn.pelbedex.xczxapp.cache.PageHelper;

import cn.pelbedex.xczxapp.callback.DownloadCallback;

import cn.pelbedex.xczxapp.listener.ClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class Tiktok2Adapter extends RecyclerView.Adapter<TikTok2Holder> {

    private Activity activity;
    private List<ChannelItemEntity> items;
    /**
     * Passed to KeywordUtils when the description spans are built; only the constructor sets it.
     */
    private String keyword = "";
    /**
     * Filled from PreferenceStore on each like tap, just before saveLike sends it as the sign
     * parameter; it stays empty until the first tap.
     */
    private String userSign = "";

    private FragmentManager fragmentManager;
    private int screenWidth;

    private DaoUtilsStore daoUtilsStore;
    private CommonDaoUtils<Like> likeDao;

    /**
     * Copied once from the app configuration in the constructor; 1 shows the comment area on each
     * card, and any other value hides it, including the 0 kept when no configuration is loaded.
     */
    private int commentEnable = 0;
    private int transparentColor;

    public Tiktok2Adapter(Activity context, List<ChannelItemEntity> items, String keyword) {

        ConfigureEntity configureEntity = AppConfigManager.getInstance().getConfigEntity();
        if (configureEntity != null) {
            commentEnable = configureEntity.getCommentEnable();
        }

        this.activity = context;
        this.items = items;

        this.keyword = keyword;

        daoUtilsStore = DaoUtilsStore.getInstance();
        likeDao = daoUtilsStore.getLikeDaoUtils();

        // The cast requires the passed Activity to be a FragmentActivity; the comment dialog is
        // shown on this manager.
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

        // Read once here, so every bound card is scaled to this width even if the screen changes
        // later.
        screenWidth = ScreenUtils.screenWidth;
        transparentColor = ContextCompat.getColor(activity, R.color.transparent);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero cards.
        if (items != null && !items.isEmpty()) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Replaces the list reference without copying and redraws every card, so later edits to the
     * caller's list show up on the next bind.
     */
    public void setItems(List<ChannelItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull TikTok2Holder holder, @SuppressLint("RecyclerView") int position) {

        if (items != null && !items.isEmpty()) {

            ChannelItemEntity item = items.get(position);
            // Reports this card as shown; onViewDetachedFromWindow reports its end under the same
            // cite title.
            PageHelper.getInstance(activity).onPageStart(item.getDocumentNewsCiteTitle(), position);

            holder.nickname.setText(item.getAuthor());

            String docTitle = item.getDocumentNewsTitle();
            // Items with keywords get clickable span text, which needs LinkMovementMethod to
            // receive taps and a transparent highlight so a pressed span is not tinted; items
            // without keywords show the plain title.
            if (!StringUtils.isEmpty(item.getKeywords())) {
                holder.desc.setText(KeywordUtils.getInstance(activity).buildKeywordSpans(item, keyword));
                holder.desc.setMovementMethod(LinkMovementMethod.getInstance());
                holder.desc.setHighlightColor(transparentColor);
            } else {
                holder.desc.setText(docTitle);
            }

            int commentCount = item.getCommentCount();
            int likeCount = item.getAgreeCount();

            if (commentEnable == 1) {
                holder.commentLayout.setVisibility(View.VISIBLE);
                // A count of zero shows a text label in place of the number.
                if (commentCount == 0) {
                    holder.commentText.setText("评论");
                } else {
                    holder.commentText.setText(commentCount + "");
                }
            } else {
                holder.commentLayout.setVisibility(View.GONE);
            }

            if (likeCount == 0) {
                holder.likeText.setText("点赞");
            } else {
                holder.likeText.setText(likeCount + "");
            }

            int siteId = item.getSiteId();
            int channelId = item.getChannelId();
            int docId = item.getDocumentNewsId();

            // The local like table decides the checked state. When a stored like exists but the
            // server count is 0, the card shows 1 and the item is set to 1, so a later tap or
            // rebind starts from that value.
            boolean isLike = daoUtilsStore.hasLike(siteId, channelId, docId);
            if (isLike && likeCount == 0) {
                holder.likeText.setText(1 + "");
                items.get(position).setAgreeCount(1);
            }
            // Written back so the click listener can read isLike without querying the database
            // again.
            items.get(position).setLike(isLike);
            holder.likeIcon.setChecked(isLike);

            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            options.placeholder(R.color.white);

            // Stays 0 unless a valid size string is parsed below, and 0 selects the bitmap-target
            // path that sizes the view from the loaded image.
            int imageHeight = 0;

            String imageSize = item.getImageSize(); //图片的宽高，格式为"宽,高"，按屏幕宽度等比缩放
            if (!StringUtils.isEmpty(imageSize) && imageSize.contains(",")) {
                String[] sizes = imageSize.split(",");
                if (sizes != null && sizes.length > 1) {

                    int width = Integer.parseInt(sizes[ 0 ]);
                    int height = Integer.parseInt(sizes[ 1 ]);
                    if (width > 0 && height > 0) {
                        // Scales the stored height to the full screen width and keeps the aspect
                        // ratio: for "750,1000" on a 1080-pixel screen the card becomes 1080 by
                        // 1000*1080/750 = 1440. Multiplying before dividing keeps integer division
                        // from dropping precision early.
                        imageHeight = (height * screenWidth) / width;
                        VideoUtils.setViewSize(holder.thumb, screenWidth, imageHeight);
                    }
                }
            }

            String imgUrl = item.getPoster(); //图片的url

            if (!StringUtils.isEmpty(imgUrl)) {
                // When the view already has its final size, GIFs and still images load through
                // GlideImageLoader with a transparent placeholder; otherwise Glide decodes a
                // bitmap into BitmapImageTarget with a white placeholder and automatic disk
                // caching.
                if (imageHeight > 0) {
                    if (imgUrl.endsWith(".gif")) {
                        GlideImageLoader.getInstance().loadGifWithPlaceholder(holder.thumb, imgUrl, R.color.transparent);
                    } else {
                        GlideImageLoader.getInstance().loadImageNoAnimateWithPlaceholder(holder.thumb, imgUrl, R.color.transparent);
                    }
                } else {
                    Glide.with(holder.thumb).asBitmap().load(imgUrl).apply(options).into(new BitmapImageTarget(holder.thumb));
                }

            }

            // Each icon gets its own listener holding this position and holder; the listener calls
            // items.get(position) at tap time, so it reads the list held then.
            holder.likeIcon.setOnClickListener(new ControllerClickListener(position, holder));
            holder.shareIcon.setOnClickListener(new ControllerClickListener(position, holder));
            holder.commentIcon.setOnClickListener(new ControllerClickListener(position, holder));
        }
        // Set even when the list is empty; onViewDetachedFromWindow uses it to find the item whose
        // page end it reports.
        holder.position = position;
    }

    @NonNull
    @Override
    public TikTok2Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_tiktok, parent, false);
        return new TikTok2Holder(itemView);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TikTok2Holder holder) {
        super.onViewDetachedFromWindow(holder);
        // The bounds check skips the page-end report when the list has shrunk since the holder was
        // bound.
        if (items != null && !items.isEmpty() && (items.size() - 1) >= holder.position) {
            ChannelItemEntity item = items.get(holder.position);
            PageHelper.getInstance(holder.itemView.getContext()).onPageEnd(item.getDocumentNewsCiteTitle());
        }
    }

    /**
     * Created on the first share tap and reused afterwards, with notifyData swapping in the new
     * item.
     */
    private ShareUtils shareUtils;

    /**
     * Handles the like, share and comment icons of one bound card, choosing the action by the
     * tapped view's id.
     */
    private class ControllerClickListener extends ClickListener {
        private int position;
        private TikTok2Holder holder;

        public ControllerClickListener(int position, TikTok2Holder holder) {
            this.position = position;
            this.holder = holder;
        }

        /**
         * Builds the save request from the item's site, channel, document id and type plus the
         * current userSign, and passes the header map to HttpUtils as given; both callbacks only
         * call their super methods.
         */
        private void saveLike(ChannelItemEntity entity) {
            // Cancels an earlier like save still in flight on the shared HttpUtils.
            HttpUtils.getInstance().cancelTag("likeinfo");

            Map<String, Object> headerValue = new HashMap();
            headerValue.put("state", 2);
            Map<String, Object> params = new HashMap();
            params.put("sign", userSign);
            params.put("SiteId", entity.getSiteId());
            params.put("ChannelId", entity.getChannelId());
            params.put("DocId", entity.getDocumentNewsId());
            params.put("DocType", entity.getDocType());

            HttpUtils.getInstance().get("likeinfo", "https://news.example/ugc/uc/likeinfo/save", headerValue, params, new DownloadCallback<String>() {
                @Override
                public void onFailure(Call call, String e) {
                    super.onFailure(call, e);

                }

                @Override
                public void onSuccess(Call call, Response response, final String data) {
                    super.onSuccess(call, response, data);

                }
            });
        }

        @Override
        public void click(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.tiktok_controller_like_iv:
                    if (items != null && !items.isEmpty()) {
                        ChannelItemEntity entity = items.get(position);
                        int siteId = entity.getSiteId();
                        int channelId = entity.getChannelId();
                        int docId = entity.getDocumentNewsId();

                        // A tap on an item already liked only shows a toast. Otherwise a Like row
                        // is inserted, the count rises by one, and the icon, text and item are
                        // updated so the next tap sees isLike as true.
                        int likeCount = entity.getAgreeCount();
                        if (entity.isLike()) {
                            CustomToast.INSTANCE.show("已经赞过了！");
                        } else {

                            Like like = new Like();
                            like.setId(null);
                            like.setSiteId(siteId);
                            like.setChannelId(channelId);
                            like.setDocumentNewsId(docId);
                            likeDao.insert(like);

                            likeCount += 1;
                            holder.likeIcon.setImageResource(R.mipmap.ic_fav_red);
                            holder.likeText.setText(String.valueOf(likeCount));

                            items.get(position).setLike(true);
                            items.get(position).setAgreeCount(likeCount);
                        }
                        // The server save runs on every like tap, repeat or not, but only when a
                        // user sign is stored.
                        userSign = PreferenceStore.getInstance().getValue("user", "usersign", "");
                        if (!StringUtils.isEmpty(userSign)) {
                            saveLike(entity);
                        }
                    }
                    break;
                case R.id.tiktok_controller_share_iv:
                    if (items != null && !items.isEmpty()) {
                        ShareEntiy shareEntiy = new ShareEntiy();
                        ChannelItemEntity entity = items.get(position);
                        shareEntiy.setShareUrl(entity.getLinkUrl());
                        shareEntiy.setShareTitle(entity.getDocumentNewsTitle());
                        shareEntiy.setShareContent(entity.getDocumentNewsIntro());
                        shareEntiy.setShareImage(entity.getPoster());
                        shareEntiy.setSiteId(entity.getSiteId());
                        shareEntiy.setChannelId(entity.getChannelId());
                        shareEntiy.setDocumentNewsId(entity.getDocumentNewsId());
                        shareEntiy.setItemType(1);
                        shareEntiy.setObject(null);
                        if (shareUtils == null) {
                            shareUtils = new ShareUtils(activity, shareEntiy);
                        } else {
                            shareUtils.notifyData(shareEntiy);
                        }
                        shareUtils.show();
                    }
                    break;
                case R.id.tiktok_controller_comment_iv:
                    if (items != null && !items.isEmpty()) {
                        // The dialog receives the tapped item; nothing is shown if no manager is
                        // available.
                        DialogFragment fragment = CommentDialogFragment.newInstance(items.get(position));
                        if (fragmentManager != null) {
                            fragment.show(fragmentManager, CommentDialogFragment.class.getSimpleName());
                        }
                    }
                    break;

            }
        }
    }
}
