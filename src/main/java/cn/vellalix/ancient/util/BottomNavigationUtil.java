/*
 * Reaches into a BottomNavigationBar's private tab container by reflection and resizes every tab.
 * It sets the container height and padding, the title size and bottom padding, and the icon size,
 * margin and gravity. Only the tab views present in mTabContainer at the time of the call are
 * changed, so the tabs must already exist.
 */
package cn.vellalix.ancient.util;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.lang.reflect.Field;

public class BottomNavigationUtil {
    //修改底部导航高度
    public static void setBottomNavigationItem(BottomNavigationBar bottomNavigationBar, int height, int imgSize, int textSize) {
        try {
            // getDeclaredFields returns only the fields declared on the runtime class itself, so
            // for a subclass of BottomNavigationBar the field is not found and nothing changes.
            Field[] declaredFields = bottomNavigationBar.getClass().getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                // Needed to read the private field; accessibility is set on every field scanned,
                // not only the match.
                field.setAccessible(true);
                if (field.getName().equals("mTabContainer")) {
                    LinearLayout mTabContainer = (LinearLayout) field.get(bottomNavigationBar);
                    for (int z = 0; z < mTabContainer.getChildCount(); z++) {
                        View tab = mTabContainer.getChildAt(z);
                        //1.修改每个item的高度
                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip2px(56));
                        // Every tab gets a 56 dip container (168 px at density 3).
                        FrameLayout frameLayout = tab.findViewById(R.id.fixed_bottom_navigation_container);
                        frameLayout.setLayoutParams(fl);
                        // 12 dip left and right, none top or bottom.
                        frameLayout.setPadding(dip2px(12), dip2px(0), dip2px(12), dip2px(0));

                        //1.5.修改字体大小
                        TextView textView = tab.findViewById(R.id.fixed_bottom_navigation_title);
                        // textSize is read as dip, not sp, so it does not follow the user's font
                        // scale setting.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        // Bottom padding below is 20 - textSize - height / 2. For example,
                        // textSize 12 and height 8 give 4 dip (12 px at density 3). height / 2 is
                        // integer division.
                        textView.setIncludeFontPadding(false);
                        //2.修改底部边距
                        textView.setPadding(0, 0, 0, dip2px(20 - textSize - height / 2));

                        ImageView imageView = tab.findViewById(R.id.fixed_bottom_navigation_icon);
                        //3.修改icon大小
                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dip2px(imgSize), dip2px(imgSize));
                        // This margin is height / 2 in raw pixels, not converted with dip2px; for
                        // example, height 8 gives 4 px.
                        param.setMargins(0, 0, 0, height / 2);
                        // The icon sits at the bottom centre of the tab container.
                        param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                        imageView.setLayoutParams(param);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is caught; a failed cast or a missing view id raises a
            // runtime exception that reaches the caller.
            e.printStackTrace();
        }
    }

    // 按屏幕密度换算
    public static int dip2px(float dpValue) {
        // Adds 0.5 and then truncates, so 56 at density 2.75 gives 154.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }
}
