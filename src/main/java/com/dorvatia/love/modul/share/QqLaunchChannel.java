/*
 * A share channel that ignores the share data and only opens the QQ app through its launch intent,
 * showing a toast when that fails. It uses the same name string and icon as QqShareChannel but
 * reports type 7.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;

/**
 * 启动QQ客户端的分享渠道
 * @ClassName: QqLaunchChannel
 */
public class QqLaunchChannel extends ShareChannelBase {

    private QqShareSdk qqSharer = null;

    public QqLaunchChannel(Activity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.fa_share_title_qq);
    }

    @Override
    public void share(Bundle params) {
        // Any exception from looking up or starting the launch intent lands in the catch, which
        // shows the not-installed toast; the params bundle is never read.
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("您还未安装QQ！");
        }
    }

    /**
     * 需要在各个分享渠道的Activity.onActivityResult中触发
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getIconResId() {
        return R.drawable.fa_comm_share_logo_qq;
    }

    @Override
    public int getType() {
        return 7;
    }
}
