package cn.pelbedex.xczxapp.bean;

/**
 * Account-centre menu list address of the G1 config (innermenusBean).
 */
public class InnermenusBean implements java.io.Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
