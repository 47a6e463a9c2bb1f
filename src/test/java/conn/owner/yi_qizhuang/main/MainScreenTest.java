/*
 * Robolectric tests for MainNewActivity's tab bar, title bar, web view, unread badge and back
 * handling. Each test signs in a fresh person and launches the screen with that person's id. The
 * tests check three kinds of behaviour. Tab clicks and finished web pages set the title and decide
 * which controls show. Stored unread messages set the badge count, which shows only on the home
 * tab. The "back" and "mainpage" broadcasts and the back key move through web history, return to
 * the home tab, or ask before exiting.
 */
package conn.owner.yi_qizhuang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jauker.widget.BadgeView;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.CompanyMapActivity;
import conn.owner.yi_qizhuang.activity.MainMessageActivity;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.activity.MapActivity;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The main screen. */
public class MainScreenTest extends MainTestBase {

    private MainNewActivity open(String personId) {
        return launch(MainNewActivity.class, mainIntent(personId)).get();
    }

    private static BadgeView badge(MainNewActivity main) {
        // The badge is found by position as the second child of the message button's parent, so
        // the test depends on that layout order.
        return (BadgeView) ((ViewGroup) main.findViewById(R.id.imb_msg).getParent()).getChildAt(1);
    }

    private static String started(MainNewActivity main) {
        // getNextStartedActivity consumes the intent, so each call reads the next activity started
        // after the previous read.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsLoadTheirPagesWithBadgeAndLocation() throws Exception {
        String personId = signIn();
        // Two unread messages of different types, so the badge should reach 2.
        message(personId, "1", "1", null);
        message(personId, "3", "1", null);
        // The location fix is read from the "baidu.location" system property; the finally block
        // clears it so later tests get none.
        System.setProperty("baidu.location", "31.25,121.45");
        try {
            MainNewActivity main = open(personId);
            View web = appView(main).getView();
            assertEquals("首页", text(main, R.id.title_tv));
            assertEquals(View.INVISIBLE, web.getVisibility());
            // The home tab keeps the web view invisible, yet the person's index page has already
            // loaded into it.
            assertEquals(PAGES + "person/index?pl_user=owner&personId=" + personId, loaded(main));
            waitFor("unread badge", () -> badge(main).getBadgeCount() == 2);
            assertEquals(View.VISIBLE, badge(main).getVisibility());
            waitFor("location fix", () -> "31.25".equals(SPUtils.get(main, "curLatitude", "")));
            assertEquals("121.45", SPUtils.get(main, "curLongitude", ""));

            pressEnterOn(main, R.id.tab_rb_b);
            assertEquals("发现", text(main, R.id.title_tv));
            assertEquals(PAGES + "discover/1", loaded(main));
            assertEquals(View.VISIBLE, web.getVisibility());
            // Leaving the home tab hides the badge but keeps its count.
            assertEquals(View.INVISIBLE, badge(main).getVisibility());
            main.findViewById(R.id.tab_rb_c).performClick();
            assertEquals("进度", text(main, R.id.title_tv));
            assertEquals(PAGES + "project/list/mine", loaded(main));
            main.findViewById(R.id.tab_rb_d).performClick();
            assertEquals("我", text(main, R.id.title_tv));
            assertEquals(PAGES + "person/index?pl_user=owner&personId=" + personId, loaded(main));
            main.findViewById(R.id.tab_rb_a).performClick();
            assertEquals("首页", text(main, R.id.title_tv));
            assertEquals(View.INVISIBLE, web.getVisibility());
            assertEquals(View.VISIBLE, badge(main).getVisibility());

            main.findViewById(R.id.imb_msg).performClick();
            assertEquals(MainMessageActivity.class.getName(), started(main));
        } finally {
            System.clearProperty("baidu.location");
        }
    }

