/*
 * Shows picked images as square cells in a RecyclerView, each with a delete icon and a description
 * caption, plus an add tile appended while fewer than maxImgCount images are held. setImages
 * copies the caller's list and decides whether the tile exists, getImages hands it back without
 * the tile, and bind draws each row from the shared mData, isAdded and addResId. The add tile's
 * drawable can be swapped through notifyAddImage, which rebinds every row. Taps on the cell,
 * delete icon or caption reach one listener with the bound position, or -1 for the tile.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.bean.ImageItem2;
import cn.pelbedex.xczxapp.utils.Utils;

import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class NewsImageAdapter extends RecyclerView.Adapter<NewsImageAdapter.ImageHolder> {

    private Context mContext;
    private List<ImageItem2> mData;
    private LayoutInflater mInflater;
    private int maxImgCount;
    /**
     * True when the last entry of mData is the placeholder ImageItem2 rather than a real image.
     */
    private boolean isAdded;
    private int width = 0;
    /**
     * Drawable shown on the add tile; bind reads it each time, so changing it only shows after a
     * rebind.
     */
    private int addResId = R.mipmap.icon_image_pub_add;
    /**
     * Typed with ImageAdapter's listener interface, so the same listener type is accepted by both
     * adapters.
     */
    private ImageAdapter.OnRecyclerViewItemClickListener listener;

    public NewsImageAdapter(Context mContext, List<ImageItem2> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        // Cell side in pixels, e.g. a 1080 screen width with dip2px giving 195 yields (1080 - 195)
        // / 4 = 221 by integer division.
        width = (Utils.getScreenWidth(mContext) - Utils.dip2px(mContext, 65)) / 4;
        setImages(data);
    }

    public void notifyAddImage(int drawableId){
        // notifyDataSetChanged rebinds every row, which is how the add tile picks up the new
        // drawable.
        this.addResId = drawableId;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ImageAdapter.OnRecyclerViewItemClickListener listener) {
        this.listener = listener;

    }

    public void setImages(List<ImageItem2> data) {
        // Copying keeps the placeholder out of the caller's list. With maxImgCount 9, two images
        // give three items with the add tile last; nine or more give no tile.
        mData = new ArrayList<>(data);
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem2());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem2> getImages() {
        // With no tile the internal list itself is returned; otherwise a copy minus the trailing
        // placeholder.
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
            // Sets the drawable on this holder only; a later bind puts addResId or the loaded
            // image back.
            iv_img.setImageResource(drawableId);
        }

        public void bind(int position) {
            // All three views report through onClick, so the listener tells cell, delete icon and
            // caption apart by the View it gets.
            itemView.setOnClickListener(this);
            ivDel.setOnClickListener(this);
            tv.setOnClickListener(this);

            ImageItem2 item = mData.get(position);

            if (isAdded && position == getItemCount() - 1) {
                iv_img.setImageResource(addResId);
                // -1 marks the add tile; its delete icon and caption are hidden.
                clickPosition = -1;
                ivDel.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
            } else {
                // The context is cast to Activity, so the adapter must be built from an Activity.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.getImageItem().path
                        , iv_img, 0, 0);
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
