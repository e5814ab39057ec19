package cn.pelbedex.xczxapp.bean;

/**
 * Home page of the G1 config (homeBean): homeBean.value is the first tab's page.
 */
public class HomePageBean implements java.io.Serializable {

    private LinkBean homeBean;

    public LinkBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(LinkBean homeBean) {
        this.homeBean = homeBean;
    }

}
