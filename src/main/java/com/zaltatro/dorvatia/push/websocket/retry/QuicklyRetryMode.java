/*
 * Drives a live push connection. It derives the heartbeat policy from the server's connect answer
 * and tracks the page. On a drop, onPerClose chooses between FailedState and QuicklyFailedState.
 * onQuicklyRetryFailed builds a SwitchServerRetryMode over an ordered server list, passes on the
 * current user, installs it and then moves to a waiting state that dials.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.util.NetworkUtil;
import com.zaltatro.dorvatia.push.websocket.ConnectFailedDes;
import com.zaltatro.dorvatia.push.websocket.PushImpl;
import com.zaltatro.dorvatia.push.websocket.protocol.ConnectedCMDParams;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.OfflineModeException;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.SwitchServerException;
import com.zaltatro.dorvatia.push.websocket.retry.event.UserState;
import com.zaltatro.dorvatia.push.websocket.utils.CommonServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode of a live connection: it keeps the heartbeat the server asked for, and when the
 * connection drops it fails quickly (QuicklyFailedState) so that connecting starts again from
 * the server list, the servers the server named first.
 */
public class QuicklyRetryMode extends AbstractRetryMode {
    private static final String TAG = "PushImpl QuicklyRetryMode";
    private static final int TYPE = 3;

    private final PingPongPolicy policy;
    private int page;

    public QuicklyRetryMode(String url, ConnectedCMDParams params, PushImpl manager) {
        super(url, manager);
        mCurUrl = url;
        policy = new PingPongPolicy(params);
        // Page is -1 until the server has sent one.
        page = params == null ? -1 : params.page;
    }

    /** The heartbeat: interval and the longest allowed, in ms. */
    public static class PingPongPolicy {
        private final long interval;
        private final long max;

        PingPongPolicy(ConnectedCMDParams params) {
            // Non-positive or missing values fall back to 10, 60 and 30 seconds.
            int min = params != null && params.min > 0 ? params.min : 10;
            int maxSec = params != null && params.max > 0 ? params.max : 60;
            int initial = params != null && params.initial > 0 ? params.initial : 30;
            // Clamps initial into [min, max], with min winning on conflict. With min 20, max 15
            // and initial 30: initial = max(20, min(15, 30)) = 20, interval = 20000 ms, and max =
            // max(15, 20) × 1000 = 20000 ms. With the defaults, interval is 30000 ms and max is
            // 60000 ms.
            initial = Math.max(min, Math.min(maxSec, initial));
            interval = initial * 1000L;
            max = Math.max(maxSec, initial) * 1000L;
        }

        public long getPingInterval() {
            return interval;
        }

        public long maxPingInterval() {
            return max;
        }
    }

    public PingPongPolicy getPingPongPolicy() {
        return policy;
    }

    public void updatePage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void onPong() {
        // A pong sets the inherited persistMode flag.
        persistMode = true;
    }

    /** Connecting starts again through the server list, the given servers first. */
    public void onQuicklyRetryFailed(int code, List<String> prefServers) {
        InternalLogUtil.i(TAG, "onQuicklyRetryFailed code=" + code + ", pref=" + prefServers);
        // The order is the preferred servers, then known addresses not yet listed, then the
        // current server last. For example, pref [A], known [B, A] and current C give [A, B, C].
        // Duplicates inside pref itself are kept.
        List<String> group = new ArrayList<>();
        if (prefServers != null) {
            group.addAll(prefServers);
        }
        String cur = NetworkUtil.getServerOfUrl(mCurUrl);
        List<String> known = CommonServiceUtil.getAckWSAddress();
        if (known != null) {
            for (String s : known) {
                if (!group.contains(s)) {
                    group.add(s);
                }
            }
        }
        if (!TextUtils.isEmpty(cur) && !group.contains(cur)) {
            group.add(cur);
        }
        SwitchServerRetryMode next = new SwitchServerRetryMode(group, mPushImpl);
        // Passes on the user state so the new mode connects for the same user.
        if (mCurUser != null) {
            next.update(mCurUser);
        }
        // The new mode is installed before the state change, so the waiting state is handled by
        // SwitchServerRetryMode.
        mPushImpl.setCurRetryMode(next);
        mPushImpl.setState(new WaittingState(code, true));
    }

    @Override
    protected String getUrlQuery() {
        // Adds no query to the url.
        return "";
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public String getUrl() {
        return mCurUrl;
    }

    @Override
    public int getTimeout() {
        return 7000;
    }

    @Override
    public void onWaitting(boolean networkAvailable) {
        if (networkAvailable) {
            // Dials immediately only when the network is there; otherwise it keeps waiting.
            mPushImpl.connect(0);
        }
    }

    @Override
    public void onConnected(ConnectedCMDParams params) {
        page = params.page;
    }

    @Override
    public void onPerClose(int code, String reason, boolean remote, Exception e, long latency) {
        // Only acts when the manager's status is 3 or 4; any other status ignores the close.
        if (mPushImpl.getStatus() != 3 && mPushImpl.getStatus() != 4) {
            return;
        }
        // Code 40001 or offline mode fails without a quick retry.
        if (code == 40001 || e instanceof OfflineModeException) {
            mPushImpl.setState(new FailedState(ConnectFailedDes.getFailedCode(code, reason, remote, e), false));
            return;
        }
        List<String> pref = e instanceof SwitchServerException ? ((SwitchServerException) e).getServers() : null;
        // Code 1 means the server named servers to move to, and 0 means it did not.
        mPushImpl.setState(new QuicklyFailedState(pref != null ? 1 : 0, pref));
    }

    @Override
    public void handleException(int code, String reason, Exception e, long latency) {
        // Feeds ExceptionStatManager's tally by exception class.
        mPushImpl.getExceptionStaticManager().record(e);
    }

    @Override
    public void onClosed(int code, String reason, boolean remote) {
    }

    @Override
    public void onFailed(int code, boolean enableRetry) {
        mPushImpl.setState(new WaittingState(code, enableRetry));
    }

    @Override
    public void onScreenOnOrOff(boolean isScreenOn) {
    }

    @Override
    public void update(UserState user) {
        // Kept so onQuicklyRetryFailed can hand it to the next mode.
        mCurUser = user;
    }
}
