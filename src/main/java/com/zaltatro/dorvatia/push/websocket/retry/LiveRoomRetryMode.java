/*
 * Retry mode that cycles through websocket servers, trying the caller's list first and then the
 * server of the built-in URL and a default server. getUrl builds the address from the current
 * index and adds a signed query. onPerClose marks a failed server unavailable and advances the
 * index, and onFailed turns failure codes into waiting states. On success it hands over to a
 * QuicklyRetryMode built from the working URL. update must be called before getUrl or onConnected,
 * since both read mCurUser.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.util.NetworkUtil;
import com.zaltatro.dorvatia.push.websocket.ConnectFailedDes;
import com.zaltatro.dorvatia.push.websocket.PushImpl;
import com.zaltatro.dorvatia.push.websocket.protocol.ConnectedCMDParams;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.OfflineModeException;
import com.zaltatro.dorvatia.push.websocket.retry.event.UserState;
import com.zaltatro.dorvatia.push.websocket.utils.CommonServiceUtil;
import com.zaltatro.dorvatia.push.websocket.utils.SecretSignKey;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 地址规则：
 * 优先使用传入的地址列表，之后追加默认地址。
 */
public class LiveRoomRetryMode extends AbstractRetryMode {

    /**
     * Servers, as host and port, tried in order; index points at the current one.
     */
    private List<String> mAddressGroup = new ArrayList<>();
    private List<String> mInitAddressGroup = new ArrayList<>();
    private int index;

    private static final String TAG = "PushImpl LiveRoomRetryMode";
    private static final int TYPE = 4;

    public LiveRoomRetryMode(List<String> group, PushImpl manager) {
        super("ws://online.push.example:1028/mobile", manager);
        // The caller's list is kept and copied; a null or empty list leaves only the fallback
        // servers.
        if (group != null && group.size() > 0) {
            mInitAddressGroup = group;
            mAddressGroup.addAll(group);
        }
        enhanceAddressGroup();
        index = 0;
    }

    /**
     * Adds the server of mOriUrl and then the default server, each only if absent, so entries
     * already in the caller's list are not repeated.
     */
    private void enhanceAddressGroup() {
        String orSever = NetworkUtil.getServerOfUrl(mOriUrl);
        if (!mAddressGroup.contains(orSever)) {
            mAddressGroup.add(orSever);
        }
        String defaultServer = NetworkUtil.getServerOfUrl("ws://online.push.example/mobile");
        if (!TextUtils.isEmpty(defaultServer) && !mAddressGroup.contains(defaultServer)) {
            mAddressGroup.add(defaultServer);
        }
    }

    @Override
    protected String getUrlQuery() {
        Hashtable<String, Object> params = new Hashtable<>();
        // Every value that the signature must cover has to be put before the sign call below.
        params.put("appid", FAPushAgent.get().config().KUGOU_APP_ID);
        params.put("chl", FAPushAgent.get().runtime().getChannel());
        params.put("machine", Build.MODEL);
        params.put("mid", FAPushAgent.get().runtime().getDeviceId());
        params.put("uuid", FAPushAgent.get().runtime().getUUID());
        params.put("android_id", FAPushAgent.get().runtime().getAndroidId());
        // Snapshot of the user sent in this URL, compared with mCurUser in onConnected; the user
        // type is taken from mCurUser.
        userToConnect = new UserState(FAPushAgent.get().runtime().getKuGouId(), FAPushAgent.get().runtime().getKuGouToken(), mCurUser.userType);
        params.put("uid", userToConnect.uid);
        // uid is always sent, but utype and token only for a non-zero uid that has a token.
        if (userToConnect.uid != 0 && !TextUtils.isEmpty(userToConnect.token)) {
            params.put("utype", userToConnect.userType);
            params.put("token", userToConnect.token);
        }
        params.put("ver", FAPushAgent.get().runtime().getVersion());
        // Timestamp in seconds, so each call produces a fresh signature.
        params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
        // sign is added after it is computed, so it is not part of its own input.
        String sign = SecretSignKey.token(FAPushAgent.get().config().KUGOU_APP_KEY, params, null);
        params.put("sign", sign);
        return getQueryFromMap(params);
    }

    @Override
    public void onScreenOnOrOff(boolean on) {
    }

