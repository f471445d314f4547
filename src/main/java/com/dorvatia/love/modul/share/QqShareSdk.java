/*
 * Wraps the QQ SDK share call. shareToQq copies the caller's bundle, adds the app name and starts
 * the share with a listener that maps the SDK's complete, error and cancel to ShareCallback. The
 * listener is kept in a field so that onActivityResult, called later by the host activity, can
 * hand the returned result to it.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.common.AppHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ分享API
 *
 */
public class QqShareSdk {

    private Activity activity;
    private Tencent tencent;
    /**
     * Replaced on every shareToQq call, so a result only reaches the callback of the most recent
     * share; it is null until the first share.
     */
    private IUiListener listener;

    public interface ShareCallback {
        void onSuccess();
        void onFailure(String msg);
        void onCancel();
    }

    public QqShareSdk(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    /**
     * 分享到QQ
     * @param params
     * @param callback
     */
    public void shareToQq(Bundle params, final ShareCallback callback) {
        Bundle data = new Bundle();
        // A null bundle still shares, carrying only appName.
        if(params != null){
        	data.putAll(params);
        }
        data.putString("appName", AppHelper.getAppName());

        listener = new IUiListener() {
				@Override
				public void onComplete(Object value) {
					if (callback != null) {
						callback.onSuccess();
					}
				}
				@Override
				public void onError(UiError e) {
					if (callback != null) {
						callback.onFailure(e.errorMessage);
					}
				}
				@Override
				public void onCancel() {
					if (callback != null) {
						callback.onCancel();
					}
				}
        };

        tencent.shareToQQ(activity, data, listener);
    }

    /**
     * 需要在各个分享渠道的Activity.onActivityResult中触发
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != tencent) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }
}
