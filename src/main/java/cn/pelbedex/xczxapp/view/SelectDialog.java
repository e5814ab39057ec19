/*
 * Shows a list of strings as a bottom sheet across the full screen width, with a cancel row
 * beneath it. The constructor only stores the listeners and the names; onCreate builds the views
 * and wires row taps to onItemClick and the cancel row to onClick. Each handler closes the dialog
 * before calling its listener, if one is set. Touching outside also closes it, but that path
 * reaches neither listener.
 */
package cn.pelbedex.xczxapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;

import java.util.List;

/**
 * Bottom action sheet: one row per name and a cancel button. Picking a row or cancelling closes
 * the sheet first, then reports to the listener.
 */
public class SelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SelectDialogListener selectListener;
    private SelectDialogCancelListener cancelListener;
    /**
     * The list is handed to the adapter as it is, so it must not be null.
     */
    private List<String> names;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener,
                        SelectDialogCancelListener cancelListener, List<String> names) {
        super(activity, theme);
        this.selectListener = listener;
        this.cancelListener = cancelListener;
        this.names = names;
        // Closing by an outside touch goes through the dialog's cancel, not onClick, so
        // cancelListener is not called.
        setCanceledOnTouchOutside(true);
    }

    /** The G1 form (widget.SelectDialog): no cancel listener. */
    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        // With a null cancel listener, the cancel row only closes the sheet.
        this(activity, theme, listener, null, names);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        Window window = getWindow();
        // Pinned to the bottom of the screen at full width, with the height following the list.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = findViewById(R.id.dialog_select_list);
        MyTextView cancelView = findViewById(R.id.dialog_select_cancel);
        // Each name is shown in the dialog_select_item_name text view of one dialog_select_item
        // row.
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.dialog_select_item,
                R.id.dialog_select_item_name, names));
        listView.setOnItemClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is already closing when the listener runs, and it closes even when no
        // listener is set.
        dismiss();
        if (selectListener != null) {
            selectListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Only the cancel row uses this listener, so any click here means cancel.
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancelClick(v);
        }
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface SelectDialogCancelListener {
        void onCancelClick(View v);
    }
}
