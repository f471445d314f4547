/*
 * Bridges a WebView page and the native app: the constructor exposes a JavaWebExternal object to
 * page scripts under the name external, and page calls arrive either as a JSON envelope through
 * dispatchJson or as a numbered command through superCall. Some commands answer synchronously with
 * a JSON string; the rest are wrapped into an H5Message and handed to an H5Dispatcher, on which
 * the constructor registers a default, a command and a fallback handler. Replies go back later by
 * running window.<callback>(...) in the WebView, using the callback name the page supplied, which
 * the callbacks map keeps per command code. Login requests, pending results and subscriptions keep
 * state between calls, and EventBus events link this helper with other screens, so release() has
 * to be called when the host goes away.
 */
package com.dorvatia.love.modul.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.bumptech.glide.Glide;
import com.dorvatia.love.CPApplication;
import com.dorvatia.love.MainFrameActivity;
import com.dorvatia.love.common.browser.BrowserHost;
import com.dorvatia.love.common.browser.entity.PopupLayoutParams;
import com.dorvatia.love.common.browser.h5.H5Dispatcher;
import com.dorvatia.love.common.browser.h5.H5ErrorCodes;
import com.dorvatia.love.common.browser.h5.H5Handler;
import com.dorvatia.love.common.browser.h5.H5Message;
import com.dorvatia.love.common.browser.h5.tuple.KeyValue;
import com.dorvatia.love.common.browser.h5.tuple.PageEntry;
import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;
import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.common.guard.HostMapping;
import com.dorvatia.love.common.thirdparty.partner.PartnerHelper;
import com.dorvatia.love.common.thread.BackgroundExecutor;
import com.dorvatia.love.common.thread.DelayedTaskRunner;
import com.dorvatia.love.common.utils.ClipboardUtils;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.MediaUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.utils.ThreadUtils;
import com.dorvatia.love.core.StoragePaths;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.fingerprint.DeviceFingerprint;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.bean.RoomStatus;
import com.dorvatia.love.modul.chat.message.ChatNotifyEvent;
import com.dorvatia.love.modul.chat.message.CodeHolder;
import com.dorvatia.love.modul.chat.message.IntHolder;
import com.dorvatia.love.modul.liveroom.entity.IntBooleanPair;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.mainframe.ui.MainTab;
import com.dorvatia.love.modul.me.entity.LongValueBox;
import com.dorvatia.love.modul.me.ui.UpdateMakeFriendConditionActivity;
import com.dorvatia.love.modul.me.ui.UpdateUserInfoActivity;
import com.dorvatia.love.modul.share.ChannelGridDialog;
import com.dorvatia.love.modul.share.InviteShareDialog;
import com.dorvatia.love.modul.share.ShareDialog;
import com.dorvatia.love.modul.share.ShareEntity;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.event.BaseEvent;
import com.dorvatia.love.modul.utils.DialogHelper;
import com.dorvatia.love.modul.utils.NetworkUtils;
import com.google.gson.Gson;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.utils.DeviceInfo;
import com.zaltatro.common.utils.SimUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one BrowserHost and its WebView; the fields below hold per-page state such
 * as stored callbacks, pending commands, verification results and open dialogs.
 */
public class JavascriptMessageHelper {

    /**
     * Every reply and UI action goes through host: its activity is checked before use and its
     * WebView receives every callback script via evaluateJs.
     */
    private BrowserHost host;

    /**
     * Created lazily by command 795 and reused afterwards; it receives activity results through
     * onActivityResult and is released in release().
     */
    private PartnerHelper partnerHelper;

    /**
     * Set by command 794: status 1 marks the page verified and keeps the verify_data text, any
     * other status clears both; read through isVerified and getVerifyData.
     */
    private boolean verified;

    private String verifyData;

    /**
     * Built on the first share command 10034 and reused for later ones, each time with a fresh
     * ShareEntity; dismissed in release().
     */
    private ShareDialog shareHelper;

    /**
     * Maps an actionId to the page callback that subscribed to it through command 10005; created
     * on the first subscription, and a second subscription with the same actionId replaces the
     * earlier callback.
     */
    private HashMap<String, String> subscribeActions;

    /**
     * Becomes true when command 419 arrives with silent 1 and is not reset here; release() then
     * posts IntBooleanPair(0, false) so the silent state announced over EventBus is undone when
     * the page closes.
     */
    private boolean silentMode;

    /**
     * Dialog shown after command 10045 copies text; kept so release() can dismiss it.
     */
    private ChannelGridDialog copyCodeDialog;

    /**
     * Dialog shown after command 10056 copies text; kept so release() can dismiss it.
     */
    private InviteShareDialog copyContentDialog;

    /**
     * Time in milliseconds of the last accepted command 102, used to drop repeats that come within
     * 10 seconds.
     */
    private long lastCommandTime;

    /** The page the browser last started to load; bridge calls may come on another thread. */
    private volatile String pageUrl;

    /**
     * Dispatcher that receives each H5Message built by dispatchJson and dispatchCommand; handlers
     * are registered on it in the constructor and through addHandler, and release() cancels its
     * pending work.
     */
    private final H5Dispatcher bridge;

