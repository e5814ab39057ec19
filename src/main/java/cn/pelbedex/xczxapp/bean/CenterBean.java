package cn.pelbedex.xczxapp.bean;

/**
 * One row of the account centre's menu (innermenusBean list, or a built-in row with a
 * local icon): title, icon address or icon resource, page and an extra value.
 */
public class CenterBean implements java.io.Serializable {

    private String title;
    private String icon;
    private int iconId;
    private String url;
    private String other;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

}
