/*
 * Shows picked images as square cells in a RecyclerView, each with a tappable caption saying
 * whether it has a description, and appends one add tile while fewer than maxImgCount images are
 * held. setImages copies the caller's list and decides whether the tile exists; getImages gives
 * the list back without it; bind spots the tile by its last position. Every tap on a cell or its
 * caption goes to one listener with the bound position, or -1 for the tile.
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

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    private Context mContext;
    private List<ImageItem2> mData;

    private LayoutInflater mInflater;
    private int maxImgCount;
    /**
     * True when mData ends with the placeholder ImageItem2 rather than a real picked image.
     */
    private boolean isAdded;
    private int width = 0;
    private OnRecyclerViewItemClickListener listener;

    public ImagePickerAdapter(Context mContext, List<ImageItem2> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;

        this.mInflater = LayoutInflater.from(mContext);
        // Cell side in pixels: with a screen width of 1080 and dip2px returning 195, (1080 - 195)
        // / 4 = 221 after integer division.
        width = (Utils.getScreenWidth(mContext) - Utils.dip2px(mContext, 65)) / 4;
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem2> data) {
        // Copying keeps the placeholder out of the caller's list. With maxImgCount 9, four images
        // give five items, the fifth being the add tile; nine or more give none.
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
        // Without a tile the internal list itself is returned, so edits to it change what is
        // shown; with a tile a copy without the last entry is returned.
        return isAdded ? new ArrayList<>(mData.subList(0, mData.size() - 1)) : mData;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout layout;
        private ImageView iv_img;
        private int clickPosition;
        private TextView tv;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.list_item_layout);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            //调整size
            Utils.setLayout(layout, width, width);
            tv = (TextView) itemView.findViewById(R.id.iv_describe);
        }

        public void bind(int position) {
            itemView.setOnClickListener(this);
            // The caption is clickable too, so the listener receives either the cell or the
            // TextView and can branch on which one.
            tv.setOnClickListener(this);
            ImageItem2 item = mData.get(position);

            // The placeholder is recognised only by being last while isAdded holds; its empty
            // ImageItem2 is never read for a path.
            if (isAdded && position == getItemCount() - 1) {
                iv_img.setImageResource(R.mipmap.icon_news_add);
                // -1 tells the listener the add tile was tapped; the caption is hidden there.
                clickPosition = -1;
                tv.setVisibility(View.GONE);
            } else {
                // Reads the path of the wrapped ImageItem and casts the context to Activity, so
                // the adapter must be created from an Activity.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.getImageItem().path
                        , iv_img, 0, 0);
                clickPosition = position;
                tv.setVisibility(View.VISIBLE);
                // One caption for items whose getDescribe is non-empty, another when it is null or
                // empty, since TextUtils.isEmpty treats both alike.
                if (!TextUtils.isEmpty(item.getDescribe())) {
                    tv.setText("已描述");
                } else {
                    tv.setText("描述");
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
