/*
 * Robolectric tests of the two app grids. installApps puts two packages into the shadow package
 * manager, and only one of them has a MAIN/LAUNCHER activity. launchNotes walks the grid's rows,
 * checks that only that launchable app is listed, clicks it and returns the intent the activity
 * started. Each test builds its activity after installApps, so the packages already exist when the
 * activity queries them.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The two app lists of the home tiles (apps -> AppListActivity, all apps -> AppInstallListNewActivity). */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /** Installs a launchable app "Notes" and an app without a launcher entry. */
    static void installApps() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Both packages get an ApplicationInfo whose nonLocalizedLabel supplies the label that the
        // grid rows show.
        for (String pkg : new String[]{"org.example.notes", "org.example.service"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = pkg.equals("org.example.notes") ? "Notes" : "Service";
            pm.installPackage(info);
        }
        // Robolectric knows no icon of an installed package unless it is given one
        pm.setApplicationIcon("org.example.notes", new ColorDrawable(Color.BLUE));
        pm.setApplicationIcon(RuntimeEnvironment.getApplication().getPackageName(), new ColorDrawable(Color.RED));
        ComponentName main = new ComponentName("org.example.notes", "org.example.notes.MainActivity");
        // Only this component gets the MAIN plus LAUNCHER filter, so it alone answers a launcher
        // query.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // Registered with no intent filter: the package exists but has nothing to launch, so
        // "Service" must stay out of the grid.
        pm.addActivityIfNotPresent(new ComponentName("org.example.service", "org.example.service.Settings"));
    }

    /** Checks the grid lists the launchable apps only, clicks Notes and returns what was started. */
    static Intent launchNotes(Activity activity, GridView grid) {
        // Runs the work posted to the main looper so that the adapter is filled before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        int notes = -1;
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built fresh (no convertView) and its app_name text is read. labels
            // collects every label for the failure message.
            String label = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_name)).getText().toString();
            labels.append(label).append(';');
            if (label.equals("Notes")) {
                notes = i;
            }
            assertTrue(label, !label.equals("Service"));
        }
        assertTrue(labels.toString(), notes >= 0);
        // Adapter items are ResolveInfo objects, so the row found by its label must also point at
        // the notes package.
        assertEquals("org.example.notes", ((ResolveInfo) grid.getAdapter().getItem(notes)).activityInfo.packageName);
        // performItemClick calls the grid's OnItemClickListener just as a tap would.
        grid.performItemClick(grid.getAdapter().getView(notes, null, grid), notes, notes);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void appListStartsTheChosenApp() throws Exception {
        installApps();
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.apps_grid_id);
        Intent started = launchNotes(activity, grid);
        // The started intent must name the launcher activity explicitly.
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.MainActivity"), started.getComponent());
    }

    @Test
    public void installedAppListStartsTheChosenApp() throws Exception {
        installApps();
        AppInstallListNewActivity activity = Robolectric.buildActivity(AppInstallListNewActivity.class).setup().get();
        List<ResolveInfo> apps = activity.installedApps;
        // The grid shows exactly the entries of the activity's installedApps list.
        assertEquals(apps.size(), activity.appsGrid.getAdapter().getCount());
        Intent started = launchNotes(activity, activity.appsGrid);
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.MainActivity"), started.getComponent());
    }
}
