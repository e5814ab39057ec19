/*
 * Gives the fragment_multiple_list layout to the immersion fragment base class and adds no other
 * behaviour.
 */
package cn.pelbedex.xczxapp.fragment;

import cn.pelbedex.lhl.base.BaseImmersionFragment2;
import cn.pelbedex.xczxapp.R;

/**
 * 组合列表
 */
public class MultipleListFragment extends BaseImmersionFragment2 {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multiple_list;
    }
}
