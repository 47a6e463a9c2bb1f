/*
 * Shared helpers for the start and sign-in tests, on top of AppTestBase. Before each test the
 * share_data preferences are emptied, and after each test all store outages are cleared. The view
 * helpers find an id in either an Activity or a Dialog, and click idles the main looper so that
 * work posted by the click runs before the test goes on. started steps the looper clock until an
 * activity is started. newDialog waits until a different dialog is showing.
 */
package conn.owner.yi_qizhuang.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the start-up and sign-in tests: a clean settings file, views, clock. */
abstract class StartBase extends AppTestBase {
    protected Application app;

    @Before
    public void cleanSettings() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preferences are empty before the test launches
        // anything.
        app.getSharedPreferences("share_data", 0).edit().clear().commit();
    }

    @After
    public void endOutages() {
        store.unavailable.clear();
    }

    protected Object sp(String key) {
        // The default is null, and tests read a null result as the key never having been written.
        return SPUtils.get(app, key, null);
    }

    protected static void click(Object owner, int id) {
        find(owner, id).performClick();
        // Only tasks that are already due run here; delayed ones need later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Object owner, int id) {
        return ((TextView) find(owner, id)).getText().toString();
    }

    private static android.view.View find(Object owner, int id) {
        // Any owner that is not a Dialog is cast to Activity, so another type throws
        // ClassCastException.
        return owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id);
    }

    protected static void later(long millis) {
        // Moves the main looper's clock forward by millis, running each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity `from` starts, letting the app's clock run as long as needed. */
    protected static Intent started(Activity from) {
        waitFor(from.getClass().getSimpleName() + " to start something", () -> {
            // Each poll advances 100 ms, so delayed starts such as Guide after a second and a half
            // are still reached.
            later(100);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** A dialog shown after `before`. */
    protected static Dialog newDialog(Dialog before) {
        // Compares by identity with `before`. Passing null accepts any dialog that is showing.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String target(Intent intent) {
        // Strips the package, so conn.owner.yi_qizhuang.activity.GuideActivity becomes
        // GuideActivity.
        return intent.getComponent().getClassName().replaceFirst(".*\\.", "");
    }
}
