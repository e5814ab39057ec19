package cn.pelbedex.xczxapp.bean;

/**
 * Custom tab icons of the G1 config (iconBean): turn 1 = use the zip at zipUrl, -1 = drop the
 * icons, 0 = leave them; version is compared with the unpacked icon/config.json.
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

}