    /**
     * Exposes JavaWebExternal to page scripts as window.external when the host has a WebView, then
     * registers the three handlers and subscribes to EventBus; that subscription keeps this object
     * referenced by EventBus until release() unregisters it.
     */
    public JavascriptMessageHelper(BrowserHost host) {
        this.host = host;
        FAWebView webView = host.getWebView();
        if (webView != null) {
            webView.addJavascriptInterface(new JavaWebExternal(), "external");
        }
        bridge = new H5Dispatcher();
        registerErrorHandler();
        registerCommandHandler();
        registerFallbackHandler();
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes what the constructor and the commands set up: resets silent mode if a page turned it
     * on, stops EventBus delivery, cancels dispatcher work, releases the partner helper and
     * dismisses any dialogs still referenced.
     */
    public void release() {
        if (silentMode) {
            EventBus.getDefault().post(new IntBooleanPair(0, false));
        }

        EventBus.getDefault().unregister(this);
        bridge.cancelPending();
        if (partnerHelper != null) {
            partnerHelper.release();
        }

        if (shareHelper != null) {
            shareHelper.dismiss();
        }
        if (copyCodeDialog != null) {
            copyCodeDialog.dismissDialog();
        }
        if (copyContentDialog != null) {
            copyContentDialog.dismissDialog();
        }
    }

    /**
     * Maps a command code to the name of the page function that receives its reply. JavaScript
     * interface calls arrive on a WebView background thread while dialogs and EventBus handlers
     * run on the main thread, so get, put and remove, the only map operations used here, are
     * synchronized. Storing null for a code marks a one-shot reply as consumed, because get then
     * yields null and every sender skips an empty callback.
     */
    private HashMap<Integer, String> callbacks = new HashMap<Integer, String>() {
        @Override
        public synchronized String get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized String put(Integer key, String value) {
            return super.put(key, value);
        }

        @Override
        public synchronized String remove(Object key) {
            return super.remove(key);
        }
    };

    /**
     * Registers the dispatcher's default handler. Codes 610, 611, 650 and 460 only remember the
     * code in pendingCmd, and the reply is sent later when a caller reports a result through
     * sendPendingResult. Codes 2401 and 2403 are answered at once with an empty jsonStr to
     * whatever callback was stored for them; other codes are ignored here.
     */
    private void registerErrorHandler() {
        bridge.registerDefaultHandler(new H5Handler() {
            @Override
            public void handle(@NonNull final H5Message message) {
                int code = message.getCode();
                switch (code) {
                    case 610:
                    case 611:
                        pendingCmd = code;
                        break;
                    case 650:
                    case 460:
                        pendingCmd = code;
                        break;
                    case 2403:
                    case 2401:
                        sendCallbackResult(code, "");
                        break;
                }
            }
        });
    }

    /**
     * Stops login dialogs from stacking when command 400 arrives repeatedly; set when the dialog
     * is shown and cleared by its dismiss listener.
     */
    private boolean loginDialogShowing = false;

    /**
     * Registers the main command handler with H5ErrorCodes.ignoredCodes as its code list. Each
     * case reads its parameters from the message data, which is null when the envelope carried no
     * jsonStr object. The early return on a null host covers every case below.
     */
    private void registerCommandHandler() {

        bridge.registerHandler(new H5Handler() {
            @Override
            public void handle(@NonNull H5Message message) {
                int cmd = message.getCode();
                String callback = message.getName();
                JSONObject json = message.getData();
                if (host == null) {
                    return;
                }
                switch (cmd) {
                    case 400:
                        // Returns the logged-in user's info to the callback, or stores the request
                        // and offers a login dialog; handleLoginCommand and onLoginSuccess share
                        // this flow.
                        handleLoginCommand(cmd, callback);
                        break;
                    case 102:
                        // Throttles the login screen to once per 10 seconds: with the last
                        // accepted call at 0 ms, a call at 4000 ms is dropped because 4000 <
                        // 10000, while one at 12000 ms opens login and becomes the new reference
                        // time.
                        long curr = System.currentTimeMillis();
                        if ((curr - lastCommandTime) < 10000L) {
                            return;
                        }
                        lastCommandTime = curr;
                        AppHelper.showLogin(host.getActivity());
                        break;

                    case 410:
                        sendLoginStatus(callback);
                        break;
                    case 411:
                        sendUserInfo(callback);
                        break;
                    case 419:
                        if (json != null) {
                            // silent 1 switches silentMode on; any value, including 0 from a
                            // missing key, is forwarded to listeners as an IntBooleanPair.
                            int silent = json.optInt("silent");
                            if (silent == 1) {
                                silentMode = true;
                            }
                            EventBus.getDefault().post(new IntBooleanPair(silent, false));
                        }
                        break;
                    case 452:
                        if (json != null) {
                            // The URL is read from a nested params object, not from the top level,
                            // and opens through AppHelper.openBrowser only when it is non-empty
                            // and an activity is available.
                            JSONObject paramJson = json.optJSONObject("params");
                            if (paramJson != null) {
                                String url = paramJson.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    if (host.getActivity() != null) {
                                        AppHelper.openBrowser(host.getActivity(), url);
                                    }
                                }
                            }
                        }
                        break;
                    case 497:
                        if (json != null) {
                            json.optInt("force");
                        }
                        break;
                    case 620:
                        AppHelper.handleNotice(host.getActivity(), json);
                        break;
                    case 625:
                        // Device details go to the callback stored for 625 through sendDeviceInfo,
                        // not as a return value.
                        sendDeviceInfo();
                        break;
                    case 478: {
                        if (json != null) {

                            // Opens another page by posting a PageEntry with the url and the popup
                            // layout read from the same data; an empty url does nothing.
                            final String url = json.optString("url", "");
                            final PopupLayoutParams params = PopupLayoutParams.fromJson(json, false);
                            if (!TextUtils.isEmpty(url)) {

                                // With closeOriginWebview 1 the current activity finishes first
                                // and the PageEntry is posted 300 ms later by DelayedTaskRunner,
                                // so the receiver handles it after this screen has started
                                // closing; without the flag the post is immediate.
                                boolean close = json.optInt("closeOriginWebview", 0) == 1;
                                if (close) {
                                    if (host != null && host.getActivity() != null) {
                                        host.getActivity().finish();
                                        DelayedTaskRunner.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                EventBus.getDefault().post(new PageEntry(url, params));
                                            }
                                        }, 300L);
                                    }
                                } else {
                                    EventBus.getDefault().post(new PageEntry(url, params));
                                }
                            }
                        }
                    }
                    break;
                    case 479:
                        // 479 shows a native dialog and 601 a toast or confirm dialog; both answer
                        // the stored callback once the user taps a button.
                        showNativeDialog(json, callback);
                        break;
                    case 601:
                        showConfirmDialog(json, callback);
                        break;

                    case 10011:
                        downloadImage(json);
                        break;
                    case 10012:
                        handleLoginStatusQuery(cmd, callback);
                        break;
                    case 10029:
                        AppHelper.startFreeDrawLive();
                        finishHost();
                        break;
                    case 10034:
                        // Missing share fields become empty strings, since optString returns ""
                        // for absent keys; the dialog is shown only while the host activity is
                        // alive.
                        if (json != null && !isHostFinishing()) {
                            if (shareHelper == null) {
                                shareHelper = new ShareDialog(host.getActivity());
                            }
                            ShareEntity entity = new ShareEntity();
                            entity.content = json.optString("content");
                            entity.link = json.optString("link");
                            entity.logo = json.optString("logo");
                            entity.pic = json.optString("pic");
                            entity.title = json.optString("title");
                            shareHelper.setShareEntity(entity);
                            shareHelper.show();
                        }
                        break;
                    case 10033:
                        // Like finishHost, but also skips an activity that is already destroyed.
                        if (host != null && host.getActivity() != null && !host.getActivity().isDestroyed() && !host.getActivity().isFinishing()) {
                            host.getActivity().finish();
                        }
                        break;
                    case 10005:
                        subscribeOrBroadcast(json, callback);
                        break;
                    case 10040:
                        // Posts a BaseEvent for listeners elsewhere in the app before closing this
                        // page.
                        EventBus.getDefault().post(new BaseEvent());
                        finishHost();
                        break;
                    case 10007:
                        json.optLong("userId");
                        json.optInt("isFollow");
                        json.optInt("isStarUser");
                        Activity activity = host.getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (!UserSession.isLoggedIn()) {
                            AppHelper.showLogin(activity);
                        }

                        break;

                    case 10030:
                        // Switches the main screen to a tab: the tab id is posted first as a
                        // CodeHolder, then MainFrameActivity is started with NEW_TASK and
                        // CLEAR_TOP, which brings an existing instance forward and finishes the
                        // activities above it in its task, such as this browser, without
                        // animation. Commands 10037 and 10044 do the same for their tabs, without
                        // the ChatNotifyEvent.
                        EventBus.getDefault().post(new CodeHolder(MainTab.Date.getTabId()));
                        EventBus.getDefault().post(new ChatNotifyEvent());
                        Intent dateTabIntent = new Intent(host.getActivity(), MainFrameActivity.class);
                        dateTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dateTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        host.getActivity().startActivity(dateTabIntent);
                        break;

                    case 10045:

                        if (json == null) {
                            return;
                        }
                        String copyTxt = json.optString("content");
                        if (TextUtils.isEmpty(copyTxt)) {
                            return;
                        }
                        // Copies the content to the clipboard, shows a short toast, then opens a
                        // ChannelGridDialog; empty or missing content stops before any of these.
                        ClipboardUtils.copyText(host.getActivity(), copyTxt);
                        ToastUtils.showShort("口令已复制");
                        copyCodeDialog = new ChannelGridDialog(host.getActivity());
                        copyCodeDialog.show();

                        break;
                    case 10056:

                        if (json == null) {
                            return;
                        }
                        String content = json.optString("content");
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        // Same as 10045 but with no toast and an InviteShareDialog instead.
                        ClipboardUtils.copyText(host.getActivity(), content);
                        copyContentDialog = new InviteShareDialog(host.getActivity());
                        copyContentDialog.show();
                        break;

                    case 10037:
                        EventBus.getDefault().post(new CodeHolder(MainTab.HOME.getTabId()));
                        Intent homeTabIntent = new Intent(host.getActivity(), MainFrameActivity.class);
                        homeTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        homeTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        host.getActivity().startActivity(homeTabIntent);
                        break;

                    case 10044:
                        EventBus.getDefault().post(new CodeHolder(MainTab.MESSAGE.getTabId()));
                        Intent messageTabIntent = new Intent(host.getActivity(), MainFrameActivity.class);
                        messageTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        messageTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        host.getActivity().startActivity(messageTabIntent);
                        break;
                    case 10038:
                        // Opens the video authentication screen, then brings MainFrameActivity
                        // forward and posts IntHolder(333) for its listeners.
                        ActivityNavigator.openVideoAuth(host.getActivity());
                        Intent mainFrameIntent = new Intent(host.getActivity(), MainFrameActivity.class);
                        mainFrameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainFrameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        host.getActivity().startActivity(mainFrameIntent);
                        EventBus.getDefault().post(new IntHolder(333));
                        break;
                    case 10042:
                        // 10042 and 10043 open an edit screen and close this browser right after
                        // starting it.
                        host.getActivity().startActivity(new Intent(host.getActivity(), UpdateUserInfoActivity.class));
                        host.getActivity().finish();
                        break;
                    case 10043:
                        host.getActivity().startActivity(new Intent(host.getActivity(), UpdateMakeFriendConditionActivity.class));
                        host.getActivity().finish();
                        break;
                    case 10039:
                        sendLivingScreenshot();

                        break;
                    case 10049:
                        requestBlindDateMatch();
                        break;
                    case 10050:
                        if (json == null || isHostFinishing()) {
                            return;
                        }
                        // The target user id is read as a long; a missing key gives 0, which
                        // openChat ignores.
                        long targetUserId = json.optLong("kugouID");
                        openChat(targetUserId);
                        break;
                    case 10046:
                        if (json == null || isHostFinishing()) {
                            return;
                        }
                        // Here the id stays a string; an empty one is dropped in queryAndOpenChat.
                        String kugouIDStr = json.optString("kugouID", "");
                        queryAndOpenChat(kugouIDStr);
                        break;
                    case 10051:
                        AppHelper.startFastLogin(host.getActivity(), 6);
                        break;
                }
            }
        }, H5ErrorCodes.ignoredCodes);
    }

    /**
     * Delivers a screenshot stored under living_screenshot_base64 to the callback kept for 10039,
     * once. The base64 text becomes a data URI, is wrapped as jsonStr together with empty msg and
     * code, and is passed unwrapped through sendCallbackJs; the stored value is then overwritten
     * with null, so a later call finds nothing and sends nothing. The screenshot is cleared even
     * when no callback was stored.
     */
    private void sendLivingScreenshot() {
        try {
            String screenshotJson = (String) SharedPrefs.readSharedData(host.getActivity(), "living_screenshot_base64", null);
            if (!TextUtils.isEmpty(screenshotJson)) {

                JSONObject jsonObjectXX = new JSONObject();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("base64", "data:image/jpg;base64," + screenshotJson);
                jsonObject.put("msg", "");
                jsonObject.put("code", "");
                // jsonStr holds the inner object as a string, so the page must parse it again;
                // this matches the shape buildCallbackScript produces.
                jsonObjectXX.put("jsonStr", jsonObject.toString());
                sendCallbackJs(10039, String.valueOf(jsonObjectXX));
                SharedPrefs.writeSharedData(host.getActivity(), "living_screenshot_base64", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server about a user and opens their live room when the response is valid, the room
     * id is positive and the online status is 2; any other successful response is passed to
     * onFailure, which opens the user's profile instead.
     */
    private void queryAndOpenChat(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        LiveApiRequests.queryChatUserInfo(userId, new ValidatedCallback<RoomStatus>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<RoomStatus>> response) {
                if (isValid(response) && response.body.data.getLivingRoomId() > 0L && response.body.data.getOnlineStatus() == 2) {
                    ActivityNavigator.openLiveRoom(host.getActivity(), response.body.data.getLivingRoomId(), 11, 0L);
                } else {
                    // Falling through to onFailure reuses its profile fallback for responses that
                    // came back but do not qualify for the live room.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<RoomStatus>> response) {
                super.onFailure(response);
                ActivityNavigator.openUserInfo(host.getActivity(), Long.parseLong(userId));
            }
        });
    }

    /**
     * Asks the task center endpoint for a room; a positive value in the result opens that live
     * room with source 13, while a null result or a value of 0 or less shows a toast. Server
     * errors show the server's message and network errors a fixed toast.
     */
    private void requestBlindDateMatch() {
        LiveApiRequests.queryTaskCenter(new ResponseCallbacks.ResponseCallback<LongValueBox>() {
            @Override
            public void onSuccess(LongValueBox result) {
                handleMatchResult(result);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                ToastUtils.showShort(errorMessage);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort("当前没有网络");
            }

            public void handleMatchResult(LongValueBox result) {
                if (result != null && result.value > 0L) {
                    ActivityNavigator.openLiveRoom(host.getActivity(), result.value, 13, 0L);
                } else {
                    ToastUtils.showShort("当前无人相亲，在这找人聊聊吧");
                }
            }
        });
    }

    /**
     * Opens the user info page for a positive id; 0, which optLong gives for a missing key, and
     * negative ids do nothing.
     */
    private void openChat(long targetUserId) {
        if (targetUserId > 0) {
            ActivityNavigator.openUserInfo(host.getActivity(), targetUserId);
        }
    }

    /**
     * Finishes the host activity unless it is missing or already finishing, so repeated close
     * commands call finish() once per activity.
     */
    private void finishHost() {
        if (host != null && host.getActivity() != null && !host.getActivity().isFinishing()) {
            host.getActivity().finish();
        }
    }

    /**
     * Registers the dispatcher's fallback handler. Codes listed in H5ErrorCodes.fatalCodes are
     * dropped silently; any other code gets an error reply through its stored callback, so the
     * page learns the command is unknown rather than waiting.
     */
    private void registerFallbackHandler() {
        bridge.registerFallbackHandler(new H5Handler() {
            @Override
            public void handle(@NonNull H5Message message) {
                for (int i = 0; i < H5ErrorCodes.fatalCodes.length; i++) {
                    if (message.getCode() == H5ErrorCodes.fatalCodes[i]) {
                        return;
                    }
                }

                sendNoCmdFound(message.getCode(), message.getName());
            }
        });
    }

    /**
     * Lets other code attach handlers for the given codes to the same dispatcher; their replies
     * can go out through sendCallbackResult or sendCallbackJs, because dispatchJson and
     * dispatchCommand store the callback before dispatching.
     */
    public void addHandler(H5Handler handler, int... codes) {
        bridge.registerHandler(handler, codes);
    }

    /**
     * Handles a synchronous superCall. The callback name is stored for the code first, or the old
     * one removed when the page sent none, so later asynchronous replies for that code reach the
     * latest caller. Codes 101, 122, 124 and 795 return a JSON string to the page; 123, 158, 166,
     * 794 and 813 act and return ""; any other code is wrapped in an H5Message and dispatched. Any
     * exception is printed and the page gets "".
     */
    private String dispatchCommand(int cmd, JSONObject param, String callback) {
        try {
            FxLogger.debug("ThirdPartyHelper cmd----" + cmd + "json--");
            if (TextUtils.isEmpty(callback)) {
                callbacks.remove(cmd);
            } else {
                callbacks.put(cmd, callback);
            }
            if (cmd == 101) {
                return buildLoginStatusJson();
            } else if (cmd == 122) {
                return buildVersionJson();
            } else if (cmd == 123) {
                updateBrowserPage(param);
            } else if (cmd == 124) {
                return buildDeviceInfoJson();
            } else if (cmd == 158) {
                if (host != null && host.getActivity() != null && !host.getActivity().isDestroyed() && !host.getActivity().isFinishing()) {
                    host.getActivity().finish();
                }
            } else if (cmd == 166) {

                if (param != null) {
                    if (host.getActivity() != null && !host.getActivity().isFinishing()) {

                        final String title = param.optString("title");
                        // Title changes are posted to the main thread because JavaScript interface
                        // calls arrive on a WebView background thread.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (host.getActivity() instanceof BrowserActivity) {
                                    ((BrowserActivity) host.getActivity()).setTopBarTitle(title);
                                }
                            }
                        });

                    }
                }
            } else if (cmd == 794) {
                handleVerifyStatus(param);
            } else if (cmd == 795) {
                return handlePartnerCmd(param);
            } else if (cmd == 813) {
                // Logs the user out and brings MainFrameActivity forward with CLEAR_TOP, closing
                // the screens above it.
                if (host != null && host.getActivity() != null && !host.getActivity().isFinishing()) {
                    AppHelper.logoutUser(host.getActivity());

                    Intent intent = new Intent(host.getActivity(), MainFrameActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    host.getActivity().startActivity(intent);
                    FxLogger.debug("ThirdPartyHelper CMD_813");
                }
            } else {
                // Other synchronous codes go through the same dispatcher as dispatchJson messages,
                // so their handlers answer asynchronously via the stored callback and the page's
                // call itself returns "".
                H5Message e = new H5Message();
                e.setCode(cmd);
                e.setName(callback);
                e.setData(param);
                bridge.dispatch(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void handleCmd600(Context context, boolean ok, String activityId, String url) {
        try {
            JSONObject root = new JSONObject(url);
            if (root.getInt("cmd") == 600) {
                String content = root.optString("jsonStr");
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                new JSONObject(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for callDorvatia and any caller holding a JSON envelope such as
     * {"cmd":410,"callback":"onStatus","jsonStr":{}}. A missing or non-integer cmd throws and is
     * swallowed, so nothing is dispatched; jsonStr must be an object, since a string value makes
     * the message data null. The callback is stored or cleared before dispatch, as in
     * dispatchCommand.
     */
    public void dispatchJson(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(message);
            int cmd = root.getInt("cmd");
            String callback = root.optString("callback");
            if (TextUtils.isEmpty(callback)) {
                callbacks.remove(cmd);
            } else {
                callbacks.put(cmd, callback);
            }
            H5Message e = new H5Message();
            e.setCode(cmd);
            e.setName(callback);
            e.setData(root.optJSONObject("jsonStr"));
            bridge.dispatch(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isTrustedPage derives the host from this value; until it is first set, pageUrl is null and
     * no page counts as trusted.
     */
    public void setPageUrl(String url) {
        pageUrl = url;
    }

    /** Whether the page is one of the app's own or trusted hosts, which alone get the login. */
    private boolean isTrustedPage() {
        // A null pageUrl is checked before parsing; a URL without a host, such as about:blank,
        // gives a null host and is untrusted.
        String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return pageHost != null && HostMapping.getInstance().isTrusted(pageHost);
    }

    /**
     * Answers superCall(101). Untrusted pages get ""; trusted ones get status 1 with the account
     * id, user signature and fixed app id, or status 0 with account id 0 when nobody is logged in.
     * A failure while filling the object is ignored and whatever was added so far is returned.
     */
    private String buildLoginStatusJson() {
        if (!isTrustedPage()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", UserSession.getAccountId() == 0 ? 0 : 1);
            jsonObject.put("kugouID", UserSession.getAccountId());
            jsonObject.put("token", UserSession.getUserSig());
            jsonObject.put("appid", 3130);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    /**
     * Answers superCall(122) with login status, the version code as a string and platform android;
     * unlike buildLoginStatusJson it is not limited to trusted pages.
     */
    private String buildVersionJson() {
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", UserSession.getAccountId() == 0 ? 0 : 1);
            jsonObject.put("version", String.valueOf(CPApplication.getVersionCode()));
            jsonObject.put("platform", "android");
            data = jsonObject.toString();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Handles superCall(123): loads url into the host browser and sets its title on the main
     * thread. Nothing happens for null data, an empty url, or a host that is not a
     * BrowserActivity.
     */
    private void updateBrowserPage(JSONObject json) {
        if (json == null) {
            return;
        }
        final String url = json.optString("url");
        final String title = json.optString("title");
        json.optInt("browser");
        if (!TextUtils.isEmpty(url) && host.getActivity() != null) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BrowserHost browserHost = host;
                    if (browserHost instanceof BrowserActivity && browserHost.getActivity() != null) {
                        ((BrowserActivity) browserHost.getActivity()).loadUrl(url);
                        host.getActivity().setTitle(title);
                    }
                }
            });
        }
    }

    /**
     * Answers superCall(124) with device identifiers; an empty fingerprint is sent as "-" so dfid
     * is never empty. Any failure returns "".
     */
    private String buildDeviceInfoJson() {
        String data = "";
        try {
            String dfid = DeviceFingerprint.getDefaultFingerprint();
            if (TextUtils.isEmpty(dfid)) {
                dfid = "-";
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mid", DeviceInfo.getMid(CPApplication.getApplication()));
            jsonObject.put("uuid", DeviceInfo.getUuid(CPApplication.getApplication()));
            jsonObject.put("dfid", dfid);
            data = jsonObject.toString();
        } catch (Exception e) {
        }
        return data;
    }

    public String getVerifyData() {
        return verifyData;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Ignored when the data is null or the host activity is missing or finishing, so a late
     * command cannot change the stored result. close_webview 1 finishes the host only after the
     * result is stored, so isVerified and getVerifyData already reflect it.
     */
    private void handleVerifyStatus(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            if (host != null && (host.getActivity() != null && !host.getActivity().isFinishing())) {
                int status = json.optInt("status");
                int close_webview = json.optInt("close_webview");
                if (status == 1) {
                    this.verified = true;
                    this.verifyData = json.optString("verify_data");
                } else {
                    this.verified = false;
                    this.verifyData = null;
                }
                if (close_webview == 1) {
                    host.getActivity().finish();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Answers superCall(795), always with "": partner 1 or 2 starts the matching partner flow,
     * other values only create the helper. Null data throws inside the try and is ignored.
     */
    private String handlePartnerCmd(JSONObject json) {
        String ret = "";
        try {
            if (host != null && (host.getActivity() != null && !host.getActivity().isFinishing())) {
                int status = json.optInt("partner");
                FxLogger.debug("ThirdPartyHelper getCmd_795_data" + status);
                if (partnerHelper == null) {
                    partnerHelper = new PartnerHelper(host);
                }
                if (status == 1) {
                    partnerHelper.startFirstPartner();
                } else if (status == 2) {
                    partnerHelper.startSecondPartner();
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The host must forward its activity results here so the partner flow started by 795 receives
     * them; without a helper it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (partnerHelper != null) {
            partnerHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles command 10005. subscribe stores the page callback under actionId; broadcast posts a
     * KeyValue with actionId and the whole data text on EventBus, so every registered helper, this
     * one included, can deliver it to a page subscribed to that actionId. A missing type or
     * actionId stops early, and other type values do nothing.
     */
    private void subscribeOrBroadcast(JSONObject json, String callback) {
        if (json == null) {
            return;
        }
        String type = json.optString("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        String key = json.optString("actionId");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if ("subscribe".equals(type)) {
            if (subscribeActions == null) {
                subscribeActions = new HashMap<>();
            }
            subscribeActions.put(key, callback);

        } else if ("broadcast".equals(type)) {
            EventBus.getDefault().post(new KeyValue(key, json.toString()));
        }
    }

    /**
     * Called by EventBus on the main thread for each KeyValue. The subscribed callback gets the
     * raw broadcast data through buildScript, not the jsonStr wrapper: subscribing actionId
     * refresh with callback onRefresh and then broadcasting
     * {"type":"broadcast","actionId":"refresh"} runs
     * window.onRefresh({"type":"broadcast","actionId":"refresh"}).
     */
    public void onEventMainThread(KeyValue object) {
        if (object == null) {
            return;
        }
        FxLogger.debug("BROWSER", "onEventMainThread:\t" + object.key());
        if (subscribeActions != null) {
            String callback = subscribeActions.get(object.key());
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            evaluateJs(buildScript(callback, object.value()));
        }
    }

    /**
     * Handles command 479. title, content and confirm_text are required, so a missing one throws,
     * is logged and no dialog appears; modal 0 is passed to DialogUtils as true and an empty
     * cancel_text as null. Taps reply {"msg":"ok"} or {"msg":"cancel"} wrapped for code 479, and
     * only when the page gave a callback.
     */
    private void showNativeDialog(JSONObject json, final String callback) {
        if (json == null || host.getActivity() == null || host.getActivity().isFinishing()) {
            return;
        }
        try {
            String title = json.getString("title");
            String content = json.getString("content");
            String confirmText = json.getString("confirm_text");
            int isModal = json.optInt("modal", 0);
            String cancelText = json.optString("cancel_text");

            DialogUtils.showDialog(host.getActivity(), title, content, confirmText, TextUtils.isEmpty(cancelText) ?
                    null : cancelText, isModal == 0, true, new DialogUtils.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    sendResult("ok");
                    // Only the positive path cancels the dialog here.
                    dialog.cancel();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    sendResult("cancel");
                }

                private void sendResult(String msg) {
                    if (TextUtils.isEmpty(callback)) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("msg", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    FxLogger.debug("BROWSER", "cmdShowNativeDialog sendResult:" + msg);
                    String script = buildCallbackScript(callback, 479, json.toString());
                    evaluateJs(script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FxLogger.debug("BROWSER", "cmdShowNativeDialog error:" + e.getMessage());
        }
    }

    /**
     * Handles command 601. type 1 shows msg as a toast and sends no reply; type 5 adds a cancel
     * label to the dialog, and every other type passes a null negative label. Button taps reply
     * {"confirmButton":1} or {"confirmButton":0} wrapped for code 601 when a callback exists. Null
     * data or a missing type or msg throws and is swallowed.
     */
    private void showConfirmDialog(JSONObject json, final String callback) {
        try {
            int type = json.getInt("type");
            if (type == 1) {
                String msg = json.getString("msg");
                ToastUtils.showShort(host.getActivity(), msg);
            } else {
                String negativeContent = null;
                if (type == 5) {
                    negativeContent = "取消";
                }

                DialogUtils.showDialog(host.getActivity(), json.getString("msg"), "确定", negativeContent,
                        new DialogHelper.DialogCallback() {

                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                if (!TextUtils.isEmpty(callback)) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("confirmButton", 1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String script = buildCallbackScript(callback, 601, json.toString());
                                    evaluateJs(script);
                                }
                                dialog.cancel();
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog) {
                                if (!TextUtils.isEmpty(callback)) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("confirmButton", 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String script = buildCallbackScript(callback, 601, json.toString());
                                    evaluateJs(script);
                                }
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Code remembered by the default handler for 610, 611, 650 or 460 until sendPendingResult
     * answers it; 0 means nothing pending, and a newer code replaces an older one.
     */
    private int pendingCmd = 0;
    /**
     * Set to 400 while a login request waits for onLoginSuccess, which resets it to 0.
     */
    private int pendingLoginCmd = 0;

    /**
     * Handles command 400, which needs a callback. The stored callback is cleared first, and a
     * logged-in user gets the user info at once. Otherwise the callback is stored again and marked
     * pending so onLoginSuccess can answer after login, and a login dialog is offered unless one
     * is already showing. If the user declines, the request stays pending until another command
     * 400 or a later login.
     */
    private void handleLoginCommand(int cmd, String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        callbacks.put(cmd, null);
        if (UserSession.isLoggedIn()) {
            sendUserInfoResult(callback);
        } else {
            pendingLoginCmd = cmd;
            callbacks.put(pendingLoginCmd, callback);
            Activity activity = host.getActivity();
            if (activity != null && !loginDialogShowing) {
                loginDialogShowing = true;
                DialogUtils.showLoginDialog(activity, new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        AppHelper.showLoginDialog(host.getActivity(), 100);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loginDialogShowing = false;
                    }
                });

            }
        }
    }

    /**
     * Replies to command 410 with {"status":1} or {"status":0} from the session, on any page and
     * without user data.
     */
    private void sendLoginStatus(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("status", UserSession.isLoggedIn() ? 1 : 0);
            String script = buildCallbackScript(callback, 410, json.toString());
            evaluateJs(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies to command 411 even when logged out, with an empty jsonStr; buildUserInfoJson also
     * gives "" for untrusted pages, so those always get an empty reply.
     */
    private void sendUserInfo(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String json = UserSession.isLoggedIn() ? buildUserInfoJson() : "";
        try {
            String script = buildCallbackScript(callback, 411, json);
            evaluateJs(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply path for code-based results: looks up the callback stored for cmd and sends result
     * inside the jsonStr and cmd wrapper. Nothing is sent when no callback was stored or it was
     * cleared with null; the callback stays stored, so later results for the same code reach it
     * too.
     */
    public void sendCallbackResult(int cmd, String result) {
        String callback = callbacks.get(cmd);
        if (!TextUtils.isEmpty(callback)) {
            String script = buildCallbackScript(callback, cmd, result);
            evaluateJs(script);
        }
    }

    /**
     * Like sendCallbackResult but passes result unwrapped as the argument, so it must already be
     * valid JavaScript, usually JSON text; with callback onInfo and result {"jsonStr":"x"} the
     * script becomes onInfo({"jsonStr":"x"}).
     */
    public void sendCallbackJs(int cmd, String result) {
        String callback = callbacks.get(cmd);
        if (!TextUtils.isEmpty(callback)) {
            String script = callback + "(" + result + ")";
            evaluateJs(script);
        }
    }

    /**
     * Serializes the current UserInfo with Gson and adds the app id, partner mode and user
     * signature. Returns "" when no user is stored or the page is untrusted; if the Gson text
     * cannot be extended, the plain Gson text is returned.
     */
    private String buildUserInfoJson() {
        UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo == null || !isTrustedPage()) {
            return "";
        }
        Gson gson = new Gson();
        String json = gson.toJson(userInfo);

        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("appID", 3130);
            jsonObject.put("partnerId", UserSession.getMode());
            jsonObject.put("token", UserSession.getUserSig());
            json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Replies to command 400 with the user info wrapped for code 400; on an untrusted page the
     * page still gets a reply, with an empty jsonStr.
     */
    private void sendUserInfoResult(String callback) {
        try {
            String result = buildUserInfoJson();
            String script = buildCallbackScript(callback, 400, result);
            evaluateJs(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from outside when the action behind a pending 610, 611, 460 or 650 finishes. With
     * pendingCmd 610 and result 1, the page's callback receives an object whose jsonStr is the
     * text {"result":1} and whose cmd is 610; the callback is then cleared and pendingCmd reset,
     * so a second call does nothing. Without a stored callback it returns early and the code stays
     * pending.
     */
    public void sendPendingResult(int result) {
        if (pendingCmd == 611 ||
                pendingCmd == 610 ||
                pendingCmd == 460 || pendingCmd == 650) {
            String callback = callbacks.get(pendingCmd);
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("result", result);
            } catch (JSONException e) {
            }
            String script = buildCallbackScript(callback, pendingCmd, json.toString());
            evaluateJs(script);
            callbacks.put(pendingCmd, null);
            pendingCmd = 0;
        }
    }

    /**
     * Builds the standard reply call: the JSON text goes into jsonStr as a string, not a nested
     * object, next to cmd. For callback onStatus, cmd 410 and json {"status":1} the result is
     * onStatus({"jsonStr":"{\"status\":1}","cmd":410}); evaluateJs later prefixes window. to it.
     */
    public static String buildCallbackScript(String callback, int cmd, String json) {
        JSONObject tag = new JSONObject();
        try {
            tag.put("jsonStr", json);
            tag.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(callback).append("(").append(tag.toString()).append(")");
        return sb.toString();
    }

    /**
     * Calls the callback with the JSON text as its direct argument; only subscription broadcasts
     * in onEventMainThread use this unwrapped shape.
     */
    @Deprecated
    private String buildScript(String callback, String json) {
        StringBuilder sb = new StringBuilder();
        sb.append(callback).append("(").append(json).append(")");
        return sb.toString();
    }

    /**
     * Called by the host after a login completes. Only a pending command 400 is answered:
     * pendingLoginCmd is reset first, and the user info goes to the stored callback if the session
     * is now logged in, after which the callback is cleared. If the login did not take, the
     * pending mark is gone but the callback stays stored.
     */
    public void onLoginSuccess() {
        if (pendingLoginCmd != 400) {
            return;
        }
        String callback = callbacks.get(400);
        pendingLoginCmd = 0;
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(callback)) {
            sendUserInfoResult(callback);
            callbacks.put(400, null);
        }
    }

    /**
     * Replies to command 625 through sendCallbackJs with an object whose jsonStr holds the device
     * details as text, including SDK level, manufacturer, network type, SIM number and the Android
     * ID under both device_id and android_id; mobile is always empty. Nothing is sent if the page
     * gave no callback for 625.
     */
    private void sendDeviceInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            Application context = AppHelper.getApplication();
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("plat", 1);
            deviceJson.put("version", AppHelper.getVersionCode());
            deviceJson.put("versionName", AppHelper.getVersionName());
            deviceJson.put("model", SystemUtils.getDeviceModel());
            deviceJson.put("net_type", NetworkUtils.getNetworkTypeCode(context));
            deviceJson.put("mobile", "");
            deviceJson.put("simno", SimUtils.getSimNumber());
            deviceJson.put("appId", 3130);
            deviceJson.put("platform", 46);
            deviceJson.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
            deviceJson.put("device_id", AppHelper.getAndroidId());
            deviceJson.put("android_id", AppHelper.getAndroidId());
            deviceJson.put("channel", String.valueOf(AppHelper.getChannelId()));
            deviceJson.put("dmf", Build.MANUFACTURER);

            jsonObject.put("jsonStr", deviceJson.toString());
            sendCallbackJs(625, String.valueOf(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the unwrapped path, so the page receives {"msg":"NO_CMD_FOUND","errcode":-1} directly
     * rather than inside jsonStr; without a stored callback no reply is sent.
     */
    private void sendNoCmdFound(int cmd, String callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", "NO_CMD_FOUND");
            json.put("errcode", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallbackJs(cmd, json.toString());
    }

    /**
     * Runs a reply by loading a javascript: URL, prefixing window. so the callback name resolves
     * as a global; empty scripts and a missing WebView are skipped. For onStatus({}) the loaded
     * URL is javascript:window.onStatus({}).
     */
    private void evaluateJs(String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        if (host != null && host.getWebView() != null) {
            host.getWebView().loadUrl("javascript:" + "window." + script);
        }
    }

    @SuppressLint("JavascriptInterface")
    public class JavaWebExternal implements Serializable {

        JavaWebExternal() {
        }

        /**
         * Asynchronous entry: takes the whole JSON envelope and returns nothing; replies come
         * later through the stored callback.
         */
        @JavascriptInterface
        public void callDorvatia(String message) {
            dispatchJson(message);
        }

        /**
         * Synchronous entry: json holds the parameters and may carry a callback key. Unparsable
         * json leaves the parameters null and the callback empty, which clears any callback stored
         * for cmd. The string returned by dispatchCommand is the value of the page's call.
         */
        @JavascriptInterface
        public String superCall(int cmd, String json) {
            JSONObject param = null;
            String callback = "";
            if (!TextUtils.isEmpty(json)) {
                try {
                    param = new JSONObject(json);
                    callback = param.optString("callback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return dispatchCommand(cmd, param, callback);
        }

        /**
         * Form without parameters; the empty callback removes any callback stored for cmd before
         * the command runs.
         */
        @JavascriptInterface
        public String superCall(int cmd) {
            return dispatchCommand(cmd, null, "");
        }
    }


    /**
     * EventBus delivers IntObjectPair events on the main thread; codes 257 and 260 both answer the
     * callback stored for 496 with an empty jsonStr, while other codes and a finishing host are
     * ignored.
     */
    public void onEventMainThread(IntObjectPair event) {
        if (event == null || isHostFinishing()) {
            return;
        }
        switch (event.code) {
            case 257:
            case 260:
                sendCallbackResult(496, "");
                break;

        }
    }

    /**
     * Also true when host or its activity is missing, so callers use it as a single guard before
     * touching the activity.
     */
    private boolean isHostFinishing() {
        return host == null || host.getActivity() == null || host.getActivity().isFinishing();
    }

    /**
     * Handles command 10011: saves the image at url to the gallery. Glide's
     * download(...).submit(...).get() blocks until the file is cached, so the work runs on
     * BackgroundExecutor; Integer.MIN_VALUE for both sizes asks Glide for the original size. The
     * cached file is copied to webImageDir under the current millisecond time and the detected
     * extension, added to the gallery, and a toast follows. Any failure, including a failed
     * download, is printed and nothing is saved.
     */
    private void downloadImage(JSONObject json) {
        if (json == null || host == null || host.getActivity() == null) {
            return;
        }
        final String imageUrl = json.optString("url");
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = AppHelper.getApplication();
                    File cacheFile = Glide
                            .with(context)
                            .download(imageUrl)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();

                    String extension = detectImageExtension(cacheFile.getAbsolutePath());

                    // An empty target directory means there is nowhere to save, so the downloaded
                    // file stays only in Glide's cache.
                    if (TextUtils.isEmpty(StoragePaths.webImageDir)) {
                        return;
                    }
                    // No separator is added, so webImageDir must end with one; a PNG saved at time
                    // 1000 ms is written to webImageDir followed by 1000.png.
                    String targetPath = StoragePaths.webImageDir + System.currentTimeMillis() + "." + extension;
                    if (FileIoUtils.copyFile(cacheFile.getAbsolutePath(), targetPath)) {
                        MediaUtils.addImageToGallery(AppHelper.getApplication(), new File(targetPath), StoragePaths.webImageDir);
                        if (host.getActivity() == null) {
                            return;
                        }
                        ToastUtils.showShort(host.getActivity(), "保存成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Detects the image type from the file's leading magic bytes.
    private String detectImageExtension(String path) {
        String type = "jpg";
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            byte[] bytes;
            // Four bytes cover every signature checked below; a short read leaves the remaining
            // bytes zero.
            bytes = new byte[4];
            try {
                is.read(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String value = toHexString(bytes);
            if (TextUtils.isEmpty(value)) {
                return type;
            }

            // toHexString yields lowercase digits, so they are upper-cased to match the
            // signatures.
            value = value.toUpperCase();

            // Checks run in this order and use contains, so the first signature found anywhere in
            // the eight hex digits wins; bytes 89 50 4E 47 give 89504E47 and therefore png.
            // Unknown content and any exception fall back to jpg.
            if (value.contains("FFD8FF")) {
                return "jpg";
            } else if (value.contains("89504E47")) {
                return "png";
            } else if (value.contains("47494638")) {
                return "gif";
            } else if (value.contains("49492A00")) {
                return "tif";
            } else if (value.contains("424D")) {
                return "bmp";
            } else {
                return type;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "jpg";
        } finally {
            // Closing in finally releases the file on every return path above, including the early
            // ones.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns each byte into two lowercase hex digits; & 0xFF undoes sign extension, so byte -1
     * becomes ff instead of ffffffff, and byte 8 gives 8, padded to 08. Null or empty input
     * returns null, which detectImageExtension treats as jpg.
     */
    private String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Builds {"status":1} or {"status":0}; also used by handleLoginStatusQuery for its replies.
     */
    public static String buildStatusJson(boolean ok) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", ok ? 1 : 0);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Handles command 10012, storing a non-empty callback again before answering. Logged-out users
     * get status 0, logged-in users for whom isMale is true get status 1, and other logged-in
     * users get no reply. The reply is passed unwrapped, so the page receives {"status":0} or
     * {"status":1} directly.
     */
    private void handleLoginStatusQuery(int cmd, String callback) {
        if (!TextUtils.isEmpty(callback)) {
            callbacks.put(cmd, callback);
        }
        if (!UserSession.isLoggedIn()) {
            sendCallbackJs(cmd, buildStatusJson(false));
        } else if (UserSession.isMale()) {
            sendCallbackJs(cmd, buildStatusJson(true));
        }
    }
}
