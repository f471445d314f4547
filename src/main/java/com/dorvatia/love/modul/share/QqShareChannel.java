/*
 * Turns the generic share bundle into QQ share fields and hands them to a QqShareSdk created on
 * first use. That SDK's callback shows a toast and posts a ShareEvent over EventBus for success,
 * failure or cancel. The same QqShareSdk instance must then receive onActivityResult, so that the
 * QQ result reaches the callback of the latest share.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * QQ分享渠道
 * @ClassName: QqShareChannel
 */
public class QqShareChannel extends ShareChannelBase {

    private QqShareSdk qqSharer = null;

    public QqShareChannel(Activity activity) {
        super(activity);
    }

    @Override
    public String getName() {
        return activity.getString(R.string.fa_share_title_qq);
    }

    @Override
    public void share(Bundle params) {
        if (params == null) {
            return;
        }
        // Created on the first share and kept, because onActivityResult forwards only to this
        // instance; before any share there is nothing to forward to.
        if (qqSharer == null) {
            qqSharer = new QqShareSdk(activity);
        }
        Bundle data = buildShareParams(params);
        QqShareSdk.ShareCallback callback = new QqShareSdk.ShareCallback() {
        	@Override
        	public void onSuccess() {
        		String msg = activity.getResources().getString(R.string.fa_share_success);
        		ToastUtils.showShort(activity.getApplicationContext(), msg);
        		EventBus.getDefault().post(new ShareEvent(0, 1, null));
        	}
        	@Override
        	public void onFailure(String msg) {
        		// An empty error message from the SDK is replaced by the generic failure string
        		// before both the toast and the event.
        		if(TextUtils.isEmpty(msg)){
        			msg = activity.getString(R.string.fa_share_fail);
        		}
        		ToastUtils.showShort(activity.getApplicationContext(), msg);
        		EventBus.getDefault().post(new ShareEvent(1, msg));
        	}
        	@Override
        	public void onCancel() {
        		String msg = activity.getResources().getString(R.string.fa_share_cancel);
        		ToastUtils.showShort(activity.getApplicationContext(), msg);
        		EventBus.getDefault().post(new ShareEvent(2));
        	}
        };
        qqSharer.shareToQq(data, callback);
    }

    /**
     * Media type 2 sends only req_type 5 and the local image path, with no title, summary or link.
     * Every other type sends title, summary, targetUrl and, when it is non-empty, imageUrl. For
     * example, mediaType 6 yields req_type 2 plus audio_url and those text fields, and any other
     * value yields req_type 1.
     */
    private Bundle buildShareParams(Bundle params) {
        Bundle data = new Bundle();
        int mediaType = getMediaType(params);
        // 2：图片，6：音频
        if(mediaType == 2){
        	data.putInt("req_type", 5);
        	data.putString("imageLocalUrl", getImgPath(params));
        }else{
        	if(mediaType == 6){
        		data.putInt("req_type", 2);
        		data.putString("audio_url", getAudioUrl(params));
        	}else{
        		data.putInt("req_type", 1);
        	}
	        data.putString("title", getTitle(params));
	        data.putString("summary", getDesc(params));
	        data.putString("targetUrl", getUrl(params));
	        String imgUrl = getImgUrl(params);
	        if(!TextUtils.isEmpty(imgUrl)){
	        	data.putString("imageUrl", imgUrl);
	        }
        }
        return data;
    }

    /**
     * 需要在各个分享渠道的Activity.onActivityResult中触发
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享的请求码
        if(requestCode == 10103){
        	if (null != qqSharer) {
        		qqSharer.onActivityResult(requestCode, resultCode, data);
        	}
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.fa_comm_share_logo_qq;
    }

    @Override
    public int getType() {
        return 1;
    }
}
