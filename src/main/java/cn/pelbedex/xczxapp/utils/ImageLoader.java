package cn.pelbedex.xczxapp.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.pelbedex.xczxapp.R;

/**
 * The G2 screens' picture loading: a URL, file path, Uri or resource into an ImageView through
 * Glide, with the caller's options (placeholder, caching); nothing for a finished screen.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The drawer's avatar: no address, or one that fails, shows the default avatar. */
    public static void load(Context context, Object source, ImageView view) {
        load(context, source, view, new RequestOptions().error(R.mipmap.ic_avatar_normal));
    }

    public static void load(Context context, Object source, ImageView view, RequestOptions options) {
        if (context == null || view == null
                || (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return;
        }
        Glide.with(context).load(source).apply(options != null ? options : new RequestOptions()).into(view);
    }

    public static void loadImage(Context context, Object source, ImageView view, RequestOptions options) {
        load(context, source, view, options);
    }

    public static void display(Context context, Object source, ImageView view, RequestOptions options) {
        load(context, source, view, options);
    }
}
