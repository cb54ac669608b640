// Stand-in for FlycoTabLayout OnTabSelectListener: a tab tap (new tab / same tab again).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
