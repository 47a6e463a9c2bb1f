/*
 * Drives the app's launch path under Robolectric and checks where control ends up. IndexActivity
 * is started with the server's app version set equal to or different from the installed
 * versionName. The network state, the store's web version and the unavailable endpoints are varied
 * to push it down one branch. Each test then checks the outcome (update dialog, settings screen,
 * toast, DownloadService or GuideActivity) and the preference keys it leaves behind. The two
 * fields capture the store's versions when the instance is built, and restoreVersions writes them
 * back after each test so a changed version does not carry over.
 */
package conn.owner.yi_qizhuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.GuideActivity;
import conn.owner.yi_qizhuang.activity.IndexActivity;
import conn.owner.yi_qizhuang.activity.LoginPage;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.activity.MainownerApplication;
import conn.owner.yi_qizhuang.server.DownloadService;
import conn.owner.yi_qizhuang.util.SPUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start-up, launch check, web-package update, entry routing. */
public class LaunchTest extends StartBase {
    /**
     * Field initialisers run when JUnit builds the instance for a test, before the test body, so
     * these hold the store's versions as they were before any change made by that test.
     */
    private final String appVersion = store.appVersion;
    private final String webVersion = store.webVersion;

    @After
    public void restoreVersions() {
        store.appVersion = appVersion;
        store.webVersion = webVersion;
    }

    /**
     * The installed versionName is what launchIndex compares against, so the server's app version
     * can be made to match it or to differ from it.
     */
    private String installedVersion() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    private IndexActivity launchIndex(boolean sameApp) throws Exception {
        // Prefixing "new" makes the two strings differ whatever versionName is, which sends
        // IndexActivity into its app-update prompt.
        store.appVersion = sameApp ? installedVersion() : "new" + installedVersion();
        return launch(IndexActivity.class).get();
    }

    /**
     * Marks a connected active network of the given type and subtype. The 2G test passes
     * TYPE_MOBILE with NETWORK_TYPE_EDGE, and the others pass TYPE_WIFI with subtype 0.
     */
    private void network(int type, int subtype) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void startUpSetsUpAndTheSignInBroadcastReportsThePushAlias() {
        assertTrue(ImageLoader.getInstance().isInited());
        // nanoTime makes the id new on each run, so the containsKey wait cannot be satisfied by a
        // registration left over from another test.
        String personId = "9" + System.nanoTime();
        // Push is stopped first so that the isPushStopped assertion shows that handling the
        // broadcast resumed it.
        JPushInterface.stopPush(app);
        app.sendBroadcast(new Intent(MainownerApplication.ACTION_LOG).putExtra("personId", personId)
                .setPackage(app.getPackageName()));
        // The registration arrives asynchronously, so the test polls until the store records it
        // for this personId.
        waitFor("the push registration", () -> store.pushRegistrations.containsKey(personId));
        assertEquals("YOUR_JPUSH_APP_KEY", store.pushRegistrations.get(personId).appKey());
        assertEquals(personId, JPushInterface.getAlias());
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(true, sp("exits"));
        assertEquals(personId, ((MainownerApplication) app).getId());
    }

