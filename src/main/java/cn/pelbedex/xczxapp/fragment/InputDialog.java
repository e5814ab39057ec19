/*
 * Shows a full-width text input dialog anchored to the bottom of the window, with the soft
 * keyboard up. The submit label is enabled and coloured only while the text is not empty. A layout
 * listener tracks the keyboard height in keyboardHeight and dismisses the dialog once the keyboard
 * goes from open to closed. Submitting passes non-empty text to the OnTextListener, then hides the
 * keyboard and dismisses. setInputText fills the field, which also updates the submit state
 * through the watcher.
 */
package cn.pelbedex.xczxapp.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.view.CustomToast;

import app.util.LogUtils;
import app.util.StringUtils;

public class InputDialog extends AppCompatDialog {

    /**
     * Keyboard height from the last layout pass; starting at 0 keeps the first pass, before the
     * keyboard opens, from dismissing the dialog.
     */
    public int  keyboardHeight = 0;
    public LinearLayout layout;
    public EditText editText;
    public MyTextView submitView;  // 完成
    public String content;//输入的文字
    public Context context;
    public InputMethodManager inputMethodManager;
    public OnTextListener listener;

    public InputDialog(Context context,OnTextListener listener) {
        // Window setup comes before initViews: bottom gravity, full width and no decor padding
        // make the dialog sit flush above the keyboard, and the soft input mode asks for the
        // keyboard on show.
        super(context, R.style.dialog_input);
        this.context = context;
        this.listener = listener;
        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomAnimation);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        initViews();
    }

    /**
     * Inflates the layout, focuses the text field and wires the watcher, keyboard tracking and
     * submit handling.
     */
    public final void initViews() {
        setContentView(R.layout.dialog_input);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        layout = findViewById(R.id.dialog_input_layout);
        editText = findViewById(R.id.dialog_input_et);
        editText.requestFocus();
        submitView = findViewById(R.id.dialog_input_tv);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.logError("--------afterTextChanged-----------"+s.toString());
                int color;
                if (s.length() > 0) {
                    color = ContextCompat.getColor(context, R.color.main);
                    submitView.setEnabled(true);
                } else {
                    color = ContextCompat.getColor(context, R.color.gray);
                    submitView.setEnabled(false);
                }
                submitView.setTextColor(color);
            }
        });

        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The keyboard height is the root view height minus the bottom of the visible
                // frame; e.g. a root of 2000 px with a visible bottom of 1200 gives 800.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // Dismisses only on the change from a positive height to zero or less, e.g. 800
                // then 0, so a closed keyboard at start does not close the dialog.
                if (heightDifference <= 0 && keyboardHeight > 0) {//当键盘从打开状态切换到隐藏
                    dismiss();
                }
                keyboardHeight = heightDifference;
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = editText.getText().toString();
                if (StringUtils.isEmpty(content)){
                    CustomToast.INSTANCE.show("请输入评论内容");
                } else {
                    if (listener!=null){
                        listener.onText(content);
                    }
                }
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dismiss();
            }
        });
    }

    /**
     * Pre-fills the field and puts the cursor at the end; null leaves the field as it is.
     */
    public void setInputText(String content){
        if (content!=null){
            editText.setText(content);
            editText.setSelection(content.length());//设置光标在文本末尾
        }
    }

    /**
     * Callback that receives the submitted text, and only when it is not empty.
     */
    public interface OnTextListener{
        void onText(String content);
    }
}
