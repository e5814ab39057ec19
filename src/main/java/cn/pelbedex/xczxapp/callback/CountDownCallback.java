package cn.pelbedex.xczxapp.callback;

/**
 * Progress of CountDownTextView: onTick gets the elapsed milliseconds, onFinish runs once the
 * count ends without being stopped.
 */
public interface CountDownCallback {
    void onTick(long millisUntilFinished);

    void onFinish();
}
