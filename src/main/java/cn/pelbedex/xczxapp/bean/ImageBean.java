package cn.pelbedex.xczxapp.bean;

/**
 * Picture section of the G1 config (imageBean): its home page and the album tabs (list) of
 * ImageTabLayoutActivity.
 */
public class ImageBean implements java.io.Serializable {

    private LinkBean homeBean;
    private java.util.List<LinkBean> list;

    public LinkBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(LinkBean homeBean) {
        this.homeBean = homeBean;
    }

    public java.util.List<LinkBean> getList() {
        return list;
    }

    public void setList(java.util.List<LinkBean> list) {
        this.list = list;
    }

    /** A tab: its name and page (value). */
    public static class LinkBean extends cn.pelbedex.xczxapp.bean.LinkBean {
    }

    /**
     * A picture tab: its name and page.
     */
    public static class ImageTabBean implements java.io.Serializable {

        private String name;
        private String pageUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

    }

}
