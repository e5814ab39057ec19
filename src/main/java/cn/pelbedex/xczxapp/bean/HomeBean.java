package cn.pelbedex.xczxapp.bean;

/**
 * The circle (圈子) home page of the G1 config (quanBean.home): its address.
 */
public class HomeBean implements java.io.Serializable {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
