package cn.pelbedex.xczxapp.bean;

/**
 * Custom tab icons of the G1 config (iconBean): turn 1 = use the zip at zipUrl, -1 = drop the
 * icons, 0 = leave them; version is compared with the unpacked icon/config.json. The G2 config
 * names the zip url and its version ver, and the theme's icon set iconName.
 */
public class IconBean implements java.io.Serializable {

    private int turn;
    private int version;
    private String zipUrl;

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    private String url;
    private String ver;
    private String iconName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
