/*
 * Builds a row of equally wide text buttons, one for each SelectType in declaration order, each
 * labelled by its ordinal from LABELS. A tap reports the button's type through whatever listener
 * setListener last stored.
 */
package cn.pelbedex.xczxapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pelbedex.xczxapp.R;

/**
 * The bar that the note editor shows above the soft keyboard: one button per thing to insert
 * (picture, video, audio, link card), each reported to the listener by its type.
 */
public class ViewOnKeyboard extends LinearLayout {

    public enum SelectType {
        IMAGE, VIDEO, AUDIO, CARD
    }

    public interface Listener {
        void onSelect(SelectType type);
    }

    /**
     * Indexed by SelectType.ordinal(), so its order and length must match the enum; a type without
     * a label makes the constructor throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] LABELS = {"图片", "视频", "音频", "卡片"};

    private Listener listener;

    public ViewOnKeyboard(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // Converts 10 dp to pixels for the top and bottom padding, e.g. density 3 gives 30 px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (final SelectType type : SelectType.values()) {
            TextView button = new TextView(context);
            button.setText(LABELS[type.ordinal()]);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, padding, 0, padding);
            button.setTextColor(ContextCompat.getColor(context, R.color.main));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setListener may come after
                    // construction; until then taps are ignored.
                    if (listener != null) {
                        listener.onSelect(type);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so each of the four buttons takes a
            // quarter.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
