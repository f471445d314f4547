/*
 * Supplies wheel-picker text for a list of CodeEntity values, drawing the row at selectedIndex as
 * HTML in a font colour and the other rows as plain names. The type passed at construction changes
 * the output: type 5 adds a "cm" suffix, and types 6 and 9 call updateLabelCache when the selected
 * row is drawn with no colour set. setCodes refreshes the wheel through notifyDataChanged, while
 * setSelectedIndex and setColor only store values that later getItemText calls read.
 */
package com.dorvatia.love.modul.me.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.me.widget.wheel.WheelAdapter;
import com.dorvatia.love.modul.user.entity.CodeEntity;

import java.util.List;

public class CodeWheelAdapter extends WheelAdapter {

    private List<CodeEntity> codes;

    private int type;

    /**
     * Starts at 1, so the second row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = 1;
    /**
     * Empty means the selected row is drawn in black (#000000); otherwise the string goes as-is
     * into the font tag's color attribute.
     */
    private String color = "";

    public CodeWheelAdapter(Context context, int type) {
        super(context, R.layout.fx_user_update_location_cities_list_item, 0);
        setTextViewResId(R.id.fa_name);
        this.type = type;
    }


    public void setCodes(List<CodeEntity> codes) {
        this.codes = codes;
        notifyDataChanged();
    }

    public void setColor(String color) {
        this.color = color;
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

        // Only the selected row is wrapped in a font tag. For example, with type 5 and
        // selectedIndex 2, a row 2 named "170" becomes a coloured "170cm", while a row 3 named
        // "175" is plain "175cm".
        if (selectedIndex == resolveIndex(index)) {
            // type 5 shows values in centimetres
            if (type == 5) {

                if (TextUtils.isEmpty(color)) {

                    CharSequence text = Html.fromHtml("<font color=\"#000000\">" + codes.get(resolveIndex(index)).getName() + "cm</font>");

                    return text;

                } else {

                    CharSequence text = Html.fromHtml("<font color=\"" + color + "\">" + codes.get(resolveIndex(index)).getName() + "cm</font>");

                    return text;

                }

            } else {

                if (TextUtils.isEmpty(color)) {

                    if (type == 6 || type == 9) {
                        updateLabelCache();
                    }

                    CharSequence text = Html.fromHtml("<font color=\"#000000\">" + codes.get(resolveIndex(index)).getName() + "</font>");

                    return text;

                } else {
                    CharSequence text = Html.fromHtml("<font color=\"" + color + "\">" + codes.get(resolveIndex(index)).getName() + "</font>");

                    return text;

                }
            }

        } else {

            if (type == 5) {

                return codes.get(resolveIndex(index)).getName() + "cm";
            } else {

                return codes.get(resolveIndex(index)).getName();
            }
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns the wheel index unchanged. Every list lookup and the selection check go through it,
     * so a subclass can remap indices by overriding it.
     */
    public int resolveIndex(int index) {
        return index;
    }
}
