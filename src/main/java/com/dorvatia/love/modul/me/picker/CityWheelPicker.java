/*
 * Builds a single wheel of provinces from the friend config and keeps them in items, which the
 * adapter, the index lookups and the selection methods all read. init must run before any other
 * method, since it finds the wheel and creates the adapter. setDefaultValue must come before init
 * to affect the colour. A selection goes both to the adapter, which draws the highlighted row, and
 * to the wheel's current item.
 */
package com.dorvatia.love.modul.me.picker;

import android.content.Context;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.mainframe.entity.FriendConfigInfo;
import com.dorvatia.love.modul.me.adapter.CodeWheelAdapter;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.me.widget.wheel.OnWheelChangedListener;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.LocationConfigEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of provinces (from the friend config's locations) in the view's R.id.cp_area_wheel.
 * The selected row is drawn in the given colour.
 */
public class CityWheelPicker {

    private final Context context;
    private final int type;
    private final List<CodeEntity> items = new ArrayList<>();
    private CodeWheelAdapter adapter;
    private WheelView wheel;
    private String color = "";

    public CityWheelPicker(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setDefaultValue(String color) {
        this.color = color;
    }

    public void init(View view) {
        wheel = (WheelView) view.findViewById(R.id.cp_area_wheel);
        adapter = new CodeWheelAdapter(context, type);
        // The colour is handed to the adapter only here, so a setDefaultValue call after init does
        // not reach this adapter.
        adapter.setColor(color);
        FriendConfigInfo config = FriendConfigHelper.getFriendConfig();
        // Without a config or locations the wheel stays empty and isEmpty reports true.
        if (config != null && config.location != null) {
            for (LocationConfigEntity location : config.location) {
                CodeEntity province = new CodeEntity();
                province.setCode(location.code);
                province.setName(location.name);
                items.add(province);
            }
        }
        adapter.setCodes(items);
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                // Scrolling moves the highlighted row along with the current item, and the wheel
                // is then redrawn so the colour follows.
                adapter.setSelectedIndex(newValue);
                w.invalidateWheel(false);
            }
        });
    }

    public void setCyclic(boolean cyclic) {
        wheel.setCyclic(cyclic);
    }

    public void setPosition(int position) {
        selectItem(position);
    }

    /** Puts the item first, once: a second call with the same item changes nothing. */
    public void addItemFirst(CodeEntity item) {
        // The check is by identity, so an equal but different object is inserted again.
        if (!items.isEmpty() && items.get(0) == item) {
            return;
        }
        items.add(0, item);
        adapter.setCodes(items);
    }

    public int indexOfCode(int code) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCode() == code) {
                return i;
            }
        }
        // A code that is not found also yields 0, the same result as a match on the first item.
        return 0;
    }

    public CodeEntity getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void selectItem(int index) {
        // Out-of-range indexes, including any index on an empty list, are ignored.
        if (index < 0 || index >= items.size()) {
            return;
        }
        adapter.setSelectedIndex(index);
        wheel.setCurrentItem(index);
        wheel.invalidateWheel(false);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public CodeEntity getSelectedItem() {
        return getItemAt(wheel.getCurrentItem());
    }
}
