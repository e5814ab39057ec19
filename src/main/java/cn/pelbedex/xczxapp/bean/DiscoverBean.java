package cn.pelbedex.xczxapp.bean;

/**
 * Discover section of the app configuration (G1 ConfigBean, G2 ConfigureBean discoverBean): its
 * pages (discoverLinks), the tabs of the discover tab.
 */
public class DiscoverBean implements java.io.Serializable {

    private java.util.List<LinkBean> discoverLinks;

    public java.util.List<LinkBean> getDiscoverLinks() {
        return discoverLinks;
    }

    public void setDiscoverLinks(java.util.List<LinkBean> discoverLinks) {
        this.discoverLinks = discoverLinks;
    }
}
