/*
 * Turns link spans from system message text into clickable spans drawn in a fixed color with no
 * underline or background. createLinkSpan chooses what to do from the link's URL. Keyword URLs
 * open the profile editor or post EventBus events. URLs containing avatarVer or videoRecheck are
 * parsed and sent to LiveApiRequests, with a toast for the outcome. createCallbackSpan ignores the
 * URL and hands the click and a topic id to a listener, while substringBetween pulls out the
 * quoted argument for the videoRecheck case.
 */
package com.dorvatia.love.modul.chat.sys;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.chat.message.ChatCodeHolder;
import com.dorvatia.love.modul.chat.message.IntHolder;
import com.dorvatia.love.modul.chat.message.PlainMessage;
import com.dorvatia.love.modul.me.ui.UpdateUserInfoActivity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

public class LinkSpans {

    /**
     * Returns null for a null span, so callers must check before attaching the result. The
     * returned span keeps the URLSpan and reads its URL only when clicked.
     */
    public static ClickableSpan createLinkSpan(final URLSpan span) {
        if (span == null) return null;
        // Parsed once per span and reused on every redraw.
        final int color = Color.parseColor("#FF5544");
        return new ClickableSpan(){
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                // Zero clears any background highlight on the paint, and underlining is turned
                // off, so links show as colored text only.
                ds.bgColor = 0;
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                String url = span.getURL();
                // Only the completePersonalInfo branch sets an intent; the others post events or
                // send requests. The activity start at the end runs only when an intent was set.
                Intent intent = null;
                if ("completePersonalInfo".equals(url)) {
                    intent = new Intent(widget.getContext(), UpdateUserInfoActivity.class);
                } else if ("videoDating".equals(url)) {
                    // Each keyword branch posts a new event object to the default EventBus. An
                    // IntHolder with 111 or 222 also makes SystemMessageActivity finish when that
                    // activity is registered.
                    EventBus.getDefault().post(new ChatCodeHolder());
                } else if ("startLive".equals(url)) {
                    EventBus.getDefault().post(new PlainMessage());
                } else if ("uploadUserLogo".equals(url)) {
                    EventBus.getDefault().post(new IntHolder(111));
                } else if ("uploadUserPic".equals(url)) {
                    EventBus.getDefault().post(new IntHolder(222));
                } else if (!TextUtils.isEmpty(url) && url.contains("avatarVer")){
                    // Expects the form key&&&path?name=value. For example, avatarVer&&&p/a.jpg?v=3
                    // gives rs = [avatarVer, p/a.jpg?v=3] and bs = [p/a.jpg, v=3], so backupUrl is
                    // p/a.jpg and avatarVer is 3. Any other part count, or a missing question
                    // mark, ends the click with no feedback.
                    String[] rs = url.split("&&&");
                    if (rs.length == 2 && !TextUtils.isEmpty(rs[1])){
                        String buffer = rs[1];
                        String[] bs = buffer.split("\\?");
                        if (bs.length > 1){
                            String[] as = bs[1].split("=");
                            String backupUrl = bs[0];
                            final String avatarVer =as.length > 1 ? as[1] : null;
                            // Shows an error toast and stops when either piece is empty, for
                            // example with ?v= and no value.
                            if (TextUtils.isEmpty(backupUrl) || TextUtils.isEmpty(avatarVer)){
                                ToastUtils.showShort("重新上传头像失败");
                                return;
                            }
                            // Arguments follow the callback in this order: user signature, avatar
                            // version, then backup path.
                            LiveApiRequests.uploadUserLogo(new ResponseCallback<BaseResponseEntity<Void>>() {
                                @Override
                                public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                                    // A zero code toasts a submitted notice. Other codes toast the
                                    // server message when there is one, and otherwise nothing is
                                    // shown.
                                    if (response != null && response.data != null){
                                        if (response.data.code == 0){
                                            ToastUtils.showShort("您的头像申诉请求已提交，请耐心等待审核");
                                        } else {
                                            if (!TextUtils.isEmpty(response.data.msg)){
                                                ToastUtils.showShort(response.data.msg);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {

                                }
                            }, UserSession.getUserSig(), avatarVer, backupUrl);
                        }
                    }
                } else if (!TextUtils.isEmpty(url) && url.contains("videoRecheck")){
                    // Uses the text between the first and last single quote as the argument, and
                    // sends nothing when it is missing or empty.
                    String phone = substringBetween(url, "'", "'");
                    if (!TextUtils.isEmpty(phone)){
                        LiveApiRequests.queryVideoInfo(new ResponseCallback<BaseResponseEntity<Void>>() {
                            @Override
                            public void onSuccess(HttpResponse<BaseResponseEntity<Void>> response) {
                                // Unlike the avatar branch, a nonzero code with no message and a
                                // transport failure both toast a generic failure text.
                                if (response != null && response.data != null){
                                    if (response.data.code == 0){
                                        ToastUtils.showShort("您的真人认证申诉请求已提交，请耐心等待审核");
                                    } else {
                                        if (!TextUtils.isEmpty(response.data.msg)){
                                            ToastUtils.showShort(response.data.msg);
                                        }else{
                                            ToastUtils.showShort("您的真人认证申诉失败");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpResponse<BaseResponseEntity<Void>> response) {
                                ToastUtils.showShort("您的真人认证申诉失败");
                            }
                        }, phone);
                    }
                }
                if (intent != null) {
                    widget.getContext().startActivity(intent);
                }
            }
        };
    }

    /**
     * Requires a non-null str. start is moved past the opening mark and end must lie beyond it, so
     * the result is never empty. For videoRecheck 'abc', start goes from 13 to 14 and end is 17,
     * giving abc. With one quote, or two adjacent quotes, it returns null.
     */
    private static String substringBetween(String str, String open, String close){
        int start = str.indexOf(open);
        int end = str.lastIndexOf(close);
        if (start >= 0 && end >= 0 && end > ++start){
            return str.substring(start, end);
        }
        return null;
    }

    /**
     * Ignores the URL entirely: a click just passes the view and topicId to the listener, and with
     * a null listener it does nothing.
     */
    public static ClickableSpan createCallbackSpan(final URLSpan span, final SystemMessageAdapter.OnLinkClickListener listener, final String topicId) {
        if (span == null) return null;
        return new ClickableSpan(){
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF5544"));
                ds.bgColor = 0;
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLinkClick(v, topicId);
                }
            }
        };
    }
}
