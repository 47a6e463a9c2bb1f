/*
 * Robolectric tests for MessageDetailActivity. The taskType extra picks the page it loads; a true
 * versionPage setting loads from the files directory instead of the assets. The share button shows
 * only on sharable finished pages. Back first moves through web history; once history is used up,
 * a screen opened from a notice starts the main screen, and one opened otherwise just finishes.
 */
package conn.owner.yi_qizhuang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.activity.MessageDetailActivity;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The message detail page. */
public class MessageDetailTest extends MainTestBase {

    /**
     * Every detail opens task 501 of project 101; fromNotice is added only when true, so in the
     * other case the extra is absent.
     */
    private MessageDetailActivity open(String taskType, boolean fromNotice) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("taskType", taskType).putExtra("taskId", "501").putExtra("projectId", "101");
        return launch(MessageDetailActivity.class, fromNotice ? intent.putExtra("fromNotice", true) : intent).get();
    }

    private static void back(MessageDetailActivity detail) {
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void detailFromANoticeSharesItsPageAndBacksOutToTheMainScreen() throws Exception {
        String personId = signIn();
        MessageDetailActivity detail = open("2", true);
        assertEquals(PAGES + "task/detail/501", loaded(detail));
        finishPage(detail, PAGES + "task/detail/501");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imb_share).getVisibility());
        detail.findViewById(R.id.imb_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The share click is repeated inside the wait until WXAPIFactory.SENT holds a request,
        // since the share info may not be ready at the first click.
        waitFor("the share info", () -> {
            share.findViewById(R.id.wx_share).performClick();
            return !WXAPIFactory.SENT.isEmpty();
        });
        assertFalse(share.isShowing());

        ShadowWebView web = shadowOf((WebView) appView(detail).getView());
        web.pushEntryToHistory(PAGES + "task/detail/501");
        web.pushEntryToHistory(PAGES + "project/101");
        // With earlier history, back steps the web view back and leaves the activity running.
        back(detail);
        assertEquals(PAGES + "task/detail/501", appView(detail).getUrl());
        assertFalse(detail.isFinishing());
        // With no history left, a detail opened from a notice starts the main screen with the same
        // person id and then finishes.
        back(detail);
        Intent main = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(personId, main.getStringExtra("personId"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void taskTypeChoosesThePageAndOnlySharablePagesShowShare() throws Exception {
        signIn();
        // taskType "0" opens the project page, "1" the material detail, and "2" the task detail.
        assertEquals(PAGES + "project/101", loaded(open("0", false)));
        MessageDetailActivity material = open("1", false);
        assertEquals(PAGES + "material/detail/501", loaded(material));
        finishPage(material, PAGES + "person/index");
        assertEquals(View.INVISIBLE, material.findViewById(R.id.imb_share).getVisibility());
        // A detail not opened from a notice starts nothing on back and just finishes.
        back(material);
        assertNull(shadowOf(material).getNextStartedActivity());
        assertTrue(material.isFinishing());

        // A true versionPage setting moves every page to the app's files directory while keeping
        // the same routes.
        SPUtils.put(RuntimeEnvironment.getApplication(), "versionPage", true);
        String files = "file:///" + RuntimeEnvironment.getApplication().getFilesDir() + "/app/index.html#/";
        assertEquals(files + "project/101", loaded(open("0", false)));
        assertEquals(files + "material/detail/501", loaded(open("1", false)));
        assertEquals(files + "task/detail/501", loaded(open("2", false)));
    }
}
