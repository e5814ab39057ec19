package cn.pelbedex.xczxapp.bean;

/**
 * A named address of the app configuration (e.g. G1 ucenterBean.synGetuserApiBean, homeBean.homeBean):
 * its name and its value, the URL.
 */
public class LinkBean implements java.io.Serializable {

    private String name;
    private String value;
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
