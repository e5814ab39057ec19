package cn.pelbedex.xczxapp.event;

/**
 * EventBus event: something was posted to a circle (MagAddActivity); the G2 home screen refreshes the
 * user's info and the discover pages reload.
 */
public class CircleEvent {

    private final int type;

    public CircleEvent(int type) {
        this.type = type;
    }
}
