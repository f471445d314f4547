/*
 * Keeps one live-room WebSocket connection open over OkHttp, and falls back to an HTTP channel
 * once the address repository reports that every address is used up. connect opens a socket, and
 * socketListener logs in when it opens, starts the heartbeat after a successful login, and routes
 * send results to per-message callbacks. On failure it retries after a delay while rotating
 * addresses. A main-looper handler runs the heartbeat (what 1) and connect/reconnect (what 2)
 * work, and a network broadcast receiver posts reconnects. connectStatus is the state everything
 * reads: -1 none, 1 connecting, 2 open, 3 closed.
 */
package com.dorvatia.love.modul.liveroom.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.common.utils.NetworkUtils;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.im.bean.GroupIMCommand;
import com.dorvatia.love.modul.liveroom.websocket.callback.LiveRoomReceiveListenter;
import com.dorvatia.love.modul.liveroom.websocket.callback.LiveRoomSendMsgCallBack;
import com.dorvatia.love.modul.liveroom.websocket.entity.LiveRoomSendMsgResult;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zaltatro.dorvatia.push.websocket.utils.BroadcastUtil;
import com.zaltatro.dorvatia.push.websocket.utils.UrlEncoderUtil;

import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.KGOKHttpClientExt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class LiveRoomSocketImpl {
    private static LiveRoomSocketImpl instance;
    private LiveRoomAddressRepository addressRepository;
    private LiveRoomIMHttpImpl httpImpl;
    private WebSocket webSocket;
    private long roomId;

    //连接状态，-1：没有连接
    private int connectStatus = -1;
    //检测心跳间隔时间
    private int heartbeatInterval = 10 * 1000;
    //最大等待发送信息个数
    private int maxWaitMsgSize = 4;
    //消息回调接口类字典
    private Map<String, LiveRoomSendMsgCallBack> waitMsgQueue = Collections.synchronizedMap(new LinkedHashMap<String, LiveRoomSendMsgCallBack>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Keeps at most maxWaitMsgSize (4) queued sends in insertion order, so putting a fifth
            // message id drops the oldest entry without invoking its callback; putting an id
            // already present replaces it instead of adding.
            return size() > maxWaitMsgSize;
        }
    });

    //消息回调接口类对象
    private Map<String, LiveRoomSendMsgCallBack> sentMsgCallbacks = Collections.synchronizedMap(new HashMap<String, LiveRoomSendMsgCallBack>());

    /**
     * 连接失败重试次数
     */
    private int retryConnectTime = 0;
    /**
     * Taken from PushManager on the first connect and cleared by reset; only the kick-and-close
     * notice is forwarded to it here.
     */
    private LiveRoomReceiveListenter receiveListener;
    /**
     * 连接回调
     */
    private ConnectCallback connectCallback;
    /**
     * Built once with a 7 s connect timeout and 10 s read/write timeouts; a SocketTimeoutException
     * from these makes onFailure rotate addresses at once.
     */
    private OkHttpClient okHttpClient;

    /**
     * True until the first onOpen. It selects FX_LOGIN over FX_RECONNECTLOGIN and onOpen over
     * onReconnect, and it makes connect store the callbacks and register the receiver; reset sets
     * it back to true.
     */
    private boolean firstConnect = true;

    /**
     * Cleared at each socket attempt; here only setHttpMode can set it, and isConnected counts it
     * as connected.
     */
    private boolean httpMode = false;

    private ConnectHandler handler = null;

    /**
     * Runs on the main looper, so heartbeats and reconnect attempts are serialised with each other
     * and with anything else posted there.
     */
    public class ConnectHandler extends Handler {
        public ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: { //检测心跳
                    // Reschedules itself after every ping, so the heartbeat keeps running until
                    // removeCallbacksAndMessages clears the queue in closeWebSocket or in the
                    // exhausted branch of onFailure.
                    sendPing();
                    handler.sendMessageDelayed(Message.obtain(handler, 1), heartbeatInterval);
                    break;
                }
                case 2: { //连接,重连
                    // Once every address is used up the HTTP channel has taken over, so no socket
                    // is attempted; connect also ignores the request unless the status is -1 or 3,
                    // which makes duplicate what-2 messages harmless.
                    if (!addressRepository.isExhausted()) {
                        connect(roomId, connectCallback);
                    }
                    break;
                }
            }
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        private long lastChangeTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (context != null) {
                    try {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                            // Only a change that leaves an active, connected network posts a
                            // reconnect; loss of network posts nothing and leaves retrying to
                            // onFailure.
                            if (networkInfo != null && networkInfo.isConnected()) {
                                handler.sendMessage(Message.obtain(handler, 2));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.zaltatro.android.action.network_has_ready")) {

            }
        }
    };

    private long connectStartTime = 0;
    private long connectOpenTime = 0;

    WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Paired with connectStartTime, set in connect, to measure how long the handshake took
            // for this address.
            connectOpenTime = System.currentTimeMillis();
            FxLogger.debug("LiveRoomSocketImpl", "onOpen");
            super.onOpen(webSocket, response);
            // Status 2 (open) must be set before the login is sent so that isWebSocketOpen, and
            // therefore sendMessage and sendPing, treat the socket as usable.
            connectStatus = 2;
            // A successful open restarts the backoff count used by onFailure, so the next failure
            // waits 50 ms again.
            retryConnectTime = 0;
            webSocket.send(buildLoginMsg(firstConnect ? ProtocolParams.FX_LOGIN : ProtocolParams.FX_RECONNECTLOGIN));
            String currentAddress;
            try {
                // Uses the host and port the request actually went to, falling back to the
                // repository's current address if reading the URL throws.
                currentAddress  = webSocket.request().url().host() + ":" +webSocket.request().url().port();
            }catch (Exception e){
                currentAddress  = addressRepository.getCurrentAddress();
            }
            addressRepository.recordConnectTime(connectOpenTime - connectStartTime,currentAddress);
            // Zeroing the start time stops a later failure on this already-open socket from also
            // recording a -1 connect time for the address.
            connectStartTime = 0;
            if (connectCallback != null) {
                if (firstConnect) {
                    connectCallback.onOpen(webSocket, response);
                } else {
                    connectCallback.onReconnect(webSocket, response);
                }
            }
            // Cleared only after the callback has run, so the callback sees the first open as
            // onOpen and every later open as onReconnect.
            firstConnect = false;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (connectCallback != null) {
                // The raw text reaches the callback before any parsing, so callers see every
                // frame, including login, ping and send replies.
                connectCallback.onMessage(webSocket, text);
            }
            FxLogger.debug("LiveRoomSocketImpl", "onMessage text = " + text);
            if(!TextUtils.isEmpty(text)){
                LiveRoomSendMsgResult msgResult = JsonUtils.fromJson(text, LiveRoomSendMsgResult.class);
                // A send reply is matched by msgId to the callback stored in sendMessage; replies
                // with an unknown id fall through and are not matched by any later branch.
                if(msgResult != null && msgResult.getCmd() == ProtocolParams.FX_SEND_MSG_REQ && (sentMsgCallbacks.get(msgResult.getMsgId()) != null)){
                    LiveRoomSendMsgCallBack sendMsgCallback = sentMsgCallbacks.get(msgResult.getMsgId());
                    if(msgResult.isSucc()){
                        sendMsgCallback.onSuccess(sendMsgCallback.getSendData());
                    }else {
                        sendMsgCallback.onFailure(sendMsgCallback.getSendData(),msgResult.getCode(),msgResult.getMsg());
                    }
                    //移除对对象
                    try {
                        sentMsgCallbacks.remove(msgResult.getMsgId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (msgResult != null && (msgResult.getCmd() == ProtocolParams.FX_LOGIN || msgResult.getCmd() == ProtocolParams.FX_RECONNECTLOGIN )) {
                    if (msgResult.isSucc()) {
                        // Several login replies can arrive on one connection (first login, relogin
                        // after a failed ping); the hasMessages check keeps a single heartbeat
                        // loop instead of starting another for each.
                        if (!handler.hasMessages(1)) {
                            handler.sendMessageDelayed(Message.obtain(handler, 1), heartbeatInterval);
                        }
                        FxLogger.debug("LiveRoomSocketImpl", "login  = isSucc");
                        FxLogger.debug("LiveRoomSocketImpl", "waitMsgQueue  = " + waitMsgQueue);
                        // Messages queued while disconnected are sent only after the server
                        // accepts the login, not at onOpen.
                        sendWaitingMessages();
                    }else if(msgResult.canRelogin()){
                        FxLogger.debug("LiveRoomSocketImpl", "login  = fail canRelogin");
                        // A relogin is sent on the same socket instead of reopening the
                        // connection.
                        webSocket.send(buildLoginMsg(ProtocolParams.FX_RECONNECTLOGIN));
                    }else {
                        FxLogger.debug("LiveRoomSocketImpl", "login  = fail");
                    }
                } else if(msgResult != null && (msgResult.getCmd() == ProtocolParams.FX_PING)) {
                    // A failed ping reply is answered with a reconnect login on the same socket; a
                    // successful reply needs no action.
                    if(!msgResult.isSucc()){
                        webSocket.send(buildLoginMsg(ProtocolParams.FX_RECONNECTLOGIN));
                    }
                }else if (msgResult != null && msgResult.getCmd() == ProtocolParams.FX_WEBSOCKET_KICK_AND_CLOSE) {
                    if (receiveListener != null) {
                        // close() resets the listener, so the notice is handed on first.
                        try {
                            GroupIMCommand imCommand = new GroupIMCommand();
                            imCommand.setCmd(msgResult.getCmd());
                            imCommand.setContent(text);
                            receiveListener.onReceive(JsonUtils.toJson(imCommand));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    close();
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (connectCallback != null) {
                // Binary frames are not parsed here and only reach the connect callback.
                connectCallback.onMessageBytes(webSocket, bytes);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            FxLogger.debug("LiveRoomSocketImpl", "onClosing code = " + code + "reason = " + reason);
            super.onClosing(webSocket, code, reason);
            // 回调 onClosing 方法
            if (connectCallback != null) {
                connectCallback.onClosing(webSocket, code, reason);
            }

            // The peer started closing, so the socket no longer counts as open and sends and pings
            // stop using it.
            connectStatus = -1;
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            FxLogger.debug("LiveRoomSocketImpl", "onClosed code = " + code + "reason = " + reason);
            super.onClosed(webSocket, code, reason);
            if (connectCallback != null) {
                connectCallback.onClosed(webSocket, code, reason);
            }
            // Status 3 makes isDisconnected true, and it keeps a later onFailure from scheduling
            // another reconnect.
            connectStatus = 3;

        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            String currentAddress;
            try {
                currentAddress  = webSocket.request().url().host() + ":" +webSocket.request().url().port();
            }catch (Exception e){
                currentAddress  = addressRepository.getCurrentAddress();
            }
            // A -1 time is recorded only when a handshake was in progress; onOpen zeroes
            // connectStartTime, so a failure on an established socket is not charged to the
            // address.
            if(connectStartTime > 0){
                addressRepository.recordConnectTime(-1,currentAddress);
            }
            FxLogger.error("LiveRoomSocketImpl", "onFailure Throwable : " + t + ";response:" + response);
            // Dropping pending calls and pooled connections makes the retry open a fresh TCP
            // connection instead of reusing one from the failed attempt.
            okHttpClient.dispatcher().cancelAll();
            okHttpClient.connectionPool().evictAll();
            // Backoff trace: failures one to five see counts 0 to 4, below 5, and wait 50 ms; the
            // sixth sees 5 and waits 60 s. Each failure increments the count until onOpen resets
            // it.
            int delayed = retryConnectTime++ < 5 ? 50 : 60 * 1000;
            // A timeout always rotates to the next address and retries after 50 ms, overriding the
            // 60 s backoff.
            if (t instanceof SocketTimeoutException) {
                FxLogger.error("LiveRoomSocketImpl", "onFailure SocketTimeoutException");
                addressRepository.switchToNextAddress();
                delayed = 50;
            } else if (retryConnectTime > 2) {
                FxLogger.error("LiveRoomSocketImpl", "onFailure retryConnectTime > 3");
                addressRepository.switchToNextAddress();

            }
            // Retries only while the socket was not closed on purpose (status 3) and some address
            // is still untried.
            if (connectStatus != 3 && !addressRepository.isExhausted()) {
                FxLogger.error("LiveRoomSocketImpl", "onFailure connectStatus != CONNECT_CLOSE");
                handler.sendMessageDelayed(Message.obtain(handler, 2), delayed);
            }else {
                if(addressRepository.isExhausted()){
                    // With every address used up, pending heartbeats and reconnects are dropped,
                    // HTTP takes over for the room, and the socket is closed.
                    handler.removeCallbacksAndMessages(null);
                    FxLogger.debug("LiveRoomSocketImpl", "CONNECT fail start http");
                    httpImpl.connect(roomId);
                    closeWebSocket();
                }
            }
            if (connectCallback != null) {
                connectCallback.onFailure(webSocket, t, response);
            }
            // Reset to -1 after everything else so that connect's isDisconnected check accepts the
            // scheduled retry.
            connectStatus = -1;
        }
    };

    /**
     * Lazily created singleton shared by every caller, so connection state, queues and callbacks
     * are global to the process.
     */
    public static LiveRoomSocketImpl getInstance() {
        if (instance == null) {
            synchronized (LiveRoomSocketImpl.class) {
                if (instance == null) {
                    instance = new LiveRoomSocketImpl();
                }
            }
        }
        return instance;
    }

    private LiveRoomSocketImpl() {
        addressRepository = new LiveRoomAddressRepository();
        // Posting to the main looper means every connect triggered by the handler runs on the main
        // thread.
        handler = new ConnectHandler(Looper.getMainLooper());
        httpImpl = new LiveRoomIMHttpImpl(roomId);
        okHttpClient = KGOKHttpClientExt.onlyCallByKGHttpClient2().readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).
                        connectTimeout(7, TimeUnit.SECONDS).build();
    }

    /**
     * 连接ws
     *
     * @param roomId
     * @param connectCallback
     */
    public void connect(long roomId, ConnectCallback connectCallback) {
        // Callbacks, the receive listener and the network receiver are set up only while
        // firstConnect is true, that is before the first open or after reset. Reconnects posted by
        // the handler pass the stored callback back in, and those arguments are not applied.
        if(isFirstConnect()){
            registerNetworkReceiver();
            this.connectCallback = connectCallback;
            httpImpl.setConnectCallback(connectCallback);
            receiveListener = PushManager.getInstance().getReceiveListener();
            httpImpl.setRoomId(roomId);
        }
        // Room ids below 1 are ignored, and so are calls while a socket is connecting (1) or open
        // (2); this check is what makes repeated reconnect triggers safe.
        if (roomId >= 1 && isDisconnected()) {
            this.roomId = roomId;
            if (NetworkUtils.isNetworkAvailable(AppHelper.getApplication())) {
                if (!addressRepository.isExhausted()) {
                    try {
                        httpMode = false;
                        // The query string comes from buildUrlParams and is appended to the
                        // repository's current address, so a new timestamp is generated on every
                        // attempt.
                        String url = addressRepository.getWsUrl() + buildUrlParams(roomId);
                        FxLogger.debug("LiveRoomSocketImpl", "CONNECT URL = " + addressRepository.getWsUrl());
                        // Clearing old calls and connections first keeps a previous attempt from
                        // delivering events alongside the new socket.
                        okHttpClient.dispatcher().cancelAll();
                        okHttpClient.connectionPool().evictAll();
                        try {
                            Request request = new Request.Builder().url(url).build();
                            connectStartTime = System.currentTimeMillis();
                            webSocket = okHttpClient.newWebSocket(request, socketListener);
                            // Status 1 (connecting) is set after newWebSocket returns, so
                            // closeWebSocket cancels the handshake rather than closing a socket
                            // that was never opened.
                            connectStatus = 1;
                        }catch (Exception e){
                            // If the request cannot be built, such as from a malformed URL, the
                            // next address is tried immediately by recursion, which ends once the
                            // repository is exhausted and connect falls through to HTTP.
                            addressRepository.switchToNextAddress();
                            connect(roomId,connectCallback);
                        }
                    } catch (Exception e) {
                        FxLogger.error("LiveRoomSocketImpl", "CONNECT Exception = " + e.toString());
                        if (this.connectCallback != null) {
                            connectCallback.onFailure(null, e, null);
                        }
                        // Any other failure while preparing the attempt is reported to the
                        // callback and sends the room to HTTP at once.
                        httpImpl.connect(roomId);
                    }
                } else {
                    // Every socket address has been tried, so the HTTP channel is used for this
                    // room.
                    FxLogger.debug("LiveRoomSocketImpl", "CONNECT http");
                    //走http
                    httpImpl.connect(roomId);
                }
            }

        }
    }

    /**
     * 主动关闭
     */
    public void close() {
        // The order matters: the socket and handler are stopped and HTTP is halted before reset
        // drops the callbacks, so no late event reaches a callback that is about to be discarded.
        closeWebSocket();
        httpImpl.stop();
        reset();
        unregisterNetworkReceiver();
    }

    public void closeWebSocket(){
        if (handler != null) {
            // Clearing every pending what-1 and what-2 message stops both the heartbeat and any
            // scheduled reconnect.
            handler.removeCallbacksAndMessages(null);
        }
        if (webSocket != null) { // 有连接的情况下
            // An open socket gets a normal close (code 1000); one still handshaking is cancelled,
            // since no close frame can be sent yet.
            if (connectStatus == 2) { // 只有打开状态才关闭
                webSocket.close(1000, "关闭长链接");
                FxLogger.error("LiveRoomSocketImpl", "webSocket.close");
            } else if (connectStatus == 1) {
                FxLogger.error("LiveRoomSocketImpl", "webSocket.cancel");
                webSocket.cancel();
            }
        }
        // Status 3 marks a closing the caller asked for, so onFailure will not reconnect and
        // connect will accept a later call.
        connectStatus = 3;
    }

    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);        //网络状态改变
        filter.addAction("com.zaltatro.android.action.network_has_ready");
        // Listens for connectivity changes and for a network-ready action; only the connectivity
        // change triggers a reconnect.
        BroadcastUtil.registerMultiReceiver(networkReceiver, filter);
    }

    public void unregisterNetworkReceiver() {
        BroadcastUtil.unregisterMultiReceiver(networkReceiver);
    }

    /**
     * 重置参数
     */
    public void reset() {
        // Clearing both maps drops queued and in-flight sends without invoking their callbacks.
        // firstConnect and the exhausted flag go back to their starting values so that the next
        // connect behaves as a fresh first connection.
        receiveListener = null;
        connectCallback = null;
        waitMsgQueue.clear();
        sentMsgCallbacks.clear();
        firstConnect = true;
        addressRepository.resetExhausted();
    }

    /**
     * 发送心跳
     *
     * @return
     */
    public boolean sendPing() {
        // A ping found with no open socket posts a reconnect instead, so the heartbeat also acts
        // as a periodic reconnect check; with roomId 0 it does nothing.
        if (roomId > 0) {
            if(isWebSocketOpen()) {
                FxLogger.debug("LiveRoomSocketImpl", "pong is send");
                return webSocket.send(buildPingMsg());
            }else {
                FxLogger.error("LiveRoomSocketImpl", "pong is fail  isOpen == false");
                handler.sendMessage(Message.obtain(handler, 2));
            }
        }
        return false;
    }

    /**
     * 发送消息
     *
     * @param sendMsgCallback
     */
    public void sendMessage(LiveRoomSendMsgCallBack sendMsgCallback) {
        // Silently ignores sends before a room is set or when the callback, its data or its body
        // is null.
        if (roomId > 0 && sendMsgCallback != null && sendMsgCallback.getSendData() != null && sendMsgCallback.getSendData().getBody() != null) {

            if(TextUtils.isEmpty(sendMsgCallback.getSendData().getMsgId())){
                // A missing msgId is set to the current time in milliseconds; two such sends in
                // the same millisecond get the same id, and the later one replaces the earlier in
                // either map.
                sendMsgCallback.getSendData().setMsgId(String.valueOf(System.currentTimeMillis()));
            }

            String content = null;
            try {
                content = sendMsgCallback.getSendData().getBody().getContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(content)) {
                // The callback is stored before the frame is sent, so a fast reply always finds it
                // in sentMsgCallbacks.
                if (isWebSocketOpen()) {
                    FxLogger.debug("LiveRoomSocketImpl", "长链接发送");
                    sentMsgCallbacks.put(sendMsgCallback.getSendData().getMsgId(), sendMsgCallback);
                    webSocket.send(buildSendMsg(content, sendMsgCallback.getSendData().getMsgId()));
                } else if (addressRepository.isExhausted()) {
                    FxLogger.debug("LiveRoomSocketImpl", "http发送");
                    httpImpl.sendMsg(sendMsgCallback);
                }else {
                    waitMsgQueue.put(sendMsgCallback.getSendData().getMsgId(),sendMsgCallback);
                    handler.sendMessage(Message.obtain(handler, 2));
                }
            }

        }
    }

    public boolean isWebSocketOpen() {
        // Only status 2 counts as open; 1 (connecting) does not.
        return webSocket != null && connectStatus == 2;
    }

    public boolean isConnected() {
        return (webSocket != null && connectStatus == 2) || isHttpMode();
    }

    public boolean isDisconnected() {
        // -1 comes from failures and onClosing, 3 from closeWebSocket and onClosed; both allow a
        // new connect.
        return connectStatus == 3 || connectStatus == -1;
    }

    public Map<String, LiveRoomSendMsgCallBack> getWaitMsgQueue() {
        return waitMsgQueue;
    }

    public Map<String, LiveRoomSendMsgCallBack> getSentMsgCallbacks() {
        return sentMsgCallbacks;
    }

    public boolean isHttpMode() {
        return httpMode;
    }

    public void setHttpMode(boolean httpMode) {
        this.httpMode = httpMode;
    }

    public boolean isFirstConnect() {
        return firstConnect;
    }

    public void setFirstConnect(boolean firstConnect) {
        this.firstConnect = firstConnect;
    }

    //构建ws链接参数
    public String buildUrlParams(long rid) {
        Map<String, String> params = new HashMap<>();
        params.put("std_rid", String.valueOf(rid));
        params.put("appid", String.valueOf(3130));
        params.put("channel", String.valueOf(AppHelper.getChannelId()));
        params.put("std_dev", AppHelper.getChannel());
        params.put("std_kid", String.valueOf(UserSession.getAccountId()));
        params.put("std_plat", String.valueOf(AppHelper.getAppKind()));
        params.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        // The timestamp makes each connection URL differ even for the same room and user.
        params.put("times", String.valueOf(System.currentTimeMillis()));
        params.put("token", String.valueOf(UserSession.getUserSig()));
        // token and sign both carry the same user signature.
        params.put("sign", String.valueOf(UserSession.getUserSig()));
        params.put("version", String.valueOf(AppHelper.getVersionCode()));
        return encodeParams(params);
    }

    /**
     * 参数编码
     *
     * @param params
     * @return
     */
    private String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Builds "?k1=v1&k2=v2" in HashMap iteration order, with values URL-encoded and keys not
        // encoded. The trailing '&' is then removed: {std_rid=7} gives "?std_rid=7&" and then
        // "?std_rid=7". An empty map would give "" because the '?' is removed instead.
        sb.append("?");
        for (String keys : params.keySet()) {
            sb.append(keys);
            sb.append("=");
            sb.append(UrlEncoderUtil.encode(String.valueOf(params.get(keys))));
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 构建login、重连login 消息体
     *
     * @return
     */
    public String buildLoginMsg(long type) {
        Map<String, String> params = new HashMap<>();
        // type is FX_LOGIN or FX_RECONNECTLOGIN; the server's reply carries the same cmd, which is
        // how onMessage tells login replies apart.
        params.put("cmd", String.valueOf(type));
        params.put("std_rid", String.valueOf(roomId));
        params.put("std_kid", String.valueOf(UserSession.getAccountId()));
        params.put("appid", String.valueOf(3130));
        params.put("std_plat", String.valueOf(AppHelper.getAppKind()));
        params.put("version", String.valueOf(AppHelper.getVersionCode()));
        params.put("std_dev", AppHelper.getChannel());
        params.put("token", String.valueOf(UserSession.getUserSig()));
        return JsonUtils.toJson(params);
    }

    /**
     * 构建ping 消息体
     *
     * @return
     */
    public String buildPingMsg() {
        Map<String, String> params = new HashMap<>();
        params.put("cmd", String.valueOf(ProtocolParams.FX_PING));
        // The msgId is only a timestamp; ping replies are matched by cmd, not by id.
        params.put("msgId", String.valueOf(System.currentTimeMillis()));
        params.put("msg", "PING");
        return JsonUtils.toJson(params);
    }

    /**
     * 构建发送消息体
     *
     * @return
     */
    public String buildSendMsg(String content, String msgId) {
        Map<String, String> params = new HashMap<>();
        // The reply's cmd equals FX_SEND_MSG_REQ and its msgId is the key used to find the
        // callback in sentMsgCallbacks.
        params.put("cmd", String.valueOf(ProtocolParams.FX_SEND_MSG_REQ));
        params.put("std_rid", String.valueOf(roomId));
        params.put("msgId", msgId);
        params.put("msg", content);
        return JsonUtils.toJson(params);
    }

    /**
     * 发送链接成功之前的消息
     */
    public void sendWaitingMessages() {
        // Called after a successful login, when the socket is normally open, so each queued
        // message goes through sendMessage's socket path. It is removed from the queue afterwards,
        // and the map's own lock is held for the whole loop.
        if(!waitMsgQueue.isEmpty()){
            synchronized (waitMsgQueue) {
                Iterator<Map.Entry<String, LiveRoomSendMsgCallBack>> iterator = waitMsgQueue.entrySet().iterator();
                while (iterator.hasNext()){
                    LiveRoomSendMsgCallBack sendMsgCallBack = iterator.next().getValue();
                    sendMessage(sendMsgCallBack);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The same value sets the delay before the first ping after login and the gap between pings.
     */
    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

}
