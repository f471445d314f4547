/*
 * Shows a bottom sheet with year, month and day wheel pickers for a birth date, limited to years
 * that give an age of 18 to 75 in the current calendar year. The chosen parts live in
 * selectedYear, selectedMonth and selectedDay: setDate and resetToDefault load them, the pickers'
 * listeners update them, and getDate formats them as year-MM-dd. Whenever the year or month
 * changes, the day list is rebuilt, and the day is clamped using maxDayOfMonth, which
 * getDaysInMonth sets as a side effect. Each picker change, and resetToDefault, passes the
 * formatted date to onDateChanged, an empty hook here.
 */
package com.dorvatia.love.modul.me.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseDialog;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.me.widget.wheel.PickerView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 设置年龄的日期框.
 */
public class AgePickerDialog extends BaseDialog {
    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;
    /**
     * initPickers overwrites this with the current year minus 75.
     */
    private int minYear = 1895;
    /**
     * After initPickers this holds the current year minus 18, the newest year in the list.
     */
    int maxYear;
    /**
     * Length of the month last passed to getDaysInMonth; the year and month listeners read it to
     * clamp the selected day.
     */
    int maxDayOfMonth;
    private TextView titleView;
    int selectedYear, selectedMonth, selectedDay;
    private int pickerIndex;

    public AgePickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    private void initWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.fx_user_age_edit_layout, null, false);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = SystemUtils.getDisplayWidth(context);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.fx_dialog_show_from_bottom);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        initPickers(view);
    }

    private void initPickers(View view) {
        // If the current year is Y, the year list runs from Y-75 to Y-18, which gives 58 entries.
        this.maxYear = Calendar.getInstance().get(Calendar.YEAR);
        minYear = maxYear - 75;
        maxYear = maxYear - 18;
        pickerIndex = 0;
        ArrayList<String> years = new ArrayList<>();
        for (int i = minYear; i <= maxYear; i++) {
            years.add(i + "");
        }
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "");
        }

        yearPicker = (PickerView) view.findViewById(R.id.year);
        monthPicker = (PickerView) view.findViewById(R.id.month);
        dayPicker = (PickerView) view.findViewById(R.id.day);

        yearPicker.setData(years);
        monthPicker.setData(months);
        // Gives the day picker a first list; setSelectedDate rebuilds it for the chosen month.
        dayPicker.setData(buildDayList(maxYear, 1));

        // Default selection that stays until setDate is called.
        setSelectedDate(1985, 1, 1);

        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedYear = Integer.parseInt(text);
                // buildDayList must run before the clamp below because it refreshes maxDayOfMonth;
                // for example, day 31 moved to February of a year divisible by 4 becomes 29.
                dayPicker.setData(buildDayList(selectedYear, selectedMonth));
                selectedDay = selectedDay >= maxDayOfMonth ? maxDayOfMonth : selectedDay;
                dayPicker.setSelected(selectedDay + "");

                String tDate = getDate();
                onDateChanged(tDate);
            }
        });

        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMonth = Integer.parseInt(text);
                dayPicker.setData(buildDayList(selectedYear, selectedMonth));
                selectedDay = selectedDay >= maxDayOfMonth ? maxDayOfMonth : selectedDay;
                dayPicker.setSelected(selectedDay + "");

                String tDate = getDate();
                onDateChanged(tDate);
            }
        });

        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedDay = Integer.parseInt(text);

                String tDate = getDate();
                onDateChanged(tDate);
            }
        });

        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // cancelListener is inherited from BaseDialog and runs after the dialog is
                // dismissed.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        view.findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // setTitle relies on this lookup, which happens in the constructor.
        titleView = (TextView) view.findViewById(R.id.common_dialog_title_text);

    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Expects year-month-day text split on "-"; blank text or "1900-01-01" falls back to
     * resetToDefault.
     */
    public void setDate(String date) {
        if (TextUtils.isEmpty(date)) {
            resetToDefault();
            return;
        }

        if (date.equals("1900-01-01")) {
            resetToDefault();
            return;
        }

        String[] chunks = date.split("-");
        int y = maxYear;
        int m = 1;
        int d = 1;

        // Any split other than three parts keeps maxYear-1-1. If a part fails to parse, the parts
        // read before it are kept, so "1990-xx-05" gives 1990-1-1. Values are not range-checked,
        // and unlike resetToDefault this path does not call onDateChanged.
        if (chunks != null && chunks.length == 3) {
            try {
                y = Integer.valueOf(chunks[0]);
                m = Integer.valueOf(chunks[1]);
                d = Integer.valueOf(chunks[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setSelectedDate(y, m, d);
    }

    /**
     * Selects today's month and day twenty-five years back, no earlier than minYear, with the day
     * cut to the month length. For example, day 29 in February of a year not divisible by 4
     * becomes 28. The result is reported through onDateChanged.
     */
    private void resetToDefault() {
        int year = maxYear;
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR) - 25;
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DATE);

        year = year < minYear ? minYear : year;

        dayPicker.setData(buildDayList(year, month));
        day = day > getDaysInMonth(year, month) ? getDaysInMonth(year, month) : day;
        setSelectedDate(year, month, day);

        String tDate = getDate();
        onDateChanged(tDate);
    }

    private ArrayList<String> buildDayList(int year, int month) {
        ArrayList<String> days = new ArrayList<>();
        int dayCount = getDaysInMonth(year, month);
        for (int i = 1; i <= dayCount; i++) {
            days.add(i + "");
        }
        return days;
    }

    /**
     * The day list is rebuilt for y and m before d is selected, which also updates maxDayOfMonth.
     */
    private void setSelectedDate(int y, int m, int d) {
        selectedYear = y;
        selectedMonth = m;
        selectedDay = d;

        yearPicker.setSelected(y + "");
        monthPicker.setSelected(m + "");
        dayPicker.setData(buildDayList(y, m));
        dayPicker.setSelected(d + "");
    }

    /**
     * Zero-pads only the month and day, so 1985, 1, 1 gives "1985-01-01".
     */
    public String getDate() {
        return selectedYear + "-" + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth) + "-" + (selectedDay < 10 ? "0" + selectedDay : selectedDay);
    }

    /**
     * Treats every year divisible by 4 as a leap year; months 4, 6, 9 and 11, and any value
     * outside 1..12, fall to the default of 30 days.
     */
    private int getDaysInMonth(int year, int month) {
        int days = 0;
        boolean isLeapYear = year % 4 == 0;
        switch (month) {
            case 1:
                days = 31;
                break;
            case 2:
                days = isLeapYear ? 29 : 28;
                break;
            case 3:
                days = 31;
                break;
            case 5:
                days = 31;
                break;
            case 10:
                days = 31;
                break;
            case 12:
                days = 31;
                break;
            case 7:
                days = 31;
                break;
            case 8:
                days = 31;
                break;
            default:
                days = 30;
        }
        maxDayOfMonth = days;
        return days;
    }

    /**
     * Called with getDate() after each picker change and after resetToDefault; the body is empty
     * here.
     */
    public void onDateChanged(String date){

    }
}
