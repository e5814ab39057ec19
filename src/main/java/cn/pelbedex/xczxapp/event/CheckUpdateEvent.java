package cn.pelbedex.xczxapp.event;

/**
 * Asks the home screen to check for an app update; showToast makes it report the result.
 */
public class CheckUpdateEvent {
    private final boolean showToast;

    public CheckUpdateEvent(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }
}
