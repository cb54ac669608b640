/*
 * Robolectric tests of MainActivity's bottom-bar behaviour: it starts on the home tab, switches
 * tabs by bar selection and by an event-bus message, opens a publish popup from the middle tab,
 * and resumes on a tab stored in the "setting" preferences. Each test builds its own activity and
 * then runs the main looper through TestSupport.settle, so that posted work has happened before it
 * asserts.
 */
package cn.vellalix.ancient;

import android.widget.PopupWindow;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.fragment.HomePageFragment;
import cn.vellalix.ancient.fragment.IMFragment;
import cn.vellalix.ancient.fragment.PersonalFragment;
import cn.vellalix.ancient.util.PopupMenuUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        TestSupport.server();
    }

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        assertTrue(TestSupport.shownFragment(activity) instanceof HomePageFragment);
        // Index 4 is the tab whose fragment is PersonalFragment, as the next assertion checks.
        bar.selectTab(4);
        TestSupport.settle(100);
        assertTrue(TestSupport.shownFragment(activity) instanceof PersonalFragment);
        // goHomePage from the web bridge
        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent(16));
        TestSupport.settle(100);
        assertTrue(TestSupport.shownFragment(activity) instanceof HomePageFragment);
        assertEquals(0, bar.getCurrentSelectedPosition());
    }

    @Test
    public void plusOpensThePublishMenuAndBackClosesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(2);
        TestSupport.settle(100);
        assertTrue(PopupMenuUtil.getInstance()._isShowing());
        // The publish tab does not stay selected: the bar falls back to position 0 while the menu
        // shows.
        assertEquals(0, bar.getCurrentSelectedPosition());
        // shown again while it is up: still one menu, which back closes
        PopupWindow menu = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Captured before this second show, so the final check covers that same window.
        PopupMenuUtil.getInstance()._show(activity, bar);
        activity.onBackPressed();
        // 400 ms gives the dismissal time to complete on the looper.
        TestSupport.settle(400);
        assertFalse(PopupMenuUtil.getInstance()._isShowing());
        assertFalse(menu.isShowing());
        // Back is taken by the open menu rather than finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumeSelectsTheTabStoredBeforeAChat() {
        // commit() writes synchronously, so the value is stored before setup reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putInt("indexView", 1).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle(100);
        assertTrue(TestSupport.shownFragment(activity) instanceof IMFragment);
        // read once: the next resume stays where the user is
        assertEquals(-1, activity.getSharedPreferences("setting", 0).getInt("indexView", -1));
    }
}
