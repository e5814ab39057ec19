/*
 * Builds a dialog in code: a white vertical column holding a ListView of the option strings and a
 * centred "取消" row. Its window is pinned to the bottom edge at full width. A tap on an option
 * dismisses the sheet first, then passes the list's own callback arguments to the listener
 * unchanged. The cancel row only dismisses.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Options at the bottom of the screen (e.g. "拍照" / "相册") with a cancel row under them; a tap on an
 * option closes the sheet and tells the listener which one.
 */
public class ActionSheetDialog extends Dialog {

    /** The option tapped, by its position in the list. */
    public interface OptionItemListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public ActionSheetDialog(Context context, int theme, final OptionItemListener listener, List<String> options) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The sheet is closed before the listener runs, so whatever the listener opens next is
            // not covered by it.
            dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        // 48 dp converted to px and truncated: at density 2.75 this is 132 px.
        cancel.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Without these lines the dialog sits centred at its content width. Here it spans the
            // full screen width along the bottom, with the height following the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
