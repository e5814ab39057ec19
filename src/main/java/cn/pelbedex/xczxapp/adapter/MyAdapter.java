/*
 * Binds a list of MyEntity rows into a single row layout, each showing a title and an icon, and
 * passes row taps to an OnItemClickListener along with the row's adapter position. The base
 * adapter drives binding through resolveViewType, getLayoutId and bindItem. Here every row shares
 * view type 0 and layout item_my. The icon comes from a remote thumbnail when one is set,
 * otherwise from a resource id, where -1 means none was given and a per-position default is used.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.image.GlideImageLoader;
import app.util.StringUtils;
import cn.pelbedex.lhl.base.BaseMultiRecyclerAdapter;
import cn.pelbedex.lhl.base.BaseViewHolder;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.MyEntity;
import cn.pelbedex.xczxapp.view.MaskableImageView;
import cn.pelbedex.xczxapp.listener.ClickListener;
import cn.pelbedex.xczxapp.listener.OnItemClickListener;

import java.util.List;

public class MyAdapter extends BaseMultiRecyclerAdapter<MyEntity> {

    /**
     * Tap callback supplied by the caller. It may be null, and then ItemClickListener.click
     * ignores taps.
     */
    public OnItemClickListener clickListener;

    public MyAdapter(Context context, List<MyEntity> list, OnItemClickListener listener) {
        super(context, list);
        this.clickListener = listener;
    }

    @Override
    public int resolveViewType(List<MyEntity> list, int position) {
        // There is one view type, so all rows inflate and recycle the same layout.
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_my;
    }

    @Override
    public void bindItem(BaseViewHolder holder, MyEntity item, int position, int viewType) {
        // A null holder or item returns before anything is set, so a recycled row keeps whatever
        // it showed last.
        if (holder == null || item == null)
            return;

        LinearLayout linearLayout = holder.findView(R.id.my_adapter_item_layout);
        MaskableImageView maskableImageView = holder.findView(R.id.my_adapter_item_icon);
        MyTextView textView = holder.findView(R.id.my_adapter_item_title);

        textView.setText(item.getTitle());


        int resId = item.getResId();
        String thumb = item.getThumb();
        // When StringUtils.isEmpty(thumb) is false, the thumbnail is loaded through Glide and resId is
        // not used.
        if (!StringUtils.isEmpty(thumb)) {
            GlideImageLoader.getInstance().loadImage(maskableImageView, thumb);
        } else {
            // Example: an item with resId -1 at position 2 gets R.mipmap.ic_bd, and one at
            // position 0 gets R.mipmap.ic_tg.
            if (resId == -1) {
                // 没有指定图标时按位置使用默认图标
                switch (position) {
                    case 0:
                        resId = R.mipmap.ic_tg;
                        break;
                    case 1:
                        resId = R.mipmap.ic_qz;
                        break;
                    case 2:
                        resId = R.mipmap.ic_bd;
                        break;
                    case 3:
                        resId = R.mipmap.ic_fk;
                        break;
                }
                maskableImageView.setImageResource(resId);
            } else {
                maskableImageView.setImageResource(resId);
            }
        }

        // A new listener is made on each bind and captures the position at bind time, so a
        // recycled row reports the position it was last bound to.
        linearLayout.setOnClickListener(new ItemClickListener(position));
    }

    /**
     * Non-static inner class, so click reads the adapter's clickListener field at tap time rather
     * than a copy taken at bind time.
     */
    public class ItemClickListener extends ClickListener {
        public int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void click(View v) {
            if (clickListener != null) {
                clickListener.onClick(v, position);
            }
        }
    }

}
