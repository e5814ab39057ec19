package cn.pelbedex.xczxapp.bean;

/**
 * Drawer menu page of the G1 config (remotemenusBean): turn 1 shows the page at url in the drawer.
 */
public class RemotemenusBean implements java.io.Serializable {

    private String url;
    private int turn;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

}
