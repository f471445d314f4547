/*
 * Shows a full-height popup with two wheels, one for a minimum age and one for a maximum age, and
 * saves the range the user confirms. The master lists minCodes and maxCodes are built once in the
 * constructor. The filtered copies minItems and maxItems back the two adapters, and a change on
 * one wheel refilters the other so that every offered maximum stays above the minimum. togglePopup
 * creates the popup lazily and needs attachView to have run first for the anchor and label views,
 * and each open resets both wheels from the current user's saved condition. Confirming parses the
 * chosen names into ages, posts a ConditionChangedEvent, calls any listener, rewrites the label
 * and sends the range in a request.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.mainframe.adapter.CityWheelAdapter;
import com.dorvatia.love.modul.mainframe.holder.ConditionChangedEvent;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.me.widget.wheel.OnWheelChangedListener;
import com.dorvatia.love.modul.me.widget.wheel.OnWheelScrollListener;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.ConditionEntity;
import com.dorvatia.love.modul.user.session.UserRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 年龄推荐选择
 */

public class AgeSelector extends BasePresenter implements View.OnClickListener {

    /**
     * Receives a confirmed range: an unlimited minimum arrives as 0 and an unlimited maximum as
     * Integer.MAX_VALUE.
     */
    public interface AgeChangeListener {
        void onAgeChanged(int minAge, int maxAge);
    }

    private TextView ageText;
    private PopupWindow popup;
    private WheelView minWheel, maxWheel;
    private View confirmButton;
    private AgeChangeListener listener;
    /**
     * The popup opens below this view; its y position in the window is read once into anchorY.
     */
    private View anchorView;
    /**
     * Names of the confirmed items, such as "25岁" or "不限", rewritten on each confirm and parsed
     * back into numbers there.
     */
    private String minAgeText = "不限", maxAgeText = "不限";
    private CityWheelAdapter minAdapter, maxAdapter;
    /**
     * The lists the two adapters display. They hold the same CodeEntity instances as minCodes and
     * maxCodes, which lets indexOf find a previous selection again after refiltering.
     */
    private final List<CodeEntity> minItems = new ArrayList<>(), maxItems = new ArrayList<>();
    private final int maxAgeLimit = 75;
    final int visibleItemCount = 5; // Number of items
    /**
     * True while the user drags the matching wheel. The changing listeners skip cross-filtering
     * then, and the scroll-finished listener does it once.
     */
    private boolean minScrolling = false, maxScrolling = false;
    /**
     * Measured on the first open and reused while it is nonzero.
     */
    private int anchorY;
    /**
     * Built once. minCodes holds 不限 (code 0) and then 18 to 74; maxCodes holds 不限 (code
     * Integer.MAX_VALUE) and then 19 to 75. Both have 58 items, and an index i above 0 means age
     * 17+i in minCodes and age 18+i in maxCodes.
     */
    private List<CodeEntity> minCodes = new ArrayList<>(),
            maxCodes = new ArrayList<>();
    /**
     * Shared unlimited entries; maxUnlimited is also put back at the head of a narrowed maxItems.
     */
    private CodeEntity minUnlimited = new CodeEntity(), maxUnlimited = new CodeEntity();
    /**
     * These are indexes into the full minCodes and maxCodes, not into the filtered lists. A filter
     * call whose index matches returns without rebuilding, and syncWheelsToCondition resets both
     * to 0.
     */
    private int lastMinIndex = 0, lastMaxIndex = 0; // 记录上一次选中的index
    private ConditionEntity condition = null;
    private int hintColor = getResources().getColor(R.color.fa_c_999999);

    private int primaryColor = getResources().getColor(R.color.yd_default_primary_color);
    private int textSize = SystemUtils.dpToPx(getContext(), 18.0F);

    public AgeSelector(Activity activity) {
        super(activity);
        // Fills the master and display lists before any popup exists, so indexOfMinAge and
        // indexOfMaxAgeSpan have data from the start.
        initAgeItems();
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        ageText = (TextView) view.findViewById(R.id.age_selector);
        anchorView = view.findViewById(R.id.recommend_list_layout);
    }

