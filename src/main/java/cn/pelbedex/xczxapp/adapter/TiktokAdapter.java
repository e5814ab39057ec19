/*
 * Presents a list of ChannelItemEntity records as swipeable pages in a ViewPager, one inflated
 * card per page. instantiateItem takes a card from recycledViews or inflates a new one, fills it
 * from the item and the local like table, and adds it to the container. destroyItem removes the
 * card, reports the page end to PageHelper and returns the card to the pool. Each action icon gets
 * a ControllerClickListener that records likes locally and on the server, opens a share panel or
 * shows the comment dialog. Because getItemPosition returns POSITION_NONE, every setItems call
 * rebuilds all live pages.
 */
package cn.pelbedex.xczxapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.db.CommonDaoUtils;
import cn.pelbedex.xczxapp.db.DaoUtilsStore;
import cn.pelbedex.xczxapp.db.Like;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.ShareEntiy;
import cn.pelbedex.xczxapp.fragment.CommentDialogFragment;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.BitmapImageTarget;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.pelbedex.xczxapp.view.ShareUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import app.util.LogUtils;

import cn.pelbedex.xczxapp.cache.PageHelper;

import cn.pelbedex.xczxapp.callback.DownloadCallback;

import cn.pelbedex.xczxapp.listener.ClickListener;

