/*
 * Robolectric tests of the IM tab in MainActivity, run against one backend started per class and
 * an in-process IM that is reset before each test. Each test feeds LocalNim messages or friend
 * changes, logs in through the app, lets queued work run with TestSupport.later or settle, and
 * then checks which header slots are visible. Strangers fill the header from the right: one fills
 * img3_head, two add img2_head and three add img1_head. Friends never take a slot. imTab opens the
 * tab and returns its view, and login waits until the IM holds an account, so either helper must
 * come before checks that rely on it.
 */
package cn.vellalix.ancient.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.YunXin.Activity.NearbyMsActivity;
import cn.vellalix.ancient.activity.LoginActivity;
import cn.vellalix.ancient.activity.SendMessageActivity;
import cn.vellalix.ancient.event.EventBusUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {

    @BeforeClass
    public static void backend() {
        TestSupport.server();
    }

    @Before
    public void freshIm() {
        LocalNim.reset();
    }

    @Test
    public void headerShowsStrangersFromTheRightAfterLoginAndFollowsChanges() {
        // The nanoTime suffix gives this test account ids that no other test uses, so only the
        // senders below count toward the header.
        String id = "s" + System.nanoTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = imTab(main);
        // Before login the no-news panel shows, even though the tab is already open.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rlyt_no_news).getVisibility());
        // while logged out two strangers and a friend write; they show at login
        LocalNim.receive(id + "b", "在吗");
        LocalNim.receive(id + "a", "你好");
        // A second message from the same sender still counts as one stranger, so the header
        // expects two avatars (a and b) and not three.
        LocalNim.receive(id + "a", "还在吗");
        // The friend is excluded from the header, so after login img1_head stays gone while
        // img3_head and img2_head show.
        LocalNim.setFriend(id + "f", true);
        LocalNim.receive(id + "f", "朋友");
        login();
        // later(300) advances the clock so that the login and the recent-contact sync finish
        // before the checks.
        TestSupport.later(300);
        assertEquals(View.GONE, tab.findViewById(R.id.rlyt_no_news).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rlyt_imghead).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img3_head).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img2_head).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.img1_head).getVisibility());

        // a third stranger writes: the recent-contact change fills the left slot
        LocalNim.receive(id + "c", "求购");
        TestSupport.later(300);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img1_head).getVisibility());
        // two become friends: one avatar is left, on the right
        LocalNim.setFriend(id + "a", true);
        LocalNim.setFriend(id + "c", true);
        TestSupport.later(300);
        // Of a, b and c only b is still a stranger, so one avatar stays, in the rightmost slot.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img3_head).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.img2_head).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.img1_head).getVisibility());

        // logout (event 15) shows no news
        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent(15));
        // settle(50) is enough here; a logout needs no timed sync before the panel switches back.
        TestSupport.settle(50);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rlyt_no_news).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.rlyt_imghead).getVisibility());
    }

    @Test
    public void imStatusUnloginShowsNoNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = imTab(main);
        LocalNim.receive("u" + System.nanoTime(), "你好");
        login();
        TestSupport.later(300);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.img3_head).getVisibility());
        // The assertions follow the logout with no wait, so the header has to switch back at once.
        NimUIKit.logout();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rlyt_no_news).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.rlyt_imghead).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.img3_head).getVisibility());
    }

    @Test
    public void conversationListInTheTabOpensTheChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = imTab(main);
        login();
        String other = "l" + System.nanoTime();
        // A display name is registered before the message arrives so that the conversation row
        // shows it instead of the account id.
        NimUIKit.getUserInfoProvider().setUserInfo(other, "王掌柜", null);
        LocalNim.receive(other, "今天有货");
        TestSupport.settle(50);
        // The conversation RecyclerView is the first child of the im_message_fragment container.
        RecyclerView list = (RecyclerView) ((ViewGroup) tab.findViewById(R.id.im_message_fragment)).getChildAt(0);
        list.measure(0, 0);
        // The list is measured and laid out in a 1000 by 2000 box so that it binds its first row
        // before getChildAt(0).
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        // The row holds the contact name and then the last message, prefixed by the unread count,
        // here one.
        assertEquals(Arrays.asList("王掌柜", "(1) 今天有货"), TestSupport.texts(row, false));
        row.performClick();
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void nearbyAsksToLogInFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = imTab(main);
        // While logged out, tapping nearby opens the login reminder dialog; its positive button
        // leads to LoginActivity.
        tab.findViewById(R.id.llyt_nearby).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录提醒", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login();
        // After login the same tap goes straight to NearbyMsActivity.
        tab.findViewById(R.id.llyt_nearby).performClick();
        assertEquals(NearbyMsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newMessageNotificationOpensTheMessageScreen() {
        // No activity is built here: the notification comes through the application's
        // NotificationManager.
        login();
        String other = "n" + System.nanoTime();
        LocalNim.receive(other, "你好");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the one for the message received above.
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent holds the intent that a tap would start, and that
        // intent is replayed to build the screen.
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SendMessageActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<SendMessageActivity> shown = Robolectric.buildActivity(SendMessageActivity.class, tap).setup();
        SendMessageActivity screen = shown.get();
        // the IM's next sync after login fills the header
        NimUIKit.login(new LoginInfo(LocalNim.account(), "t"), null);
        TestSupport.later(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img3_head).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlyt_no_news).getVisibility());
        // a second stranger writes while the screen is shown
        LocalNim.receive(other + "b", "在吗");
        TestSupport.later(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img2_head).getVisibility());

        // once the screen is closed a later sync no longer reaches it
        shown.pause().stop().destroy();
        LocalNim.receive(other + "c", "求购");
        NimUIKit.login(new LoginInfo(LocalNim.account(), "t"), null);
        TestSupport.later(300);
        assertEquals(View.GONE, screen.findViewById(R.id.img1_head).getVisibility());
    }

    private static View imTab(MainActivity main) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        TestSupport.later(300);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IMFragment) {
                return fragment.getView();
            }
        }
        // Fails the test when no IMFragment is among the activity's fragments after the tab
        // switch.
        throw new AssertionError("no IM tab");
    }

    // Logs in a fresh user as the login screen does, with the backend's reply.
    private static void login() {
        TestSupport.loginThroughApp();
        // The app logs in to the IM asynchronously, so this polls until LocalNim reports an
        // account.
        TestSupport.waitFor(() -> LocalNim.account() != null);
    }
}