    /**
     * Builds the label from the saved condition, where 0 on either side means unlimited. A
     * negative age or a missing user or condition shows the fully unlimited text. For example, min
     * 0 and max 30 gives "30岁以下", and min 20 and max 30 gives "20-30岁".
     */
    public void updateAgeText() {
        if (UserSession.getCurrentUser() != null) {
            condition = UserSession.getCurrentUser().getConditionEntity();
            if (condition != null && condition.getMinAge() >= 0 && condition.getMaxAge() >= 0) {
                String minAgeStr = condition.getMinAge() == 0 ? "不限" : String.valueOf(condition.getMinAge());
                String maxAgeStr = condition.getMaxAge() == 0 ? "不限" : String.valueOf(condition.getMaxAge());
                if (minAgeStr.equals("不限") && maxAgeStr.equals("不限")) {
                    ageText.setText("年龄不限");
                } else if (minAgeStr.equals("不限")) {
                    ageText.setText(maxAgeStr + "岁以下");
                } else if (maxAgeStr.equals("不限")) {
                    ageText.setText(minAgeStr + "岁以上");
                } else {
                    ageText.setText(minAgeStr + "-" + maxAgeStr + "岁");
                }
            } else {
                ageText.setText("年龄不限");
            }
        } else {
            ageText.setText("年龄不限");
        }
    }

