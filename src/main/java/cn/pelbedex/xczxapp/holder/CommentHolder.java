/*
 * Holds the avatar and the name, content, reply and time text views of one comment item. Each is
 * looked up once in the constructor, so binding code can set them without repeated findViewById
 * calls.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

public class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView avatar;
    public MyTextView name, content, reply, time;

    /**
     * Each field is null if the inflated layout has no view with the matching id.
     */
    public CommentHolder(@NonNull View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.adapter_comment_item_avatar);
        name = itemView.findViewById(R.id.adapter_comment_item_name);
        content = itemView.findViewById(R.id.adapter_comment_item_content);
        reply = itemView.findViewById(R.id.adapter_comment_item_reply);
        time = itemView.findViewById (R.id.adapter_comment_item_time);
    }

    @Override
    public void onClick(View view) {

    }
}
