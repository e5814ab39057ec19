package cn.pelbedex.xczxapp.activity.home;

import cn.pelbedex.xczxapp.activity.web.NewWebpageFragment;
import cn.pelbedex.xczxapp.api.ApiConfig;
import cn.pelbedex.xczxapp.MyApplication;
import cn.pelbedex.xczxapp.bean.ConfigBean;
import cn.pelbedex.xczxapp.bean.ConfigureBean;

/**
 * The main screen's circle (圈子) tab: the circle home page of the G1 config (quanBean.home).
 */
public class QuanFragment extends NewWebpageFragment {

    public static QuanFragment newInstance(boolean isDown, boolean intercept) {
        ConfigBean config = ApiConfig.getConfigBean();
        String url = config != null && config.getQuanBean() != null && config.getQuanBean().getHomeBean() != null
                ? config.getQuanBean().getHomeBean().getValue() : null;
        QuanFragment fragment = new QuanFragment();
        fragment.setArguments(arguments(url, isDown, intercept));
        return fragment;
    }

    /** The G2 main screen's circle tab: the circle home page of the G2 config (quanHome). */
    public static QuanFragment newInstance() {
        ConfigureBean config = MyApplication.get().getConfigure();
        String url = config != null && config.getQuanHome() != null ? config.getQuanHome().getValue() : null;
        QuanFragment fragment = new QuanFragment();
        fragment.setArguments(arguments(url, true, true));
        return fragment;
    }
}
