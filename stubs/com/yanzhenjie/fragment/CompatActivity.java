// Stand-in for com.yanzhenjie:fragment 1.0.1's CompatActivity (not served), with only what Album 2.0.2's
// AlbumActivity uses: an AppCompatActivity that keeps a stack of NoFragments in the container that
// fragmentLayoutId() names. startFragment shows a fragment over the current one, a fragment started for
// a result hands setResult's code and bundle to its starter's onFragmentResult when it finishes, and
// onBackStackFragment pops the top one while another lies below it.
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class CompatActivity extends AppCompatActivity {

    private final List<NoFragment> stack = new ArrayList<>();

    /** The id of the view that holds the fragments. */
    protected abstract int fragmentLayoutId();

    public <T extends NoFragment> T fragment(Class<T> fragmentClass, Bundle arguments) {
        @SuppressWarnings("unchecked")
        T fragment = (T) Fragment.instantiate(this, fragmentClass.getName(), arguments);
        return fragment;
    }

    public void startFragment(NoFragment fragment) {
        show(fragment, null, 0);
    }

    void show(NoFragment fragment, NoFragment starter, int requestCode) {
        fragment.starter = starter;
        fragment.requestCode = requestCode;
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!stack.isEmpty()) {
            transaction.hide(stack.get(stack.size() - 1));
        }
        transaction.add(fragmentLayoutId(), fragment).commitNow();
        stack.add(fragment);
    }

    /** Closes the given fragment: the one below shows again and gets its result; the last one closes the screen. */
    void finish(NoFragment fragment) {
        if (stack.size() <= 1) {
            finish();
            return;
        }
        stack.remove(fragment);
        NoFragment below = stack.get(stack.size() - 1);
        getSupportFragmentManager().beginTransaction().remove(fragment).show(below).commitNow();
        if (fragment.starter != null) {
            fragment.starter.onFragmentResult(fragment.requestCode, fragment.resultCode, fragment.result);
        }
    }

    /** Closes the top fragment when another lies below it; false when there is none to go back to. */
    public boolean onBackStackFragment() {
        if (stack.size() <= 1) {
            return false;
        }
        NoFragment top = stack.get(stack.size() - 1);
        top.resultCode = Activity.RESULT_CANCELED;
        top.result = null;
        finish(top);
        return true;
    }
}
