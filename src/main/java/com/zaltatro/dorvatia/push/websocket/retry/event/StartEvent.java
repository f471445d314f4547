/*
 * Specializes EventTimeToken for start requests: it copies a token's type, sendTime and delay and
 * adds whether this is the first start, whether it is forced, and a start type. It reverses the
 * base rule for following. It decides whether to fire from the connection state and the retry
 * mode's persistent flag.
 */
package com.zaltatro.dorvatia.push.websocket.retry.event;

import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.push.websocket.retry.AbstractRetryMode;
import com.zaltatro.dorvatia.push.websocket.retry.ClosedState;
import com.zaltatro.dorvatia.push.websocket.retry.ConnectedState;
import com.zaltatro.dorvatia.push.websocket.retry.IConnectState;
import com.zaltatro.dorvatia.push.websocket.retry.WaittingState;

public class StartEvent extends EventTimeToken {
    public final boolean isFirst; // 是否第一次
    public final boolean force; // 是否强制
    public final int startType; // 开始的类型

    public StartEvent(boolean first, int startType, boolean isForce, EventTimeToken token) {
        super(token);
        this.isFirst = first;
        this.force = isForce;
        this.startType = startType;
    }

    @Override
    public boolean canFollow(EventTimeToken last, IConnectState state, AbstractRetryMode mode) {
        // With no previous token it cannot follow; a token of the same type always follows, and
        // one of a different type follows only after it is handled.
        boolean ret = false;
        if (null != last) {
            ret = true;
            if (type != last.type) ret = isHandle();
            InternalLogUtil.i(TAG + type, "BiEvent(" + type + ") follow BiEvent(" + last.type + "), succ=" + ret);
        }
        return ret;
    }

    @Override
    public boolean canHandler(IConnectState state, AbstractRetryMode mode) {
        // A first start always fires, and a forced start fires in any state except ClosedState and
        // ConnectedState; every other start needs WaittingState.
        if (isFirst) return true;
        if (force) {
            if (state instanceof ClosedState || state instanceof ConnectedState) {
                InternalLogUtil.i(TAG + type, "start canceled for " + state.getState());
                return false;
            }
            return true;
        }
        if (!(state instanceof WaittingState)) {
            InternalLogUtil.i(TAG, "start canceled for state(" + state.getState() + ")");
            return false;
        }
        WaittingState waittingState = (WaittingState) state;
        // 已连接且非保活模式时取消启动
        if (!mode.getPersisMode() && waittingState.isConnect()) {
            InternalLogUtil.i(TAG + type, "start canceled for 3 : persis=" + mode.getPersisMode() +
                    ", isConnect=" + waittingState.isConnect());
            return false;
        }
        return true;
    }

    @Override
    public boolean canRemove(EventTimeToken headToken) {
        // Removable once handled, or whenever it shares its type with the head token.
        return isHandle() || type == headToken.type;
    }

    @Override
    public String toString() {
        return "StartEvent{" +
                "isFirst=" + isFirst +
                ", force=" + force +
                "} " + super.toString();
    }
}
