package cn.pelbedex.xczxapp.bean;

/**
 * Discover section of the app configuration (G1 ConfigBean, G2 ConfigureBean discoverBean): its
 * pages (discoverLinks), the tabs of the discover tab; the page shown first (defaultItem) and the
 * page behind the tab's plus button (discoverMore).
 */
public class DiscoverBean implements java.io.Serializable {

    private java.util.List<LinkBean> discoverLinks;

    public java.util.List<LinkBean> getDiscoverLinks() {
        return discoverLinks;
    }

    public void setDiscoverLinks(java.util.List<LinkBean> discoverLinks) {
        this.discoverLinks = discoverLinks;
    }

    private int defaultItem;
    private LinkBean discoverMore;

    public int getDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(int defaultItem) {
        this.defaultItem = defaultItem;
    }

    public LinkBean getDiscoverMore() {
        return discoverMore;
    }

    public void setDiscoverMore(LinkBean discoverMore) {
        this.discoverMore = discoverMore;
    }
}
