/*
 * Runs the app headless in a loop that stands in for the system: a server is started on a free
 * port, and its address is set as "yqz.server" before the first screen starts, so Constant's URLs
 * point at it if Constant has not yet been loaded. Every 20 ms the main looper advances and each
 * new service, screen, toast or dialog is handled. Any new service or activity start restarts the
 * quiet timer, and the run ends after QUIET_MS without one.
 */
package standin.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Starts the stand-in server and then the app in its host, Robolectric, from its launcher
 * activity. It does the host's part only: the phone is on Wi-Fi and its clock runs, and the
 * launcher starts the activities and services the app asks for, and prints each screen the app reaches with the text it shows, its dialogs and toasts.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /** The launch ends when the app has started nothing new for this long. */
    private static final long QUIET_MS = 4000;

    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start(0, Paths.get("stubs/server/data.json"));
        System.setProperty("yqz.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launcher);
        String lastToast = null;
        Dialog lastDialog = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                System.out.println("== service " + service.getComponent().getShortClassName());
                Service s = Robolectric.buildService(
                        Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().get();
                // Each requested service is created once and gets a single onStartCommand, with
                // flags 0 and start id 1. Nothing here stops or destroys it, as the system might.
                s.onStartCommand(service, 0, 1);
                quietSince = System.currentTimeMillis();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                    System.out.println("== outside the app: " + next);
                } else {
                    print(screen);
                    screen = start(next);
                }
                quietSince = System.currentTimeMillis();
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("   toast: " + toast);
                lastToast = toast;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
                lastDialog = dialog;
            }
            Thread.sleep(20);
        }
        print(screen);
        server.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("== start " + intent.getComponent().getShortClassName()
                + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen " + screen.getClass().getSimpleName()
                + (screen.isFinishing() ? " (closed)" : "") + ": " + texts(screen.getWindow().getDecorView()));
    }

    /** The texts of the shown text views, in layout order. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
