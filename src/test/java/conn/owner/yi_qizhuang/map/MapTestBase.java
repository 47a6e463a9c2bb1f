package conn.owner.yi_qizhuang.map;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import conn.owner.yi_qizhuang.AppTestBase;
import conn.owner.yi_qizhuang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.Store;

/** Map screens: the location the stand-in reports, the map, its markers, and the 1.5 s settle. */
abstract class MapTestBase extends AppTestBase {

    static void locateAt(double lat, double lng) {
        System.setProperty("baidu.location", lat + "," + lng);
    }

    @Before
    @After
    public void clearLocation() {
        System.clearProperty("baidu.location");
    }

    /** Lets the map settle, so the screen looks up the city at its centre. */
    static void settle() {
        ShadowLooper.idleMainLooper(1600, MILLISECONDS);
    }

    /** Runs the clock to the screen's next location fix (every 30 s) and lets the map settle. */
    static void nextFix() {
        ShadowLooper.idleMainLooper(30, SECONDS);
        settle();
    }

    /** A fix from a location client that reports to the listener after the screen stopped its own. */
    static void lateFix(BDLocationListener listener) {
        LocationClient late = new LocationClient(RuntimeEnvironment.getApplication());
        late.registerLocationListener(listener);
        late.start();
        ShadowLooper.idleMainLooper();
        late.stop();
    }

    static MapView mapView(Activity activity) {
        return (MapView) ((ViewGroup) activity.findViewById(R.id.map_frame)).getChildAt(0);
    }

    static BaiduMap mapOf(Activity activity) {
        return mapView(activity).getMap();
    }

    /** The marker views, in the order they were added. */
    static List<View> markers(Activity activity) {
        List<View> views = new ArrayList<View>();
        MapView map = mapView(activity);
        for (int i = 0; i < map.getChildCount(); i++) {
            views.add(map.getChildAt(i));
        }
        return views;
    }

    static View last(List<View> views) {
        return views.get(views.size() - 1);
    }

    /**
     * Whether the marker shows this look. Robolectric's legacy graphics draw no text, so this
     * compares the icon and the label's background (green for a stage, orange when selected).
     */
    static boolean shows(View marker, Bitmap look) {
        return ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap().sameAs(look);
    }

    List<Store.Project> projectsIn(String city) {
        return store.projects.stream().filter(p -> p.city.equals(city)).collect(Collectors.toList());
    }
}
