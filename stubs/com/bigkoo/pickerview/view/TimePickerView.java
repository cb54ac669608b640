// Stand-in for Android-PickerView 4.x TimePickerView: a bottom dialog showing the caller's layout,
// whose columns with ids year, month, day, hour, min, second become NumberPickers (a NumberPicker in
// the layout is used as is, any other view with that id is replaced by one).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final String[] IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder b;
    private final Dialog dialog;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
    private boolean lunar;

    public TimePickerView(TimePickerBuilder builder) {
        b = builder;
        start.set(1900, 0, 1, 0, 0, 0);
        end.set(2100, 11, 31, 23, 59, 59);
        if (b.startDate != null) start.setTimeInMillis(b.startDate.getTimeInMillis());
        if (b.endDate != null) end.setTimeInMillis(b.endDate.getTimeInMillis());
        View root = LayoutInflater.from(b.context).inflate(b.layoutRes, null);
        ViewGroup container = root.findViewById(id("timepicker"));
        for (int i = 0; i < 6; i++) {
            pickers[i] = column(root, container, i);
            if (pickers[i] != null) pickers[i].setVisibility(b.type[i] ? View.VISIBLE : View.GONE);
        }
        // This stub always shows the picker in a Dialog pinned to the bottom; by default the
        // library adds it to the activity's decor view and uses a dialog only when asked.
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setDate(b.date != null ? b.date : Calendar.getInstance());
        if (b.customListener != null) b.customListener.customLayout(root);
    }

    private int id(String name) {
        return b.context.getResources().getIdentifier(name, "id", b.context.getPackageName());
    }

    private NumberPicker column(View root, ViewGroup container, final int i) {
        View v = id(IDS[i]) == 0 ? null : root.findViewById(id(IDS[i]));
        NumberPicker p;
        if (v instanceof NumberPicker) {
            p = (NumberPicker) v;
        } else {
            p = new NumberPicker(b.context);
            if (v != null) {
                ViewGroup parent = (ViewGroup) v.getParent();
                int index = parent.indexOfChild(v);
                parent.removeView(v);
                p.setId(v.getId());
                parent.addView(p, index, v.getLayoutParams());
            } else if (container != null) {
                container.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else {
                return null;
            }
        }
        p.setWrapSelectorWheel(false);
        p.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return (i == 0 ? String.valueOf(value) : String.format("%02d", value)) + LABELS[i];
            }
        });
        p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setDate(selected());
            }
        });
        return p;
    }

    /** Sets every column's range (limited by the start/end dates) and value from the date. */
    public void setDate(Calendar date) {
        Calendar c = (Calendar) date.clone();
        if (c.before(start)) c.setTimeInMillis(start.getTimeInMillis());
        if (c.after(end)) c.setTimeInMillis(end.getTimeInMillis());
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int value = c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            int min = i == 0 ? start.get(Calendar.YEAR) : i == 2 ? 1 : i == 1 ? 1 : 0;
            int max = i == 0 ? end.get(Calendar.YEAR) : i == 1 ? 12 : i == 2 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : i == 3 ? 23 : 59;
            int startVal = start.get(FIELDS[i]) + (i == 1 ? 1 : 0), endVal = end.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            if (atStart) min = Math.max(min, startVal);
            if (atEnd) max = Math.min(max, endVal);
            atStart &= value == startVal;
            atEnd &= value == endVal;
            NumberPicker p = pickers[i];
            if (p != null) {
                p.setMinValue(Math.min(min, p.getMinValue()));
                p.setMaxValue(max);
                p.setMinValue(min);
                p.setValue(value);
            }
        }
    }

    private Calendar selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, value(0, start.get(Calendar.YEAR)));
        c.set(Calendar.MONTH, value(1, 1) - 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(value(2, 1), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, value(3, 0));
        c.set(Calendar.MINUTE, value(4, 0));
        c.set(Calendar.SECOND, value(5, 0));
        return c;
    }

    private int value(int i, int fallback) {
        return pickers[i] != null && b.type[i] ? pickers[i].getValue() : fallback;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the picked date to OnTimeSelectListener.onTimeSelect. */
    public void returnData() {
        if (b.listener != null) b.listener.onTimeSelect(selected().getTime(), null);
    }

    /**
     * Only stores the flag here; in the library this switches the wheels to lunar calendar dates,
     * which this stub never shows.
     */
    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
    }

    public boolean isLunarCalendar() {
        return lunar;
    }
}
