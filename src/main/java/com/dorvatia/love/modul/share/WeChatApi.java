/*
 * Sends WeChat share requests for the session or timeline scene through the SDK's IWXAPI, which is
 * registered with the app id at construction. Before sending, it checks the supported API level of
 * the installed app. When that level is too low, it shows a toast and posts a ShareEvent instead
 * of sending.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WeChatApi {
	
	private Activity activity;
	private IWXAPI api;
	
	public WeChatApi(Activity activity, boolean regWx) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}

	public void shareToSession(WXMediaMessage message) {
		sendRequest(SendMessageToWX.Req.WXSceneSession, message);
	}
	
	public void shareToTimeline(WXMediaMessage message) {
		sendRequest(SendMessageToWX.Req.WXSceneTimeline, message);
	}
	
	private void sendRequest(int scene, WXMediaMessage message) {
        // A support level below this fixed minimum takes the not-installed path: a toast, then a
        // ShareEvent with code 3 and the same message, and no request is sent.
        if (api.getWXAppSupportAPI() < 0x21020001) {
        	ToastUtils.showShort(activity, activity.getString(R.string.fa_share_thirdshare_wechat_error_not_installed));
        	EventBus.getDefault().post(new ShareEvent(3, activity.getString(R.string.fa_share_thirdshare_wechat_error_not_installed)));
            return;
        }
        String transaction = buildTransaction(message);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = scene;
        req.transaction = transaction;
        req.message = message;
        api.sendReq(req);
        return;
	}

	private String buildTransaction(WXMediaMessage message) {
		String type = null;
		if(message != null && message.mediaObject != null){
			switch (message.mediaObject.type()) {
			case 1:
				type = "text";
				break;
			case 2:
				type = "img";
				break;
			case 3:
				type = "music";
				break;
			case 4:
				type = "video";
				break;
			case 5:
				type = "webpage";
				break;
			case 6:
				type = "file";
				break;
			case 7:
				type = "appdata";
				break;
			case 8:
				type = "emoji";
				break;
			case 10:
				type = "miniProgram";
				break;
			}
		}
		// The transaction id is the media type name followed by the current time in milliseconds;
		// for example, a type-5 object at time 123 gives webpage123. A null message, a null media
		// object or an unlisted type code gives only the digits.
		return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

}
