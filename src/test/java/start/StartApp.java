/*
 * Runs the whole app against local servers and reports what it ends up showing; other tests also
 * use pointAppConfig for the same server settings. start() drives one loop. It launches an
 * activity through launch() and advances the main looper and real time together. Each time the app
 * asks to start an activity, the loop launches that one instead. It renders the current screen as
 * text with screen() and collect(). The loop ends at the time limit or once that text has stayed
 * the same for more than 5 s, and the servers are stopped in every case.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AppConfig;

import com.media.alriyadtifi.R;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIns;

/**
 * The start command (README): starts the stand-in servers of stubs/ on free 127.0.0.1 ports, points
 * AppConfig at them, launches the app's launcher activity under Robolectric, runs the main looper
 * while the requests come back (following the screens the app starts) and prints the visible texts
 * of the screen it reaches. Skipped unless -DstartApp=true:
 *   mvn -q test -Dtest=StartApp -DstartApp=true
 * -DstartApp.seconds=N sets the longest run (default 30). -DstartApp.pin=PIN types PIN into the
 * activation panel once it shows and presses Activate (the maker's stand-in refuses every activation).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Points every server setting the code reads before activation at the stand-ins. */
    public static void pointAppConfig(StandIns s) {
        // The fields are static, so these URLs stay in force for the rest of the JVM; each
        // StandIns.start() can get other ports, hence the call after every start. The maker server
        // gets six URLs, tmdb the API and both image bases, and images the placeholder base with
        // its trailing slash.
        AppConfig.domainListUrl = s.maker.url() + "/api/domains";
        AppConfig.configUrl = s.maker.url() + "/api/config";
        AppConfig.backgroundUrl = s.maker.url() + "/api/background";
        AppConfig.contactInfoUrl = s.maker.url() + "/api/contact";
        AppConfig.updateUrl = s.maker.url() + "/panel/update/request/";
        AppConfig.versionCheckUrl = s.maker.url() + "/api/app/apk/version/";
        AppConfig.tmdbApiUrl = s.tmdb.url() + "/3/";
        AppConfig.tmdbImageUrl = s.tmdb.url() + "/t/p/";
        AppConfig.imageBaseUrl = s.tmdb.url() + "/t/p/w500";
        AppConfig.assetsUrl = s.images.url() + "/placeholders/";
    }

    @Test
    public void start() throws Exception {
        // Assume turns a missing flag into a skipped test rather than a failure;
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        Assume.assumeTrue("the start command: -DstartApp=true", Boolean.getBoolean("startApp"));
        // Long.getLong falls back to 30 when the property is absent or not a number.
        long seconds = Long.getLong("startApp.seconds", 30);
        StandIns stands = StandIns.start();
        // The finally block stops the servers even when a launch or the loop throws.
        try {
            pointAppConfig(stands);
            System.out.println("Stand-ins: panel " + stands.panel.url() + ", maker " + stands.maker.url()
                    + ", tmdb " + stands.tmdb.url() + ", portal " + stands.portal.url() + ", images " + stands.images.url());

            // Starts at the activity the manifest declares for MAIN and LAUNCHER, as found by
            // launcherIntent.
            Activity activity = launch(launcherIntent());
            String pin = System.getProperty("startApp.pin");
            String last = "";
            // quietSince marks when the rendered screen last changed, and end is the hard
            // deadline; the loop stops at whichever comes first. For example, with the default 30
            // s, a screen that stops changing at 12 s ends the run at about 17 s.
            long quietSince = System.currentTimeMillis();
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                // Each pass advances Robolectric's looper clock by 100 ms, running every task due
                // in that span, then sleeps 100 ms of real time so network threads can answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                // Robolectric records each activity the app starts, and each pass takes at most
                // one. Several started at once are therefore followed one per pass, and later
                // passes inspect only the newest.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    System.out.println("-> " + next.getComponent().getClassName());
                    activity = launch(next);
                }
                String now = screen(activity);
                // pin_et is looked up on every pass because it can be absent or hidden until the
                // activation panel shows; setting pin to null afterwards makes the PIN go in at
                // most once.
                View pinView = activity.findViewById(R.id.pin_et);
                if (pin != null && pinView != null && pinView.isShown()) {
                    ((TextView) pinView).setText(pin);
                    activity.findViewById(R.id.activate_button).performClick();
                    System.out.println("-> PIN " + pin + " entered, Activate pressed");
                    pin = null;
                }
                // Any change in the rendered text, including a new toast, dialog or finishing
                // flag, restarts the 5 s quiet period.
                if (!now.equals(last)) {
                    last = now;
                    quietSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - quietSince > 5000) {
                    break;
                }
            }
            System.out.println("== Screen reached ==");
            // last is updated on every change, so it holds the text of the screen as the loop left
            // it.
            System.out.print(last);
        } finally {
            stands.stop();
        }
    }

    /**
     * Asks the package manager for this package's MAIN/LAUNCHER activities and takes the first;
     * when none resolves, it falls back to HomeActivity by name.
     */
    private static Intent launcherIntent() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (!found.isEmpty()) {
            return main.setClassName(pkg, found.get(0).activityInfo.name);
        }
        return main.setClassName(pkg, "com.media.alriyadtifi.HomeActivity");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        // The intent must name a component. Class.forName throws ClassNotFoundException when the
        // named class is not on the classpath, and the generic cast itself checks nothing.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // setup() runs the create, start, resume and visible steps, so the returned activity has a
        // window and its layout.
        return controller.setup().get();
    }

    /** The activity's class and the texts shown in it, its latest dialog and its latest toast. */
    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String t : texts) {
            out.append("  ").append(t).append("\n");
        }
        // ShadowDialog.getLatestDialog gives the most recent dialog Robolectric saw in this run,
        // not necessarily this activity's, so it is printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            texts.clear();
            collect(dialog.getWindow().getDecorView(), texts);
            for (String t : texts) {
                out.append("  ").append(t).append("\n");
            }
        }
        // The latest toast's text stays until another toast replaces it, so one toast keeps
        // appearing in every later screen text.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("Toast: ").append(toast).append("\n");
        }
        return out.toString();
    }

    /**
     * Walks the tree depth-first, skipping a view that is not VISIBLE together with everything
     * under it. Each TextView, which includes buttons and edit fields, gives its text with line
     * breaks turned into spaces, or its hint in brackets when the text is empty. A TextView adds
     * nothing when both are empty.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
