/*
 * Clickable text span that opens its URL and title through AppHelper's browser helper when tapped,
 * and draws the linked text without an underline in a fixed colour.
 */
package com.dorvatia.love.modul.splash.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltatro.common.AppHelper;

public class LinkClickableSpan  extends ClickableSpan {
    private final String url;
    private final String title;
    private final Context context;

    public LinkClickableSpan(Context context, String title, String url) {
        this.context = context;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        AppHelper.openBrowserWithSource(context, url, title, false);
    }

    /**
     * Super is not called, so the text view's default link colour and underline are not applied;
     * only the two properties set below take effect.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Remove the underline
        ds.setUnderlineText(false);
        // Change the color
        ds.setColor(Color.parseColor("#FF5544"));
    }
}
