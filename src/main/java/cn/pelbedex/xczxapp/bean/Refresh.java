package cn.pelbedex.xczxapp.bean;

/**
 * EventBus event: a list page should reload (the refresh value the publish screen was given).
 */
public class Refresh implements java.io.Serializable {

    private int refresh;

    public Refresh() {
    }

    public Refresh(int refresh) {
        this.refresh = refresh;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

}
