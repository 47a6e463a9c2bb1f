/*
 * Drives the company map screen through a shared base that sets the device location with a system
 * property, reads the map's child views as markers and advances the main looper. The first test
 * starts from the main screen's company list page. It checks for one marker per stored company at
 * zoom 15, then taps company 1's marker and compares the info dialog with that company's newest
 * project. It then follows the dialog to the detail screen. The other tests check that a distant
 * location leaves the zoom at 18 and keeps the same markers across a later fix, and that a fix
 * after destroy shows no dialog.
 */
package conn.owner.yi_qizhuang.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.CompanyDetailActivity;
import conn.owner.yi_qizhuang.activity.CompanyMapActivity;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.view.MapMarker;

import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

public class CompanyMapTest extends MapTestBase {

    @Test
    public void companyMapShowsCompaniesAndOpensOne() throws Exception {
        Store.Company c = store.company("1");
        // Adding 0.002 degrees of latitude puts the device about 222 m north of the company (0.002
        // × about 111.2 km per degree), the distance the dialog must show below.
        locateAt(c.latitude + 0.002, c.longitude);
        Activity main = launch(MainNewActivity.class, new Intent().putExtra("personId", "1001")).get();
        // The map button is read only after the embedded company list page has finished loading in
        // the main screen.
        finishPage(main, "file:///android_asset/app/index.html#/company/list");
        View mapButton = main.findViewById(R.id.imb_map);
        assertEquals(View.VISIBLE, mapButton.getVisibility());
        mapButton.performClick();
        Activity map = launchNext(main).get();
        assertEquals(CompanyMapActivity.class, map.getClass());

        // Markers are added asynchronously, so the test polls until their count equals the number
        // of stored companies.
        waitFor("the company markers", () -> markers(map).size() == store.companies.size());
        assertEquals(15f, mapOf(map).getMapStatus().zoom, 0);
        // An unselected company marker is labelled "工地" plus the count of company 1's unfinished
        // projects, and the first marker is expected to be company 1's.
        String sites = "工地" + store.projects.stream().filter(p -> p.companyId.equals("1") && !p.completed).count();
        MapMarker look = new MapMarker(map);
        look.init();
        assertTrue(shows(markers(map).get(0), look.getUnSelectedBitmap(R.drawable.company_mapicon, sites)));

        // Markers follow the store's company order, so indexOf picks this company's marker.
        markers(map).get(store.companies.indexOf(c)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.company_info_name);
        waitFor("the company's detail", () -> name.getText().length() > 0);
        // The dialog is expected to describe the project with the latest startDate among all of
        // company 1's projects, completed or not.
        Store.Project newest = store.projects.stream().filter(p -> p.companyId.equals("1"))
                .max(Comparator.comparing(p -> p.startDate)).get();
        assertEquals(c.companyName, name.getText().toString());
        assertEquals(newest.stage, text(dialog, R.id.company_info_stage));
        assertEquals(newest.projectName + newest.houseType + " " + newest.decorationStyle,
                text(dialog, R.id.company_info_proj_desc));
        assertEquals("距离你222m", text(dialog, R.id.company_info_distance));
        // Selecting adds a marker with the selected look, labelled with the company name, as the
        // last child of the map.
        assertTrue(shows(last(markers(map)), look.getSelectedBitmap(R.drawable.company_mapicon, c.companyName)));

        dialog.findViewById(R.id.company_info_container).performClick();
        Activity page = launchNext(map).get();
        assertEquals(CompanyDetailActivity.class, page.getClass());
        assertEquals("1", page.getIntent().getStringExtra("companyId"));
    }

    /** Every company is over 1000 km from 广州, past the last entry of the zoom table. */
    @Test
    public void farFromEveryCompanyTheMarkersLoadOnceAndTheZoomStays() {
        locateAt(23.13, 113.26);
        Activity map = launch(CompanyMapActivity.class).get();
        waitFor("the company markers", () -> markers(map).size() == store.companies.size());
        // The zoom stays at 18, unlike the 15 reached when a company is about 222 m away.
        assertEquals(18f, mapOf(map).getMapStatus().zoom, 0);

        List<View> before = markers(map);
        nextFix();
        // List equality compares the views one by one, so the fix 30 s later must neither rebuild
        // nor re-add markers.
        assertEquals(before, markers(map));
    }

    @Test
    public void aFixAfterTheScreenIsGoneIsIgnored() {
        ActivityController<CompanyMapActivity> controller = launch(CompanyMapActivity.class);
        // The screen is destroyed before any location is set, so only the late client below can
        // report a position.
        controller.pause().stop().destroy();
        locateAt(31.2, 121.4);
        // The destroyed screen's own listener is registered on a fresh client, so this checks the
        // listener itself ignores the fix.
        lateFix(controller.get().myListener);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Reads a TextView in the dialog as a String, for the field comparisons above.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
