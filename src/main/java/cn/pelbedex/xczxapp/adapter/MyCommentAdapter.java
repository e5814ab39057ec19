/*
 * Lists the user's comments. Each row shows the commenter's avatar, name and relative posting
 * time, the comment text, and the title and date of the commented article. The view type is the
 * comment's docType, although all types share one layout. bindItem hands that type to
 * CommentClickListener, which opens TikTok2Activity for docType 10 and WebDetailActivity for any
 * other type. updateComments replaces the backing list through the base adapter's setDatas.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.GlideImageLoader;
import app.util.StringUtils;
import cn.pelbedex.lhl.base.BaseMultiRecyclerAdapter;
import cn.pelbedex.lhl.base.BaseViewHolder;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;
import cn.pelbedex.xczxapp.entity.CommentEntity;
import cn.pelbedex.xczxapp.utils.DateUtils2;
import cn.pelbedex.xczxapp.listener.ClickListener;

import java.util.List;

public class MyCommentAdapter extends BaseMultiRecyclerAdapter<CommentEntity> {

    public MyCommentAdapter(Context context, List<CommentEntity> comments) {
        super(context, comments);
    }

    @Override
    public int resolveViewType(List<CommentEntity> list, int position) {
        if (list != null && !list.isEmpty()) {
            // docType becomes the view type directly, so each distinct docType gets its own
            // recycled-view pool while inflating the same layout.
            return list.get(position).getDocType();
        }
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_my_comment_item;
    }

    /**
     * 更新评论
     */
    public void updateComments(List<CommentEntity> comments) {
        setDatas(comments);
    }

    @Override
    public void bindItem(BaseViewHolder holder, CommentEntity data, int position, int viewType) {
        LinearLayout linearLayout = holder.findView(R.id.adapter_my_comment_item_layout);
        ImageView avatar = holder.findView(R.id.adapter_my_comment_item_avatar);
        MyTextView name = holder.findView(R.id.adapter_my_comment_item_name);
        MyTextView time = holder.findView(R.id.adapter_my_comment_item_time);
        MyTextView content = holder.findView(R.id.adapter_my_comment_item_content);
        MyTextView title = holder.findView(R.id.adapter_my_comment_item_title);
        MyTextView date = holder.findView(R.id.adapter_my_comment_item_date);

        // 设置头像
        String url = data.getAvatar();
        // Passes ic_avatar_normal as the placeholder resource for the circular avatar load.
        GlideImageLoader.getInstance().loadCircleImageWithPlaceholder(avatar, url, R.mipmap.ic_avatar_normal);
        name.setText(data.getName()); // 设置用户名
        String timeStr = data.getTime();
        // Empty strings and strings containing "0000-" leave the time blank. Otherwise the parsed
        // millis are shown as relative text such as "5 minutes ago", and a parse result of 0 or
        // less also gives a blank.
        if (!StringUtils.isEmpty(timeStr) && !timeStr.contains("0000-")) {
            long millis = DateUtils2.parseToMillis(timeStr);
            time.setText(millis > 0 ? DateUtils.getRelativeTimeSpanString(millis) : ""); // 设置时间
        } else {
            time.setText("");
        }
        String s = data.getContent();
        if (!StringUtils.isEmpty(s)) {
            content.setText(s);
            // VISIBLE is set explicitly because a recycled row may have been hidden by an earlier
            // empty comment.
            content.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a row with no comment text takes up no space.
            content.setVisibility(View.GONE);
        }

        ChannelItemEntity entity = data.getChannelEntity();
        if (entity != null) {
            title.setText(entity.getDocumentNewsTitle());
            date.setText(entity.getShowDate());

            linearLayout.setOnClickListener(new CommentClickListener(viewType, entity));
        } else {
            // Clearing the text and the listener keeps a recycled row from showing, or opening,
            // the article of the row it held before.
            title.setText("");
            date.setText("");
            linearLayout.setOnClickListener(null);
        }
    }

    public class CommentClickListener extends ClickListener {
        public int docType;
        public ChannelItemEntity entity;

        public CommentClickListener(int docType, ChannelItemEntity entity) {
            this.docType = docType;
            this.entity = entity;
        }

        @Override
        public void click(View v) {
            Intent intent;
            Bundle bundle = new Bundle();
            // docType 10 opens TikTok2Activity with fromType 2 and the article parcelled inside a
            // nested "bundle" extra.
            if (docType == 10) {
                intent = new Intent(context, TikTok2Activity.class);
                bundle.putInt("fromType", 2);
                bundle.putParcelable("data", entity);
                // Sets the bundle's class loader to the entity's own, so the ChannelItemEntity
                // parcelable can be resolved when it is read back out.
                bundle.setClassLoader(entity.getClass().getClassLoader());
                intent.putExtra("bundle", bundle);
            } else {
                // Any other docType opens the article link in WebDetailActivity, with url and
                // title as top-level extras rather than a nested bundle.
                intent = new Intent(context, WebDetailActivity.class);
                bundle.putString("url", entity.getLinkUrl());
                bundle.putString("title", entity.getDocumentNewsTitle());
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }
}
