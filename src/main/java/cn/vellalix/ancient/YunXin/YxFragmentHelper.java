package cn.vellalix.ancient.YunXin;

import android.support.v4.app.FragmentActivity;

import com.netease.nim.uikit.business.recent.RecentContactsFragment;

/**
 * Puts the IM conversation list into a container of an activity.
 */
public class YxFragmentHelper {

    public static RecentContactsFragment addMessageFragment(FragmentActivity activity, int containerId) {
        RecentContactsFragment fragment = new RecentContactsFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        return fragment;
    }
}
