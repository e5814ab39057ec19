/*
 * Lists messages in a RecyclerView, showing each entry's title, content, relative time and the
 * sender's avatar. The click listener is handed to each MsgHolder when it is created and is not
 * used during binding. setMessages replaces the list and redraws all rows.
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
import cn.pelbedex.xczxapp.entity.MsgEntity;
import cn.pelbedex.xczxapp.holder.MsgHolder;
import cn.pelbedex.xczxapp.utils.DateUtils2;

import java.util.List;

import cn.pelbedex.xczxapp.listener.OnItemClickListener;

public class MsgAdapter extends RecyclerView.Adapter<MsgHolder> {

    public Context context;
    public List<MsgEntity> messages;
    public OnItemClickListener clickListener;

    public MsgAdapter(Context context, List<MsgEntity> messages, OnItemClickListener clickListener) {
        this.context = context;
        this.messages = messages;
        this.clickListener = clickListener;
    }

    /**
     * Keeps the given list reference and rebinds every row.
     */
    public void setMessages(List<MsgEntity> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MsgHolder holder, int position) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        MsgEntity msgEntity = messages.get(position);
        String title = msgEntity.getTitle();
        holder.title.setText(title);
        String content = msgEntity.getContent();
        holder.content.setText(content);
        String time = msgEntity.getTime();
        // An empty time string skips parsing and clears the time view's text.
        if (!StringUtils.isEmpty(time)) {
            long lastTime = DateUtils2.parseToMillis(time);
            // A parse result of zero or less also clears the text, so only positive timestamps
            // show a relative span.
            holder.time.setText(lastTime > 0 ? DateUtils.getRelativeTimeSpanString(lastTime) : "");
        } else {
            holder.time.setText("");
        }
        // The avatar address is a fixed server endpoint with the sender's user ID appended as the
        // last query value. The default avatar resource is passed for the load as well.
        String avatar = "https://u.portal.example/OcApi/login.php?action=getheadimg&img_type=Medium&uid=" + msgEntity.getFromUserID();
        GlideImageLoader.getInstance().loadCircleImageNoAnimate(holder.avatar, avatar, R.mipmap.ic_avatar_normal);
    }

    @NonNull
    @Override
    public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.adapter_msg_item, parent, false);
        return new MsgHolder(view, clickListener);
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both report zero rows.
        if (messages == null || messages.isEmpty()) {
            return 0;
        }
        return messages.size();
    }
}
