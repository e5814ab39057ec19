/*
 * Shows a grid of picked media with one trailing add tile while fewer than maxCount items are
 * picked. Each media row gets a thumbnail loaded with Glide, a delete button that removes the item
 * from the shared list in place, and a description button. That button opens a dialog that stores
 * the text in the item's custom data. Listeners set from outside hear when the add tile is tapped,
 * when every thumbnail has loaded, and about a load failure. updateMedias swaps the list and
 * restarts the load count.
 */
package cn.pelbedex.xczxapp.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.holder.GridImageHolder;
import cn.pelbedex.xczxapp.listener.AdapterActionListener;
import cn.pelbedex.xczxapp.listener.LoadStateListener;
import app.util.LogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 选择图片的Adapter
 */
public class GridImageAdapter extends RecyclerView.Adapter
{
    /**
     * Cap on picked items; once the list holds this many, getItemCount drops the add tile.
     */
    private int maxCount;
    private boolean describeHidden;
    private Dialog describeDialog;
    private List<LocalMedia> medias;
    private LayoutInflater inflater;
    private Context context;
    private AdapterActionListener addListener;
    private int mediaType;
    /**
     * Stays true until a failure has been passed to a listener; later failures are then not
     * reported, and updateMedias does not set it back.
     */
    private boolean loadFailedPending;
    /**
     * totalCount is the list size at construction or at the last updateMedias; loadedCount counts
     * successful Glide loads since then, and onAllLoaded fires when the two match.
     */
    private int totalCount,loadedCount;
    private LoadStateListener loadListener;

    public GridImageAdapter(Context context, List<LocalMedia> medias, int mediaType)
    {
        this.maxCount = 9;
        this.describeHidden = false;
        this.loadFailedPending = true;
        this.totalCount = 0;
        this.loadedCount = 0;
        this.loadListener = null;
        this.context = context;
        this.medias = medias;
        this.mediaType = mediaType;
        this.inflater = LayoutInflater.from(context);
        // The list given here must not be null, since its size is read at once.
        this.totalCount = medias.size();
    }

    public void setDescribeHidden(boolean describeHidden)
    {
        this.describeHidden = describeHidden;
    }

    public void setAddListener(AdapterActionListener addListener)
    {
        this.addListener = addListener;
    }

    public void setLoadListener(LoadStateListener loadListener)
    {
        this.loadListener = loadListener;
    }

    /**更新数据*/
    public void updateMedias(List<LocalMedia> medias, int mediaType)
    {
        this.medias = medias;
        this.mediaType = mediaType;
        this.totalCount = medias.size();
        this.loadedCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindGridItem((GridImageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createGridHolder(parent, viewType);
    }

    public GridImageHolder createGridHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.grid_image_adapter_item, parent, false);
        GridImageHolder holder = new GridImageHolder(context, view);
        return holder;
    }

