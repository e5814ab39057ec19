package cn.pelbedex.xczxapp.bean;

/**
 * Latest release of the G1 config (versionBean): version name, what changed, the APK address.
 */
public class VersionBean implements java.io.Serializable {

    private String version;
    private String explain;
    private String apkUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

}