    @Test
    public void finishedPagesDriveTitleMapAndBack() throws Exception {
        String personId = signIn();
        MainNewActivity main = open(personId);
        ShadowWebView web = shadowOf((WebView) appView(main).getView());
        // Finishing the person index page keeps the home title, since that page is what the home
        // tab loads.
        finishPage(main, PAGES + "person/index?pl_user=owner&personId=" + personId);
        assertEquals("首页", text(main, R.id.title_tv));
        finishPage(main, PAGES + "company/list");
        assertEquals("装修公司", text(main, R.id.title_tv));
        // A company list page shows the map and back buttons and hides the tab menu.
        assertEquals(View.VISIBLE, shown(main, R.id.imb_map));
        assertEquals(View.VISIBLE, shown(main, R.id.imbtu_back));
        assertEquals(View.GONE, shown(main, R.id.linear_menu));
        // The map button opens a different activity per page: CompanyMapActivity on the company
        // list, MapActivity on the project list.
        main.findViewById(R.id.imb_map).performClick();
        assertEquals(CompanyMapActivity.class.getName(), started(main));
        finishPage(main, PAGES + "project/list");
        assertEquals("工地列表", text(main, R.id.title_tv));
        main.findViewById(R.id.imb_map).performClick();
        assertEquals(MapActivity.class.getName(), started(main));

        // Two history entries are pushed so a back press has an earlier page to return to.
        web.pushEntryToHistory(PAGES + "project/list");
        web.pushEntryToHistory(PAGES + "project/102");
        finishPage(main, PAGES + "project/102");
        // A single project page swaps the map button for share.
        assertEquals(View.INVISIBLE, shown(main, R.id.imb_map));
        assertEquals(View.VISIBLE, shown(main, R.id.imb_share));
        main.findViewById(R.id.imbtu_back).performClick();
        assertEquals(PAGES + "project/list", appView(main).getUrl());
        web.pushEntryToHistory(PAGES + "project/103");
        // The receiver runs only once the main looper idles, so the URL is read after that.
        main.sendBroadcast(new Intent("back"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGES + "project/list", appView(main).getUrl());
        // The "mainpage" broadcast returns to the home tab: home title, tab menu shown, web view
        // hidden.
        main.sendBroadcast(new Intent("mainpage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("首页", text(main, R.id.title_tv));
        assertEquals(View.VISIBLE, shown(main, R.id.linear_menu));
        assertEquals(View.INVISIBLE, appView(main).getView().getVisibility());

        // A discover page is a top-level tab page, so the back button hides and the web history is
        // cleared.
        finishPage(main, PAGES + "discover/1");
        assertEquals("发现", text(main, R.id.title_tv));
        assertEquals(View.VISIBLE, shown(main, R.id.linear_menu));
        assertEquals(View.INVISIBLE, shown(main, R.id.imbtu_back));
        assertFalse(appView(main).canGoBack());
    }

    @Test
    public void badgeHidesTheServerCountOffTheHomeTab() throws Exception {
        String personId = signIn();
        // The controller is kept so the test can pause and resume the activity, which refetches
        // the unread count.
        ActivityController<MainNewActivity> controller = launch(MainNewActivity.class, mainIntent(personId));
        MainNewActivity main = controller.get();
        // Switching to another tab before the message arrives shows that the fetched count is
        // stored but stays hidden off the home tab.
        main.findViewById(R.id.tab_rb_c).performClick();
        message(personId, "1", "1", null);
        controller.pause().resume();
        waitFor("the unread count", () -> badge(main).getBadgeCount() == 1);
        assertEquals(View.INVISIBLE, badge(main).getVisibility());
        main.findViewById(R.id.tab_rb_a).performClick();
        assertEquals(View.VISIBLE, badge(main).getVisibility());
    }

    @Test
    public void secondBackWithinTwoSecondsAsksToExit() throws Exception {
        MainNewActivity main = open(signIn());
        // The latest dialog is recorded first, so the test can show that a single back press opens
        // none.
        Dialog before = ShadowDialog.getLatestDialog();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
        // An immediate second back press brings up the exit confirmation, and confirming it
        // finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗", text(exit.findViewById(android.R.id.content), R.id.comfirm_dialog_msg));
        exit.findViewById(R.id.comfirm_dialog_comfirm).performClick();
        assertTrue(main.isFinishing());
    }
}
