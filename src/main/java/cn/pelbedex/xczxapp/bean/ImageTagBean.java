package cn.pelbedex.xczxapp.bean;

/**
 * A tag of the picture albums (G1 config imageTagBeanList, or the tag list call).
 */
public class ImageTagBean implements java.io.Serializable {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
