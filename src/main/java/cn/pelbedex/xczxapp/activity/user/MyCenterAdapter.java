/*
 * Fills a ListView-style view from a list of CenterBean entries; each row shows a title, optional
 * extra text and an optional icon loaded by Glide. Row views are inflated once and reused through
 * a Holder stored as the view's tag, and notifyData swaps in a new list and redraws.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.bean.CenterBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class MyCenterAdapter extends BaseAdapter {

    private Context mContext;
    private List<CenterBean> mList;
    private LayoutInflater mInflater;

    public MyCenterAdapter(Context context, List<CenterBean> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list reference and asks the attached view to redraw every row.
     */
    public void notifyData(List<CenterBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A null view means there is no row to reuse, so one is inflated and its child views are
        // looked up once and cached in the tag; a reused row skips both steps.
        if (view == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.my_center_adapter_item, null);
            holder.ivIcon = (ImageView) view.findViewById(R.id.my_center_adapter_item_icon);
            holder.tvTitle = (TextView) view.findViewById(R.id.my_center_adapter_item_title);
            holder.tvOther = (TextView) view.findViewById(R.id.my_center_adapter_item_other);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // With no data, nothing is bound and the row is returned as it is.
        if (mList != null && mList.size() > 0) {
            CenterBean bean = mList.get(i);

            holder.tvTitle.setText(bean.getTitle());
            String other = bean.getOther();
            // tvOther shows the bean's text, or is cleared when the bean supplies none.
            if (other != null && !TextUtils.isEmpty(other)) {
                holder.tvOther.setText(other);
            } else {
                holder.tvOther.setText("");
            }

            String icon = bean.getIcon();
            if (icon != null && !TextUtils.isEmpty(icon)) {
                holder.ivIcon.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(bean.getIcon())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.ivIcon);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout when a row has
                // no icon.
                holder.ivIcon.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Caches the three child views of one row so that getView does not search the layout on each
     * bind.
     */
    private class Holder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvOther;
    }
}
