/*
 * Placeholder page that shows its "name" argument in a text view and logs when the view is built
 * and when loadData runs.
 */
package cn.pelbedex.xczxapp.activity.home;

import android.view.View;
import android.widget.TextView;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.base.BaseFragment;
import app.util.LogUtils;

/**
 * 首页的Fragment
 */
public class HomeFragment extends BaseFragment {

    private String pageName;
    private TextView textView;

    @Override
    protected void initView(View view) {
        // getArguments() must hold a "name" entry. Without one, pageName is null and the text
        // reads "fragment:null".
        pageName = getArguments().getString("name");
        if (view != null) {
            textView = (TextView) view.findViewById(R.id.fragment_home_tv);
            textView.setText("fragment:" + pageName);
        }
        LogUtils.log("------HomeFragment View初始化完成------" + pageName);
    }

    @Override
    protected void onViewClicked(View view) {
    }

    @Override
    protected void loadData() {
        // Only logs; no request is made here.
        LogUtils.log("----发起网络请求-------" + pageName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
