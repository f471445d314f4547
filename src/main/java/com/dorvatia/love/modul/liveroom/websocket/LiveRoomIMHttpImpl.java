/*
 * Carries live room IM traffic over HTTP requests instead of the socket. It logs in to a room,
 * sends messages, and keeps the session alive with a repeating ping. The volatile flags connecting
 * and loggedIn gate every login, so a call made while a login is pending or already done returns
 * early. sendMsg holds messages in LiveRoomSocketImpl's wait queue until a login succeeds and
 * flushes them. Each successful login starts a main-thread Handler loop that pings at the socket's
 * heartbeat interval until stop clears it.
 */
package com.dorvatia.love.modul.liveroom.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.liveroom.entity.IMHeartEntity;
import com.dorvatia.love.modul.liveroom.websocket.callback.LiveRoomSendMsgCallBack;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class LiveRoomIMHttpImpl {

    /**
     * Uses the socket class's name, so log lines from both classes share one tag.
     */
    private static final String TAG = LiveRoomSocketImpl.class.getName();
    private HttpConnectHandler heartHandler;
    private long roomId;
    private int pongFailCount = 0;
    private volatile boolean loggedIn = false;
    private volatile boolean connecting = false;
    private ConnectCallback connectCallback;


    public LiveRoomIMHttpImpl(long roomId) {
        this.roomId = roomId;
        heartHandler = new HttpConnectHandler(Looper.getMainLooper());
    }

    /**
     * A different room id clears loggedIn, so the next sendMsg logs in to the new room. The same
     * id changes nothing.
     */
    public void setRoomId(long roomId) {
        if (this.roomId != roomId) {
            this.roomId = roomId;
            loggedIn = false;  //切换直播间 需要重新登录
        }
    }

    /**
     * If a login is already running or done, this only sets HTTP mode again. Otherwise the first
     * connection uses loginHttp and later ones use reLogin, each with the current time in
     * milliseconds as the token. HTTP mode is set to true right away, before any reply; a failed
     * reply sets it back to false.
     */
    public void connect(long roomId) {
        if (connecting || loggedIn) {
            LiveRoomSocketImpl.getInstance().setHttpMode(true);
            return;
        }
        this.roomId = roomId;
        FxLogger.debug(TAG, "startIMHttpConnect");

        if (LiveRoomSocketImpl.getInstance().isFirstConnect()) {
            loginHttp(roomId, String.valueOf(System.currentTimeMillis()), connectCallback);
            FxLogger.debug(TAG, "startIMHttpConnect  LOGIN");
        } else {
            reLogin(roomId, String.valueOf(System.currentTimeMillis()));
            FxLogger.debug(TAG, "startIMHttpConnect  RELOGIN");
        }

        LiveRoomSocketImpl.getInstance().setHttpMode(true);

    }

    /**
     * On success this marks the session logged in, resets the ping failure count, clears the
     * first-connect flag, starts the heartbeat, sends waiting messages, and calls onOpen with a
     * null socket and response. On failure it clears both flags, calls onFailure with nulls, and
     * leaves HTTP mode.
     */
    public void loginHttp(final long roomId, String token, final ConnectCallback connectCallback) {
        if (connecting || loggedIn) {
            return;
        }
        connecting = true;
        LiveApiRequests.confirmImMessage(roomId, token, new SafeApiCallback<String>() {
            @Override
            public void handleData(String data) {
                connecting = false;
                loggedIn = true;
                pongFailCount = 0;
                LiveRoomSocketImpl.getInstance().setHttpMode(true);
                LiveRoomSocketImpl.getInstance().setFirstConnect(false);
                FxLogger.debug(TAG, "login onSimpleSuccess kugouId = " + data);
                // The hasMessages check stops a repeated login from starting a second heartbeat
                // loop next to one already running.
                if (!heartHandler.hasMessages(HTTP_PONG_CODE)) {
                    heartHandler.sendMessageDelayed(Message.obtain(heartHandler, HTTP_PONG_CODE), LiveRoomSocketImpl.getInstance().getHeartbeatInterval());
                }

                LiveRoomSocketImpl.getInstance().sendWaitingMessages();
                if (connectCallback != null) {
                    connectCallback.onOpen(null, null);
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<String>> response) {
                loggedIn = false;
                connecting = false;
                if (connectCallback != null) {
                    connectCallback.onFailure(null, null, null);
                }
                LiveRoomSocketImpl.getInstance().setHttpMode(false);
                FxLogger.debug(TAG, "login  onSimpleFailure");

            }

        });
    }

    /**
     * Follows the same flow as loginHttp against a different endpoint, but it does not clear the
     * first-connect flag or call the connect callback.
     */
    public void reLogin(final long roomId, String token) {
        if (connecting || loggedIn) {
            return;
        }
        connecting = true;
        LiveApiRequests.revokeImMessage(roomId, token, new SafeApiCallback<String>() {
            @Override
            public void handleData(String data) {
                connecting = false;
                loggedIn = true;
                pongFailCount = 0;
                LiveRoomSocketImpl.getInstance().setHttpMode(true);
                FxLogger.debug(TAG, "reLogin  onSimpleSuccess " + data);
                if (!heartHandler.hasMessages(HTTP_PONG_CODE)) {
                    heartHandler.sendMessageDelayed(Message.obtain(heartHandler, HTTP_PONG_CODE), LiveRoomSocketImpl.getInstance().getHeartbeatInterval());
                }
                LiveRoomSocketImpl.getInstance().sendWaitingMessages();
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<String>> response) {
                FxLogger.debug(TAG, "reLogin  onSimpleFailure");
                connecting = false;
                loggedIn = false;
                LiveRoomSocketImpl.getInstance().setHttpMode(false);
            }
        });
    }

    /**
     * When not logged in, the message is queued by its id and a connect is started.
     * sendWaitingMessages, called after a successful login reply, sends it.
     */
    public void sendMsg(final LiveRoomSendMsgCallBack callBack) {

        FxLogger.debug(TAG, "sendMsg");

        if (!loggedIn) {
            connect(roomId);
            LiveRoomSocketImpl.getInstance().getWaitMsgQueue().put(callBack.getMessage().getMsgId(), callBack);
            return;
        }

        String encrypedMsg = null;
        // If serialization throws, the request still goes out with a null payload.
        try {
            encrypedMsg = callBack.getMessage().getPayload().serialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LiveApiRequests.sendImHeartReply(roomId, callBack.getMessage().getMsgId(), encrypedMsg, new SafeApiCallback<IMHeartEntity>() {
            @Override
            public void handleData(IMHeartEntity entity) {
                FxLogger.debug(TAG, "sendMsg  Success imHeartEntity= " + entity);
                // Both outcomes remove the message from the socket's sent-callback map before
                // reporting to the caller.
                LiveRoomSocketImpl.getInstance().getSentMsgCallbacks().remove(callBack.getMessage().getMsgId());
                callBack.onSuccess(callBack.getMessage());
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<IMHeartEntity>> response) {
                FxLogger.debug(TAG, "sendMsg  onSimpleFailure");
                LiveRoomSocketImpl.getInstance().getSentMsgCallbacks().remove(callBack.getMessage().getMsgId());
                // With no response body, the failure is reported with code 0 and an empty message.
                int code = 0;
                String msg = "";
                if (response != null && response.body != null) {
                    code = response.body.code;
                    msg = response.body.msg;
                }
                callBack.onFailure(callBack.getMessage(), code, msg);
                // Code 6 marks the session as logged out. The caller has already been told of the
                // failure, and the same callback is then queued again to be sent after the
                // re-login.
                if (code == 6) {
                    //需要重新登录
                    loggedIn = false;
                    connect(roomId);
                    LiveRoomSocketImpl.getInstance().getWaitMsgQueue().put(callBack.getMessage().getMsgId(), callBack);
                }
            }
        });
    }

    /**
     * The token is the current time in milliseconds, and the payload is the fixed string PING.
     */
    public void sendPing() {

        sendPong(roomId, String.valueOf(System.currentTimeMillis()), "PING");

    }

    public void sendPong(final long roomId, final String token, String payload) {
        FxLogger.debug(TAG, "pong  ");
        LiveApiRequests.sendImHeart(roomId, token, payload, new SafeApiCallback<IMHeartEntity>() {

            @Override
            public void handleData(IMHeartEntity entity) {
                // Any successful reply resets the failure count, so only consecutive failures add
                // up.
                pongFailCount = 0;
                FxLogger.debug(TAG, "pong  Success imHeartEntity = " + entity);

            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<IMHeartEntity>> response) {
                FxLogger.debug(TAG, "pong  Failure");
                pongFailCount++;
                // The fourth consecutive failure, when the count goes above 3, leaves HTTP mode,
                // drops the login, and starts reLogin with this ping's token. Earlier failures are
                // only counted.
                if (pongFailCount > 3) {
                    LiveRoomSocketImpl.getInstance().setHttpMode(false);
                    loggedIn = false;
                    reLogin(roomId, token);
                }
            }
        });
    }

    /**
     * Removing all handler messages ends the heartbeat loop. The flags and failure count are reset
     * so that a later connect starts a fresh login.
     */
    public void stop() {
        heartHandler.removeCallbacksAndMessages(null);
        loggedIn = false;
        connecting = false;
        LiveRoomSocketImpl.getInstance().setHttpMode(false);
        pongFailCount = 0;

    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * The message code the heartbeat handler reacts to; it ignores any other message.
     */
    private static final int HTTP_PONG_CODE = 0x0010;

    public class HttpConnectHandler extends Handler {

        public HttpConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each ping schedules the next one at the current heartbeat interval, so the loop
            // repeats until stop removes the pending message.
            if (msg.what == HTTP_PONG_CODE) {
                sendPing();
                if (heartHandler != null) {
                    //再发一次
                    FxLogger.debug(TAG, "sendMessageDelayed HTTP_PONG_CODE");
                    heartHandler.sendMessageDelayed(Message.obtain(heartHandler, HTTP_PONG_CODE), LiveRoomSocketImpl.getInstance().getHeartbeatInterval());
                }
            }
        }
    }


}
