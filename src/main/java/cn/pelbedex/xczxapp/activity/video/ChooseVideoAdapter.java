/*
 * Shows each MyVideo as a row with its thumbnail, name, size and modified time. A tapped row is
 * reported to the OnRecordFinishListener as a File built from its path. notifyData replaces the
 * whole list and redraws every row. Each Holder sizes its thumbnail view once, from the screen
 * width measured in the constructor.
 */
package cn.pelbedex.xczxapp.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.OnRecordFinishListener;
import cn.pelbedex.xczxapp.utils.Utils;

import java.io.File;
import java.util.List;

public class ChooseVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;//上下文
    private LayoutInflater mInflater;//布局填充
    private List<MyVideo> myVideoList = null;
    private OnRecordFinishListener listener = null;
    private int xWidth = 0, xHeight = 0;

    public ChooseVideoAdapter(Context context, List<MyVideo> list, OnRecordFinishListener callBack) {
        this.mContext = context;
        this.myVideoList = list;
        this.listener = callBack;
        mInflater = LayoutInflater.from(context);
        // The thumbnail is one quarter of the screen width at a 640:480 ratio, and multiplying
        // before dividing keeps precision. For example, a width of 1080 gives xWidth 270 and
        // xHeight 270*480/640 = 202 after integer division.
        xWidth = Utils.getScreenWidth(mContext) / 4;
        xHeight = xWidth * 480 / 640;
    }

    /**
     * Keeps the given list reference without copying it. The activity passes a new snapshot each
     * time, so a later scan does not change rows already shown.
     */
    public void notifyData(List<MyVideo> list) {
        this.myVideoList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the item's layout params
        // without adding the view; RecyclerView attaches it itself.
        View view = mInflater.inflate(R.layout.choose_video_adapter_item, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position) {
        // Mirrors getItemCount, which is 0 for a null or empty list, so the position is in range
        // whenever a row is bound.
        if (myVideoList != null && myVideoList.size() > 0) {
            final MyVideo map = myVideoList.get(position);
            Bitmap bitmap = map.getThumbnail();
            if (vholder instanceof Holder) {
                Holder holder = (Holder) vholder;
                // Rows are recycled, so a missing thumbnail must clear the old bitmap and fall
                // back to the default icon, or a previous row's picture would stay visible.
                if (bitmap != null)
                    holder.ivThumb.setImageBitmap(bitmap);
                else {
                    holder.ivThumb.setImageBitmap(null);
                    holder.ivThumb.setBackgroundResource(R.mipmap.icon_default);
                }
                holder.tvName.setText(map.getName());
                holder.tvSize.setText(map.getSize());
                holder.tvLastModified.setText(map.getLastModified());
                // Each bind sets a new listener that captures this row's entry, so a recycled row
                // opens the file it currently shows, not the one it held before.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String filePath = map.getPath();
                        if (listener != null) {
                            listener.onRecordFinish(new File(filePath));
                        }
                    }
                });
            }
        }
    }

    /**
     * 如果有数据返回数据集合的长度
     */
    @Override
    public int getItemCount() {
        return (myVideoList != null && myVideoList.size() > 0) ? myVideoList.size() : 0;
    }

    /**
     * Inner rather than static, so it can read the enclosing adapter's xWidth and xHeight when
     * sizing the thumbnail.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;
        private TextView tvName;
        private TextView tvSize;
        private TextView tvLastModified;
        private LinearLayout layout;

        public Holder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.choose_video_adapter_item_layout);
            ivThumb = (ImageView) itemView.findViewById(R.id.choose_video_adapter_item_thumb);
            Utils.setLayout(ivThumb, xWidth, xHeight);
            tvName = (TextView) itemView.findViewById(R.id.choose_video_adapter_item_last_name);
            tvSize = (TextView) itemView.findViewById(R.id.choose_video_adapter_item_last_size);
            tvLastModified = (TextView) itemView.findViewById(R.id.choose_video_adapter_item_last_modified);
        }
    }
}
