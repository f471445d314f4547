/*
 * Holds an icon resource, a title resource and a click listener for one tab; no constructor or
 * setter here assigns them.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.view.View;

public class EmotionTabItem {
    private int iconResId;
    private int titleResId;
    private View.OnClickListener clickListener;

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
