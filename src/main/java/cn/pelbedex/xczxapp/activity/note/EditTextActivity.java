/*
 * Edits one piece of note text and reports the result through EventBus. initViews reads the
 * position, current content and add-item flag from the launching intent, fills the editor with the
 * content and asks for the soft keyboard. Saving posts a NoteEditEvent carrying the position, new
 * text and flag, then closes; empty text shows a prompt instead and keeps the screen open.
 */
package cn.pelbedex.xczxapp.activity.note;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.view.CustomToast;

import app.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import cn.pelbedex.xczxapp.event.NoteEditEvent;

public class EditTextActivity extends BaseActivity {

    public String content;
    public int position;
    public EditText editText;
    public boolean addItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_text;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
        }

    }

    @Override
    public void initViews() {
        super.initViews();
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their defaults: position 0, content null, addItem false.
        if (bundle != null) {
            position = bundle.getInt("position");
            content = bundle.getString("content", "");
            addItem = bundle.getBoolean("addItem", false);
        }
        initToolbar(null, null);
        toolbarTitle.setText("编辑文字");
        toolbarRight.setText("保存");
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarRight.setCompoundDrawables(null, null, null, null);
        toolbarRight.setTextColor(ContextCompat.getColor(this, R.color.white));
        editText = findViewById(R.id.edit_text_et);
        editText.setFocusable(true);
        // Focus is requested before showSoftInput because the keyboard attaches to the focused
        // view.
        editText.requestFocus();
        //自动弹出键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        if (!StringUtils.isEmpty(content)) {
            editText.setText(content);
            // Puts the cursor after the last character so typing continues the existing text.
            editText.setSelection(content.length());
        }
    }

    @Override
    public void onToolbarClick(View v) {
        super.onToolbarClick(v);
        switch (v.getId()) {
            case R.id.common_toolbar_left:
                // Closing from the left button posts no event.
                finish();
                break;
            case R.id.common_toolbar_right:
                saveContent();
                break;
            default:
                break;
        }
    }

    public final void saveContent() {
        content = editText.getText().toString();
        if (StringUtils.isEmpty(content)) {
            CustomToast.INSTANCE.show("请输入内容");
        } else {
            // position and addItem are echoed back unchanged from the intent, so the event
            // identifies the same item the caller sent.
            EventBus.getDefault().post(new NoteEditEvent(position, content, addItem));
            finish();
        }
    }
}
