/*
 * Binds a list of comment entities to RecyclerView rows, filling each CommentHolder with a name,
 * content, reply count, relative time and avatar. setComments swaps in a new list and redraws
 * every row. getItemCount and onBindViewHolder both treat a null or empty list as having no rows.
 */
package cn.pelbedex.xczxapp.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.GlideImageLoader;
import app.util.StringUtils;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.entity.CommentEntity;
import cn.pelbedex.xczxapp.holder.CommentHolder;
import cn.pelbedex.xczxapp.utils.DateUtils2;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {

    public Context context;
    public List<CommentEntity> comments;

    public CommentAdapter(Context context, List<CommentEntity> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * Keeps the caller's list reference instead of copying it, and triggers a full rebind, so no
     * per-item change animations run.
     */
    public void setComments(List<CommentEntity> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        if (comments == null || comments.isEmpty()) {
            return;
        }
        CommentEntity commentEntity = comments.get(position);
        String name = commentEntity.getName();
        // An empty name is replaced with a fixed placeholder string before display.
        if (StringUtils.isEmpty(name)) {
            name = "匿名";
        }
        holder.name.setText(name);
        holder.content.setText(commentEntity.getContent());
        int reply = commentEntity.getReply();
        // A count of zero or less clears the reply text.
        if (reply > 0) {
            holder.reply.setText(reply + "回复");
        } else {
            holder.reply.setText("");
        }
        // A parsed value of zero or less counts as unparsable and clears the time. Otherwise the
        // text is a span relative to now, so a time five minutes ago shows as a five-minute span.
        long time = DateUtils2.parseToMillis(commentEntity.getTime());
        if (time > 0) {
            holder.time.setText(DateUtils.getRelativeTimeSpanString(time));
        } else {
            holder.time.setText("");
        }
        String avatarUrl = commentEntity.getAvatar();
        // The default avatar resource is passed as the fallback image for this load.
        GlideImageLoader.getInstance().loadCircleImageNoAnimate(holder.avatar, avatarUrl, R.mipmap.ic_avatar_normal);
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.adapter_comment_item, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both report zero rows, which also keeps onBindViewHolder from being
        // called for them.
        if (comments == null || comments.isEmpty()) {
            return 0;
        }
        return comments.size();
    }
}
