/*
 * Shows a bottom sheet of toggleable labels built from the hobby codes in the friend config, split
 * by code between a hobby FlowLayout and a feature FlowLayout. Each label is a TextView whose tag
 * holds its CodeEntity and whose selected flag is the only record of whether it is chosen; its
 * text colour follows that flag. setSelectedNames marks labels from a comma-separated list of
 * names, and getSelectedCodes reads back the tags of the selected labels. The confirm button
 * dismisses the dialog and then calls the inherited cancelListener, while the other button only
 * dismisses it.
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
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.mainframe.entity.FriendConfigInfo;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class HobbyDialog extends BaseDialog {
    private FlowLayout tagLayout;
    private FlowLayout featureLayout;
    /**
     * Stays null when there is no friend config, and then no labels are built.
     */
    private List<CodeEntity> hobbyCodes;

    public HobbyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    private void initWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cp_user_hobby_edit_layout, null, false);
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

        initViews(view);
    }

    private void initViews(View view) {
        FriendConfigInfo config = FriendConfigHelper.getFriendConfig();
        if (config != null) {
            hobbyCodes = config.hobby;
        }

        tagLayout = (FlowLayout) view.findViewById(R.id.cp_user_hobby_layout);
        // Lets both layouts grow to any number of rows.
        tagLayout.setMaxLine(Integer.MAX_VALUE);
        // Clears any children declared in the layout so that only code labels remain.
        tagLayout.removeAllViews();

        featureLayout = (FlowLayout) view.findViewById(R.id.cp_user_feature_layout);
        featureLayout.setMaxLine(Integer.MAX_VALUE);
        featureLayout.removeAllViews();

        if (hobbyCodes != null && hobbyCodes.size() > 0) {
            for (CodeEntity codeEntity : hobbyCodes) {
                // Entries with an empty name get no label, so they can never be selected or
                // returned.
                if (!TextUtils.isEmpty(codeEntity.getName())) {
                    addTag(codeEntity);
                }
            }
        }


        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // cancelListener comes from BaseDialog and runs after the dialog is dismissed.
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
    }

    /**
     * Builds one single-line, ellipsized label 35dp tall with a 15dp top margin and a 10dp left
     * margin. The margins are set on the params object after setLayoutParams, and they still apply
     * because the label keeps that same object.
     */
    private void addTag(final CodeEntity code) {
        final TextView label = new TextView(getContext());
        // getSelectedCodes returns this tag and setSelectedNames matches names against it.
        label.setTag(code);
        label.setLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtils.dpToPx(getContext(), 35.0F));
        label.setGravity(Gravity.CENTER);
        label.setLayoutParams(layoutParams);
        layoutParams.topMargin = SystemUtils.dpToPx(getContext(), 15.0F);
        layoutParams.leftMargin = SystemUtils.dpToPx(getContext(), 10.0F);
        label.setText(code.getName());
        label.setTextColor(getContext().getResources().getColor(R.color.cp_user_hobby_label_text_unselected_color));
        label.setBackgroundResource(R.drawable.cp_user_hobby_label_bg);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click flips the selected flag and switches between the selected and unselected
                // text colours.
                if (label.isSelected()) {
                    label.setSelected(false);
                    label.setTextColor(getContext().getResources().getColor(R.color.cp_user_hobby_label_text_unselected_color));
                } else {
                    label.setSelected(true);
                    label.setTextColor(getContext().getResources().getColor(R.color.cp_user_hobby_label_text_selected_color));
                }
            }
        });
        // codes from 100 up are features, the rest are hobbies
        if (code.getCode() >= 100) {
            featureLayout.addView(label);
        } else {
            tagLayout.addView(label);
        }
    }

    /**
     * Returns null while either layout is null. Otherwise it returns a new list of the selected
     * labels' codes, hobbies first and then features, each in on-screen order; the list is empty
     * if nothing is chosen.
     */
    public List<CodeEntity> getSelectedCodes() {
        if (tagLayout == null || featureLayout == null) {
            return null;
        }
        List<CodeEntity> selectedList = new ArrayList<>();
        int childCount = tagLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = tagLayout.getChildAt(i);
            if (childView.isSelected()) {
                selectedList.add((CodeEntity) childView.getTag());
            }
        }
        childCount = featureLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = featureLayout.getChildAt(i);
            if (childView.isSelected()) {
                selectedList.add((CodeEntity) childView.getTag());
            }
        }
        return selectedList;
    }

    /**
     * Empty input returns at once and leaves any earlier selection untouched; otherwise every
     * label is cleared first.
     */
    public void setSelectedNames(String names) {
        if (TextUtils.isEmpty(names)) {
            return;
        }

        if (tagLayout == null || featureLayout == null) {
            return;
        }

        int childCount = tagLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView childView = (TextView) tagLayout.getChildAt(i);
            childView.setSelected(false);
            childView.setTextColor(getContext().getResources().getColor(R.color.cp_user_hobby_label_text_unselected_color));
        }

        childCount = featureLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView childView = (TextView) featureLayout.getChildAt(i);
            childView.setSelected(false);
            childView.setTextColor(getContext().getResources().getColor(R.color.cp_user_hobby_label_text_unselected_color));
        }

        // Names must match exactly with no trimming, so "Reading, Music" selects "Reading" but
        // looks for " Music". Each item is checked against both layouts, so every label with that
        // name is selected, and repeated items change nothing.
        String[] chunks = names.split(",");
        if (chunks != null && chunks.length > 0) {
            for (String item : chunks) {
                if (!TextUtils.isEmpty(item)) {
                    for (int i = 0; i < tagLayout.getChildCount(); i++) {
                        TextView childView = (TextView) tagLayout.getChildAt(i);
                        CodeEntity tag = (CodeEntity) childView.getTag();
                        if (tag != null && tag.getName().equals(item)) {
                            childView.setSelected(true);
                            childView.setTextColor(getContext().getResources().getColor(R.color.cp_user_hobby_label_text_selected_color));
                        }
                    }
                    for (int i = 0; i < featureLayout.getChildCount(); i++) {
                        TextView childView = (TextView) featureLayout.getChildAt(i);
                        CodeEntity tag = (CodeEntity) childView.getTag();
                        if (tag != null && tag.getName().equals(item)) {
                            childView.setSelected(true);
                            childView.setTextColor(getContext().getResources().getColor(R.color.cp_user_hobby_label_text_selected_color));
                        }
                    }
                }
            }
        }
    }
}
