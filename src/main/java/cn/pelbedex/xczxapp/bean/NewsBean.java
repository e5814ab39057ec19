package cn.pelbedex.xczxapp.bean;

/**
 * News section of the G1 config (newsBean): its channel pages (list), the tabs of the main
 * screen's news tab (activity/home/TabLayoutFragment).
 */
public class NewsBean implements java.io.Serializable {

    private java.util.List<LinkBean> list;

    public java.util.List<LinkBean> getList() {
        return list;
    }

    public void setList(java.util.List<LinkBean> list) {
        this.list = list;
    }
}
