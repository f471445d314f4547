/*
 * Shows a popup with a single province wheel and saves the chosen province as the user's
 * recommendation area. The first showPopup builds the popup. Each open reads the saved condition,
 * puts a 不限 entry with code 0 at the head of the wheel and selects the saved province by its code.
 * Confirming closes the popup, rewrites the label (全国 for 不限), sends the province code in a
 * request, then calls any listener and posts a LocationChangedEvent. attachView must run before
 * showPopup, because the anchor and label views come from it.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.mainframe.holder.LocationChangedEvent;
import com.dorvatia.love.modul.me.picker.CityWheelPicker;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.ConditionEntity;
import com.dorvatia.love.modul.user.entity.LocationConfigEntity;
import com.dorvatia.love.modul.user.session.UserRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐区域选择
 */

public class AreaSelector extends BasePresenter implements View.OnClickListener {

    /**
     * Receives the area read from the wheel on confirm; its code is 0 for 不限.
     */
    public interface AreaChangeListener {
        void onAreaSelected(CodeEntity area);
    }

    /**
     * The last item read from the wheel, either when the popup opens or on confirm.
     */
    private CodeEntity selectedArea;
    private TextView areaText;
    private PopupWindow popup;
    private CityWheelPicker provinceWheel;
    private View confirmButton;
    private final List<LocationConfigEntity> areas = new ArrayList<>();
    private AreaChangeListener listener;
    private final CodeEntity allAreas = new CodeEntity();
    private View anchorView;
    /**
     * Window y position of anchorView, measured on the first open while still 0.
     */
    private int anchorY;
    private ConditionEntity condition = null;

    private int hintColor = getResources().getColor(R.color.fa_c_999999);
    private int primaryColor = getResources().getColor(R.color.yd_default_primary_color);
    private int textSize = SystemUtils.dpToPx(getContext(), 18.0F);

    public AreaSelector(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        areaText = (TextView) view.findViewById(R.id.area_selector);
        anchorView = view.findViewById(R.id.recommend_list_layout);
    }

    /**
     * Shows the saved location's name, or 全国 when there is no user, condition, location or name.
     */
    public void updateAreaText() {
        if (UserSession.getCurrentUser() != null) {
            condition = UserSession.getCurrentUser().getConditionEntity();
            if (condition != null
                    && condition.getLocation() != null) {
                if (!TextUtils.isEmpty(condition.getLocation().getName())) {
                    areaText.setText(condition.getLocation().getName());
                } else {
                    areaText.setText("全国");
                }
            } else {
                areaText.setText("全国");
            }
        } else {
            areaText.setText("全国");
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }


    @Override
    public void onClick(View v) {
        if (v == null) return;
        if (v.getId() == R.id.cp_area_select_btn) {

            // The popup closes before the wheel is checked, so it closes even when the wheel has
            // nothing to choose.
            if (popup != null) popup.dismiss();

            if (provinceWheel.isEmpty()) return;
            selectedArea = provinceWheel.getSelectedItem();

            if (selectedArea != null) {
                // 刷新选择数据的显示
                if ("不限".equals(selectedArea.getName())) {
                    areaText.setText("全国");
                } else {
                    areaText.setText(selectedArea.getName());
                }

                // The 不限 entry has code 0, so choosing it sends 0 as provinceCode; success
                // refreshes the extended user info.
                UserRequest.buildRequest().addParam("provinceCode", selectedArea.getCode())
                        .execute(new UserRequest.UserRequestCallback() {
                            @Override
                            public void onSucceeded() {
                                UserInfoManager.getInstance().refreshExtInfo();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            }

            // The listener and the event come after the null check on selectedArea, so they run
            // whether or not an item was read.
            if (listener != null) {
                listener.onAreaSelected(selectedArea);
            }
            EventBus.getDefault().post(new LocationChangedEvent(selectedArea));
        }
    }

    /**
     * Builds the popup and its wheel once; showPopup sets the height on each open.
     */
    private void createPopup() {

        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.cp_area_selector_layout, null);
        // A click that reaches the root, outside child views that take clicks, closes the popup.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        popup = new PopupWindow();
        popup.setFocusable(true);
        popup.setContentView(view);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (areaText != null) {
                    areaText.setSelected(false);
                }
            }
        });
        popup.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);

        provinceWheel = new CityWheelPicker(getContext(), 6);
        provinceWheel.setDefaultValue("#ff5544");
        provinceWheel.init(view);
        provinceWheel.setCyclic(false);
        provinceWheel.setPosition(0);

        // The 不限 entry uses code 0, the value showPopup treats as no saved province.
        allAreas.setCode(0);
        allAreas.setName("不限");

        confirmButton = view.findViewById(R.id.cp_area_select_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Toggles the popup. A call while it is showing closes it; otherwise it opens below the
     * anchor, fills the rest of the display and selects the saved province.
     */
    public void showPopup() {
        if (UserSession.getCurrentUser() != null) {
            condition = UserSession.getCurrentUser().getConditionEntity();
        }

        if (popup == null) {
            createPopup();
        }

        if (popup.isShowing()) {
            popup.dismiss();
            areaText.setSelected(false);
        } else {
            // Measured once. The popup then spans from this y to the bottom of the display.
            if (anchorY == 0) {
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                anchorY = location[1];
            }
            int popupHeight = SystemUtils.getDisplayHeight(getContext()) - anchorY;
            popup.setHeight(popupHeight);
            // The 不限 entry is added at the head on each open, before the saved province is
            // selected by index.
            provinceWheel.addItemFirst(allAreas);
            popup.showAtLocation(anchorView, Gravity.TOP, 0, anchorY);
            areaText.setSelected(true);
            int selectIndex = 0;
            // Only a positive saved code is looked up. Otherwise position 0 is selected, which is
            // the 不限 entry just added.
            if (condition != null
                    && condition.getLocation() != null
                    && condition.getLocation().getCode() > 0) {
                selectIndex = provinceWheel.indexOfCode(condition.getLocation().getCode());
            }
            selectedArea = provinceWheel.getItemAt(selectIndex);
            if (selectedArea != null && provinceWheel != null) {
                provinceWheel.selectItem(selectIndex);
            }
        }
    }
}
