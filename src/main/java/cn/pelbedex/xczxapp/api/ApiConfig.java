/*
 * Holds one app-wide ConfigBean in a static field; it stays null until setConfigBean runs, and
 * screens read it.
 */
package cn.pelbedex.xczxapp.api;

import cn.pelbedex.xczxapp.bean.ConfigBean;

public class ApiConfig {
    private static ConfigBean configBean = null;

    public static ConfigBean getConfigBean() {
        return configBean;
    }

    public static void setConfigBean(ConfigBean configBean) {
        ApiConfig.configBean = configBean;
    }
}
