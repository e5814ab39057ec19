package cn.pelbedex.xczxapp.event;

/**
 * Posted by FloatingViewController when the floating player is shown or hidden.
 */
public class FloatingVisibilityEvent {
    public final boolean showing;

    public FloatingVisibilityEvent(boolean showing) {
        this.showing = showing;
    }
}
