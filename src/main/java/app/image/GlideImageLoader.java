/*
 * Wraps Glide so a caller can load an image into an ImageView with one call, and each method fixes
 * one set of request options. The options are drawn from automatic disk caching, centre cropping,
 * a placeholder that is also the error image, a fixed decode size, no fade-in, and a circle,
 * rounded-corner or caller-supplied transformation. Every request is started with the target view,
 * so Glide ties it to that view's lifecycle. getInstance hands out a shared object. displayImage
 * lets the image picker pass a local path through loadImageIfAlive, and loadImageWithCallback
 * hands the drawable to a callback instead of the view.
 */
package app.image;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.pelbedex.xczxapp.callback.ImageLoadCallback;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.GlideApp;

/**
 * 图片加载的统一封装：统一缓存策略、占位图、动画与变换的设置
 */
public class GlideImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

    /**
     * Shared object, filled in by the first getInstance call that finds it null and returned by
     * later calls.
     */
    public static GlideImageLoader instance;

    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                instance = new GlideImageLoader();
            }
        }
        return instance;
    }

    /** The picker's (G1 ImagePicker) way in: the picture at its file path, centre-cropped. */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The picker gives a file system path, so it is wrapped in a File and Glide reads the
        // picture from local storage.
        loadImageIfAlive(activity, imageView, new java.io.File(path));
    }

    public void loadImageIfAlive(Activity activity,ImageView imageView,Object path){
        // Returns without starting a request when there is no activity or it has already been
        // destroyed, so nothing is loaded for a screen that is gone.
        if(activity!=null&&!activity.isDestroyed()){
            // AUTOMATIC lets Glide choose what to keep in the disk cache from where the data comes
            // from, and centerCrop fills the view, cutting off whatever overflows.
            GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().into(imageView);
        }
    }

    public void loadImage(ImageView imageView, Object path){
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().into(imageView);
    }

    public void loadImageWithPlaceholder(ImageView imageView, Object path, @DrawableRes int placeholderId){
        // No resource has id 0, so 0 is read as no placeholder given and the app's ic_default
        // drawable is used instead.
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // The same drawable is shown while loading and stays if the load fails, so the view is
        // never left empty.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).centerCrop().into(imageView);
    }

    public void loadImageWithPlaceholderOverride(ImageView imageView,Object path, @DrawableRes int placeholderId,int width,int height){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // override decodes at the given pixel size instead of the view's measured size, and
        // dontAnimate shows the result at once with no cross-fade from the placeholder.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(width,height).dontAnimate().placeholder(placeholderId).error(placeholderId).centerCrop().into(imageView);
    }

    public void loadImageWithPlaceholderTransform(ImageView imageView, Object path, @DrawableRes int placeholderId, Transformation transformation){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // The caller's transformation is applied to the loaded bitmap only; the placeholder and
        // error drawables are shown untransformed.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).centerCrop().transform(transformation).into(imageView);
    }

    public void loadImageWithTransform(ImageView imageView, Object path, Transformation transformation){
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().transform(transformation).into(imageView);
    }

    public void loadImageWithCallback(ImageView imageView, Object path, final ImageLoadCallback callback) {
        // Uses plain Glide with default options and a custom target, so the image is never set on
        // the view; the view only ties the request to its lifecycle.
        Glide.with(imageView).load(path)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // A null callback is allowed, and the decoded drawable is then dropped.
                        if (callback != null) {
                            callback.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The superclass handler runs first, then the caller learns of the failure
                        // with no cause or drawable passed on.
                        super.onLoadFailed(errorDrawable);
                        if (callback != null){
                            callback.onFailure();
                        }
                    }
                });
    }

    public void loadCircleImageWithPlaceholder(ImageView imageView, Object path, @DrawableRes int placeholderId){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // CircleCrop cuts the loaded image to a circle, which suits avatars; the placeholder is
        // not cut and keeps its own shape.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).centerCrop().transform(new CircleCrop()).into(imageView);
    }

    public void loadCircleImageNoAnimate(ImageView imageView, Object path, @DrawableRes int placeholderId){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // Same circular load without the fade-in, so a rebound view shows the new picture at once.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).dontAnimate().centerCrop().transform(new CircleCrop()).into(imageView);
    }


    /**
     * 没有动画
     */
    public void loadImageNoAnimate(ImageView imageView, Object path) {
        // No placeholder is set, so the view keeps its current content until the new image
        // replaces it without animation.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().centerCrop().into(imageView);
    }

    public void loadImageNoAnimateWithPlaceholder(ImageView imageView,Object path , @DrawableRes int placeholderId) {
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).dontAnimate().centerCrop().into(imageView);
    }

    public void loadImageNoAnimateWithOverride(ImageView imageView,Object path,int width,int height, @DrawableRes int placeholderId) {
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // The image is decoded at exactly width by height pixels, for example 200 by 200 however
        // large the view is, then shown with no fade-in.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(width,height).placeholder(placeholderId).error(placeholderId).dontAnimate().centerCrop().into(imageView);
    }

    public void loadImageNoAnimateWithOverrideTransform(ImageView imageView,Object path,int width,int height, @DrawableRes int placeholderId,Transformation transformation) {
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // Combines a fixed decode size, the placeholder fallback and the caller's transformation
        // on one animation-free request.
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(width,height).placeholder(placeholderId).error(placeholderId).dontAnimate().centerCrop().transform(transformation).into(imageView);
    }

    public void loadImageNoAnimateWithPlaceholderTransform(ImageView imageView, Object path, @DrawableRes int placeholderId, Transformation transformation){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        GlideApp.with(imageView).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).dontAnimate().centerCrop().transform(transformation).into(imageView);
    }

    public void loadGif(ImageView imageView, Object path){
        // asGif asks for an animated GIF drawable, so data that is not a GIF makes the load fail.
        GlideApp.with(imageView).asGif().load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop().into(imageView);
    }

    public void loadGifWithPlaceholder(ImageView imageView, Object path, @DrawableRes int placeholderId){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // When the source is not a GIF the failure shows the placeholder drawable instead.
        GlideApp.with(imageView).asGif().load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).centerCrop().into(imageView);
    }

    public void loadRoundedImage(ImageView imageView, Object url, float radius){
        // The one radius is used for all four corners, and ic_default is always the placeholder
        // here because this method takes no id.
        GlideApp.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).centerCrop().transform(new GranularRoundedCorners(radius,radius,radius,radius)).into(imageView);
    }

    public void loadRoundedImageCorners(ImageView imageView, Object url, float topLeftRadius,float topRightRadius,float bottomRightRadius,float bottomLeftRadius){
        // GranularRoundedCorners takes its radii clockwise from the top left, for example 8, 8, 0,
        // 0 rounds only the top edge.
        GlideApp.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).centerCrop().transform(new GranularRoundedCorners(topLeftRadius,topRightRadius,bottomRightRadius,bottomLeftRadius)).into(imageView);
    }

    public void loadRoundedImageWithPlaceholder(ImageView imageView,Object url, @DrawableRes int placeholderId,float radius){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // Rounds all four corners equally and falls back to ic_default when the placeholder id is
        // 0.
        GlideApp.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(placeholderId).error(placeholderId).centerCrop().transform(new GranularRoundedCorners(radius,radius,radius,radius)).into(imageView);
    }

    public void loadRoundedImageCornersWithPlaceholder(ImageView imageView,Object url, @DrawableRes int placeholderId,float topLeftRadius,float topRightRadius,float bottomRightRadius,float bottomLeftRadius){
        if(placeholderId==0)
            placeholderId= R.drawable.ic_default;
        // Each corner gets its own radius, in the same clockwise order from the top left.
        GlideApp.with(imageView).load(url).placeholder(placeholderId).error(placeholderId).centerCrop().transform(new GranularRoundedCorners(topLeftRadius,topRightRadius,bottomRightRadius,bottomLeftRadius)).into(imageView);
    }

    public void loadRoundedImageWithOverride(ImageView imageView,Object url, int width,int height,float radius){
        // The fixed decode size is set before the corners are rounded, so the radius is measured
        // against the overridden bitmap size.
        GlideApp.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).override(width,height).centerCrop().transform(new GranularRoundedCorners(radius,radius,radius,radius)).into(imageView);
    }

    public void loadRoundedImageNoAnimate(ImageView imageView,Object url,  float radius) {
        // Equal rounding on every corner, with the result shown at once and no fade-in.
        GlideApp.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).dontAnimate().centerCrop().transform(new GranularRoundedCorners(radius,radius,radius,radius)).into(imageView);
    }

    public void loadRoundedImageCornersNoAnimate(ImageView imageView, Object url, float topLeftRadius,float topRightRadius,float bottomRightRadius,float bottomLeftRadius){
        // Per-corner radii, clockwise from the top left, with no fade-in and ic_default as both
        // the placeholder and the error image.
        GlideApp.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).dontAnimate().centerCrop().transform(new GranularRoundedCorners(topLeftRadius,topRightRadius,bottomRightRadius,bottomLeftRadius)).into(imageView);
    }

}
