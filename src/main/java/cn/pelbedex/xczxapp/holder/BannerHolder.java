/*
 * Binds one BannerEntity to a banner page under the convenientbanner Holder contract. initView
 * caches the image and title views, and updateUI fills them from the entity, loading the image
 * through the shared GlideImageLoader instance with a default placeholder.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.GlideImageLoader;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.BannerEntity;

import com.bigkoo.convenientbanner.holder.Holder;

public class BannerHolder extends Holder<BannerEntity> {

    public ImageView image;
    public TextView title;

    public BannerHolder(View itemView) {
        super(itemView);
    }

    /**
     * This looks up both views. updateUI writes to them, so initView must run before the first updateUI call.
     */
    @Override
    public void initView(View itemView) {
        image = itemView.findViewById(R.id.item_banner_image);
        title = itemView.findViewById(R.id.item_banner_title);
    }

    @Override
    public void updateUI(BannerEntity data) {
        // A null entity is skipped, so the views keep whatever they last showed.
        if (data != null) {
            title.setText(data.getTitle());
            GlideImageLoader.getInstance().loadImageNoAnimateWithPlaceholder(image, data.getImage(), R.drawable.ic_default);
        }
    }
}
