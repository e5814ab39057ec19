/*
 * Adapts channel items to a carousel from the youth banner library, inflating one holder per page
 * that shows the item's title and its poster image.
 */
package cn.pelbedex.xczxapp.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.image.GlideImageLoader;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.holder.ListBannerHolder;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ListBannerAdapter extends BannerAdapter<ChannelItemEntity, ListBannerHolder> {

    public ListBannerAdapter(List<ChannelItemEntity> data) {
        super(data);
    }

    /**
     * Delegates to the base class's setDatas, since this class keeps no data of its own.
     */
    public void refreshData(List<ChannelItemEntity> data) {
        setDatas(data);
    }

    @Override
    public void onBindView(ListBannerHolder holder, ChannelItemEntity data, int position, int size) {
        // A null entry leaves the page's title and image as the holder last showed them.
        if (data != null) {
            holder.title.setText(data.getDocumentNewsTitle());
            GlideImageLoader.getInstance().loadImage(holder.image, data.getPoster());
        }
    }

    @Override
    public ListBannerHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ListBannerHolder(layoutInflater.inflate(R.layout.item_my_banner, parent, false));
    }
}
