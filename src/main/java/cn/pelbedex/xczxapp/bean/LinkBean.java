package cn.pelbedex.xczxapp.bean;

/**
 * A named address of the app configuration (e.g. G1 ucenterBean.synGetuserApiBean, homeBean.homeBean):
 * its name and its value, the URL.
 */
public class LinkBean implements java.io.Serializable {

    private String name;
    private String value;
    /** The page of a G2 news colour tab (colorList). */
    private String url;
    /** How the page opens its links (web/FoundFragment target). */
    private int target;
    /** Height from the top in which the page keeps sideways swipes (ColorNewsFragment swipe). */
    private int swipe;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getSwipe() {
        return swipe;
    }

    public void setSwipe(int swipe) {
        this.swipe = swipe;
    }
}
