package cn.pelbedex.xczxapp.bean;

/**
 * EventBus event: the G1 login state changed (1 logged in, 0 logged out).
 */
public class LoginState implements java.io.Serializable {

    private int state;

    public LoginState() {
    }

    public LoginState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
