/*
 * Opens web screens through intents, as their callers do. It checks which page each screen loads,
 * the title text, when the share button shows, and how the back key and back button move through
 * the shadow WebView history or close the screen. Person pages also depend on stored preference
 * flags. The gallery screen maps an outside link onto the bundled page.
 */
package conn.owner.yi_qizhuang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.BookingActivity;
import conn.owner.yi_qizhuang.activity.CompanyDetailActivity;
import conn.owner.yi_qizhuang.activity.CompleteCaseActivity;
import conn.owner.yi_qizhuang.activity.GalleryActivity;
import conn.owner.yi_qizhuang.activity.PersonActivity;
import conn.owner.yi_qizhuang.activity.ProFileActivity;
import conn.owner.yi_qizhuang.activity.ProjectActivity;
import conn.owner.yi_qizhuang.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Each web screen loads the page its intent names, shows its title, goes back, offers sharing. */
public class WebScreensTest extends AppTestBase {
    static final String INDEX = "file:///android_asset/app/index.html#/";

    private Activity open(Class<? extends Activity> type, Intent extras) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).get();
    }

    /**
     * Both events are sent because Android's default back handling starts tracking on the down
     * event and acts on the up one.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Gives the page one earlier page to go back to. */
    private static void browse(Activity activity, String from, String to) throws Exception {
        // Pushing from and then to leaves the page on to with from behind it, so one back step
        // should return to from.
        WebView webView = (WebView) appView(activity).getView();
        shadowOf(webView).pushEntryToHistory(from);
        shadowOf(webView).pushEntryToHistory(to);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void sharePagesLoadTheirUrlGoBackThenCloseAndOfferSharing() throws Exception {
        // screen, the extra its caller gives (if any), url, whether the page can be shared
        Object[][] rows = {
            {BookingActivity.class, null, null, INDEX + "yqz/appoint?order_type=1", false},
            {CompanyDetailActivity.class, "companyId", "3", INDEX + "company/profile/3", true},
            {CompleteCaseActivity.class, "showId", "105", INDEX + "project/complete/105", true},
            {ProFileActivity.class, "projectId", "101", INDEX + "project/101", true},
            {ProjectActivity.class, null, null, INDEX + "project/list", false},
        };
        for (Object[] row : rows) {
            @SuppressWarnings("unchecked")
            Activity page = open((Class<? extends Activity>) row[0], new Intent().putExtra("title", "页面")
                    .putExtra(row[1] == null ? "none" : (String) row[1], (String) row[2]));
            String url = (String) row[3];
            assertEquals(url, appView(page).getUrl());
            assertEquals("页面", title(page));
            View share = page.findViewById(R.id.imb_share);
            // The URL is set from the intent at once, but the share button stays INVISIBLE until
            // finishPage. After that it turns visible only for shareable pages; the others stay
            // INVISIBLE rather than GONE.
            assertEquals(View.INVISIBLE, share.getVisibility());
            finishPage(page, url);
            assertEquals(url, (Boolean) row[4] ? View.VISIBLE : View.INVISIBLE, share.getVisibility());

            // With an earlier page in the history, the back key steps back instead of closing;
            // with none left, the back button closes the screen.
            browse(page, url, INDEX + "yqz/next");
            pressBack(page);
            assertEquals(url, appView(page).getUrl());
            assertFalse(page.isFinishing());
            pressEnterOn(page, R.id.btn_back);
            assertTrue(url, page.isFinishing());
        }
    }

    @Test
    public void personPageIsTheOwnersOwnOrAnothersFromTheBundleOrTheWebPackage() throws Exception {
        // The stored personId 1001 makes person 1001 the owner's own page, loaded with
        // pl_user=owner and the id in its query. Any other id loads person/<id> from the assets
        // while versionPage is false.
        SPUtils.put(RuntimeEnvironment.getApplication(), "personId", "1001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "resumeActivity", false);
        SPUtils.put(RuntimeEnvironment.getApplication(), "versionPage", false);
        Activity own = open(PersonActivity.class, new Intent().putExtra("personId", "1001").putExtra("name", "小王"));
        assertEquals(INDEX + "person/index?pl_user=owner&personId=1001", appView(own).getUrl());
        assertEquals("小王", title(own));
        String other = INDEX + "person/1002";
        assertEquals(other, appView(open(PersonActivity.class, new Intent().putExtra("personId", "1002"))).getUrl());

        // From the main screen the back button only steps back; from the map it also closes.
        Activity tab = open(PersonActivity.class, new Intent().putExtra("personId", "1002"));
        browse(tab, other, INDEX + "person/1002/projects");
        pressEnterOn(tab, R.id.btn_back);
        assertEquals(other, appView(tab).getUrl());
        // Once no earlier page is left, this click still leaves the screen open, yet the back key
        // closes it.
        tab.findViewById(R.id.btn_back).performClick();
        assertFalse(tab.isFinishing());
        pressBack(tab);
        assertTrue(tab.isFinishing());
        Activity fromMap = open(PersonActivity.class, new Intent().putExtra("personId", "1002").putExtra("fromMap", true));
        fromMap.findViewById(R.id.btn_back).performClick();
        assertTrue(fromMap.isFinishing());

        // With versionPage true, the same page loads from index.html under the app's files
        // directory instead of the assets.
        SPUtils.put(RuntimeEnvironment.getApplication(), "versionPage", true);
        Activity updated = open(PersonActivity.class, new Intent().putExtra("personId", "1002"));
        assertEquals("file:///" + updated.getFilesDir() + "/app/index.html#/person/1002", appView(updated).getUrl());
    }

    @Test
    public void galleryPageModeLoadsThePageOfTheLinkWithoutTitleBar() throws Exception {
        // Only the part of the link after "#/", query included, is kept and loaded from the
        // bundled index, and the title bar is hidden.
        Activity gallery = open(GalleryActivity.class, new Intent().putExtra("url", "http://h5.example/a#/company/profile/1?from=banner"));
        String url = INDEX + "company/profile/1?from=banner";
        assertEquals(url, appView(gallery).getUrl());
        assertEquals(View.GONE, gallery.findViewById(R.id.title_bar).getVisibility());
        // The gallery steps back and then closes through the system back key alone.
        browse(gallery, url, INDEX + "project/101");
        pressBack(gallery);
        assertEquals(url, appView(gallery).getUrl());
        assertFalse(gallery.isFinishing());
        pressBack(gallery);
        assertTrue(gallery.isFinishing());

        // A link without a "#/" part is loaded exactly as given.
        String plain = "file:///android_asset/app/other.html";
        assertEquals(plain, appView(open(GalleryActivity.class, new Intent().putExtra("url", plain))).getUrl());
    }
}
