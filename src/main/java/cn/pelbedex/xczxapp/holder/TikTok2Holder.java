/*
 * Holds the views of one full-item video page: a container and TikTokView, a thumbnail, a nickname
 * and description, and the like, comment and share controls with their counts. It only looks the
 * views up; click handling and data binding are not set up here.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.controller.component.TikTokView;
import cn.pelbedex.xczxapp.shinebuttonlib.ShineImage;

public class TikTok2Holder extends RecyclerView.ViewHolder {

    public FrameLayout container;
    public TikTokView tikTokView;
    public ImageView thumb, headIcon, commentIcon, shareIcon;
    public MyTextView nickname, desc, likeText, commentText;
    /**
     * Not assigned in this class; it stays 0 until other code sets it.
     */
    public int position;
    public ShineImage likeIcon;
    public LinearLayout commentLayout;

    public TikTok2Holder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.item_tiktok_container);
        tikTokView = itemView.findViewById(R.id.item_tiktok_tiktokview);
        thumb = itemView.findViewById(R.id.tiktok_controller_thumb);
        nickname = itemView.findViewById(R.id.tiktok_controller_nickname);
        desc = itemView.findViewById(R.id.tiktok_controller_desc);
        headIcon = itemView.findViewById(R.id.tiktok_controller_head_iv);
        likeIcon = itemView.findViewById(R.id.tiktok_controller_like_iv);
        commentLayout = itemView.findViewById(R.id.tiktok_controller_comment_layout);
        commentIcon = itemView.findViewById(R.id.tiktok_controller_comment_iv);
        shareIcon = itemView.findViewById(R.id.tiktok_controller_share_iv);
        likeText = itemView.findViewById(R.id.tiktok_controller_like_tv);
        commentText = itemView.findViewById(R.id.tiktok_controller_comment_tv);
        // Storing the holder as the item view's tag lets code that holds only the view get this
        // holder back with getTag() and a cast.
        itemView.setTag(this);
    }
}
