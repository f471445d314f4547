/*
 * Lets a page report a live-room user, a chat or profile user, or a group. Both user overloads go
 * through the private show, which picks the matchmaker or user report address and adds kugouId,
 * sex, nickName and the screenshot flag as query parameters. The group overload builds its own
 * query on the user report address with type=group. Each path ends in confirm, which asks first
 * and only opens BrowserActivity with the built URI as the intent's data when the user agrees.
 */
package com.dorvatia.love.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.entity.UserInfoEntity;

/**
 * Reporting a user or a group: a confirm dialog that opens the report page (the matchmaker's
 * page for a matchmaker) with the one reported; the page can take the live room's screenshot
 * that was saved just before.
 */
public class ReportDialog {

    /**
     * Both constructors keep no state; the Context is not stored.
     */
    public ReportDialog() {
    }

    public ReportDialog(Context context) {
    }

    /** A user met in the live room. */
    public void show(Activity activity, UserInfoEntity user, boolean withScreenshot) {
        // A null user shows nothing.
        if (user == null) {
            return;
        }
        show(activity, user.isMatchmaker(), user.kugouId, user.sex, user.nickName, withScreenshot);
    }

    /** A user of a chat or a profile. */
    public void show(Activity activity, boolean isMatchmaker, long kugouId, int sex, String nickName) {
        // Chat and profile reports always send screenshot=0.
        show(activity, isMatchmaker, kugouId, sex, nickName, false);
    }

    /** A group. */
    public void show(Activity activity, String groupName, String groupId, String ownerId) {
        // Groups use the user report address, told apart by type=group.
        Uri uri = Uri.parse(ApiEndpoints.REPORT_USER_URL).buildUpon()
                .appendQueryParameter("type", "group")
                .appendQueryParameter("groupName", groupName)
                .appendQueryParameter("groupId", groupId)
                .appendQueryParameter("ownerId", ownerId)
                .build();
        confirm(activity, groupName, uri);
    }

    private void show(Activity activity, boolean isMatchmaker, long kugouId, int sex, String nickName, boolean withScreenshot) {
        // For kugouId 123, sex 1, a null nickName and no screenshot, the query becomes
        // kugouId=123&sex=1&nickName=&screenshot=0.
        Uri uri = Uri.parse(isMatchmaker ? ApiEndpoints.REPORT_MATCH_MAKER_URL : ApiEndpoints.REPORT_USER_URL).buildUpon()
                .appendQueryParameter("kugouId", String.valueOf(kugouId))
                .appendQueryParameter("sex", String.valueOf(sex))
                .appendQueryParameter("nickName", nickName == null ? "" : nickName)
                .appendQueryParameter("screenshot", withScreenshot ? "1" : "0")
                .build();
        confirm(activity, nickName, uri);
    }

    private void confirm(final Activity activity, String name, final Uri reportPage) {
        // A missing or finishing activity gets no dialog, so none is attached to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("举报 " + (name == null ? "" : name) + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("举报", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, BrowserActivity.class);
                        // The report page address travels as the intent's data; the negative
                        // button has no listener and only closes the dialog.
                        intent.setData(reportPage);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
