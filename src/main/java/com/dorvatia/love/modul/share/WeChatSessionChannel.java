/*
 * Shares to a WeChat chat. A null bundle is ignored; otherwise the inherited buildMediaMessage
 * turns the bundle into a WXMediaMessage, which is sent to the session scene through a WeChatApi
 * created on the first share and reused after that.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.os.Bundle;

import com.dorvatia.love.R;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 微信会话分享渠道
 *
 * @ClassName: WeChatSessionChannel
 */
public class WeChatSessionChannel  extends WeChatShareChannel{

	private WeChatApi wxSharer = null;

	public WeChatSessionChannel(Activity activity) {
		super(activity);
	}
	
	@Override
	public String getName() {
		return activity.getString(R.string.fa_share_title_wechat);
	}
	
	@Override
	public void share(Bundle params) {
		if (params == null) {
			return;
		}
		if (wxSharer == null) {
			wxSharer = new WeChatApi(activity, true);
		}
		WXMediaMessage mediaMessage = buildMediaMessage(params);
		wxSharer.shareToSession(mediaMessage);
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.fa_comm_share_logo_wechat;
	}
	
	@Override
	public int getType() {
		return 3;
	}

}