    @Override
    public void update(UserState user) {
        InternalLogUtil.i(TAG, "userid=" + user.uid);
        mCurUser = user;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void onWaitting(boolean networkAvailable) {
        InternalLogUtil.i(TAG, "onWaitting connect=" + networkAvailable + ", persist=" + persistMode);
        if (networkAvailable) {
            mPushImpl.connect(0);
            InternalLogUtil.i(TAG, "connect 4 delay=0");
        }
    }

    @Override
    public void onPerClose(int code, String reason, boolean remote, Exception e, long latency) {
        // Acts only when the manager status is 3 or 4; any other status ignores the close.
        if (mPushImpl.getStatus() != 3 && mPushImpl.getStatus() != 4) {
            return;
        }

        // These token and offline errors end in a non-retryable FailedState before the server is
        // marked unavailable.
        if (code == 40001 || e instanceof OfflineModeException ||
                (e instanceof IllegalArgumentException && "token error".equals(e.getMessage()))
                || "token error".equals(reason)) {
            mPushImpl.setState(new FailedState(ConnectFailedDes.getFailedCode(code, reason, remote, e), false));
            return;
        }

        // Close code 40002 gives failure code 5 with retry allowed, which onFailed maps to
        // WaittingState(1, true).
        if (code == 40002) {
            mPushImpl.setState(new FailedState(5, true));
            return;
        }

        // Websocket连接失败，将该地址设置为不可用
        if (!TextUtils.isEmpty(mCurUrl)) {
            // Only the server part of mCurUrl is recorded, so the query string does not matter.
            String server = NetworkUtil.getServerOfUrl(mCurUrl);
            boolean key = CommonServiceUtil.setAckWSAddressAvailable(server, false);
            InternalLogUtil.i(TAG, "setWSAddressAvailable result=" + key);
        }

        InternalLogUtil.i(TAG, "onPerClose : code=" + code + ", persist=" + persistMode + ", index=" + index);

        if (!persistMode) {
            // 没有成功连接过机器，此时无需重头尝试有配置的地址，切换完服务器下标如果大于了地址数组长度，直接退避即可
            if (index >= mAddressGroup.size() - 1) {
                index = 0;
                return;
            }
            index += 1;
            mPushImpl.connect(0);
        } else {
            // 曾经成功连接过机器，需要循环进行连接尝试，直到到达退避时间
            if (index >= mAddressGroup.size() - 1) {
                index = 0;
            } else {
                index += 1;
                mPushImpl.connect(0);
                InternalLogUtil.i(TAG, "connect persist retry loop : delay=0");
            }
        }
    }

    @Override
    public void handleException(int code, String reason, Exception e, long latency) {
        //do nothing
    }

    @Override
    public void onConnected(ConnectedCMDParams params) {
        // Marks the server of mCurUrl available again, undoing an earlier mark from onPerClose.
        boolean result = CommonServiceUtil.setAckWSAddressAvailable(NetworkUtil.getServerOfUrl(mCurUrl), true);
        InternalLogUtil.i(TAG, "onConnected setWSAddressAvailable result=" + result);
        // index and persistMode are reset before this mode is replaced.
        index = 0;
        persistMode = false;
        QuicklyRetryMode quicklyRetryMode = new QuicklyRetryMode(mCurUrl, params, mPushImpl);
        mPushImpl.setCurRetryMode(quicklyRetryMode);
        // The first ping is scheduled with the new mode's ping interval.
        mPushImpl.delayPing(quicklyRetryMode.getPingPongPolicy().getPingInterval());
        // 比对当前用户和连接时使用的用户是否一致，不一致需要上报
        if (!mCurUser.equals(userToConnect)) {
            mPushImpl.reportUserState(mCurUser);
        }
    }

    @Override
    public void onClosed(int code, String reason, boolean remote) {
        //do nothing
    }

    @Override
    public int getTimeout() {
        return 7000;
    }

    @Override
    public void onFailed(int code, boolean enableRetry) {
        // A retryable failure turns on persistMode, which makes onPerClose keep cycling the
        // servers.
        if (enableRetry) {
            persistMode = true;
            if (code == 5) {
                mPushImpl.setState(new WaittingState(1, true));
            } else {
                mPushImpl.setState(new WaittingState(0, true));
            }
        } else {
            // Non-retryable codes map 1 to 1, 2 to 2 and 4 to 3; any other code keeps the default
            // of 1.
            int err = 1;
            switch (code) {
                case 1:
                    err = 1;
                    break;
                case 2:
                    err = 2;
                    break;
                case 4:
                    err = 3;
                    break;
            }
            mPushImpl.setState(new WaittingState(err, false));
        }
    }

    /**
     * Moves to the next server and wraps after the last one, so with two servers the index goes 0,
     * 1, 0.
     */
    public void updateUrl() {
        // 切换ip
        index += 1;
        if (index >= mAddressGroup.size()) {
            index = 0;
        }
    }

    @Override
    public String getUrl() {
        try {
            URI uri = new URI(mOriUrl);
            String uriPath = uri.getPath();
            String temp = mOriUrl;
            // index can be left out of range by other methods, so it is reset to 0 here.
            if (index > mAddressGroup.size() - 1) {
                index = 0;
            }
            // An empty entry keeps mOriUrl unchanged.
            if (!TextUtils.isEmpty(mAddressGroup.get(index))) {
                temp = "ws://" + mAddressGroup.get(index) + (TextUtils.isEmpty(uriPath) ? "" : uriPath);
            }
            // In the test environment the fixed test address replaces the chosen server.
            if (mPushImpl.isInTestEnv()) {
                if ("ws://10.16.4.147:1028/mobile".indexOf("?") != -1) {
                    temp = "ws://10.16.4.147:1028/mobile".substring(0, temp.indexOf("?"));
                } else {
                    temp = "ws://10.16.4.147:1028/mobile";
                }

                InternalLogUtil.d(TAG, "Websocket in Test url=" + temp);
            }
            // getUrlQuery also refreshes userToConnect and the timestamp, and the full URL is kept
            // in mCurUrl for onPerClose and onConnected.
            mCurUrl = temp + getUrlQuery();
            return mCurUrl;
        } catch (URISyntaxException e) {
            // A malformed mOriUrl prints the trace, and getUrl returns null.
            e.printStackTrace();
        }
        return null;
    }
}
