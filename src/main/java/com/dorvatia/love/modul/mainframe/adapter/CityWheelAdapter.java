/*
 * Supplies a wheel widget with city names from a list of CodeEntity. The entry at selectedIndex is
 * drawn in a colored font. getItemCount and getItemText both treat a null list as empty. Each row
 * index passes through mapPosition, which is the identity here, before the list is read.
 */
package com.dorvatia.love.modul.mainframe.adapter;

import android.content.Context;
import android.text.Html;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.me.widget.wheel.WheelAdapter;
import com.dorvatia.love.modul.user.entity.CodeEntity;

import java.util.List;

public class CityWheelAdapter extends WheelAdapter {
    private List<CodeEntity> cities;
    private int selectedIndex = 0;
    private int baseValue;

    public CityWheelAdapter(Context context) {
        super(context, R.layout.fx_user_update_location_cities_list_item, 0);
        setTextViewResId(R.id.fa_name);
    }

    public void setCities(List<CodeEntity> cities) {
        this.cities = cities;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (cities == null)
            return "";

        // Both sides are compared after mapping, so the highlight tracks the list entry rather
        // than the raw wheel row.
        if (selectedIndex == mapPosition(index))
            return Html.fromHtml("<font color=\"#FF5544\">"+cities.get(mapPosition(index)).getName()+"</font>");

        return cities.get(mapPosition(index)).getName();
    }

    @Override
    public int getItemCount() {
        // The wheel's row count equals the list size, so getItemText is only asked for valid
        // indices.
        return cities != null ? cities.size() : 0;
    }

    /**
     * The age that the first item after the unlimited entry stands for.
     */
    public void setBaseValue(int baseValue) {
        this.baseValue = baseValue;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Returns its input unchanged. Because it is public and not final, a subclass can remap rows
     * by overriding it.
     */
    public int mapPosition(int pos) {return pos;}
}
