/*
 * Shows one bottom dialog with two wheels, built once and reused for every picker type. The type
 * field, set by each show method, decides how the wheel listeners and confirm behave. For types 1
 * to 3 the first wheel lists provinces or job categories, and the second wheel is refilled from
 * the chosen entry. The other types use only the first wheel and hide the second. After release
 * drops the dialog, the next show builds a fresh one.
 */
package com.dorvatia.love.modul.me.picker;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.mainframe.entity.FriendConfigInfo;
import com.dorvatia.love.modul.me.adapter.CodeWheelAdapter;
import com.dorvatia.love.modul.me.adapter.LocationWheelAdapter;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.me.widget.wheel.OnWheelChangedListener;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.JobConfigEntity;
import com.dorvatia.love.modul.user.entity.LocationConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bottom picker of the profile fields, filled from the friend config. Types: 1 location and
 * 2 hometown (province, then city; the current value is a city code or name), 3 job (category, then job;
 * the current value is the job's name), 4 income, 7 education, 8 marriage (one wheel, current
 * value a name), 5 height (one wheel of the height limits, current value in cm), 9 province
 * (one wheel, current value a province code). Confirm hands the choice to the listener: types
 * 1 to 3 through onLocationSelected, the others through onSelected.
 */
public class PickerDialog {

    public interface OnPickListener {
        void onSelected(int type, int code, String name);

        void onLocationSelected(int type, int code, String name);
    }

    private final Context context;
    private OnPickListener listener;
    private Dialog dialog;
    private WheelView firstWheel;
    private WheelView secondWheel;
    private TextView titleView;
    private int type;
    /**
     * Items of the one-wheel types; each showSingle call replaces them and confirm reads them.
     */
    private List<CodeEntity> firstCodes = new ArrayList<>();
    /**
     * Items of the second wheel; every fillSecond call replaces them.
     */
    private List<CodeEntity> secondCodes = new ArrayList<>();
    /**
     * Set by showLocationPicker from the friend config and read by childrenOf.
     */
    private List<LocationConfigEntity> locations = Collections.emptyList();
    private List<JobConfigEntity> jobs = Collections.emptyList();

    public PickerDialog(Context context) {
        this.context = context;
    }

    public void setListener(OnPickListener listener) {
        this.listener = listener;
    }

