/*
 * Shows the picked images in a RecyclerView grid of square cells, each drawn through ImagePicker's
 * image loader, and appends one extra add tile while fewer than maxImgCount images are held.
 * setImages copies the caller's list and decides whether that tile exists, getImages returns the
 * list without it, and bind tells the tile apart by its last position. A tap on a cell or its
 * delete icon reaches one listener with the bound position, or -1 for the tile.
 */
package cn.pelbedex.xczxapp.activity.publish;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.utils.Utils;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    private Context mContext;
    private List<ImageItem> mData;
    private LayoutInflater mInflater;
    private int maxImgCount;
    /**
     * True when the last entry of mData is the appended placeholder rather than a real image; bind
     * and getImages both depend on it.
     */
    private boolean isAdded;
    private int width = 0;
    private OnRecyclerViewItemClickListener listener;

    public ImageAdapter(Context mContext, List<ImageItem> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        // Side of each square cell: if getScreenWidth gives 1080 and dip2px gives 195, width is
        // (1080 - 195) / 4 = 221 after integer division.
        width = (Utils.getScreenWidth(mContext) - Utils.dip2px(mContext, 65)) / 4;
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        // The list is copied so the placeholder never lands in the caller's list. With maxImgCount
        // 9, three images give four items with the add tile last; nine or more give no tile.
        mData = new ArrayList<>(data);
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        // Drops the trailing placeholder by copying all but the last entry; with no tile the
        // internal list itself is returned, so edits to it change the adapter's data.
        return isAdded ? new ArrayList<>(mData.subList(0, mData.size() - 1)) : mData;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(mInflater.inflate(R.layout.image_adapter_item, parent, false));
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
        private int clickPosition;

        public ImageHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.image_publish_adapter_item_layout);
            iv_img = (ImageView) itemView.findViewById(R.id.image_publish_adapter_item_img);
            ivDel = (ImageView) itemView.findViewById(R.id.image_publish_adapter_item_del);
            //调整size
            Utils.setLayout(layout, width, width);
        }

        public void bind(int position) {
            // Both the whole cell and the delete icon report through onClick; the listener tells
            // them apart by the View it receives.
            itemView.setOnClickListener(this);
            ivDel.setOnClickListener(this);

            ImageItem item = mData.get(position);

            if (isAdded && position == getItemCount() - 1) {
                iv_img.setImageResource(R.mipmap.icon_image_pub_add);
                // -1 marks a tap on the add tile, which has no image index.
                clickPosition = -1;
                ivDel.setVisibility(View.GONE);
            } else {
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.path
                        , iv_img, 0, 0);
                clickPosition = position;
                ivDel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped.
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
