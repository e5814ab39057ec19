/*
 * Groups three LinkBean entries for the user-info, logout and integral-update calls, each giving a
 * name and its address in value. Any entry never set stays null, so a caller reading getValue
 * through one of these getters must check the LinkBean first. The setters replace the whole
 * LinkBean.
 */
package cn.pelbedex.xczxapp.bean;

/**
 * Account-centre calls of the G1 config (ucenterBean): user info, logout, integral update.
 */
public class UcenterBean implements java.io.Serializable {

    private LinkBean synGetuserApiBean;
    private LinkBean synLogoutApiBean;
    private LinkBean synUpdateintegrationBean;

    public LinkBean getSynGetuserApiBean() {
        return synGetuserApiBean;
    }

    public void setSynGetuserApiBean(LinkBean synGetuserApiBean) {
        this.synGetuserApiBean = synGetuserApiBean;
    }

    public LinkBean getSynLogoutApiBean() {
        return synLogoutApiBean;
    }

    public void setSynLogoutApiBean(LinkBean synLogoutApiBean) {
        this.synLogoutApiBean = synLogoutApiBean;
    }

    public LinkBean getSynUpdateintegrationBean() {
        return synUpdateintegrationBean;
    }

    public void setSynUpdateintegrationBean(LinkBean synUpdateintegrationBean) {
        this.synUpdateintegrationBean = synUpdateintegrationBean;
    }

}
