/*
 * Supplies wheel-picker text for a list of CodeEntity values, drawing the row at selectedIndex as
 * black HTML text and every other row as its plain name, with setCodes refreshing the wheel
 * through notifyDataChanged.
 */
package com.dorvatia.love.modul.me.adapter;

import android.content.Context;
import android.text.Html;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.me.widget.wheel.WheelAdapter;
import com.dorvatia.love.modul.user.entity.CodeEntity;

import java.util.List;

public class SimpleCodeWheelAdapter extends WheelAdapter {

    private List<CodeEntity> codes;

    /**
     * Defaults to 1, so the second row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = 1;

    public SimpleCodeWheelAdapter(Context context) {
        super(context, R.layout.fx_user_update_location_cities_list_item, 0);
        setTextViewResId(R.id.fa_name);
    }


    public void setCodes(List<CodeEntity> codes) {
        this.codes = codes;
        notifyDataChanged();
    }

    public List<CodeEntity> getCodes(){
        return this.codes;
    }

    @Override
    public int getItemCount() {
        if (this.codes != null) {
            return codes.size();
        }

        return 0;
    }

    @Override
    protected CharSequence getItemText(int index) {

        if (selectedIndex == resolveIndex(index)) {
            CharSequence text = Html.fromHtml("<font color=\"#000000\">" + codes.get(resolveIndex(index)).getName() + "</font>");

            return text;

        } else {

            return codes.get(resolveIndex(index)).getName();

        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns the index unchanged; the selection check and the list lookup both use it, so an
     * override in a subclass remaps both.
     */
    public int resolveIndex(int index) {
        return index;
    }
}
