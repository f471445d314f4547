/*
 * Models a timed event in the websocket retry flow: each token carries an event type, a delay, the
 * time of its latest send and of its first send, plus a handled flag. The retry code orders tokens
 * with canFollow, which checks a token against the previous one, and with canHandler, which checks
 * the connection state and retry mode. canRemove decides whether a token may be dropped. Tokens
 * round-trip through a Bundle with toBundle and the Bundle constructor, using the keys type,
 * send_time, delay and first_time; the handled flag is not carried over.
 */
package com.zaltatro.dorvatia.push.websocket.retry.event;

import android.os.Bundle;
import android.os.SystemClock;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.push.websocket.PushImpl;
import com.zaltatro.dorvatia.push.websocket.retry.AbstractRetryMode;
import com.zaltatro.dorvatia.push.websocket.retry.ConnectedState;
import com.zaltatro.dorvatia.push.websocket.retry.IConnectState;
import com.zaltatro.dorvatia.push.websocket.retry.WaittingState;

public class EventTimeToken implements IBundleConverter {
    protected static final String TAG = "EventTimeToken";
    public final int type; // 事件类型
    public long sendTime; // 最近一次的发送时间
    public long firstTime; // 第一次时间
    public final long delay; // 延时
    private boolean isHandle; // 是否处理了
    private int mHashCode;

    public EventTimeToken(int type, long delay, long firstTime) {
        this(type, delay);
        this.firstTime = firstTime;
    }

    public EventTimeToken(int type, long delay) {
        this.type = type;
        this.delay = delay;
    }

    /**
     * Copies only type, sendTime and delay, so firstTime starts at 0 and the copy's first send()
     * sets it.
     */
    public EventTimeToken(EventTimeToken token) {
        this.type = token.type;
        this.sendTime = token.sendTime;
        this.delay = token.delay;
    }

    /**
     * Missing keys fall back to type -1, delay 0 and first_time 0, and send_time falls back to the
     * current elapsedRealtime, so a token rebuilt from an empty Bundle looks freshly sent.
     */
    public EventTimeToken(Bundle bundle){
        this.type = bundle.getInt("type",-1);
        this.sendTime = bundle.getLong("send_time", SystemClock.elapsedRealtime());
        this.delay = bundle.getLong("delay",0);
        this.firstTime = bundle.getLong("first_time",0);
    }

    /**
     * firstTime is written only while it is 0, so later calls move only sendTime; for example,
     * send(100) then send(250) leaves firstTime 100 and sendTime 250.
     */
    public void send(long now) {
        sendTime = now;
        if (firstTime == 0) {
            firstTime = now;
        }
    }

    public void setHandled(boolean handled) {
        this.isHandle = handled;
    }

    public boolean isHandle() {
        return isHandle;
    }

    /**
     * 是否可以跟随该事件
     * <br/>
     * 同类型事件取决于当前事件是否已处理，不同类型事件总是可以跟随。
     *
     * @param last  最后一个
     */
    public boolean canFollow(EventTimeToken last, IConnectState state, AbstractRetryMode mode) {
        // Tokens of different types may always follow; a token of the same type as last may follow
        // only once it has been marked handled. The state and mode arguments are not read here.
        boolean ret = true;
        if (type == last.type) ret = isHandle();
        InternalLogUtil.i(TAG + type, "Event(" + type + ") follow Event(" + last.type + "), succ=" + ret);
        return ret;
    }

    /**
     * 是否可以触发事件
     */
    public boolean canHandler(IConnectState state, AbstractRetryMode mode) {
        // Type 0 fires only in ConnectedState, and type 4 fires only in a WaittingState whose
        // isConnect() is true; every other case returns false.
        switch (type) {
            case 0:
                if (state instanceof ConnectedState) {
                    return true;
                }
                break;
            case 4:
                if (state instanceof WaittingState) {
                    return ((WaittingState) state).isConnect();
                } else {
                    // Outside WaittingState, a type 4 event asks PushImpl to start with 4, true, 0
                    // unless the state already reports 4, and it still returns false.
                    InternalLogUtil.i(TAG, "when connect in invlid state(" + state.getState() + ")");
                    if (state.getState() != 4) {
                        PushImpl.getInstance(FAPushAgent.get().getApplication()).start(4, true, 0);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * 是否可以删除
     */
    public boolean canRemove(EventTimeToken headToken) {
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        EventTimeToken event = (EventTimeToken) object;

        // firstTime and the handled flag take no part in equality or in hashCode, so tokens that
        // differ only there compare equal.
        if (type != event.type) return false;
        if (sendTime != event.sendTime) return false;
        return delay == event.delay;
    }

    @Override
    public int hashCode() {
        if (0 != mHashCode) {
            return mHashCode;
        }
        int result;
        result = type;
        result = 31 * result + Long.valueOf(sendTime).hashCode();
        result = 31 * result + Long.valueOf(delay).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "EventTimeToken{" +
                "type=" + type +
                ", sendTime=" + sendTime +
                ", delay=" + delay +
                ", firstTime=" + firstTime +
                '}';
    }

    @Override
    public Bundle toBundle() {
        Bundle bunde = new Bundle();
        bunde.putLong("send_time", sendTime);
        bunde.putLong("first_time", firstTime);
        bunde.putLong("delay", delay);
        bunde.putInt("type", type);
        return bunde;
    }
}
