/*
 * A text view that turns off extra font padding in each of its constructors, so text sits without
 * the added space above and below the glyphs.
 */
package cn.pelbedex.lhl.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }




    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }
    /**
     * Runs after super, so it overrides any includeFontPadding value given in XML.
     */
    private void init(){
        setIncludeFontPadding(false);
    }
}
