// Stand-in for the NetEase IM UIKit's recent-contact row (name; last message and unread count), with this project's
// static setLatAndLon keeping the device's position.
package com.netease.nim.uikit.business.recent.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * A row shows only the name and the last message, with the unread count as a prefix, such as "(2)
 * hi". The UIKit's row also shows an avatar, a time and a separate unread badge.
 */
public class RecentViewHolder extends RecyclerView.ViewHolder {
    private static double latitude, longitude;
    private final TextView name;
    private final TextView message;

    public static void setLatAndLon(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public RecentViewHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout row = (LinearLayout) itemView;
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 20, 32, 20);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        name = new TextView(context);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        message = new TextView(context);
        row.addView(name);
        row.addView(message);
    }

    public void bind(RecentContact recent) {
        name.setText(NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()).getName());
        message.setText(recent.getUnreadCount() > 0 ? "(" + recent.getUnreadCount() + ") " + recent.getContent() : recent.getContent());
    }
}
