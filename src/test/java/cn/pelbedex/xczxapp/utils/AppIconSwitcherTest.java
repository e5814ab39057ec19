/*
 * Checks that AppIconSwitcher keeps exactly one launcher activity enabled. launcherEntries asks
 * the package manager which activities of this package answer a MAIN/LAUNCHER intent. The test
 * compares that list before any switch and after each switchIcon call, going to the new-year entry
 * and back.
 */
package cn.pelbedex.xczxapp.utils;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelbedex.xczxapp.RoboSupport;

/** The launcher shows either the splash or the new-year entry, never both nor none. */
@RunWith(RobolectricTestRunner.class)
public class AppIconSwitcherTest {

    @After
    public void tearDown() {
        RoboSupport.resetSingletons();
    }

    private static List<String> launcherEntries() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> names = new ArrayList<>();
        // With flags 0, queryIntentActivities leaves out disabled components, so an entry that
        // switchIcon turns off drops out of the result.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    @Test
    public void switchingLeavesOneLauncherEntry() {
        AppIconSwitcher switcher = new AppIconSwitcher(RuntimeEnvironment.getApplication());
        // Before any switchIcon call only the splash entry is expected; a second enabled entry
        // would show up here as a two-element list.
        assertEquals(singletonList(AppIconSwitcher.splashClassName), launcherEntries());
        switcher.switchIcon(AppIconSwitcher.newYearClassName);
        assertEquals(singletonList(AppIconSwitcher.newYearClassName), launcherEntries());
        switcher.switchIcon(AppIconSwitcher.splashClassName);
        assertEquals(singletonList(AppIconSwitcher.splashClassName), launcherEntries());
    }
}
