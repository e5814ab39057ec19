/*
 * Holds the avatar and the name, content and time views of one comment item, looked up once at
 * creation. Its text fields are typed as plain TextView, and the constructor registers no click
 * handling.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.xczxapp.R;

public class MyCommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView avatar;
    public TextView name, content, time;

    public MyCommentHolder(@NonNull View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.adapter_my_comment_item_avatar);
        name = itemView.findViewById(R.id.adapter_my_comment_item_name);
        content = itemView.findViewById(R.id.adapter_my_comment_item_content);
        time = itemView.findViewById(R.id.adapter_my_comment_item_time);
    }

    @Override
    public void onClick(View view) {

    }
}
