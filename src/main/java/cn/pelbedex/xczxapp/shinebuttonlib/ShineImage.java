package cn.pelbedex.xczxapp.shinebuttonlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Like icon that can be checked: the checked state is part of its drawable state, so a selector
 * src shows the liked image while checked. A tap may put a plain liked image in its place;
 * setChecked, as a list binds its row, brings the selector back.
 */
public class ShineImage extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked = false;
    private Drawable icon;

    public ShineImage(Context context) {
        super(context);
    }

    public ShineImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShineImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = getDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        if (icon != null) {
            setImageDrawable(icon);
        }
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
