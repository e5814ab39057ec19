package cn.pelbedex.xczxapp.listener;

import android.widget.ImageView;

/**
 * Hands a list's on/off switch (an ImageView) to its owner when the row is bound, so the owner shows
 * the state and handles taps (the G2 drawer's push switch).
 */
public interface ImageToggleListener {

    void onToggleViewCreated(ImageView view);
}
