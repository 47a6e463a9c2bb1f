package conn.owner.yi_qizhuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.owner.yi_qizhuang.util.HttpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Runs the app in Robolectric against the stand-in server, which starts once and is the server
 * every URL of Constant points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    static {
        try {
            server = StandInServer.start(0, Paths.get("stubs/server/data.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("yqz.server", server.baseUrl());
    }

    /** Handlers of requests in flight; the HTTP client itself holds them only weakly. */
    private static final List<Object> inFlight = new CopyOnWriteArrayList<Object>();

    protected Store store = server.store;
    private final List<Activity> launched = new ArrayList<Activity>();

    @Before
    public void keepHandlers() throws Exception {
        Field field = HttpUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        ((com.loopj.android.http.AsyncHttpClient) field.get(null)).setThreadPool(
                new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
                    @Override
                    public Future<?> submit(Runnable task) {
                        inFlight.add(task);
                        return super.submit(task);
                    }
                });
        WXAPIFactory.SENT.clear();
    }

    @After
    public void release() throws Exception {
        // A Cordova page load arms a 20 s timeout; a page that never loads here must not fire it
        // into a later test.
        for (Activity activity : launched) {
            if (activity instanceof CordovaActivity && appView(activity) != null) {
                appView(activity).stopLoading();
            }
        }
        ImageLoader.getInstance().destroy();
        inFlight.clear();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller.get());
        return controller;
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Launches the activity that `from` started last, with the intent it used. */
    @SuppressWarnings("unchecked")
    protected ActivityController<Activity> launchNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The Cordova web view of a web screen. */
    protected static CordovaWebView appView(Activity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** Tells the screen that its web view started and finished loading url, as the WebView does. */
    protected static void finishPage(Activity activity, String url) throws Exception {
        WebView webView = (WebView) appView(activity).getView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls a plugin as cordova.js does, with callback id "cb1", and returns the JavaScript last
     * sent back to the page (a result arrives as "cordova.callbackFromNative('cb1',...)").
     */
    protected static String exec(Activity activity, String service, String action, String args) throws Exception {
        WebView webView = (WebView) appView(activity).getView();
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/app/index.html", "",
                "gap_init:3", new JsPromptResult(result -> { }));
        appView(activity).getPluginManager().exec(service, action, "cb1", args);
        shadowOf(Looper.getMainLooper()).idle();
        return lastJs(activity);
    }

    protected static String lastJs(Activity activity) throws Exception {
        return shadowOf((WebView) appView(activity).getView()).getLastEvaluatedJavascript();
    }

    /** Presses Enter on a keyboard while the view has the focus, as a user moving the focus with keys does. */
    protected static void pressEnterOn(Activity activity, int id) {
        activity.findViewById(id).requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
