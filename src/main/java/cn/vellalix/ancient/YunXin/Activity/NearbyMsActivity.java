/*
 * Shows the IM recent-contact list filtered to non-friends. The list fills the whole content area,
 * because the screen has no layout of its own.
 */
package cn.vellalix.ancient.YunXin.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.netease.nim.uikit.business.recent.RecentContactsFragment;

/**
 * Nearby messages: the conversations with people who are not friends. A tap opens the chat.
 */
public class NearbyMsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("附近消息");
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second list.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(RecentContactsFragment.NON_FRIENDS_ONLY, true);
            RecentContactsFragment fragment = new RecentContactsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
