/*
 * Holds the image and title views of one banner item shown as a row in a RecyclerView, looked up
 * once at creation; it registers no click handler of its own.
 */
package cn.pelbedex.xczxapp.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

public class ListBannerHolder extends RecyclerView.ViewHolder {

    public MyTextView title;
    public ImageView image;

    public ListBannerHolder(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.item_my_banner_image);
        title = itemView.findViewById(R.id.item_my_banner_title);
    }
}