    private void ensureDialog() {
        // The view, wheels and listeners are created once; later calls reuse them and only swap
        // adapters.
        if (dialog != null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.cp_picker_dialog_layout, null, false);
        dialog = new Dialog(context, R.style.fa_Dorvatia_Custom_Dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }
        titleView = (TextView) view.findViewById(R.id.common_dialog_title_text);
        firstWheel = (WheelView) view.findViewById(R.id.cp_picker_first_wheel);
        secondWheel = (WheelView) view.findViewById(R.id.cp_picker_second_wheel);
        firstWheel.setVisibleItems(5);
        secondWheel.setVisibleItems(5);
        firstWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                highlight(wheel, newValue);
                // The listeners read the type field when they fire, so they follow whichever
                // picker was shown last. For two-level types, scrolling the first wheel refills
                // the second with the new entry's children and resets it to its first row.
                if (isTwoLevel()) {
                    fillSecond(newValue, null);
                }
            }
        });
        secondWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                highlight(wheel, newValue);
            }
        });
        // button1 confirms and button3 only closes; both paths dismiss the dialog.
        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        view.findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private boolean isTwoLevel() {
        return type == 1 || type == 2 || type == 3;
    }

    private static void highlight(WheelView wheel, int index) {
        // Each adapter class keeps its own selected index for drawing, so both are handled; any
        // other adapter only gets the redraw.
        if (wheel.getViewAdapter() instanceof CodeWheelAdapter) {
            ((CodeWheelAdapter) wheel.getViewAdapter()).setSelectedIndex(index);
        } else if (wheel.getViewAdapter() instanceof LocationWheelAdapter) {
            ((LocationWheelAdapter) wheel.getViewAdapter()).setSelectedIndex(index);
        }
        wheel.invalidateWheel(false);
    }

    /** Types 1 to 3: the current value is a city code or name (1, 2) or a job name (3). */
    public void showLocationPicker(int type, String current) {
        // The type is set before the dialog and adapters are built, since childrenOf, fillSecond
        // and the listeners all read it.
        this.type = type;
        ensureDialog();
        FriendConfigInfo config = FriendConfigHelper.getFriendConfig();
        locations = config != null && config.location != null ? config.location
            : Collections.<LocationConfigEntity>emptyList();
        jobs = config != null && config.job != null ? config.job : Collections.<JobConfigEntity>emptyList();
        LocationWheelAdapter adapter = new LocationWheelAdapter(context, type);
        // Type 3 fills the first wheel with job categories; types 1 and 2 use the location list.
        if (type == 3) {
            adapter.setJobs(jobs);
        } else {
            adapter.setLocations(locations);
        }
        firstWheel.setViewAdapter(adapter);
        secondWheel.setVisibility(View.VISIBLE);
        int first = 0;
        String second = null;
        int count = type == 3 ? jobs.size() : locations.size();
        // Every child of every entry is searched without stopping, so the last match wins. An
        // empty current value skips the search and leaves row 0 on both wheels. For types 1 and 2
        // a child matches by code text or by name, and a name match is turned into that child's
        // code text, which fillSecond then matches.
        for (int i = 0; i < count && !TextUtils.isEmpty(current); i++) {
            List<CodeEntity> children = childrenOf(i);
            for (CodeEntity child : children) {
                String key = type == 3 ? child.getName() : String.valueOf(child.getCode());
                if (current.equals(key) || current.equals(child.getName())) {
                    first = i;
                    second = key;
                }
            }
        }
        adapter.setSelectedIndex(first);
        firstWheel.setCurrentItem(first);
        // Passing the found key lets fillSecond select the matching city or job; null leaves it on
        // row 0.
        fillSecond(first, second);
        show(type == 3 ? "职业" : type == 2 ? "家乡" : "所在地");
    }

    private List<CodeEntity> childrenOf(int index) {
        List<CodeEntity> children = null;
        if (type == 3) {
            children = index < jobs.size() ? jobs.get(index).job : null;
        } else {
            children = index < locations.size() ? locations.get(index).city : null;
        }
        // An index past the end, or an entry with no children, gives an empty list instead of
        // null.
        return children != null ? children : Collections.<CodeEntity>emptyList();
    }

    private void fillSecond(int firstIndex, String current) {
        // The list is copied, so later changes to the config lists do not alter what confirm
        // reads.
        secondCodes = new ArrayList<>(childrenOf(firstIndex));
        CodeWheelAdapter adapter = new CodeWheelAdapter(context, type);
        adapter.setCodes(secondCodes);
        int index = 0;
        // Types 1 and 2 match by code text and type 3 by name; with no match or a null current
        // value, row 0 is selected.
        for (int i = 0; i < secondCodes.size() && current != null; i++) {
            CodeEntity code = secondCodes.get(i);
            if (current.equals(type == 3 ? code.getName() : String.valueOf(code.getCode()))) {
                index = i;
            }
        }
        adapter.setSelectedIndex(index);
        secondWheel.setViewAdapter(adapter);
        secondWheel.setCurrentItem(index);
    }

    /**
     * Types 4, 7, 8 (current value a name) and 9 (current value a province code); type 1 is the
     * two-wheel place picker ({@link #showLocationPicker}).
     */
    public void showPicker(int type, String current) {
        if (type == 1) {
            showLocationPicker(type, current);
            return;
        }
        this.type = type;
        ensureDialog();
        FriendConfigInfo config = FriendConfigHelper.getFriendConfig();
        List<CodeEntity> codes = new ArrayList<>();
        if (config != null) {
            // Only type 1 is redirected above; any type other than 4, 7, 8 and 9 gets an empty
            // wheel here.
            if (type == 4 && config.income != null) {
                codes.addAll(config.income);
            } else if (type == 7 && config.education != null) {
                codes.addAll(config.education);
            } else if (type == 8 && config.marriage != null) {
                codes.addAll(config.marriage);
            } else if (type == 9 && config.location != null) {
                for (LocationConfigEntity location : config.location) {
                    CodeEntity province = new CodeEntity();
                    province.setCode(location.code);
                    province.setName(location.name);
                    codes.add(province);
                }
            }
        }
        // Type 9 matches on the province code as text, so current "11" selects the province with
        // code 11; the other types match on the name. No match leaves row 0, and the last match
        // wins.
        int index = 0;
        for (int i = 0; i < codes.size() && current != null; i++) {
            String key = type == 9 ? String.valueOf(codes.get(i).getCode()) : codes.get(i).getName();
            if (current.equals(key)) {
                index = i;
            }
        }
        showSingle(codes, index, type == 4 ? "收入" : type == 7 ? "学历" : type == 8 ? "婚姻状况" : "地区");
    }

    /** Type 5: heights from the height limits, starting at the given value. */
    public void showWithValue(int type, int value) {
        this.type = type;
        ensureDialog();
        FriendConfigInfo config = FriendConfigHelper.getFriendConfig();
        // Without a config or height limits, the range is 140 to 220.
        int min = config != null && config.heightLimit != null ? config.heightLimit.min : 140;
        int max = config != null && config.heightLimit != null ? config.heightLimit.max : 220;
        List<CodeEntity> codes = new ArrayList<>();
        int index = 0;
        // One row is built per centimetre, so the index is value minus min when value is in range:
        // min 140 and value 170 give row 30. A value outside the range leaves row 0, and a min
        // above max gives an empty wheel.
        for (int h = min; h <= max; h++) {
            CodeEntity code = new CodeEntity();
            code.setCode(h);
            code.setName(String.valueOf(h));
            if (h == value) {
                index = codes.size();
            }
            codes.add(code);
        }
        showSingle(codes, index, "身高");
    }

    private void showSingle(List<CodeEntity> codes, int index, String title) {
        firstCodes = codes;
        CodeWheelAdapter adapter = new CodeWheelAdapter(context, type);
        adapter.setCodes(codes);
        adapter.setSelectedIndex(index);
        firstWheel.setViewAdapter(adapter);
        firstWheel.setCurrentItem(index);
        // One-wheel types hide the second wheel; showLocationPicker makes it visible again.
        secondWheel.setVisibility(View.GONE);
        show(title);
    }

    private void show(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        dialog.show();
    }

    private void confirm() {
        // The dialog closes first, even when no listener is set or nothing is selected.
        dismiss();
        if (listener == null) {
            return;
        }
        // Two-level types report only the second wheel's item, through onLocationSelected; an
        // empty second list reports nothing.
        if (isTwoLevel()) {
            int index = secondWheel.getCurrentItem();
            if (index >= 0 && index < secondCodes.size()) {
                CodeEntity code = secondCodes.get(index);
                listener.onLocationSelected(type, code.getCode(), code.getName());
            }
        } else {
            // Other types report the first wheel's item from firstCodes through onSelected; an
            // empty list reports nothing.
            int index = firstWheel.getCurrentItem();
            if (index >= 0 && index < firstCodes.size()) {
                CodeEntity code = firstCodes.get(index);
                listener.onSelected(type, code.getCode(), code.getName());
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        dismiss();
        // Dropping the dialog makes the next show call build a new one; dropping the listener
        // stops later confirms from reaching the caller.
        dialog = null;
        listener = null;
    }
}
