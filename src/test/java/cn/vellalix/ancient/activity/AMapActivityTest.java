/*
 * Tests the map location picker: the place list after the first fix, picking a row, panning the
 * map, recentring and backing out. The helpers read the laid-out RecyclerView by adapter position.
 * marked() scans every row's iv_selected and fails if more than one is visible. The picker is
 * opened either from a chat's location action, where the pick is sent as a location message, or
 * through AMapActivity.start with a callback that records lon, lat and address. Every test waits
 * for three places before it touches anything.
 */
package cn.vellalix.ancient.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.YunXin.SessionHelper;
import cn.vellalix.ancient.bean.AddressBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The map location picker, reached from a chat's location action, on the AMap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AMapActivityTest {

    /** The AMap stand-in's device fix (its default). */
    private static final double LON = 113.732255, LAT = 34.774855;

    /**
     * Called once before any test in the class; the server it returns is not used here.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.server();
    }

    private static RecyclerView pois(Activity activity) {
        // The list is laid out so that view holders exist for findViewHolderForAdapterPosition.
        return TestSupport.laidOut(activity.findViewById(R.id.recyclerView));
    }

    private static View row(Activity activity, int position) {
        // The position must be laid out; for a position that is not, the holder is null and this
        // throws.
        return pois(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * -1 means that no row is marked; a second visible mark fails the assertion inside the loop.
     */
    private static int marked(Activity activity) {
        int marked = -1;
        for (int i = 0; i < pois(activity).getAdapter().getItemCount(); i++) {
            if (row(activity, i).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE) {
                assertEquals("one marked row", -1, marked);
                marked = i;
            }
        }
        return marked;
    }

    private static String title(Activity activity, int position) {
        return TestSupport.text(row(activity, position), R.id.item_title);
    }

    @Test
    public void chatLocationActionSendsThePickedPlace() {
        // LocalNim is reset because the test later expects exactly one sent message.
        LocalNim.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionHelper.startP2PSession(main, "im10002", "墨韵", null);
        // startP2PSession only starts the chat; TestSupport.next builds the activity that main
        // launched.
        P2PMessageActivity chat = TestSupport.next(main, P2PMessageActivity.class);
        ((View) TestSupport.withText(chat.getWindow().getDecorView(), "位置").getParent()).performClick();
        AMapActivity map = TestSupport.next(chat, AMapActivity.class);

        // one fix, its reverse geocoding, the POIs around it with the first one marked
        TestSupport.waitFor(() -> pois(map).getAdapter().getItemCount() == 3);
        assertEquals("花园路口", title(map, 0));
        assertEquals("金水区", ((TextView) row(map, 0).findViewById(R.id.item_district)).getText().toString());
        assertEquals(0, marked(map));
        // Before any gesture, the camera target equals the device fix, to within 1e-9.
        LatLng centre = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
        assertEquals(LAT, centre.latitude, 1e-9);
        assertEquals(LON, centre.longitude, 1e-9);

        row(map, 1).performClick();
        // Tapping row 1 moves the single mark from row 0 to row 1.
        assertEquals(1, marked(map));
        map.findViewById(R.id.tv_confirm).performClick();
        assertTrue(map.isFinishing());
        // Confirming finishes the picker with result code 4 and an AddressBean under "data".
        assertEquals(4, Shadows.shadowOf(map).getResultCode());
        AddressBean picked = (AddressBean) Shadows.shadowOf(map).getResultIntent().getSerializableExtra("data");
        assertEquals("金水区便民服务中心", picked.getTitle());
        // The second place lies 0.001 from the fix on each axis, at 34.775855, 113.733255.
        assertEquals(LAT + 0.001, picked.getLatitude(), 1e-9);
        assertEquals(LON + 0.001, picked.getLongitude(), 1e-9);
        List<IMMessage> sent = LocalNim.messagesWith("im10002");
        assertEquals(1, sent.size());
        // The message content starts with the title and then the picked latitude; the prefix
        // 34.775 matches 34.775855. The content is passed as the failure message.
        assertTrue(sent.get(0).getContent(), sent.get(0).getContent().startsWith("[位置] 金水区便民服务中心 (34.775"));
    }

    @Test
    public void movingTheMapListsThePlacesAroundTheNewCentre() {
        final List<double[]> picked = new ArrayList<>();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMapActivity.start(main, (lon, lat, address) -> picked.add(new double[]{lon, lat}));
        AMapActivity map = TestSupport.next(main, AMapActivity.class);
        TestSupport.waitFor(() -> pois(map).getAdapter().getItemCount() == 3);
        // Row 2 is marked first so the test can show that the mark resets after the pan.
        row(map, 2).performClick();

        MapView mapView = map.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        // The drag goes from (500,500) to (100,300), 400 px left and 200 px up, which moves the
        // centre east, as the longitude check below confirms.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 400, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        // After a pan, the return-position icon shows ic_regres_black; after a recentre it shows
        // ic_regres_blue.
        assertEquals(R.mipmap.ic_regres_black, TestSupport.drawableRes(map.findViewById(R.id.iv_return_position)));
        LatLng centre = mapView.getMap().getCameraPosition().target;
        assertTrue(centre.longitude > LON + 0.001);
        // Gives the search for places around the new centre time to finish before the mark is
        // read.
        TestSupport.settle(200);
        // the new centre's places start again from the first one
        assertEquals(0, marked(map));

        map.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, picked.size());
        // After a pan, the callback receives the camera centre, not the coordinates of a listed
        // place.
        assertEquals(centre.longitude, picked.get(0)[0], 1e-9);
        assertEquals(centre.latitude, picked.get(0)[1], 1e-9);
        AddressBean bean = (AddressBean) Shadows.shadowOf(map).getResultIntent().getSerializableExtra("data");
        // The title still comes from row 0 of the new list, while the bean's coordinates are the
        // centre's.
        assertEquals("花园路口", bean.getTitle());
        assertEquals(centre.longitude, bean.getLongitude(), 1e-9);
    }

    @Test
    public void returnButtonRecentresAndBackReturnsNothing() {
        final List<String> picked = new ArrayList<>();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMapActivity.start(main, (lon, lat, address) -> picked.add(address));
        AMapActivity map = TestSupport.next(main, AMapActivity.class);
        TestSupport.waitFor(() -> pois(map).getAdapter().getItemCount() == 3);
        MapView mapView = map.findViewById(R.id.map);
        // Moves the camera 0.05 degrees away on both axes so that recentring has something to
        // undo.
        mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(LAT + 0.05, LON + 0.05)));

        ImageView recentre = map.findViewById(R.id.iv_return_position);
        recentre.performClick();
        assertEquals(R.mipmap.ic_regres_blue, TestSupport.drawableRes(recentre));
        assertEquals(LAT, mapView.getMap().getCameraPosition().target.latitude, 1e-9);
        // The return button brings the camera back to the device fix.
        assertEquals(LON, mapView.getMap().getCameraPosition().target.longitude, 1e-9);

        map.findViewById(R.id.tv_back).performClick();
        assertTrue(map.isFinishing());
        // Backing out also sets result code 4, but with no data, and the callback is never called.
        assertEquals(4, Shadows.shadowOf(map).getResultCode());
        assertNull(Shadows.shadowOf(map).getResultIntent().getSerializableExtra("data"));
        assertTrue(picked.isEmpty());
    }
}
