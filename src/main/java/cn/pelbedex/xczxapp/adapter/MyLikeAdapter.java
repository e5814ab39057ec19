/*
 * Lists articles the user has liked, showing each one's title and date. Each like's docType serves
 * as its view type, while a single layout is used for all. Taps go through LikeClickListener,
 * which opens TikTok2Activity only for docType 10 items that carry an article. updateLikes
 * replaces the list through the base adapter's setDatas.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.util.ScreenUtils;
import cn.pelbedex.lhl.base.BaseMultiRecyclerAdapter;
import cn.pelbedex.lhl.base.BaseViewHolder;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.LikeEntity;
import cn.pelbedex.xczxapp.listener.ClickListener;

import java.util.List;

public class MyLikeAdapter extends BaseMultiRecyclerAdapter<LikeEntity> {

    /**
     * 4 dp converted to pixels once at construction with ScreenUtils.dp2px.
     */
    public float cornerRadius;

    public MyLikeAdapter(Context context, List<LikeEntity> likes) {
        super(context, likes);
        this.cornerRadius = ScreenUtils.dp2px(4.0F);
    }

    @Override
    public int resolveViewType(List<LikeEntity> list, int position) {
        if (list != null && !list.isEmpty()) {
            // docType becomes the view type, so likes of different types recycle in separate pools
            // even though they share one layout.
            return list.get(position).getDocType();
        }
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_my_like_item1;
    }

    /**
     * 更新喜欢
     */
    public void updateLikes(List<LikeEntity> likes) {
        setDatas(likes);
    }

    @Override
    public void bindItem(BaseViewHolder holder, LikeEntity data, int position, int viewType) {
        LinearLayout linearLayout = holder.findView(R.id.adapter_my_like_item1_layout);
        MyTextView title = holder.findView(R.id.adapter_my_like_item1_title);
        MyTextView date = holder.findView(R.id.adapter_my_like_item1_time);

        ChannelItemEntity entity = data.getChannelEntity();
        if (entity != null) {
            title.setText(entity.getDocumentNewsTitle());
            date.setText(entity.getShowDate());
        } else {
            // Both fields are blanked so a recycled row doesn't keep the previous article's title
            // and date.
            title.setText("");
            date.setText("");
        }

        // The listener is set even when entity is null. The null check in click then turns such a
        // tap into a no-op.
        linearLayout.setOnClickListener(new LikeClickListener(viewType, entity));
    }

    public class LikeClickListener extends ClickListener {

        public int docType;

        public ChannelItemEntity entity;

        public LikeClickListener(int docType, ChannelItemEntity entity) {
            this.docType = docType;
            this.entity = entity;
        }

        @Override
        public void click(View v) {
            Intent intent = null;
            Bundle bundle = new Bundle();
            // Only docType 10 with an article builds an intent. Otherwise the intent stays null and
            // the tap does nothing.
            if (docType == 10 && entity != null) {
                intent = new Intent(context, TikTok2Activity.class);
                bundle.putInt("fromType", 2);
                // The article travels parcelled inside a nested "bundle" extra together with
                // fromType 2, the same shape MyCommentAdapter sends to TikTok2Activity.
                bundle.putParcelable("data", entity);
                // Gives the bundle the entity's class loader so ChannelItemEntity can be resolved
                // when the parcelable is read back.
                bundle.setClassLoader(entity.getClass().getClassLoader());
                intent.putExtra("bundle", bundle);
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
