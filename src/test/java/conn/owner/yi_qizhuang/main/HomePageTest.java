/*
 * Robolectric tests for the home tab of MainNewActivity and for the three modules behind it.
 * open() stores a location, signs in, launches the activity and waits until all four home parts
 * are filled: hot-site rows, nearby-company cards, cases and the banner. Tests then page the
 * hot-site list, recycle a row, and follow the banner, company cards and header links to the
 * screens or web pages they open. The server store is shared state, so any sites a test adds are
 * removed in a finally block. The last test skips the UI and feeds replies straight into each
 * module's response handler.
 */
package conn.owner.yi_qizhuang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.BookingActivity;
import conn.owner.yi_qizhuang.activity.GalleryActivity;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.module.CompletionCaseModule;
import conn.owner.yi_qizhuang.module.HotSizeModule;
import conn.owner.yi_qizhuang.module.IRequestData;
import conn.owner.yi_qizhuang.module.NearbyCompanySet;
import conn.owner.yi_qizhuang.util.SPUtils;
import conn.owner.yi_qizhuang.view.ScrollBanner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/** The home page of the main screen. */
public class HomePageTest extends MainTestBase {

    /**
     * Coordinates go into SPUtils before the launch, so the activity already has a location stored
     * when it first loads.
     */
    private MainNewActivity open() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "curLatitude", "31.23");
        SPUtils.put(RuntimeEnvironment.getApplication(), "curLongitude", "121.47");
        MainNewActivity main = launch(MainNewActivity.class, mainIntent(signIn())).get();
        // The wait covers every home part at once, so callers can assert on any of them without
        // waiting again.
        waitFor("home page data", () -> rows(main) > 0 && companies(main).getChildCount() > 0
                && ((ViewGroup) main.findViewById(R.id.homehead_show_container)).getChildCount() > 0
                && ((ScrollBanner) main.findViewById(R.id.homehead_scrollbanner)).adapter != null);
        return main;
    }

    private static PullToRefreshListView list(MainNewActivity main) {
        return (PullToRefreshListView) main.findViewById(R.id.topic_detail_refresh_listview);
    }

    /** Hot-site rows, without the list's header and footer. */
    private static int rows(MainNewActivity main) {
        ListView lv = list(main).getRefreshableView();
        // Only data rows are counted; for example, a count of 12 with one header and one footer
        // gives 10.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static ViewGroup companies(MainNewActivity main) {
        return (ViewGroup) main.findViewById(R.id.homehead_nearbycompany_container);
    }

    private static boolean placeholder(ImageView view) {
        // True while the image view still shows the drawable built from the placeholder resource,
        // that is, no photo has replaced it.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.occupying_imageview;
    }

    /** Far from every seeded site, so nearest-first paging puts it last. */
    private Store.Project site(String id) {
        Store.Project p = new Store.Project();
        p.projectId = id;
        p.projectName = "北国" + id;
        p.companyId = "none";
        p.city = "哈尔滨";
        p.latitude = 45.8;
        p.longitude = 126.6;
        store.projects.add(p);
        return p;
    }

    @Test
    public void homePageShowsItsPartsAndOpensWhatTheyLinkTo() throws Exception {
        List<Store.Project> mine = new ArrayList<Store.Project>();
        // Counts the seeded projects that are not completed; the loop then adds far sites
        // h<building> to h9, so there are ten in all (for example, 4 building gives h4 through
        // h9).
        long building = store.projects.stream().filter(p -> !p.completed).count();
        try {
            for (long i = building; i < 10; i++) {
                mine.add(site("h" + i));
            }
            MainNewActivity main = open();
            // Ten sites fill the first page exactly, so the next pull finds nothing and the count
            // stays at ten.
            assertEquals(10, rows(main));
            pullUp(list(main));
            assertEquals(10, rows(main));
            // The new far site sorts last, so only a further pull brings it in as the eleventh
            // row.
            mine.add(site("h10"));
            pullUp(list(main));
            assertEquals(11, rows(main));
            // A row recycled for a site without photos keeps none of the previous site's.
            ListView lv = list(main).getRefreshableView();
            // A null convertView makes the adapter build a fresh row for the first data position,
            // the nearest site.
            View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
            ImageView photo = (ImageView) row.findViewById(R.id.proj_info_photo1);
            // Waiting for the real photo first means the placeholder check below shows the photo
            // was reset, not merely never loaded.
            waitFor("the nearest site's photo", () -> !placeholder(photo));
            // Reuses that row as convertView for the eleventh data position, the photo-less site
            // h10.
            lv.getAdapter().getView(lv.getHeaderViewsCount() + 10, row, lv);
            assertTrue(placeholder(photo));

            ScrollBanner banner = (ScrollBanner) main.findViewById(R.id.homehead_scrollbanner);
            // Only banners whose songType is "3" belong to the home banner, so this filtered list
            // is what its adapter should hold, in the same order.
            List<Store.Banner> home = store.banners.stream().filter(b -> b.songType.equals("3")).collect(Collectors.toList());
            assertEquals(home.size(), banner.adapter.getCount());
            ((ViewPager) banner.getChildAt(0)).findViewWithTag(1).performClick();
            Intent gallery = shadowOf(main).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(home.get(1).url, gallery.getStringExtra("url"));
            assertEquals(home.get(1).afImg, gallery.getStringExtra("imgId"));

            ViewGroup cards = companies(main);
            // One card per company plus one extra last card, which holds the company_info_last
            // link.
            assertEquals(store.companies.size() + 1, cards.getChildCount());
            assertEquals(store.company("1").companyName, text(cards.getChildAt(0), R.id.company_info_name));
            cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.company_info_last).performClick();
            assertEquals(PAGES + "company/list", loaded(main));
            assertEquals(View.VISIBLE, appView(main).getView().getVisibility());
            finishPage(main, PAGES + "company/list");
            assertEquals("装修公司", text(main, R.id.title_tv));
            // Back from a company page opened on the home tab returns to the home title and hides
            // the web view again.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("首页", text(main, R.id.title_tv));
            assertEquals(View.INVISIBLE, appView(main).getView().getVisibility());

            main.findViewById(R.id.homehead_booking).performClick();
            Activity booking = launchNext(main).get();
            assertEquals(BookingActivity.class, booking.getClass());
            assertEquals("预约", text(booking, R.id.title_tv));
        } finally {
            store.projects.removeAll(mine);
        }
    }

    @Test
    public void headerLinksAndCasesLoadTheirPagesInTheMainScreen() throws Exception {
        MainNewActivity main = open();
        int[] links = {R.id.homehead_company, R.id.homehead_building, R.id.homehead_show};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            // The header links map in order to discover/1, discover/2 and discover/3.
            assertEquals(PAGES + "discover/" + (i + 1), loaded(main));
        }
        View kase = ((ViewGroup) main.findViewById(R.id.homehead_show_container)).getChildAt(0);
        kase.findViewById(R.id.case_show_container).performClick();
        // The first case card is seeded from completed project 105 of company 1; its body opens
        // the project and its name opens the company.
        assertEquals(PAGES + "project/complete/105", loaded(main));
        kase.findViewById(R.id.case_show_name).performClick();
        assertEquals(PAGES + "company/profile/1", loaded(main));
    }

    /** A reply with a message or not in JSON ends in dataError; so does an empty company list. */
    @Test
    public void repliesWithAMessageOrNoDataEndInDataError() throws Exception {
        // calls[0] counts dataOK and calls[1] counts dataError across every handler.
        int[] calls = new int[2];
        IRequestData counter = new IRequestData() {
            public void dataOK() {
                calls[0]++;
            }

            public void dataError() {
                calls[1]++;
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        for (Object module : new Object[] {new NearbyCompanySet(app, counter), new CompletionCaseModule(app, counter), new HotSizeModule(app, counter)}) {
            // Reflection finds each declared field whose type is an AsyncHttpResponseHandler; the
            // cast to TextHttpResponseHandler lets the test pass a string body to onSuccess.
            for (Field field : module.getClass().getDeclaredFields()) {
                if (AsyncHttpResponseHandler.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    TextHttpResponseHandler handler = (TextHttpResponseHandler) field.get(module);
                    // Each handler gets three replies: a message object, a body that is not JSON,
                    // and an empty object.
                    handler.onSuccess(200, null, "{\"message\":\"暂无数据\"}");
                    handler.onSuccess(200, null, "<html>");
                    handler.onSuccess(200, null, "{}");
                }
            }
        }
        // Per the class comment, only the empty object sent to a module other than
        // NearbyCompanySet counts as data, giving two dataOK calls; all the other replies end in
        // dataError.
        assertEquals(2, calls[0]);
        assertEquals(7, calls[1]);
    }
}
