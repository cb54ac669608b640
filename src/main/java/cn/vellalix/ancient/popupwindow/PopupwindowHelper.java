/*
 * Builds a bottom-anchored menu entirely in code. showBottomPop stacks one centred row per entry
 * and a separate cancel row in a vertical LinearLayout, wraps it in a full-width PopupWindow and
 * shows it at the bottom of the activity's decor view. row gives every row the same text style,
 * and dp converts the dp sizes used for row heights and margins. Every click handler captures the
 * same PopupWindow, so any row can close the menu before it reports the choice.
 */
package cn.vellalix.ancient.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Bottom pop-up menus.
 */
public class PopupwindowHelper {

    public interface OnMenuItemClickListener {
        /** str is the tapped entry and index its position in the list. */
        void onClick(String str, int index);
    }

    /**
     * Shows the entries one per row at the bottom of the screen with a "取消" row under them.
     * Any row closes the menu; an entry then reports itself to the listener.
     */
    public static PopupWindow showBottomPop(Activity activity, List<String> items, final OnMenuItemClickListener listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The grey shows only through the gaps: the 1 px margin under each white entry reads as a
        // divider line, and the 8 dp margin above the cancel row reads as a band.
        content.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // The last argument makes the window focusable, so it takes input while it is shown.
        final PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < items.size(); i++) {
            final String item = items.get(i);
            // The loop variable is copied into a final local so that each anonymous listener
            // captures its own position, e.g. the third row reports index 2.
            final int index = i;
            TextView row = row(activity, item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the listener runs, so it is already gone if the
                    // listener opens another screen or dialog.
                    pop.dismiss();
                    if (listener != null) {
                        listener.onClick(item, index);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50));
            // The margin is in raw pixels, not dp, so the divider stays 1 px thick on every
            // density.
            lp.bottomMargin = 1;
            content.addView(row, lp);
        }
        TextView cancel = row(activity, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50));
        lp.topMargin = dp(activity, 8);
        content.addView(cancel, lp);
        // The transparent drawable keeps the area around the rows invisible; together with
        // setOutsideTouchable it lets a touch outside the menu dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return pop;
    }

    private static TextView row(Activity activity, String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    /**
     * Converts dp to pixels for this activity's display, and the cast truncates the result, e.g.
     * 50 dp at density 2.0 gives 100 px and 8 dp at density 1.5 gives 12 px.
     */
    private static int dp(Activity activity, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