    public void bindGridItem(final GridImageHolder holder, final int position)
    {
        // View type 1 is the add tile at index medias.size(); with 3 items, positions 0 to 2 are
        // media and 3 is the add tile.
        if (getItemViewType(position) == 1) //属于添加图标
        {
            int resourceId;
            // A mediaType of 16 picks the video add icon; any other value picks the image add
            // icon.
            if (mediaType != 12 && mediaType == 16)
            {
                resourceId = R.mipmap.icon_video_pub_add;
            }else {
                resourceId = R.mipmap.icon_image_pub_add;
            }
            holder.thumb.setImageResource(resourceId);
            holder.delButton.setVisibility(View.GONE);
            holder.desc.setVisibility(View.GONE);
            // The add listener gets the tile's position, which equals the number of picked items.
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (addListener != null){
                        addListener.onAddClick(position);
                    }
                }
            });
        }else{
            holder.delButton.setVisibility(View.VISIBLE);
            // describeHidden, set through setDescribeHidden, hides the description button on every
            // media row.
            if (describeHidden){
                holder.desc.setVisibility(View.GONE);
            }else{
                holder.desc.setVisibility(View.VISIBLE);
            }
            holder.delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    int p = holder.getAdapterPosition();
                    // After the removal, the rows from p onward are rebound so that their click
                    // listeners capture their new positions. For example, removing index 2 of 5
                    // rebinds positions 2 and 3. A full list gets its add tile back.
                    if (p != RecyclerView.NO_POSITION) {
                        medias.remove(p);
                        notifyItemRemoved(p);
                        if (medias.size() == maxCount - 1) {
                            notifyItemInserted(medias.size());
                        }
                        notifyItemRangeChanged(p, medias.size());
                    }
                }
            });
            holder.desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showDescribeDialog(position, holder);
                }
            });
            LocalMedia localMedia = medias.get(position);
            if (localMedia != null)
            {
                String path;
                // Non-empty custom data means a description was saved, so the label reads as
                // described instead of asking for one.
                if (!TextUtils.isEmpty(localMedia.getCustomData())){
                    holder.desc.setText("已描述");
                }else{
                    holder.desc.setText("添加描述");
                }

                // With 3 items, a cut-only item loads its cut path and an item that is both cut
                // and compressed loads its compressed path. An untouched item loads its original
                // path.
                if (localMedia.isCut() && !localMedia.isCompressed()) {
                    // 裁剪过
                    path = localMedia.getCutPath();
                } else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = localMedia.getCompressPath();
                } else {
                    // 原图
                    path = localMedia.getPath();
                }
                LogUtils.log("------图片地址--------"+path);

                //GIF图片使用原图地址加载
                if (path.endsWith(".gif"))
                {
                    path = localMedia.getPath();
                }
                // The default icon serves as both placeholder and error image, and centerCrop
                // fills the thumbnail view.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.icon_default)
                        .error(R.mipmap.icon_default).centerCrop();
                Glide.with(context)
                        .load(path)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                            {
                                // Each successful load counts once, so with 3 items the third
                                // ready callback makes loadedCount equal totalCount and fires
                                // onAllLoaded. Returning false lets Glide still set the drawable.
                                ++(GridImageAdapter.this.loadedCount);
                                if (loadedCount == totalCount){
                                    if (loadListener != null){
                                        loadListener.onAllLoaded();
                                    }
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                            {
                                // Returning true stops Glide from passing the failure on to the
                                // target, so the error drawable set above is not applied.
                                if (loadFailedPending){
                                    if (loadListener != null){
                                        loadListener.onLoadFailed();
                                        loadFailedPending = false;
                                    }
                                }
                                return true;
                            }
                        }).into(holder.thumb);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra slot for the add tile while below maxCount; 4 items give 5 rows, and 9 items
        // give 9 rows with no add tile.
        int count = medias.size();
        if (count < maxCount){ //最多添加9张图片
            ++count;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position)
    {
        // 2 marks a media row and 1 the add tile; bindGridItem branches on these values.
        int viewType = 2;
        if (isAddPosition(position)) //最后一个添加图标位置
        {
            viewType = 1;
        }
        return viewType;
    }

    private boolean isAddPosition(int position)
    {
        boolean flag;
        int count = (medias.size() == 0) ? 0 : medias.size();
        if (position == count) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    private void showDescribeDialog(final int position, final GridImageHolder holder)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请输入图片描述");
        // Inflated with no parent because the dialog supplies its own container.
        View view = inflater.inflate(R.layout.dialog_describe, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_describe_et);
        Button button = (Button) view.findViewById(R.id.dialog_describe_btn);

        // An existing description is filled in, with the cursor placed after its last character.
        if (medias != null && medias.size() > 0){
            String describe = medias.get(position).getCustomData();
            if (!TextUtils.isEmpty(describe)){
                editText.setText(describe);
                editText.setSelection(describe.length());
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String des = editText.getText().toString();
                // Empty input keeps any earlier description; the dialog closes either way.
                if (!TextUtils.isEmpty(des)){
                    medias.get(position).setCustomData(des);
                    holder.desc.setText("已描述");
                }
                dismissDialog();
            }
        });
        builder.setView(view);
        builder.create();
        // show() builds and shows the dialog, and the result is kept so dismissDialog can close
        // it.
        describeDialog = builder.show();
    }

    /**关闭dialog*/
    private void dismissDialog()
    {
        // A dialog that was never shown or is already closed is left alone.
        if (describeDialog != null && describeDialog.isShowing()) {
            describeDialog.dismiss();
        }
    }
}
