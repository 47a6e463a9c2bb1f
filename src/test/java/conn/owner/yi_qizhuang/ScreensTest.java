/*
 * Launches every screen through AppTestBase.launch with the extras its callers pass, checks that
 * each listed view id resolves, and records the class name. At the end the recorded set must equal
 * the set of activities in the package's manifest. A new activity without a line here fails the
 * test, and so does a line for an activity that is not declared. Two screens are expected to
 * finish themselves as soon as they start.
 */
package conn.owner.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import conn.owner.yi_qizhuang.activity.BookingActivity;
import conn.owner.yi_qizhuang.activity.CompanyDetailActivity;
import conn.owner.yi_qizhuang.activity.CompanyMapActivity;
import conn.owner.yi_qizhuang.activity.CompleteCaseActivity;
import conn.owner.yi_qizhuang.activity.GalleryActivity;
import conn.owner.yi_qizhuang.activity.GuideActivity;
import conn.owner.yi_qizhuang.activity.ImagePagerActivity;
import conn.owner.yi_qizhuang.activity.IndexActivity;
import conn.owner.yi_qizhuang.activity.LocalAlbumActivity;
import conn.owner.yi_qizhuang.activity.LoginPage;
import conn.owner.yi_qizhuang.activity.LoginPageWithWX;
import conn.owner.yi_qizhuang.activity.MainMessageActivity;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.activity.MapActivity;
import conn.owner.yi_qizhuang.activity.MessageActivity;
import conn.owner.yi_qizhuang.activity.MessageDetailActivity;
import conn.owner.yi_qizhuang.activity.PersonActivity;
import conn.owner.yi_qizhuang.activity.ProFileActivity;
import conn.owner.yi_qizhuang.activity.ProjectActivity;
import conn.owner.yi_qizhuang.activity.RegisterActivity;
import conn.owner.yi_qizhuang.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each activity of the manifest starts with the extras its caller gives it and has the views
 * it binds.
 */
public class ScreensTest extends AppTestBase {
    /**
     * This set belongs to the instance, and JUnit makes a new instance for each test method, so
     * every launch has to stay in the one test below for the final comparison to see it.
     */
    private final Set<String> started = new HashSet<String>();

    /**
     * The extras intent only carries extras, which are copied onto an explicit intent for the
     * given type. Each view id is asserted non-null, and a failure message names the class and the
     * numeric id.
     */
    private Activity open(Class<? extends Activity> type, Intent extras, int... views) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        Activity activity = launch(type, intent).get();
        for (int view : views) {
            assertNotNull(type.getSimpleName() + " lacks view " + view, activity.findViewById(view));
        }
        started.add(type.getName());
        return activity;
    }

    @Test
    public void everyActivityStartsWithTheViewsItBinds() throws Exception {
        Intent none = new Intent();
        // Only android.R.id.content, which any started activity has, is asserted for this screen.
        open(IndexActivity.class, none, android.R.id.content);
        // No views are checked; the screen must have called finish during its start.
        assertTrue(open(GuideActivity.class, none).isFinishing());
        open(LoginPageWithWX.class, new Intent().putExtra("url", "file:///android_asset/app/index.html#/person/index"),
                R.id.img_log_weixin, R.id.tv_login_with_account, R.id.tv_use_app);
        open(LoginPage.class, none, R.id.title_bar, R.id.login_account, R.id.login_password, R.id.login_login,
                R.id.login_error_notice, R.id.login_forget_password);
        open(RegisterActivity.class, none, R.id.register_nikename, R.id.register_account, R.id.register_get_code,
                R.id.register_validate_code, R.id.register_password, R.id.register_register, R.id.error_error_notice);
        // findViewById finds views whatever their visibility, so views in tabs that are not shown
        // still count.
        open(MainNewActivity.class, new Intent().putExtra("personId", "1001"), R.id.linear_menu, R.id.tab_rb_a,
                R.id.tab_rb_d_tv, R.id.imb_map, R.id.imb_msg, R.id.imb_share, R.id.mapView, R.id.frameLayout,
                R.id.topic_detail_refresh_listview, R.id.homehead_scrollbanner, R.id.homehead_booking);
        open(MainMessageActivity.class, none, R.id.task_linear, R.id.chat_linear, R.id.good_linear, R.id.a_linear,
                R.id.msgNum_task, R.id.a_timer_tv);
        open(MessageActivity.class, new Intent().putExtra("msgType", "1"), R.id.msglistview, R.id.title_msg);
        open(MessageDetailActivity.class, new Intent().putExtra("taskType", "1").putExtra("taskId", "501"),
                R.id.frameLayout, R.id.imb_share, R.id.title_tv);
        open(MapActivity.class, none, R.id.map_frame, R.id.btn_back, R.id.btn_show_list);
        open(CompanyMapActivity.class, none, R.id.map_frame, R.id.btn_back);
        open(BookingActivity.class, new Intent().putExtra("title", "预约"), R.id.frameLayout, R.id.imb_share);
        open(CompanyDetailActivity.class, new Intent().putExtra("companyId", "1"), R.id.frameLayout);
        open(CompleteCaseActivity.class, new Intent().putExtra("showId", "105"), R.id.frameLayout);
        open(ProFileActivity.class, new Intent().putExtra("projectId", "101"), R.id.frameLayout);
        open(ProjectActivity.class, none, R.id.frameLayout);
        open(PersonActivity.class, new Intent().putExtra("personId", "1002").putExtra("name", "张工"),
                R.id.frameLayout, R.id.btn_back);
        open(GalleryActivity.class, new Intent().putExtra("url", "http://x/#/discover/1"), R.id.frameLayout);
        open(LocalAlbumActivity.class, new Intent().putExtra("maxNum", 3), R.id.album_gridview,
                R.id.album_selecte_count);
        ArrayList<String> urls = new ArrayList<String>();
        // Built from the same base URL that AppTestBase sets as yqz.server, so the pager's image
        // address points at the running server.
        urls.add(server.baseUrl() + "yqz/getPhoto.do?photoId=9001");
        open(ImagePagerActivity.class, new Intent().putExtra("image_index", 0).putStringArrayListExtra("image_urls", urls),
                R.id.pager, R.id.indicator);
        // Launched with wx_errcode 0 and, like GuideActivity, expected to finish at once.
        assertTrue(open(WXEntryActivity.class, new Intent().putExtra("wx_errcode", 0)).isFinishing());

        Set<String> declared = new HashSet<String>();
        // ActivityInfo.name holds the fully qualified class name, matching the Class.getName value
        // recorded in open.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                "conn.owner.yi_qizhuang", PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        // Set equality works in both directions: an activity declared but never opened here, or
        // one opened but not declared, fails the test, and the message shows both sets.
        assertEquals(declared, started);
    }
}
