/*
 * Exercises the project map screen: one marker per project in the city at the map's centre,
 * replaced only when the centre moves into another city, and a project dialog leading to the
 * profile. The screen centres on the device location. After the 1.5 s settle it finds the city at
 * the centre and requests that city's projects. Tests compare marker counts with projectsIn for
 * that city and use the latest dialog from ShadowDialog to follow each request. Other tests cover
 * a failed or empty reply being retried on the next 30 s fix, loading by dragging before any fix,
 * the zoom kept at 18 far from every project, and a late fix after destroy leaving the map
 * unchanged.
 */
package conn.owner.yi_qizhuang.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.MainNewActivity;
import conn.owner.yi_qizhuang.activity.MapActivity;
import conn.owner.yi_qizhuang.activity.ProFileActivity;
import conn.owner.yi_qizhuang.activity.ProjectActivity;
import conn.owner.yi_qizhuang.view.MapMarker;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

public class ProjectMapTest extends MapTestBase {

    @Test
    public void projectMapShowsTheCityProjectsAndOpensOne() throws Exception {
        Store.Project p = store.project("101");
        double lat = p.latitude + 0.002;
        locateAt(lat, p.longitude);
        Activity main = launch(MainNewActivity.class, new Intent().putExtra("personId", "1001")).get();
        finishPage(main, "file:///android_asset/app/index.html#/project/list");
        View mapButton = main.findViewById(R.id.imb_map);
        assertEquals(View.VISIBLE, mapButton.getVisibility());
        mapButton.performClick();
        Activity map = launchNext(main).get();
        assertEquals(MapActivity.class, map.getClass());

        BaiduMap baiduMap = mapOf(map);
        // Both the camera target and the location layer take the fix's latitude before any settle,
        // so the first fix centres the map on the device.
        assertEquals(lat, baiduMap.getMapStatus().target.latitude, 0);
        assertEquals(lat, baiduMap.getLocationData().latitude, 0);
        // The city is looked up only after the settle, so markers are awaited after it.
        settle();
        List<Store.Project> shanghai = projectsIn("上海");
        waitFor("上海's markers", () -> markers(map).size() == shanghai.size());
        assertEquals(15f, baiduMap.getMapStatus().zoom, 0);
        MapMarker look = new MapMarker(map);
        look.init();
        // Markers are expected in projectsIn("上海") order, each unselected marker labelled with its
        // project's stage.
        for (int i = 0; i < shanghai.size(); i++) {
            assertTrue(shows(markers(map).get(i),
                    look.getUnSelectedBitmap(R.drawable.icon_proj_location_normal, shanghai.get(i).stage)));
        }
        // Guards the bitmap comparison itself: if the two looks matched, the loop above would
        // prove nothing.
        assertFalse("the two looks differ", shows(markers(map).get(0),
                look.getSelectedBitmap(R.drawable.icon_proj_location_normal, shanghai.get(0).stage)));

        markers(map).get(shanghai.indexOf(p)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.proj_info_name);
        waitFor("the project's detail", () -> name.getText().length() > 0);
        assertEquals(p.projectName, name.getText().toString());
        // 0.002 degrees of latitude is about 222 m, shown here without the company dialog's "距离你"
        // prefix.
        assertEquals("222m", ((TextView) dialog.findViewById(R.id.proj_info_distance)).getText().toString());
        // The selected marker, labelled with the project name, is appended as the last child.
        assertTrue(shows(last(markers(map)), look.getSelectedBitmap(R.drawable.icon_proj_location_normal, p.projectName)));

        dialog.findViewById(R.id.project_info_container).performClick();
        Activity profile = launchNext(map).get();
        assertEquals(ProFileActivity.class, profile.getClass());
        assertEquals("101", profile.getIntent().getStringExtra("projectId"));
        // After the profile opens, the dialog is closed and the count is back to one marker per
        // project, with the last showing p's stage unselected.
        assertFalse(dialog.isShowing());
        assertEquals(shanghai.size(), markers(map).size());
        assertTrue(shows(last(markers(map)), look.getUnSelectedBitmap(R.drawable.icon_proj_location_normal, p.stage)));

        // Only the started intent is read, since Robolectric records it without launching
        // ProjectActivity.
        map.findViewById(R.id.btn_show_list).performClick();
        assertEquals(ProjectActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inTheSameCityMarkersStayAndOnlyTheFirstReplyZooms() {
        Store.Project p = store.project("103");
        locateAt(p.latitude + 0.002, p.longitude);
        Activity map = launch(MapActivity.class).get();
        settle();
        waitFor("上海's markers", () -> markers(map).size() == projectsIn("上海").size());
        assertEquals(15f, mapOf(map).getMapStatus().zoom, 0);
        // The request dialog shown for 上海 is kept, so a later dialog would reveal a second
        // request.
        Dialog loading = ShadowDialog.getLatestDialog();
        List<View> shanghai = markers(map);
        // A fix 30 s later, still in 上海, must keep the same marker views and show no new dialog.
        nextFix();
        assertEquals(shanghai, markers(map));
        assertSame(loading, ShadowDialog.getLatestDialog());

        // The user zooms out and drags the map to 杭州.
        mapOf(map).animateMapStatus(MapStatusUpdateFactory.zoomTo(11));
        // The drag follows the zoom-out, and the settle then makes the screen find 杭州 at the
        // centre.
        mapOf(map).animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.26, 120.16)));
        settle();
        waitFor("杭州's markers", () -> markers(map).size() == projectsIn("杭州").size());
        // The first marker is a new view, not one of 上海's.
        assertFalse(shanghai.contains(markers(map).get(0)));
        // The user's zoom 11 survives 杭州's reply, since only the first reply zooms.
        assertEquals(11f, mapOf(map).getMapStatus().zoom, 0);
    }

    @Test
    public void afterAFailureOrAReplyWithoutProjectsTheSameCityIsAskedAgain() {
        locateAt(23.13, 113.26); // 广州, where the server has no project
        // A project in 广州 about 222 m north of the fix, with a time-based id so it cannot clash
        // with stored ids.
        Store.Project own = new Store.Project();
        own.projectId = "map" + System.nanoTime();
        own.city = "广州";
        own.latitude = 23.132;
        own.longitude = 113.26;
        // Marking the endpoint unavailable makes the first request fail.
        store.unavailable.add("getProjectSiteOnMap.do");
        try {
            Activity map = launch(MapActivity.class).get();
            settle();
            Dialog failed = ShadowDialog.getLatestDialog();
            // Each request shows a dialog that closes once its reply or failure is handled.
            waitFor("the failed request", () -> !failed.isShowing());
            assertEquals(0, markers(map).size());

            store.unavailable.remove("getProjectSiteOnMap.do");
            nextFix();
            Dialog empty = ShadowDialog.getLatestDialog();
            // A new dialog shows 广州 was asked again after the failure rather than treated as
            // loaded.
            assertNotSame(failed, empty);
            waitFor("the reply without projects", () -> !empty.isShowing());
            assertEquals(0, markers(map).size());

            store.projects.add(own);
            // After the empty reply the next fix asks again, and this time the added project comes
            // back.
            nextFix();
            waitFor("the new project's marker", () -> markers(map).size() == 1);
            assertEquals(15f, mapOf(map).getMapStatus().zoom, 0);
        } finally {
            store.unavailable.remove("getProjectSiteOnMap.do");
            store.projects.remove(own);
        }
    }

    /** Before any fix the user drags to 上海 and opens a project; the first fix then moves the map to 杭州. */
    @Test
    public void projectsLoadBeforeAFixAndADialogOutlivesTheCityChange() {
        // No location is set, so the screen has no fix yet.
        Activity map = launch(MapActivity.class).get();
        mapOf(map).animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
        settle();
        waitFor("上海's markers", () -> markers(map).size() == projectsIn("上海").size());
        // The dialog opened here stays up across the city change.
        markers(map).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        locateAt(30.26, 120.16);
        // The first fix moves the map to 杭州, and its markers replace 上海's while the dialog is
        // still showing.
        nextFix();
        waitFor("杭州's markers", () -> markers(map).size() == projectsIn("杭州").size());
        // Closing the dialog after the change must not bring 上海's markers back: the count stays at
        // 杭州's after settling.
        dialog.dismiss();
        settle();
        assertEquals(projectsIn("杭州").size(), markers(map).size());
    }

    /** 上海's projects are over 1000 km from 广州, past the last entry of the zoom table. */
    @Test
    public void farFromEveryProjectTheZoomStays() {
        locateAt(23.13, 113.26);
        Activity map = launch(MapActivity.class).get();
        settle();
        // Even with no projects in 广州 a request is made, and its dialog must close before the
        // drag.
        Dialog none = ShadowDialog.getLatestDialog();
        waitFor("广州's reply", () -> !none.isShowing());
        mapOf(map).animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
        settle();
        waitFor("上海's markers", () -> markers(map).size() == projectsIn("上海").size());
        // 18 rather than the 15 seen when a project is about 222 m away.
        assertEquals(18f, mapOf(map).getMapStatus().zoom, 0);
    }

    @Test
    public void aFixAfterTheScreenIsGoneIsIgnored() {
        locateAt(31.2304, 121.4737);
        ActivityController<MapActivity> controller = launch(MapActivity.class);
        // The map is taken before destroy so its location data can still be read afterwards.
        BaiduMap baiduMap = mapOf(controller.get());
        controller.pause().stop().destroy();
        locateAt(39.9, 116.4);
        lateFix(controller.get().myListener);
        settle();
        // The location layer keeps the first fix's latitude, so the late fix at 39.9 was not
        // applied.
        assertEquals(31.2304, baiduMap.getLocationData().latitude, 0);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
