/*
 * Shares a title, plus the link when there is one, as plain text through the system chooser, which
 * is labelled with this channel's own display name.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvatia.love.R;

/**
 * Shares the title and link through the system's own share sheet (ACTION_SEND, plain text).
 */
public class SystemShareChannel extends ShareChannelBase {

    public SystemShareChannel(Activity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.fa_share_title_system);
    }

    @Override
    public void share(Bundle args) {
        // With no arguments nothing is shared and no chooser opens.
        if (args == null) {
            return;
        }
        String url = getUrl(args);
        // An empty or null link leaves only the title; otherwise one space separates the title and
        // the link.
        String text = getTitle(args) + (TextUtils.isEmpty(url) ? "" : " " + url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, getName()));
    }

    @Override
    public int getIconResId() {
        return R.drawable.fa_comm_share_logo_system;
    }

    @Override
    public int getType() {
        return 8;
    }
}
