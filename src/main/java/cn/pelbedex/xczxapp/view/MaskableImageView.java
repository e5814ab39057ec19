/*
 * Puts a translucent black colour filter on the image while the view is pressed and clears it when
 * the press ends.
 */
package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that is darkened by a translucent mask while it, or the row it sits in, is pressed.
 */
public class MaskableImageView extends AppCompatImageView {
    /**
     * Black with alpha 0x55 (85 of 255), so the image stays visible through the mask.
     */
    public static final int MASK_COLOR = Color.argb(0x55, 0, 0, 0);

    public MaskableImageView(Context context) {
        super(context);
    }

    public MaskableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // SRC_ATOP tints only the image's own pixels, so its transparent parts stay clear.
            setColorFilter(MASK_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
