/*
 * Shows a titled toolbar with a back control on the left and a search icon on the right that opens
 * SearchXCNumberActivity.
 */
package cn.pelbedex.xczxapp.activity.main;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;

/**
 * 星辰号列表
 */
public class XCNumberListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_xc_number_list;
    }

    @Override
    public void initView() {
        super.initView();
        // Only the right side gets a drawable, the search icon.
        setToolbarIcons(null, ContextCompat.getDrawable(this, R.mipmap.ic_nav_search));
        toolbarTitle.setText("星辰号");
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarLeft.setOnClickListener(this);
        toolbarRight.setOnClickListener(this);
    }

    /**
     * The left control closes this screen; the right one opens the search screen.
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        int vid = view.getId();
        if (vid == R.id.common_toolbar_left) {
            finish();
        } else if (vid == R.id.common_toolbar_right) {
            startActivity(new Intent(this, SearchXCNumberActivity.class));
        }
    }
}
