/*
 * Shows a post's images as square cells in a RecyclerView with delete icons, description captions
 * and an add tile appended while fewer than maxImgCount images are held. Items with a picture URL
 * load through Glide, and their outcomes are tallied: onError goes out once on the first failure,
 * and onSucceed when the number of distinct positions that loaded equals the number of URL items
 * in mData. Items without a URL show their local path through ImagePicker's loader and are never
 * counted. setImages resets the tally and rebinds, so a callback set before the list is replaced
 * sees only the new list's loads.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.bean.ImageItem3;
import cn.pelbedex.xczxapp.listener.ImageLoadCallback;
import cn.pelbedex.xczxapp.utils.Logcat;
import cn.pelbedex.xczxapp.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsImageAdapter2 extends RecyclerView.Adapter<NewsImageAdapter2.ImageHolder> {

    private Context mContext;
    private List<ImageItem3> mData;
    private LayoutInflater mInflater;
    private int maxImgCount;
    /**
     * True when mData ends with the placeholder ImageItem3 rather than a real image.
     */
    private boolean isAdded;
    private int width = 0;
    private int addResId = R.mipmap.icon_image_pub_add;
    private ImageAdapter.OnRecyclerViewItemClickListener listener;
    private int succeedNum = 0;//图片加载成功数量
    /**
     * Keys are adapter positions, not items; setImages clears it along with succeedNum so no count
     * from an old list carries over.
     */
    private Set<Integer> loadedPositions = new HashSet<>();
    /**
     * Cleared only when onError actually reaches a callback, so failures while no callback is set
     * do not use up the single report.
     */
    private boolean errorNotReported = true;//尚未回调加载失败
    /**
     * May stay null; every use checks for null first.
     */
    private ImageLoadCallback callback = null;

    public NewsImageAdapter2(Context mContext, List<ImageItem3> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        // Cell side in pixels: a 1080 screen width with dip2px giving 195 yields (1080 - 195) / 4
        // = 221 by integer division.
        width = (Utils.getScreenWidth(mContext) - Utils.dip2px(mContext, 65)) / 4;
        setImages(data);
    }

    public void notifyAddImage(int drawableId){
        // notifyDataSetChanged rebinds all rows, which is how the add tile shows the new drawable.
        this.addResId = drawableId;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ImageAdapter.OnRecyclerViewItemClickListener listener) {
        this.listener = listener;

    }
    //图片加载结果回调
    public void setImageLoadCallback(ImageLoadCallback listener){
        this.callback = listener;
    }

    public void setImages(List<ImageItem3> data) {
        // Copying keeps the placeholder out of the caller's list.
        mData = new ArrayList<>(data);
        // The tally is reset before notifyDataSetChanged, because the rebind that follows starts
        // fresh loads that must be counted against the new list.
        succeedNum = 0;
        loadedPositions.clear();
        // With maxImgCount 9, five items give six entries with the add tile last; nine or more
        // give no tile.
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem3());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Counts entries of mData whose getPicUrl is non-empty, the appended placeholder included if
     * its URL is non-empty. It is recomputed on each successful load, so the target follows the
     * current list: two URL items and one local pick give 2, and onSucceed fires on the second
     * distinct position to load.
     */
    private int countUrlImages() {
        int count = 0;
        for (ImageItem3 item : mData) {
            if (!TextUtils.isEmpty(item.getPicUrl())) {
                count++;
            }
        }
        return count;
    }

    public List<ImageItem3> getImages() {
        // Without a tile the internal list itself is returned; with one, a copy minus the last
        // entry.
        return isAdded ? new ArrayList<>(mData.subList(0, mData.size() - 1)) : mData;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(mInflater.inflate(R.layout.news_image_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout layout;
        private ImageView iv_img;
        private ImageView ivDel;
        private TextView tv;
        private int clickPosition;

        public ImageHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.news_image_adapter_item_layout);
            iv_img = (ImageView) itemView.findViewById(R.id.news_image_adapter_item_add);
            ivDel = (ImageView) itemView.findViewById(R.id.news_image_adapter_item_del);
            tv = (TextView) itemView.findViewById(R.id.news_image_adapter_item_describe);
            //调整size
            Utils.setLayout(layout, width, width);
        }

        public void notifyAddImage(int drawableId){
            iv_img.setImageResource(drawableId);
        }

        public void bind(final int position) {
            // All three views report through onClick, so the listener tells cell, delete icon and
            // caption apart by the View it receives.
            itemView.setOnClickListener(this);
            ivDel.setOnClickListener(this);
            tv.setOnClickListener(this);

            ImageItem3 item = mData.get(position);

            if (isAdded && position == getItemCount() - 1) {
                iv_img.setImageResource(addResId);
                // -1 marks the add tile; its delete icon and caption are hidden.
                clickPosition = -1;
                ivDel.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
            } else {
                // A URL item loads remotely and takes part in the tally; an item without one falls
                // back to its ImageItem's local path and is never counted.
                final String picUrl = item.getPicUrl();
                if(!TextUtils.isEmpty(picUrl)) {
                    // centerCrop fills the square cell, the cross-fade animates the swap, and
                    // icon_default is given as both the placeholder and the error drawable.
                    Glide.with(mContext)
                            .load(picUrl).centerCrop().transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.mipmap.icon_default)
                            .error(R.mipmap.icon_default)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Logcat.I("======图片加载异常============="+picUrl);
                                    // Only the first failure is sent to the callback, whichever
                                    // image it was; later ones are just logged.
                                    if(errorNotReported) {
                                        if (callback != null) {
                                            callback.onError();
                                            errorNotReported = false;
                                        }
                                    }
                                    // Returning true marks the failure as handled here, so Glide
                                    // does not pass it on to the target.
                                    return true;
                                }
                                @Override
                                public boolean onResourceReady(Drawable glideDrawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Each position counts once; repeat loads when a holder is
                                    // rebound are ignored. setImages resets the count.
                                    boolean counted = loadedPositions.add(position);
                                    if (counted) {
                                        succeedNum += 1;
                                    }
                                    // An exact match, not >=, so onSucceed fires when the count
                                    // lands on the number of URL images. With 3 URL images that
                                    // is the third success.
                                    if(counted && succeedNum == countUrlImages()){
                                        // With no callback, reaching the count does nothing, and
                                        // the moment is not replayed if a callback is set later,
                                        // since deduplicated positions stop the count from rising
                                        // again.
                                        if(callback != null) {
                                            callback.onSucceed();
                                        }
                                    }
                                    Logcat.I("======图片加载成功============="+picUrl+"\nposition="+position);
                                    // Returning false lets Glide go on to set the drawable into
                                    // iv_img.
                                    return false;
                                }
                            })
                            .into(iv_img);
                }else {
                    // The context is cast to Activity, so the adapter must be created from an
                    // Activity.
                    ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.getImageItem().path
                            , iv_img, 0, 0);
                }
                // Every shown image, remote or local, reports its own position on tap; only the
                // add tile reports -1.
                clickPosition = position;
                ivDel.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                // Caption depends on whether getDescribe is non-empty; null and empty both count
                // as no description.
                if (!TextUtils.isEmpty(item.getDescribe())) {
                    tv.setText("已描述");
                } else {
                    tv.setText("添加描述");
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
