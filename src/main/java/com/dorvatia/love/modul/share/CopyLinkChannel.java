/*
 * Share channel that copies the Bundle's url string to the clipboard and confirms with a toast.
 */
package com.dorvatia.love.modul.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;

public class CopyLinkChannel extends ShareChannelBase {


    public CopyLinkChannel(Activity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.fa_share_title_copy_link);
    }


    @TargetApi(11)
    @Override
    public void share(Bundle args) {
        // Without arguments nothing is copied and no toast appears.
        if(args == null) {
            return;
        }
        String text = getUrl(args);
        ClipboardUtil.copyText(activity, text);
        ToastUtils.showShort(activity, activity.getString(R.string.fa_share_copy_url_success));
    }

    @Override
    public int getIconResId() {
        return R.drawable.fa_comm_share_logo_copy_link;
    }

    @Override
    public int getType() {
        // 6 is the key DefaultShareProvider.createChannel maps to this class, and the value
        // ChannelGridDialog reports on click.
        return 6;
    }
}
