package cn.pelbedex.xczxapp.bean;

/**
 * Watermark of circle pictures (G1 config watermarkBean): the image at url, its position "x,y".
 */
public class WatermarkBean implements java.io.Serializable {

    private String url;
    private String pos;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

}
