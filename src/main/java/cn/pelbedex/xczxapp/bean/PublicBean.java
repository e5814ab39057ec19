package cn.pelbedex.xczxapp.bean;

/**
 * Shared settings of the G1 config (publicBean): the splash ad and the upload limits.
 */
public class PublicBean implements java.io.Serializable {

    private AdBean adBean;
    private UploadBean uploadBean;

    public AdBean getAdBean() {
        return adBean;
    }

    public void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }

    public UploadBean getUploadBean() {
        return uploadBean;
    }

    public void setUploadBean(UploadBean uploadBean) {
        this.uploadBean = uploadBean;
    }

    /**
     * The splash ad: the picture (picUrl), the page it opens (value, titled name) and whether
     * that page may be shared (shareFlag).
     */
    public static class AdBean implements java.io.Serializable {

        private String name;
        private String value;
        private String picUrl;
        private int shareFlag;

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

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getShareFlag() {
            return shareFlag;
        }

        public void setShareFlag(int shareFlag) {
            this.shareFlag = shareFlag;
        }

    }

    /** The upload limits (bean/UploadBean), read by the publish screens under these names. */
    public static class UploadBean extends cn.pelbedex.xczxapp.bean.UploadBean {

        public String getMaxsize_msg() {
            return getMaxsizeMsg();
        }

        public int getWarningsize() {
            return getWarningSize();
        }

        public String getWarningsize_msg() {
            return getWarningsizeMsg();
        }
    }

}
