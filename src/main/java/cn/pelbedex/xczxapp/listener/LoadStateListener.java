package cn.pelbedex.xczxapp.listener;

/**
 * The loading of a picture grid's thumbnails (GridImageAdapter): all have loaded, or one failed.
 */
public interface LoadStateListener {

    void onAllLoaded();

    void onLoadFailed();
}
