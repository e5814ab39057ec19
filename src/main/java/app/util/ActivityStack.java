/*
 * Keeps a process-wide, ordered record of open Activities so any code can reach or finish them
 * without holding its own references. The list and the single instance sit in static fields, so
 * every caller shares one list. push must run before currentActivity, finishAll, size and the
 * other methods that read activityStack without a null check. Finishing an Activity hides its
 * keyboard first, then removes it from the list and calls finish. restartApp builds on finishAll
 * before relaunching the app.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 管理Activity堆栈
 * <p>
 * 单例模式,唯一实例
 */
public class ActivityStack {

    public static Stack<Activity> activityStack;
    public static ActivityStack instance;


    /**
     * 单例模式创建实例
     */
    public static ActivityStack getInstance() {

        if (instance == null) {

            instance = new ActivityStack();
        }

        return instance;
    }


    /**
     * 重启应用
     */
    public void restartApp(Context context) {

        try {
            if (activityStack != null) {
                finishAll();
            }

            // The launcher Intent is looked up for this app's own package. NEW_TASK lets a
            // non-Activity context start it, and CLEAR_TASK drops whatever is left in the task.
            // System.exit then ends the current process whether or not an Intent was found.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
            System.exit(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将当前Activity推入栈中
     */
    public void push(Activity activity) {

        if (activityStack == null) {

            activityStack = new Stack<>();
        }
        // Pushing the same Activity twice stores it twice, and remove in finishActivity takes out
        // only the first match.
        activityStack.add(activity);
    }


    /**
     * 获得当前栈顶Activity
     */
    public Activity currentActivity() {
        // The newest push is the top. An empty list makes lastElement throw
        // NoSuchElementException, and a call before any push throws NullPointerException.
        return activityStack.lastElement();
    }


    /**
     * 结束当前Activity（栈顶Activity）
     */
    public void finishCurrent() {
        Activity activity = activityStack.lastElement();
        hideKeyboard(activity);
        finishActivity(activity);
    }

    /**
     * 结束前几个Activity
     *
     * @param number 数量
     */
    public void finishTop(int number) {

        if (activityStack != null && activityStack.size() > 0) {

            // Each pass takes the current top, so number must not exceed size(). For example, with
            // 2 Activities and number 3, the third pass finds an empty list and lastElement
            // throws.
            for (int i = 0; i < number; i++) {

                finishCurrent();
            }
        }
    }


    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {

            hideKeyboard(activity);
            activityStack.remove(activity);
            activity.finish();
        }
    }


    /**
     * 结束指定类名的Activity
     */
    public void finishActivitiesOfClass(Class<?> cls) {

        // 遍历副本，因为finishActivity会从栈中移除元素
        for (Activity activity : new ArrayList<>(activityStack)) {

            // equals on the runtime class matches the exact class only, so subclasses of cls are
            // left running.
            if (activity.getClass().equals(cls)) {

                finishActivity(activity);
            }
        }

    }


    /**
     * 结束所有Activity
     */
    public void finishAll() {

        // Walks by index and clears once at the end instead of calling finishActivity, which would
        // shrink the list under the loop. Null entries are skipped.
        int size = activityStack.size();

        for (int i = 0; i < size; i++) {

            if (null != activityStack.get(i)) {

                hideKeyboard(activityStack.get(i));
                activityStack.get(i).finish();
            }
        }

        activityStack.clear();
    }


    /**
     * 获取指定位置的Activity
     */
    public Activity getActivity(int index) {

        try {
            if (activityStack == null || activityStack.size() == 0) {
                return null;
            }

            // Index 0 is the oldest Activity. An out-of-range index throws inside the try and ends
            // in null.
            return activityStack.get(index);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获得栈中Activity个数
     */
    public int size() {
        return activityStack.size();
    }


    /**
     * 隐藏键盘
     */
    public void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        View view = activity.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
