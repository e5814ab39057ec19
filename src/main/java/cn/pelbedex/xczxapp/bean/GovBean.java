package cn.pelbedex.xczxapp.bean;

/**
 * Wenzheng (问政) home of the G1 config (govBean).
 */
public class GovBean implements java.io.Serializable {

    private LinkBean govHome;

    public LinkBean getGovHome() {
        return govHome;
    }

    public void setGovHome(LinkBean govHome) {
        this.govHome = govHome;
    }

}
