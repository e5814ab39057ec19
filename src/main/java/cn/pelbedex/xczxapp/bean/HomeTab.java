package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;

/**
 * A bottom tab of the G2 home screen: its title, its built-in icon and the file name of its themed
 * icon.
 */
public class HomeTab implements Serializable {

    private String tabName;
    private int tabIcon;
    private String iconName;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(int tabIcon) {
        this.tabIcon = tabIcon;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
