/*
 * Shows a grid of picked local images followed by one trailing add cell while fewer than maxCount
 * images are present. getItemCount and isAddItem both work from mediaList.size(), so the add cell
 * is always the position equal to the list size, and bindHolder uses getItemViewType to choose
 * between an add cell and an image cell. Deleting from an image cell edits mediaList in place and
 * sends the matching remove, insert and range-change notifications. A TipDialog listener holds a
 * second removal path that depends on pendingRemovePosition.
 */
package cn.pelbedex.xczxapp.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.holder.MagGridHolder;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.DialogClickListener;
import cn.pelbedex.xczxapp.utils.ImageLoader;
import app.util.LogUtils;
import cn.pelbedex.xczxapp.view.TipDialog;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 说明：图片网格适配器，末尾为添加项
 */
public class MagGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so every removal here also changes the list the caller passed in.
     */
    private List<LocalMedia> mediaList;
    private int maxCount = 9;//最大图片数量
    /**
     * -1 means no removal is pending; the dialog listener removes nothing while it is -1.
     */
    private int pendingRemovePosition = -1;

    private TipDialog dialog;
    private DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogClick(View v, int style) {
            dialog.dismiss();
            switch (v.getId()) {
                case R.id.dialog_tip_cancel:
                    pendingRemovePosition = -1;
                    break;
                case R.id.dialog_tip_ok:
                    // Removal needs both style 20 and a pending position; any other style only
                    // closes the dialog.
                    if (style == 20 && pendingRemovePosition != -1) {
                        mediaList.remove(pendingRemovePosition);
                        notifyItemRemoved(pendingRemovePosition);
                        // Rebinds the rows after the removed one so their bound positions shift
                        // down.
                        notifyItemRangeChanged(pendingRemovePosition, mediaList.size());
                    }
                    break;
            }
        }
    };//dialog事件监听

    public MagGridAdapter(Context context, List<LocalMedia> list) {
        this.context = context;
        this.mediaList = list;
        inflater = LayoutInflater.from(context);
        dialog = new TipDialog(context, dialogListener);
    }

    public void setPhotoClickListener(AdapterActionListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    private AdapterActionListener photoClickListener;//加号点击监听

    public void setMediaList(List<LocalMedia> list) {
        this.mediaList = list;
        notifyDataSetChanged();
    }

    /**
     * Nothing is refreshed here; the new cap shows up at the next notify or layout pass.
     */
    public void setMaxCount(int num) {
        this.maxCount = num;
    }

    public MagGridHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.mag_grid_adapter_item, parent, false);
        return new MagGridHolder(context, itemView);
    }

    public void bindHolder(MagGridHolder holder, final int position) {
        // Type 1 is the add cell: the delete button is hidden, and a tap on the thumbnail reports
        // the position captured at bind time to onAddClick.
        if (getItemViewType(position) == 1) {
            holder.delButton.setVisibility(View.GONE);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoClickListener != null) {
                        photoClickListener.onAddClick(position);
                    }
                }
            });
        } else {
            holder.delButton.setVisibility(View.VISIBLE);
            final LocalMedia media = mediaList.get(position);
            if (media != null) {
                String path = "";
                // A cut, uncompressed image uses the cut path, and any compressed image uses the
                // compressed path; otherwise the original path is used. For example, a cropped
                // photo that was not compressed loads getCutPath().
                if (media.isCut() && !media.isCompressed()) {
                    path = media.getCutPath();
                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    path = media.getCompressPath();
                } else {
                    path = media.getPath();
                }
                LogUtils.log("------图片地址--------" + path);
                // A path ending in .gif is swapped back to the original path, whichever branch
                // chose it.
                if (path.endsWith(".gif")) {
                    path = media.getPath();
                }
                ImageLoader.load(context, path, holder.thumb, null);

                //删除监听
                holder.delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time: a row still animating out gives -1.
                        int pos = holder.getAdapterPosition();
                        if (pos != -1) {
                            mediaList.remove(pos);
                            notifyItemRemoved(pos);
                            // A full list gets its add item back after the last image.
                            if (mediaList.size() == maxCount - 1) {
                                notifyItemInserted(mediaList.size());
                            }
                            // Refreshes the cells from pos onward, including the add cell, whose
                            // onAddClick position was captured at bind time.
                            notifyItemRangeChanged(pos, mediaList.size());
                        }
                    }
                });

            }

            //设置图片点击事件
            if (itemClickListener != null) {
                // Set only if itemClickListener was non-null at bind time; the position is read on
                // click and can be -1 for a row that is being removed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        itemClickListener.onItemClick(pos, v);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 images under a cap of 9 give 4 cells; 9 images give exactly 9 cells and no
        // add cell.
        int count = mediaList.size();
        if (count < maxCount) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isAddItem(position) ? 1 : 2;
    }

    /**
     * 说明：是否是添加项
     */
    private boolean isAddItem(int position) {
        // Both branches yield mediaList.size(), so the add cell is the position right after the
        // last image.
        int size = mediaList.size() == 0 ? 0 : mediaList.size();
        return position == size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MagGridHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }

    protected ItemClickListener itemClickListener;


}
