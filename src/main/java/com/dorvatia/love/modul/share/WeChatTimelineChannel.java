/*
 * Shares to the WeChat timeline in the same way as the session channel, with one difference: for
 * every media type except 6, the message title is replaced with the description before sending.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.os.Bundle;

import com.dorvatia.love.R;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 微信朋友圈分享渠道
 *
 * @ClassName: WeChatTimelineChannel
 */
public class WeChatTimelineChannel extends WeChatShareChannel {
	
	private WeChatApi wxSharer = null;
	
	public WeChatTimelineChannel(Activity activity) {
		super(activity);
	}
	
	@Override
	public String getName() {
		return activity.getString(R.string.fa_share_title_timeline);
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
		// 6：音频
		if(getMediaType(params) != 6){
			// For example, a bundle of media type 2 is posted with its desc as the title, while
			// type 6 keeps the title that buildMediaMessage set.
			mediaMessage.title = getDesc(params);
		}
		wxSharer.shareToTimeline(mediaMessage);
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.fa_comm_share_logo_timeline;
	}
	
	@Override
	public int getType() {
		return 4;
	}

}
