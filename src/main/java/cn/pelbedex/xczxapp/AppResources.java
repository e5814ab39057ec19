package cn.pelbedex.xczxapp;

/**
 * Resource tables that views read by name: the attributes of view/CircleProgressbar
 * (CircleTextProgressbar, index 0 the inner circle colour).
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class Styleable {
        public static final int[] CircleTextProgressbar = R.styleable.CircleTextProgressbar;

        private Styleable() {
        }
    }
}
