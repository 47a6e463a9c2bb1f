/*
 * Calls the Cordova plugins exposed to a web screen through exec on a freshly launched
 * ProjectActivity and checks the JavaScript sent back. That answer is either a cb1 success built
 * by ok or an invalid-action error. Stored state is written with SPUtils before the page starts.
 * Effects are read from started activities, broadcast actions, the page's finishing flag and the
 * JPush stopped state.
 */
package conn.owner.yi_qizhuang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.CompanyMapActivity;
import conn.owner.yi_qizhuang.activity.LoginPageWithWX;
import conn.owner.yi_qizhuang.activity.MapActivity;
import conn.owner.yi_qizhuang.activity.ProjectActivity;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The plugins of res/xml/config.xml, called on a web screen as cordova.js calls them. */
public class PluginsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity page() {
        return launch(ProjectActivity.class).get();
    }

    private static String ok(String json) {
        // Wraps json as the single argument of a success callback for callback id cb1, with
        // keepCallback false.
        return "cordova.callbackFromNative('cb1',true,1,[" + json + "],false);";
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns the action of the most recent broadcast, or null when none has been sent since
        // the list was last cleared.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pluginsAnswerThePageFromTheStoredState() throws Exception {
        // Changes the shadow package's versionName so that the Version plugin answers 3.2.1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2.1";
        SPUtils.put(app, "curLatitude", "31.229");
        SPUtils.put(app, "curLongitude", "121.448");
        SPUtils.put(app, "exits", true);
        SPUtils.put(app, "personId", "1002");
        SPUtils.put(app, "memberDegree", "2");
        SPUtils.put(app, "managerDegree", "1");
        SPUtils.put(app, "companyId", "1");
        Activity page = page();

        assertEquals(ok("{\"version\":\"3.2.1\"}"), exec(page, "Version", "getVersion", "[]"));
        assertEquals(ok("{\"latitude\":\"31.229\",\"longitude\":\"121.448\"}"), exec(page, "Location", "getLocation", "[]"));
        // The whole string is compared, so key order in the JSON matters as well as the values.
        assertEquals(ok("{\"personId\":\"1002\",\"managerDegree\":\"1\",\"memberDegree\":\"2\",\"isSignIn\":\"Y\"}"),
                exec(page, "PersonInfo", "getInfo", "[]"));
        assertEquals(ok("{\"pl_company\":\"1\",\"pl_platform\":\"2\",\"pl_user\":\"owner\",\"personId\":\"1002\","
                + "\"memberDegree\":\"2\",\"managerDegree\":\"1\",\"companyId\":\"1\"}"), exec(page, "Signin", "doSignin", "[]"));
    }

    @Test
    public void pluginsOpenMapsSignalTheMainScreenAndLeave() throws Exception {
        Activity page = page();
        exec(page, "OpenMap", "openProjectMap", "[]");
        assertEquals(MapActivity.class.getName(), next(page).getComponent().getClassName());
        exec(page, "OpenMap", "openCompanyMap", "[]");
        assertEquals(CompanyMapActivity.class.getName(), next(page).getComponent().getClassName());

        // back broadcasts "back". close with 2 broadcasts "mainpage" and keeps the page, while
        // close with 1 finishes it.
        exec(page, "HandleWindow", "back", "[]");
        assertEquals("back", lastBroadcast());
        exec(page, "HandleWindow", "close", "[2]");
        assertEquals("mainpage", lastBroadcast());
        assertFalse(page.isFinishing());
        exec(page, "HandleWindow", "close", "[1]");
        assertTrue(page.isFinishing());

        page = page();
        // The url arrives nested in an inner array. It is passed to the sign-in screen as the
        // "url" extra, and the web page finishes.
        exec(page, "GotoSignIn", "gotoSignIn", "[[\"file:///android_asset/app/index.html#/project/101\"]]");
        Intent signIn = next(page);
        assertEquals(LoginPageWithWX.class.getName(), signIn.getComponent().getClassName());
        assertEquals("file:///android_asset/app/index.html#/project/101", signIn.getStringExtra("url"));
        assertTrue(page.isFinishing());

        SPUtils.put(app, "exits", true);
        // Push is resumed first so the later isPushStopped assertion shows that confirmed logout
        // stopped it.
        JPushInterface.resumePush(app);
        page = page();
        exec(page, "Logout", "exit", "[]");
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_dialog_comfirm).performClick();
        assertEquals(false, SPUtils.get(app, "exits", true));
        assertTrue(JPushInterface.isPushStopped(app));
        assertTrue(page.isFinishing());
    }

    @Test
    public void signedOutPageGetsNoPersonAndCompanyIdFollowsWhatIsStored() throws Exception {
        SPUtils.put(app, "exits", false);
        SPUtils.put(app, "personId", "1001");
        // With exits false, getInfo returns only isSignIn N even though a personId is stored. A
        // missing companyId is sent as "-1", and an empty one drops the key entirely.
        app.getSharedPreferences("share_data", 0).edit().remove("companyId").commit();
        Activity page = page();
        assertEquals(ok("{\"isSignIn\":\"N\"}"), exec(page, "PersonInfo", "getInfo", "[]"));
        assertTrue(exec(page, "Signin", "doSignin", "[]").contains("\"companyId\":\"-1\""));
        SPUtils.put(app, "companyId", "");
        assertFalse(exec(page, "Signin", "doSignin", "[]").contains("companyId"));
    }

    @Test
    public void missingArgumentsUnknownActionsAndCancelledLogoutDoNothingMore() throws Exception {
        // Neither an empty argument list nor an empty inner array yields a url extra, but sign-in
        // is still started and the page finishes.
        for (String args : new String[] {"[]", "[[]]"}) {
            Activity page = page();
            exec(page, "GotoSignIn", "gotoSignIn", args);
            Intent signIn = next(page);
            assertEquals(LoginPageWithWX.class.getName(), signIn.getComponent().getClassName());
            assertNull(signIn.getStringExtra("url"));
            assertTrue(page.isFinishing());
        }
        Activity page = page();
        // close without an argument behaves like close 2. After the broadcasts are cleared, close
        // 3 and minimize send nothing and leave the page open.
        exec(page, "HandleWindow", "close", "[]");
        assertEquals("mainpage", lastBroadcast());
        shadowOf(app).clearBroadcastIntents();
        exec(page, "HandleWindow", "close", "[3]");
        exec(page, "HandleWindow", "minimize", "[]");
        assertNull(lastBroadcast());
        assertFalse(page.isFinishing());

        // An unknown OpenMap action returns no answer and starts nothing, while the four services
        // listed next reply with the invalid-action error.
        assertNull(exec(page, "OpenMap", "openMap", "[]"));
        assertNull(next(page));
        for (String service : new String[] {"GotoSignIn", "Location", "Signin", "Version"}) {
            assertEquals(service, "cordova.callbackFromNative('cb1',false,7,[\"Invalid action\"],false);",
                    exec(page, service, "other", "[]"));
        }
        assertNull(next(page));
        assertFalse(page.isFinishing());

        SPUtils.put(app, "exits", true);
        exec(page, "Logout", "exit", "[]");
        // Cancelling the logout dialog leaves exits true and the page open.
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_dialog_cancel).performClick();
        assertEquals(true, SPUtils.get(app, "exits", false));
        assertFalse(page.isFinishing());
    }
}
