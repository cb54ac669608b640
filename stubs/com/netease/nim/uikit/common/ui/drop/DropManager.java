// Stand-in for the NetEase IM UIKit's unread-badge drag manager: badges are not dragged here, so lists stay touchable.
package com.netease.nim.uikit.common.ui.drop;

public class DropManager {
    private static final DropManager INSTANCE = new DropManager();

    public static DropManager getInstance() {
        return INSTANCE;
    }

    public boolean isTouchable() {
        return true;
    }
}