import cn.pelbedex.xczxapp.holder.TikTok2Holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TiktokAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * Cards removed by destroyItem wait here until instantiateItem reuses them, oldest first.
     */
    private List<View> recycledViews = new ArrayList<>();
    private List<ChannelItemEntity> items;

    /**
     * Read once in the constructor, so a sign stored later is not sent until a new adapter is
     * created.
     */
    private String userSign = "";


    private FragmentManager fragmentManager;


    private DaoUtilsStore daoUtilsStore;
    private CommonDaoUtils<Like> likeDao;

    public TiktokAdapter(Activity context, List<ChannelItemEntity> items) {
        this.activity = context;
        this.items = items;

        userSign = PreferenceStore.getInstance().getValue("user", "usersign", "");
        // The cast requires a FragmentActivity; the comment dialog is shown on this manager.
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        daoUtilsStore = DaoUtilsStore.getInstance();
        likeDao = daoUtilsStore.getLikeDaoUtils();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);

        // Only reports the page end when position still lies within the current list.
        if (items != null && position < items.size()) {
            ChannelItemEntity item = items.get(position);
            PageHelper.getInstance(container.getContext()).onPageEnd(item.getDocumentNewsCiteTitle());
        }
        // Pooled after removal so the next instantiateItem can rebind this card instead of
        // inflating a new one.
        recycledViews.add(view);
    }

    @Override
    public int getCount() {

        // A null list and an empty list both give zero pages.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the card view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Tells the ViewPager that no page keeps its position, so notifyDataSetChanged destroys
        // and re-creates every page. Each card goes through destroyItem and comes back through
        // instantiateItem with the new list.
        return POSITION_NONE;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then rebuilds all pages.
     */
    public void setItems(List<ChannelItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private ShareUtils shareUtils;

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TikTok2Holder holder = null;
        View itemView = null;
        // Takes the oldest pooled card first.
        if (recycledViews.size() > 0) {
            itemView = recycledViews.get(0);
            recycledViews.remove(0);
        }
        if (itemView == null) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_tiktok, container, false);
            holder = new TikTok2Holder(itemView);

        } else {
            // Only views inflated here enter the pool, and each one is expected to carry its
            // TikTok2Holder as the tag.
            holder = (TikTok2Holder) itemView.getTag();
        }

        // With an empty list the card is still added to the container, only without item data.
        if (items != null && items.size() > 0) {

            ChannelItemEntity item = items.get(position);

            // Paired with the onPageEnd call in destroyItem for the same cite title.
            PageHelper.getInstance(activity).onPageStart(item.getDocumentNewsCiteTitle(), position);

            holder.nickname.setText(item.getAuthor());
            holder.desc.setText(item.getDocumentNewsTitle());

            int commentCount = item.getCommentCount();
            int likeCount = item.getAgreeCount();

            // Zero counts show a text label instead of the number.
            if (commentCount == 0) {
                holder.commentText.setText("评论");
            } else {
                holder.commentText.setText(commentCount + "");
            }
            if (likeCount == 0) {
                holder.likeText.setText("点赞");
            } else {
                holder.likeText.setText(item.getAgreeCount() + "");
            }

            int siteId = item.getSiteId();
            int channelId = item.getChannelId();
            int docId = item.getDocumentNewsId();

            // The local like table sets the icon and overwrites the item's like flag, which the
            // click listener reads instead of querying again.
            boolean isLike = daoUtilsStore.hasLike(siteId, channelId, docId);
            items.get(position).setLike(isLike);
            if (isLike) {
                holder.likeIcon.setImageResource(R.mipmap.ic_fav_red);
            } else {
                holder.likeIcon.setImageResource(R.mipmap.ic_fav);
            }

            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            options.placeholder(R.color.white);
            // The thumbnail URL comes from getDocumentNewsShortTitle, the same value the share
            // panel uses as its image; Glide decodes it as a bitmap with a white placeholder and
            // automatic disk caching.
            Glide.with(holder.thumb).asBitmap().load(item.getDocumentNewsShortTitle()).apply(options).into(new BitmapImageTarget(holder.thumb));


            // Each icon gets a listener holding this position and holder; the item is looked up in
            // the list held at tap time.
            holder.likeIcon.setOnClickListener(new ControllerClickListener(position, holder));
            holder.commentIcon.setOnClickListener(new ControllerClickListener(position, holder));
            holder.shareIcon.setOnClickListener(new ControllerClickListener(position, holder));

        }
        holder.position = position;
        container.addView(itemView);
        return itemView;
    }

    private class ControllerClickListener extends ClickListener {
        private int position;
        private TikTok2Holder holder;

        public ControllerClickListener(int position, TikTok2Holder holder) {
            this.position = position;
            this.holder = holder;
        }

        /**
         * Sends the like with the given ids, a fixed DocType of 10 and the userSign read in the
         * constructor. Any earlier request under the same tag is cancelled first, and both
         * outcomes are only logged.
         */
        private void saveLike(int siteId, int channelId, int docId) {
            // Cancels an earlier like save still in flight on the shared HttpUtils.
            HttpUtils.getInstance().cancelTag("likeinfo");

            Map<String, Object> params = new HashMap();
            params.put("sign", userSign);
            params.put("SiteId", siteId);
            params.put("ChannelId", channelId);
            params.put("DocId", docId);
            params.put("DocType", 10);

            HttpUtils.getInstance().get("likeinfo", "https://news.example/ugc/uc/likeinfo/save", params, new DownloadCallback<String>() {
                @Override
                public void onFailure(Call call, String e) {
                    super.onFailure(call, e);

                    LogUtils.logError("--------onFailure------------" + e);

                }

                @Override
                public void onSuccess(Call call, Response response, final String data) {
                    super.onSuccess(call, response, data);

                    LogUtils.logError("--------onSuccess------------" + data);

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

                        int likeCount = entity.getAgreeCount();
                        // A repeat tap only shows a toast. A first tap inserts a Like row, raises
                        // the count by one, and updates the icon, text and item so later taps see
                        // the like.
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

                        // The server save is sent on every like tap, whether or not the item was
                        // already liked.
                        saveLike(siteId, channelId, docId);
                    }
                    break;
                case R.id.tiktok_controller_share_iv:
                    if (items != null && !items.isEmpty()) {
                        ShareEntiy shareEntiy = new ShareEntiy();
                        ChannelItemEntity entity = items.get(position);
                        shareEntiy.setShareUrl(entity.getLinkUrl());
                        shareEntiy.setShareTitle(entity.getDocumentNewsTitle());
                        shareEntiy.setShareContent(entity.getDocumentNewsIntro());
                        shareEntiy.setShareImage(entity.getDocumentNewsShortTitle());
                        shareEntiy.setItemType(1);
                        shareEntiy.setObject(null);
                        // Created for each share so it carries the tapped item's entry.
                        shareUtils = new ShareUtils(activity, shareEntiy);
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
