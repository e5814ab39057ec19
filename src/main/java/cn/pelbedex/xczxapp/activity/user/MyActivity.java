/*
 * Hosts MyFragment in the activity_my container and adds a back button that closes the screen.
 * When the reported status bar height is positive, that height is passed as the second margin
 * argument to VideoUtils.setMargins for the back button.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.fragment.MyFragment;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.VideoUtils;

/**
 * 个人主页
 */
public class MyActivity extends BaseActivity {

    public ImageView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my;
    }

    @Override
    public void initView() {
        super.initView();
        //往容器里面添加fragment
        MyFragment fragment = MyFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after the activity's state is
        // saved, but the transaction is not kept in that saved state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //父容器id
        transaction.replace(R.id.activity_my_container, fragment)
                .commitAllowingStateLoss();

        backButton = findViewById(R.id.activity_my_back);
        backButton.setOnClickListener(this);

        int statusBarHeight = DeviceUtils.getStatusBarHeight(this);
        // A height of 0 or less leaves the button's margins unchanged.
        if (statusBarHeight > 0) {
            VideoUtils.setMargins(backButton, 0, statusBarHeight, 0, 0 );
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.activity_my_back:
                finish();
                break;
        }
    }
}
