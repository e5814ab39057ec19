package cn.pelbedex.xczxapp.widget;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide transformation that cuts a picture to a circle (avatars).
 */
public class GlideCircleTransform extends CircleCrop {

    public GlideCircleTransform(Context context) {
    }
}
