/*
 * Shows a bottom sheet with two wheel pickers, one for a lower age and one for an upper age, and
 * each list starts with "不限", which the code stores as 0. The constructor inflates the layout,
 * sizes the window to the display width and fills both pickers. setRange then preselects values,
 * and getRange reads back minSelected and maxSelected. The pickers' select listeners keep a
 * bounded upper age above the chosen lower age, and the confirm button dismisses the dialog before
 * it notifies the OnConfirmListener.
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

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseDialog;
import com.dorvatia.love.common.pair.Pair;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.me.widget.wheel.PickerView;

import java.util.ArrayList;

/**
 * 设置年龄段的对话框.
 */
public class AgeIntervalDialog extends BaseDialog {
    private PickerView minPicker;
    private PickerView maxPicker;
    /**
     * Current lower age, with 0 meaning unlimited; applyRange and the lower picker's listener keep
     * it in step with minPicker.
     */
    int minSelected;
    /**
     * Current upper age, with 0 meaning unlimited.
     */
    int maxSelected;
    private OnConfirmListener confirmListener;
    /**
     * parseAge clamps every parsed age to the range minBound to maxBound.
     */
    private int minBound = 18;
    private int maxBound = 75;

    public AgeIntervalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    private void initWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cp_user_age_interval_edit_layout, null, false);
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
        // With bounds 18 and 75, the lower list is "不限", 18 … 74 and the upper list is "不限", 19 …
        // 75, so a bounded upper age is always at least one more than the lowest lower age.
        ArrayList<String> minList = new ArrayList<>();
        minList.add("不限");
        int i = minBound;
        for (; i <= maxBound - 1; i++) {
            minList.add(i + "");
        }

        ArrayList<String> maxList = new ArrayList<>();
        maxList.add("不限");
        i = minBound + 1;
        for (; i <= maxBound; i++) {
            maxList.add(i + "");
        }

        minPicker = (PickerView) view.findViewById(R.id.min);
        maxPicker = (PickerView) view.findViewById(R.id.max);

        minPicker.setData(minList);
        maxPicker.setData(maxList);

        // Starts with both pickers on "不限"; both pickers must already have their data when this
        // runs.
        applyRange(0, 0);

        minPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                minSelected = parseAge(text);
                // Any bounded lower choice resets the upper age to one above it, so picking 30
                // sets max to 31 even if 50 was chosen; picking "不限" leaves max unchanged.
                adjustMaxToMin();
            }
        });

        maxPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                maxSelected = parseAge(text);
                // Only an upper age at or below the lower one is pushed up, so min 30 with max 25
                // becomes 31; "不限" (0) is never adjusted.
                if (maxSelected != 0 && maxSelected <= minSelected) {
                    adjustMaxToMin();
                }
            }
        });

        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed first, and the listener can then read getRange.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        view.findViewById(android.R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Does nothing when the lower age is unlimited.
     */
    private void adjustMaxToMin() {
        if (minSelected != 0) {
            maxSelected = minSelected + 1;
            maxPicker.setSelected(maxSelected + "");
        }
    }

    /**
     * Preselects a range from text: blank or non-digit text means unlimited, and numbers are
     * clamped to the bounds, so "16" becomes 18 and "80" becomes 75.
     */
    public void setRange(String minText, String maxText) {
        int min = parseAge(minText);
        int max = parseAge(maxText);
        applyRange(min, max);
    }

    /**
     * Returns 0 for empty or non-digit text such as "不限"; otherwise it returns the number clamped
     * to minBound..maxBound.
     */
    private int parseAge(String text) {
        int age = 0;
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isDigitsOnly(text)) {
                age = Integer.parseInt(text);
                if (age < minBound) {
                    age = minBound;
                } else if (age > maxBound) {
                    age = maxBound;
                }
            }
        }
        return age;
    }

    /**
     * Stores and selects the given pair. An upper age below the lower one is raised to equal it,
     * so (30, 25) gives 30–30, and a bounded upper age is at least minBound+1, so (0, 18) gives
     * max 19.
     */
    private void applyRange(int minAge, int maxAge) {
        if (minAge <= 0) {
            minSelected = 0;
            minPicker.setSelected("不限");
        } else if (minAge > maxBound) {
            minSelected = maxBound;
            minPicker.setSelected(minSelected + "");
        } else {
            minSelected = minAge;
            minPicker.setSelected(minSelected + "");
        }

        if (maxAge <= 0) {
            maxSelected = 0;
            maxPicker.setSelected("不限");
        } else if (maxAge < minSelected) {
            maxSelected = minSelected;
            maxPicker.setSelected(maxSelected + "");
        } else if (maxAge > maxBound) {
            maxSelected = maxBound;
            maxPicker.setSelected(maxSelected + "");
        } else {
            maxSelected = Math.max(maxAge, minBound + 1);
            maxPicker.setSelected(maxSelected + "");
        }
    }

    /**
     * Returns a new Pair of (lower, upper), with 0 standing for unlimited.
     */
    public Pair<Integer, Integer> getRange() {
        Pair<Integer, Integer> pair = new Pair<>();
        pair.setFirst(minSelected);
        pair.setSecond(maxSelected);
        return pair;
    }

    public void setCancelListener(OnConfirmListener l) {
        this.confirmListener = l;
    }

    /**
     * Dismisses only when the dialog is on screen.
     */
    @Override
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnConfirmListener{
        void onConfirm();
    }
}
