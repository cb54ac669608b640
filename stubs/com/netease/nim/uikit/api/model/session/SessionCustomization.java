// Stand-in for the NetEase IM UIKit's session customization: the actions of the session screen's action row and an
// optional view shown above the messages.
package com.netease.nim.uikit.api.model.session;

import android.app.Activity;
import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.util.ArrayList;

public class SessionCustomization {
    public ArrayList<BaseAction> actions = new ArrayList<>();

    /** The view above the message list of the session with account, or null. */
    public View createTopView(Activity activity, String account) {
        return null;
    }
}
