/*
 * Serializable bundle of the app's configuration: version, client and cache-version strings,
 * nested beans for menus, icons, watermark and feature sections, and lists of second-level
 * channels, article types and image tags. It is stored app-wide through ApiConfig, and
 * BaseAppCompatActivity copies the reference when each screen is created. Only the three strings
 * start empty; every nested bean and list starts null, so callers must check for null before use.
 * Accessors pass references straight through, with no copying and no checks.
 */
package cn.pelbedex.xczxapp.bean;

import java.io.Serializable;
import java.util.List;

public class ConfigBean implements Serializable {
    /**
     * Strings default to "" so they read as empty, not null, until a setter stores something else.
     */
    private String version = "";
    private String client = "";
    /**
     * Nested beans start null and stay null until their setter runs.
     */
    private IconBean iconBean = null;
    //水印
    private WatermarkBean watermarkBean = null;
    private String cacheVer = "";

    private RemotemenusBean remotemenusBean = null;
    private InnermenusBean innermenusBean = null;

    /**
     * The lists start null, not empty, so a loop over a getter result needs a null check first.
     */
    private List<ActivityBean> activityBeanList = null;
    /**
     * Fields without an initializer are null by Java default, the same as the explicit null ones.
     */
    private VersionBean versionBean;

    private PublicBean publicBean;
    private UcenterBean ucenterBean;

    private HomePageBean homeBean;
    private NewsBean newsBean;
    private ImageBean imageBean;

    /**
     * The QuanBean keeps its own home and link parts, which Gson maps from the keys home and link.
     */
    private QuanBean quanBean = null;

    private GovBean govBean;
    private DiscoverBean discoverBean;

    private Safedomain safedomain = null;

    //二级栏目
    private List<NewsChannel> newsChannelList = null;
    /**
     * The article-type and image-tag lists follow the same null-until-set rule as the channel list
     * above.
     */
    private List<WzTypeBean> wzTypeBeanList = null;
    private List<ImageTagBean> imageTagBeanList = null;

    public IconBean getIconBean() {
        return iconBean;
    }

    public void setIconBean(IconBean iconBean) {
        this.iconBean = iconBean;
    }

    public WatermarkBean getWatermarkBean() {
        return watermarkBean;
    }

    public void setWatermarkBean(WatermarkBean watermarkBean) {
        this.watermarkBean = watermarkBean;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public VersionBean getVersionBean() {
        return versionBean;
    }

    public void setVersionBean(VersionBean versionBean) {
        this.versionBean = versionBean;
    }

    public String getCacheVer() {
        return cacheVer;
    }

    public void setCacheVer(String cacheVer) {
        this.cacheVer = cacheVer;
    }

    public RemotemenusBean getRemotemenusBean() {
        return remotemenusBean;
    }

    public void setRemotemenusBean(RemotemenusBean remotemenusBean) {
        this.remotemenusBean = remotemenusBean;
    }

    public InnermenusBean getInnermenusBean() {
        return innermenusBean;
    }

    public void setInnermenusBean(InnermenusBean innermenusBean) {
        this.innermenusBean = innermenusBean;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in the shared config.
     */
    public List<ActivityBean> getActivityBeanList() {
        return activityBeanList;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list change
     * this config too.
     */
    public void setActivityBeanList(List<ActivityBean> activityBeanList) {
        this.activityBeanList = activityBeanList;
    }

    public PublicBean getPublicBean() {
        return publicBean;
    }

    public void setPublicBean(PublicBean publicBean) {
        this.publicBean = publicBean;
    }

    public UcenterBean getUcenterBean() {
        return ucenterBean;
    }

    public void setUcenterBean(UcenterBean ucenterBean) {
        this.ucenterBean = ucenterBean;
    }

    public HomePageBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(HomePageBean homeBean) {
        this.homeBean = homeBean;
    }

    public NewsBean getNewsBean() {
        return newsBean;
    }

    public void setNewsBean(NewsBean newsBean) {
        this.newsBean = newsBean;
    }

    public ImageBean getImageBean() {
        return imageBean;
    }

    public void setImageBean(ImageBean imageBean) {
        this.imageBean = imageBean;
    }

    public QuanBean getQuanBean() {
        return quanBean;
    }

    public void setQuanBean(QuanBean quanBean) {
        this.quanBean = quanBean;
    }

    public GovBean getGovBean() {
        return govBean;
    }

    public void setGovBean(GovBean govBean) {
        this.govBean = govBean;
    }

    public DiscoverBean getDiscoverBean() {
        return discoverBean;
    }

    public void setDiscoverBean(DiscoverBean discoverBean) {
        this.discoverBean = discoverBean;
    }

    /**
     * Gives the stored channel list directly; it is null unless setNewsChannelList ran.
     */
    public List<NewsChannel> getNewsChannelList() {
        return newsChannelList;
    }

    public void setNewsChannelList(List<NewsChannel> newsChannelList) {
        this.newsChannelList = newsChannelList;
    }

    public List<WzTypeBean> getWzTypeBeanList() {
        return wzTypeBeanList;
    }

    public void setWzTypeBeanList(List<WzTypeBean> wzTypeBeanList) {
        this.wzTypeBeanList = wzTypeBeanList;
    }

    public List<ImageTagBean> getImageTagBeanList() {
        return imageTagBeanList;
    }

    public void setImageTagBeanList(List<ImageTagBean> imageTagBeanList) {
        this.imageTagBeanList = imageTagBeanList;
    }

    /**
     * Null until set, like the other nested beans.
     */
    public Safedomain getSafedomain() {
        return safedomain;
    }

    public void setSafedomain(Safedomain safedomain) {
        this.safedomain = safedomain;
    }
}