    /**
     * Builds the popup once: it inflates the layout, wires both wheels and the confirm button,
     * attaches adapters over minItems and maxItems, and then positions the wheels from the saved
     * condition.
     */
    private void createPopup() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cp_age_selector_layout,
                null);
        // A click that reaches the layout's root, outside any child that handles clicks, closes
        // the popup.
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
        // togglePopup replaces this height with the distance from the anchor to the bottom of the
        // display.
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Clears the label's selected state however the popup closes, including by the root click
        // and the confirm button.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (ageText != null) {
                    ageText.setSelected(false);
                }
            }
        });

        minWheel = (WheelView) view.findViewById(R.id.cp_min_age_selector);
        maxWheel = (WheelView) view.findViewById(R.id.cp_max_age_selector);
        minWheel.setVisibleItems(visibleItemCount);
        maxWheel.setVisibleItems(visibleItemCount);

        // Each position change moves the highlight. When the change does not come from a drag, the
        // mapped position is used as an index into minItems to refilter the maximum wheel at once.
        minWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshWheel(wheel);
                if (!minScrolling) {
                    CityWheelAdapter adapter = (CityWheelAdapter) wheel.getViewAdapter();
                    int minValue = adapter.mapPosition(newValue);
                    updateMaxWheel(minValue);
                }
            }
        });

        minWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                minScrolling = true;
            }

            // When a drag ends, the cross-filter skipped during the drag runs once with the final
            // position.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                minScrolling = false;
                refreshWheel(wheel);
                CityWheelAdapter adapter = (CityWheelAdapter) wheel
                        .getViewAdapter();
                updateMaxWheel(adapter.mapPosition(minWheel.getCurrentItem()));
            }
        });

        // Mirrors the minimum wheel: the mapped position indexes maxItems and limits the minimum
        // wheel to ages below the chosen maximum.
        maxWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshWheel(wheel);
                if (!maxScrolling) {
                    CityWheelAdapter adapter = (CityWheelAdapter) wheel.getViewAdapter();
                    int maxValue = adapter.mapPosition(newValue);
                    updateMinWheel(maxValue);
                }
            }
        });

        maxWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                maxScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                maxScrolling = false;
                refreshWheel(wheel);
                CityWheelAdapter adapter = (CityWheelAdapter) wheel
                        .getViewAdapter();
                updateMinWheel(adapter.mapPosition(maxWheel.getCurrentItem()));
            }
        });

        // The adapters must exist before syncWheelsToCondition, which calls setCities on both.
        minAdapter = new CityWheelAdapter(getContext());
        minWheel.setViewAdapter(minAdapter);
        minAdapter.setCities(minItems);
        maxAdapter = new CityWheelAdapter(getContext());
        maxWheel.setViewAdapter(maxAdapter);
        maxAdapter.setCities(maxItems);
        syncWheelsToCondition();
        confirmButton = view.findViewById(R.id.cp_age_select_btn);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Resets both wheels to the full lists and then selects the saved range. The order matters:
     * the maximum position is computed from the full maxItems before updateMaxWheel narrows it. It
     * is stored as a distance from the minimum's position, so it still points to the same age in
     * the narrowed list.
     */
    private void syncWheelsToCondition() {
        if (UserSession.getCurrentUser() != null) {
            condition = UserSession.getCurrentUser().getConditionEntity();
        }
        minItems.clear();
        minItems.addAll(minCodes);
        maxItems.clear();
        maxItems.addAll(maxCodes);
        // Reset so that the next filter call sees a changed index and rebuilds the list.
        lastMinIndex = 0;
        lastMaxIndex = 0;
        minAdapter.setCities(minItems);
        maxAdapter.setCities(maxItems);
        minWheel.invalidateWheel(true);
        maxWheel.invalidateWheel(true);
        int minPos = 0;
        int maxSpan;
        if (condition != null && condition.getMinAge() >= 0 && condition.getMaxAge() >= 0) {
            // Example: with min 20 and max 30, min 20 sits at minCodes index 3. In the full
            // maxCodes, 20 is at index 2 and 30 at index 12, which gives a span of 10. After
            // filtering for 20 the list is 不限, 21, ..., 75, where 30 is at index 10.
            minPos = indexOfMinAge(condition.getMinAge());
            // maxage is a span
            maxSpan = indexOfMaxAgeSpan(condition.getMinAge(), condition.getMaxAge());
        } else {
            // Without a usable condition, both wheels go to position 0, the unlimited entries.
            maxSpan = 0;
        }
        minWheel.setCurrentItem(minPos);
        minAdapter.setSelectedIndex(minPos);
        // Narrows maxItems to ages above the chosen minimum before the span is applied to the
        // maximum wheel.
        updateMaxWheel(minAdapter.mapPosition(minWheel.getCurrentItem()));
        maxWheel.setCurrentItem(maxSpan);
        maxAdapter.setSelectedIndex(maxSpan);
    }

    private void initAgeItems() {
        minUnlimited.setCode(0);
        minUnlimited.setName("不限");
        minCodes.add(minUnlimited);
        // Minimum ages run from 18 to 74 and maximum ages from 19 to 75, so every concrete minimum
        // has at least one concrete maximum above it.
        for (int i = 18; i < 75; i++) {
            CodeEntity ce = new CodeEntity();
            ce.setCode(i);
            ce.setName(i + "岁");
            minCodes.add(ce);
        }
        minItems.clear();
        minItems.addAll(minCodes);

        // With code Integer.MAX_VALUE, a stored maximum of 0 never matches this entry in
        // indexOfMaxAgeSpan. That method then returns 0, which is this same unlimited position.
        maxUnlimited.setCode(Integer.MAX_VALUE);
        maxUnlimited.setName("不限");
        maxCodes.add(maxUnlimited);
        for (int i = 19; i <= 75; i++) {
            CodeEntity ce = new CodeEntity();
            ce.setCode(i);
            ce.setName(i + "岁");
            maxCodes.add(ce);
        }
        maxItems.clear();
        maxItems.addAll(maxCodes);
    }

    /**
     * Linear search over the current minItems. A code that is not present, such as 17 or 80, falls
     * back to 0, the unlimited entry.
     */
    public int indexOfMinAge(int minAge) {
        for (int i = 0; i < minItems.size(); i++) {
            if (minAge == minItems.get(i).getCode()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scans maxItems once, noting where minAge appears and returning the position of maxAge minus
     * that. When minAge is absent (0 or 18) the offset stays 0, and when maxAge is absent,
     * including a stored 0, the result is 0.
     */
    public int indexOfMaxAgeSpan(int minAge, int maxAge) {
        int minSpan = 0;
        for (int i = 0; i < maxItems.size(); i++) {
            if (minAge == maxItems.get(i).getCode()) {
                minSpan = i;
            }
            if (maxAge == maxItems.get(i).getCode()) {
                return i - minSpan;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cp_age_select_btn) {
            // Both names are read through the adapters' mapped positions and turned back into
            // numbers by stripping 岁. An unlimited choice stays 0 for the minimum and
            // Integer.MAX_VALUE for the maximum.
            maxAgeText = maxItems.get(
                    maxAdapter.mapPosition(maxWheel.getCurrentItem())).getName();
            minAgeText = minItems.get(
                    minAdapter.mapPosition(minWheel.getCurrentItem())).getName();

            int minAge = 0, maxAge = Integer.MAX_VALUE;
            if (!"不限".equals(minAgeText)) {
                try {
                    minAge = Integer.parseInt(minAgeText.replace("岁", ""));
                } catch (Exception e) {

                }
            }
            if (!"不限".equals(maxAgeText)) {
                try {
                    maxAge = Integer.parseInt(maxAgeText.replace("岁", ""));
                } catch (Exception e) {

                }
            }
            // The popup stays open on this path, because the return comes before the dismiss.
            if (maxAge < minAge) {
                ToastUtils.showShort("最大年龄不能小于最小年龄");
                return;
            }
            // The event and the listener get the values before the save request is built.
            EventBus.getDefault().post(new ConditionChangedEvent(minAge, maxAge));
            if (listener != null) {
                listener.onAgeChanged(minAge, maxAge);
            }
            // 点击确认按钮后更新显示
            if ("不限".equals(minAgeText) && "不限".equals(maxAgeText)) {
                ageText.setText("年龄不限");
            } else if ("不限".equals(minAgeText)) {
                // maxAgeText already ends in 岁, so a maximum of 30 reads "30岁以下". The next
                // branches likewise give "20岁以上" and, from the number minAge plus the maximum's
                // name, "20-30岁".
                ageText.setText(maxAgeText + "以下");
            } else if ("不限".equals(maxAgeText)) {
                ageText.setText(minAgeText + "以上");
            } else {
                ageText.setText(minAge + "-" + maxAgeText);
            }
            // Dismissing runs the dismiss listener, which clears the label's selected state.
            if (popup != null) {
                popup.dismiss();
            }

            // 发送请求，保存数据
            UserRequest.buildRequest()
                    .addParam("minAge", minAge)
                    .addParam("maxAge", maxAge == Integer.MAX_VALUE ? 0 : maxAge)
                    .execute(new UserRequest.UserRequestCallback() {
                        // The request sends an unlimited maximum as 0, the same value
                        // updateAgeText and syncWheelsToCondition treat as unlimited; success
                        // refreshes the user's extended info.
                        @Override
                        public void onSucceeded() {
                            UserInfoManager.getInstance().refreshExtInfo();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
        }
    }

    /**
     * Closes the popup, if one was built, along with the presenter's own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Opens or closes the popup. Opening needs attachView to have run, because anchorView and
     * ageText are used.
     */
    public void togglePopup() {
        if (popup == null) {
            createPopup();
        }
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // Measured only on the first open. For example, an anchor at y 400 on a 2000 px
            // display gives a 1600 px popup starting at 400.
            if (anchorY == 0) {
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                anchorY = location[1];
            }
            int popupHeight = SystemUtils.getDisplayHeight(getContext()) - anchorY;
            popup.setHeight(popupHeight);
            popup.showAtLocation(anchorView, Gravity.TOP, 0, anchorY);
            ageText.setSelected(true);
            // Resets the wheels from the saved condition on every open, dropping any unconfirmed
            // choice from the last time.
            syncWheelsToCondition();
        }
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Refresh wheel data
     */
    private void refreshWheel(WheelView wheel) {
        // Sets the adapter's selected index to the wheel's mapped current position and redraws, so
        // the highlight follows the wheel.
        CityWheelAdapter adapter = (CityWheelAdapter) wheel.getViewAdapter();
        int selectIndex = adapter.mapPosition(wheel.getCurrentItem());
        adapter.setSelectedIndex(selectIndex);
        wheel.invalidateWheel(false);
    }

    /**
     * Refilters the maximum wheel for the minimum at position minValue in minItems and keeps the
     * current choice where possible. The chosen CodeEntity is read before filtering and looked up
     * again after setCities; if it was filtered out, the wheel falls back to position 0, the
     * unlimited entry. When the filter reports no change, nothing else is touched.
     */
    private void updateMaxWheel(int minValue) {
        maxWheel.invalidateWheel(true);
        CodeEntity maxItem = maxItems.get(
                maxAdapter.mapPosition(maxWheel.getCurrentItem()));
        boolean need = filterMaxItems(minValue);
        if (!need) return;
        maxAdapter.setCities(maxItems);
        maxAdapter.setBaseValue(18);
        int maxIndex = maxItems.indexOf(maxItem);
        if (maxIndex < 0) {
            maxAdapter.setSelectedIndex(0);
            maxWheel.setCurrentItem(0);
        } else {
            maxAdapter.setSelectedIndex(maxIndex);
            maxWheel.setCurrentItem(maxIndex);
        }
    }

    /**
     * Counterpart for the minimum wheel. It keeps the chosen minimum if it is still offered below
     * the new maximum, and otherwise falls back to position 0, 不限.
     */
    private void updateMinWheel(int maxValue) {
        minWheel.invalidateWheel(true);
        CodeEntity minItem = minItems.get(minAdapter.mapPosition(minWheel
                .getCurrentItem()));
        // 过滤掉最小值大于最大值的年龄
        boolean need = filterMinItems(maxValue);
        if (!need) return;
        minAdapter.setCities(minItems);
        minAdapter.setBaseValue(18);
        int minIndex = minItems.indexOf(minItem);
        if (minIndex < 0) {
            minAdapter.setSelectedIndex(0);
            minWheel.setCurrentItem(0);
        } else {
            minAdapter.setSelectedIndex(minIndex);
            minWheel.setCurrentItem(minIndex);
        }
    }

    /**
     * 过滤掉小于最小值的年龄
     */
    private boolean filterMaxItems(int minValue) {
        // An out-of-range position empties maxItems and reports a change.
        if (maxCodes == null || maxCodes.size() == 0 || minValue >= minItems.size()) {
            maxItems.clear();
            return true;
        }
        CodeEntity minItem = minItems.get(minValue);
        // This position in the full minCodes is also where the higher ages start in maxCodes. For
        // minimum 20 the index is 3, and maxCodes.subList(3, 58) begins at 21.
        int index = minCodes.indexOf(minItem);
        // Returns false when the minimum is the one last filtered for, so the caller leaves the
        // maximum wheel alone.
        if(index == lastMinIndex){
            return false;

        } else {
            lastMinIndex = index;
        }
        maxItems.clear();

        if (index == 0) {
            maxItems.addAll(maxCodes);
        } else {
            maxItems.addAll(maxCodes.subList(index, maxCodes.size()));
        }
        // A narrowed list loses maxCodes[0], so the unlimited entry is put back at its head;
        // minimum 20 yields 不限, 21, ..., 75.
        if (index > 0) maxItems.add(0, maxUnlimited);
        return true;
    }

    /**
     * 过滤掉大于最大值的年龄
     */
    private boolean filterMinItems(int maxValue) {
        // An out-of-range position empties minItems and reports a change.
        if (minCodes == null || minCodes.size() == 0 || maxValue >= maxItems.size()) {
            minItems.clear();
            return true;
        }
        CodeEntity maxItem = maxItems.get(maxValue);
        // Index into the full maxCodes, where maximum b sits at b-18. minCodes.subList(0, index+1)
        // keeps 不限 and ages 18 to b-1, so maximum 30 gives index 12 and keeps 不限, 18, ..., 29.
        int index = maxCodes.indexOf(maxItem);
        if (index == lastMaxIndex) {
            return false;
        } else {
            lastMaxIndex = index;
        }
        minItems.clear();
        // Index 0 is the unlimited maximum, so every minimum is offered.
        if (index == 0) {
            minItems.addAll(minCodes);
        } else {
            minItems.addAll(minCodes.subList(0, index + 1));
        }
        return true;
    }
}
