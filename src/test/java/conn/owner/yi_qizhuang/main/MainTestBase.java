package conn.owner.yi_qizhuang.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/** Signs in a person of the test's own, with messages of its own, and reads what a web screen loaded. */
abstract class MainTestBase extends AppTestBase {
    static final String PAGES = "file:///android_asset/app/index.html#/";

    /** A person id no other test uses, stored as the app stores a sign-in. */
    protected String signIn() {
        String personId = "7" + System.nanoTime();
        SPUtils.put(RuntimeEnvironment.getApplication(), "personId", personId);
        SPUtils.put(RuntimeEnvironment.getApplication(), "exits", true);
        SPUtils.put(RuntimeEnvironment.getApplication(), "versionPage", false);
        return personId;
    }

    /** An unread message to personId about task 501 (水电验收) of project 101 (静安雅苑). */
    protected Store.Message message(String personId, String type, String meTaskType, String createTime) {
        Store.Message m = new Store.Message();
        m.personId = personId;
        m.messageType = type;
        m.meTaskType = meTaskType;
        m.createTime = createTime;
        m.projectId = "101";
        m.taskId = "501";
        m.taskType = "2";
        m.createBy = "1002";
        m.nickName = "李工";
        m.roleName = "工长";
        m.eventName = "验收";
        m.content = "请确认";
        return store.addMessage(m);
    }

    protected static String loaded(Activity activity) throws Exception {
        return shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
    }

    /** Lays the view out tall enough to show all its rows. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 60000);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected static Intent mainIntent(String personId) {
        return new Intent(RuntimeEnvironment.getApplication(), MainNewActivity.class).putExtra("personId", personId);
    }

    /** Lays the list out, then pulls it up past its end as a finger would, and waits for the reply. */
    protected static void pullUp(PullToRefreshListView list) {
        layOut(list);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor("the next page", () -> !list.isRefreshing());
    }
}