    @Test
    public void sameVersionsGoOnToGuide() throws Exception {
        // Storing the store's current web version as the local versionCode leaves nothing to
        // download. With matching app versions, the index goes straight to Guide and starts no
        // service.
        SPUtils.put(app, "versionCode", store.webVersion);
        IndexActivity index = launchIndex(true);
        assertEquals("GuideActivity", target(started(index)));
        assertTrue(index.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anotherAppVersionOffersTheStorePageOrGoesOn() throws Exception {
        // A LoginPage is opened first so the test can show that choosing the store page finishes
        // other open activities, not only IndexActivity.
        Activity other = launch(LoginPage.class).get();
        IndexActivity index = launchIndex(false);
        Dialog dialog = newDialog(null);
        assertEquals("发现新的APP版本，是否要更新？", text(dialog, R.id.comfirm_dialog_msg));
        click(dialog, R.id.comfirm_dialog_comfirm);
        Intent page = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("pkgname=conn.owner.yi_qizhuang"));
        assertTrue(index.isFinishing() && other.isFinishing());

        // The second launch shows the prompt again. newDialog(dialog) waits for a dialog other
        // than the first one, so the cancel click lands on the new prompt, and cancelling
        // continues to Guide.
        IndexActivity again = launchIndex(false);
        click(newDialog(dialog), R.id.comfirm_dialog_cancel);
        assertEquals("GuideActivity", target(started(again)));
    }

    @Test
    public void offlineOffersTheSettingsAndAFailedCheckShowsItsToast() throws Exception {
        // With no active network the index shows the network-settings prompt, and confirming it
        // opens the wireless settings screen.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IndexActivity offline = launchIndex(true);
        Dialog dialog = newDialog(null);
        assertEquals(app.getString(R.string.network_setting), text(dialog, R.id.comfirm_dialog_msg));
        click(dialog, R.id.comfirm_dialog_comfirm);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());

        network(ConnectivityManager.TYPE_WIFI, 0);
        // With the version check endpoint failing, the index shows the failure toast and, even
        // after two seconds of app time, starts no activity.
        store.unavailable.add("checkVersion.do");
        IndexActivity index = launchIndex(true);
        waitFor("the toast", () -> "失败了".equals(ShadowToast.getTextOfLatestToast()));
        later(2000);
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void newWebPackageIsDownloadedUnpackedAndThenUsed() throws Exception {
        // A web version unique to this run never equals the local versionCode (the settings were
        // cleared), so a web package download is needed.
        store.webVersion = "w" + System.nanoTime();
        network(ConnectivityManager.TYPE_WIFI, 0);
        IndexActivity index = launchIndex(true);
        // peek leaves the intent queued, so the following getNextStartedService still returns it.
        waitFor("the download service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        // Before the download runs, versionCode already reads 1.0.0. It moves to the server's
        // version only after the package is unpacked; the failed-download test shows it staying at
        // 1.0.0.
        assertEquals("1.0.0", sp("versionCode"));
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());

        // Robolectric does not run started services by itself, so the test builds DownloadService
        // with the captured intent and calls onStartCommand. After that the index moves on to
        // Guide and the progress dialog shows completion.
        Robolectric.buildService(DownloadService.class, start).create().get().onStartCommand(start, 0, 1);
        assertEquals("GuideActivity", target(started(index)));
        assertEquals("100%", text(bar, R.id.progress_percent));
        // The back-reference requires the downloaded and total sizes to be equal: "512/512KB"
        // matches but "256/512KB" does not.
        assertTrue(text(bar, R.id.progress_number).matches("(\\d+)/\\1KB"));
        File files = app.getFilesDir();
        assertTrue(new File(files, "app/index.html").isFile());
        // The unpacked package carries the server's web version in version.txt. The same value
        // goes to versionCode, and versionPage is set to true.
        assertEquals(store.webVersion, Files.readString(new File(files, "app/version.txt").toPath()));
        assertEquals(store.webVersion, sp("versionCode"));
        assertEquals(true, sp("versionPage"));

        Activity main = launch(MainNewActivity.class, new Intent(app, MainNewActivity.class).putExtra("personId", "1001")).get();
        // After a successful update the main screen loads index.html from the files directory, not
        // from the bundled assets, with the personId passed in the hash query.
        assertEquals("file:///" + files + "/app/index.html#/person/index?pl_user=owner&personId=1001", appView(main).getUrl());
    }

    @Test
    public void aFailedDownloadStillGoesOnWithTheBundledPages() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        store.webVersion = "w" + System.nanoTime();
        // Making the package endpoint fail shows the fallback: Guide still opens, but versionCode
        // stays 1.0.0 and versionPage is never written.
        store.unavailable.add("webPackage.do");
        IndexActivity index = launchIndex(true);
        waitFor("the download service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, start).create().get().onStartCommand(start, 0, 1);
        assertEquals("GuideActivity", target(started(index)));
        assertEquals("1.0.0", sp("versionCode"));
        assertNull(sp("versionPage"));
    }

    @Test
    public void on2gNoPackageIsFetchedAndGuideOpensAfterASecondAndAHalf() throws Exception {
        // EDGE is a 2G type, and on it a newer web version is recorded but not downloaded.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        store.webVersion = "w" + System.nanoTime();
        IndexActivity index = launchIndex(true);
        // Timing starts once the check has written versionCode. The 1400 ms and 100 ms steps then
        // place the Guide start between 1.4 and 1.5 seconds after that point.
        waitFor("the web version check", () -> SPUtils.contains(app, "versionCode"));
        later(1400);
        assertNull(shadowOf(index).getNextStartedActivity());
        later(100);
        assertEquals("GuideActivity", target(shadowOf(index).getNextStartedActivity()));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void guideSendsSignedInUsersToTheMainScreenAndOthersToSignIn() {
        // Guide routes on the stored flags: exits true with a personId opens MainNewActivity
        // carrying that id, and exits false opens the WeChat sign-in choice.
        SPUtils.put(app, "personId", "1001");
        SPUtils.put(app, "exits", true);
        GuideActivity guide = launch(GuideActivity.class).get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals("MainNewActivity", target(next));
        assertEquals("1001", next.getStringExtra("personId"));
        assertTrue(guide.isFinishing());

        SPUtils.put(app, "exits", false);
        assertEquals("LoginPageWithWX", target(shadowOf(launch(GuideActivity.class).get()).getNextStartedActivity()));
    }
}
