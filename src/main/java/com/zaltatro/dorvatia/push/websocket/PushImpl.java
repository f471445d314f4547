/*
 * Keeps one WebSocket push connection alive on a dedicated handler thread, moving it through
 * numbered connection states and handing reconnect and heartbeat timing to a pluggable retry mode.
 * Public calls post work to ConnectHandler, so nearly all fields are read and written on the
 * "websocket-workthread" looper, while listener callbacks go out on a five-thread pool. Timed
 * start, connect and ping requests are tracked as a single curEvent token. With the screen on they
 * become delayed handler messages; with it off and no wake lock held they become exact
 * AlarmManager wake-ups that mEventReceiver turns back into messages. Incoming frames are routed
 * by their "_t" field, and a periodic POLL fetches pushes over a separate path.
 */
package com.zaltatro.dorvatia.push.websocket;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.util.NetworkUtil;
import com.zaltatro.dorvatia.push.websocket.entity.ITagOperationCallBack;
import com.zaltatro.dorvatia.push.websocket.entity.PushMessage;
import com.zaltatro.dorvatia.push.websocket.entity.TagMessage;
import com.zaltatro.dorvatia.push.websocket.entity.UserMessage;
import com.zaltatro.dorvatia.push.websocket.protocol.ConnectedCMDParams;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.ConnectionErrorDes;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.ExceptionStatManager;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.HeartbeatNoResponseException;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.InvalidStateException;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.OfflineModeException;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.SchduleTimeoutException;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.ServerException;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.SwitchServerException;
import com.zaltatro.dorvatia.push.websocket.protocol.exception.TagTimeoutExceptioin;
import com.zaltatro.dorvatia.push.websocket.retry.AbstractRetryMode;
import com.zaltatro.dorvatia.push.websocket.retry.CloseAction;
import com.zaltatro.dorvatia.push.websocket.retry.CloseDetail;
import com.zaltatro.dorvatia.push.websocket.retry.ClosedState;
import com.zaltatro.dorvatia.push.websocket.retry.ConnectedDetail;
import com.zaltatro.dorvatia.push.websocket.retry.ConnectedState;
import com.zaltatro.dorvatia.push.websocket.retry.FailedState;
import com.zaltatro.dorvatia.push.websocket.retry.IConnectState;
import com.zaltatro.dorvatia.push.websocket.retry.IScreenOnOffListener;
import com.zaltatro.dorvatia.push.websocket.retry.IUserChangeListener;
import com.zaltatro.dorvatia.push.websocket.retry.InitState;
import com.zaltatro.dorvatia.push.websocket.retry.LiveRoomRetryMode;
import com.zaltatro.dorvatia.push.websocket.retry.QuicklyFailedState;
import com.zaltatro.dorvatia.push.websocket.retry.QuicklyRetryMode;
import com.zaltatro.dorvatia.push.websocket.retry.SwitchServerRetryMode;
import com.zaltatro.dorvatia.push.websocket.retry.WaittingState;
import com.zaltatro.dorvatia.push.websocket.retry.event.EventTimeToken;
import com.zaltatro.dorvatia.push.websocket.retry.event.StartEvent;
import com.zaltatro.dorvatia.push.websocket.retry.event.UserState;
import com.zaltatro.dorvatia.push.websocket.utils.BroadcastUtil;
import com.zaltatro.dorvatia.push.websocket.utils.CommonServiceUtil;
import com.zaltatro.dorvatia.push.websocket.utils.NetModeControler;
import com.zaltatro.dorvatia.push.websocket.utils.WakeLockManager;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.util.Charsetfunctions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket 推送连接管理。
 * 亮屏时为激活模式，心跳由 Handler 直接调度；熄屏后进入休眠模式，心跳和重连由 AlarmManager 唤醒调度。
 */
public class PushImpl implements Observer {
    /**
     * Context from the first getInstance call, kept for the singleton's lifetime; the constructor
     * casts it to Application when the agent has no application of its own.
     */
    private Context mContext;

    private static final String TAG = "PushImpl";

    /**
     * Double-checked singleton: volatile so another thread never sees a reference to a half-built
     * instance.
     */
    private static volatile PushImpl mInstance = null;

    /**
     * Set by start(boolean) and delayStart, cleared by fastStart and by the start(false) recovery
     * calls in connect; only read through isInTestEnv.
     */
    private boolean mInTestEnv;

    /**
     * Wake lock taken around each alarm broadcast in mEventReceiver and around scheduling a
     * CONNECT in sleep mode.
     */
    private WakeLockManager.KGWakeLocker mLock;

    /**
     * Value returned by getRealTimePushState. setState(ConnectedState) and a network-recovery
     * START reset it to 0. A FailedState code is mapped to it in setState (for example code 2
     * gives 1). Code 3 is applied only when the delayed FAIL_CODE_DELAY message fires.
     */
    private int mCurRealTimePushState = 0;

    //////////操作类型//////////////
    private static final int CMD_CONNECT_OR_USER_STATE = 0x01;
    /**
     * Values of the "_t" field in JSON frames: 1 connect or user-state reply, 2 push batch, 3 tag
     * reply, 4 control command. The outgoing ack and tag frames in ackPushMessage and
     * sendTagMessage write the same 2 and 3 as literals.
     */
    private static final int CMD_PUSH = 0x02;
    private static final int CMD_TAG = 0x03;
    private static final int CMD_CTRL = 0x04;
    private static final int CMD_ACK_PUSH = 0x02;
    private static final int CMD_ACK_TAG = 0x03;

    //////////异常信息长度上限///////////////
    private static final int LIMIT_EXCEPTION_DESC = 110;


    /////////同一主机短时间内连接次数上限
    private static final int MAX_FREQUENCE = 4;
    /////////检测频率计数器
    private int mCheckFreqCount;

    //////////激活和休眠模式////////////
    private static final int MODE_ACITVE = 0;
    /**
     * mPingMode holds MODE_ACITVE while the screen is on and MODE_SLEEP after it goes off; in
     * sleep mode, delayed CONNECT and PING tokens are scheduled through AlarmManager unless a wake
     * lock is already held.
     */
    private static final int MODE_SLEEP = 1;

    /**
     * Armed when a forced network-recovery START is handled. The "network_has_ready" broadcast
     * consumes it once to issue a single extra start.
     */
    private boolean oneMoreChance;

    /////////首次拉取延迟
    private static final long QUICKLY_DELAY_PULL = 20000;
    /////////标记页//////////////
    private static final int PAGE_INVALID = -1;
    /////////拉取间隔//////////////
    private long pullInterval = INTERVAL_DEFAULT_DELAY_PULL;

    /////////默认拉取间隔
    private static final long INTERVAL_DEFAULT_DELAY_PULL = 10 * 60 * 1000;


    /////////已处理消息ID缓存////////////
    private List<String> cacheMsgId = new ArrayList<String>(MAX_CACHE);
    /**
     * cacheMsgId keeps the newest send numbers first. At 50 entries the last (oldest) one is
     * removed before the new number is inserted at index 0, so the list never grows past 50.
     */
    private static final int MAX_CACHE = 50;

    /////////线程池最大值///////////
    private static final int THREAD_MAX_SIZE = 5;

    ///////////当前手机屏幕状态///////////
    private long mPingMode = MODE_ACITVE;
    /**
     * Always the current retry mode (or a previous one). setScreenListener pushes the present
     * screen state into it immediately, so a mode created while the screen is off starts in the
     * right mode.
     */
    private IScreenOnOffListener screenListener;

    ///////////事件发送时间/////////////
    private long curEventSendTime;

    /**
     * Carried in StartEvent.startType. NETWORK_RECOVER gets special handling: it resets the
     * real-time state, its first broadcast after registration is dropped, and when forced it arms
     * oneMoreChance.
     */
    public static final int START_TYPE_FIRST = 0;
    public static final int START_TYPE_NETWORK_RECOVER = 1;
    public static final int START_TYPE_ONLINE = 2;
    public static final int START_TYPE_NO_EXPECT = 4;
    public static final int START_TYPE_TOKEN_RECOVER = 5;
    public static final int START_TYPE_ONE_MORE_CHANCE = 6;
    public static final int START_TYPE_USER_CLICK = 7;

    /**
     * Used only by fastStart.
     */
    public static final int START_TYPE_LIVE_ROOM = 8;

    /////////连续心跳无应答次数
    private int mPingFailed = 0;

    /**
     * The live client. Its callbacks post themselves as the message object, and handlers compare
     * that with mClient. Clearing or replacing mClient therefore makes late ON_CLOSE, PONG and
     * ON_CONNECTED messages from an old socket fall through.
     */
    private WebSocketClient mClient;

    ////////当前Url/////////////
    private String mUrl;
    /**
     * Server part of mUrl, exposed by getCurHostUrl only while the state is 4 (connected).
     */
    private String mCurHostUrl;

    ////////当前事件//////////////
    private EventTimeToken curEvent;

    ////////网络黑名单////////
    private HostBlack mHostBlack;

    ////////网络重试策略
    private AbstractRetryMode mCurRetryMode;

    ////////当前连接IP//////////////
    private String mClientIP;

    ////////当前状态///////////////
    private volatile IConnectState mCurState = new ClosedState();

    ////////当前异常//////////////
    private Exception mError;

    /////////当前用户//////////////
    private UserState mCurUser;
    /**
     * Receives the current user whenever it changes; set together with the retry mode and fed
     * mCurUser immediately.
     */
    private IUserChangeListener userChangeListener;

    /////////处理线程//////////////
    private HandlerThread mKeepConnectThread;
    /**
     * Handler on mKeepConnectThread's looper; every state transition, event token and tag map
     * access goes through it, which keeps them single-threaded.
     */
    private ConnectHandler mConnectHandler;
    /**
     * Exception statistics store, exposed to callers through getExceptionStaticManager.
     */
    private ExceptionStatManager statManager;


    /**
     * elapsedRealtime when the last ping frame was sent; handlePong subtracts it from the pong
     * time to get the latest round trip.
     */
    private long mPingTime;   ////////心跳时间//////////////
    /**
     * Time of the last pong or of the connect confirmation. ON_CLOSE uses it to tell the retry
     * mode how long a connected socket went without a pong before closing.
     */
    private long mPongTime;  ////////应答时间//////////////
    /**
     * Wall-clock start of the current attempt; onOpen subtracts it to get handshake latency, which
     * is also passed to CommonServiceUtil.recordTime.
     */
    private long connectRequestTime;
    private long connectSuccTime;
    /**
     * Monotonic start of the previous attempt. isFrequently compares it with now to decide whether
     * a repeat to the same host came within 10 s.
     */
    private long connectRequestElapsedtime;

    /**
     * Used twice. connect() stores a start timestamp in it, and connectedFirst turns that into the
     * connect round trip. After that, each pong blends the newest round trip into it. It also
     * sizes the ping retry delay in handlePing.
     */
    private long mPingRTT = 0;

    /**
     * At most one outstanding tag request per tag code. A newer request for the same code cancels
     * the older one. connectedFirst resends every entry after each connect reply, and
     * reportUserState clears the map.
     */
    private Map<Integer, TagMessage> mLastTagMap = new HashMap<>();
    /**
     * Picks LiveRoomRetryMode instead of SwitchServerRetryMode when a START is handled.
     * subscribeTag and unsubscribeTag toggle it for tags with the room prefix, and fastStart sets
     * it.
     */
    private boolean isLiveRoomMode = false;

    private AlarmManager mAlarmManager;
    /**
     * Always built with request code 0, FLAG_UPDATE_CURRENT and the same action. Only one alarm
     * broadcast is pending at a time: scheduling replaces its extras, and cancelEvent cancels
     * whichever one is pending, because PendingIntent matching ignores extras.
     */
    private PendingIntent pendingIntent;
    private static final String ACTION_EVENT = "com.zaltatro.android.push.event";
    /**
     * True while a FAIL_CODE_DELAY message is queued, so repeated code-3 failures do not restart
     * the eight-minute timer; cleared when it fires or when a connection succeeds.
     */
    private boolean failCodeDelaying;

    /**
     * Fixed pool that runs listener callbacks and poll requests off the handler thread, so a slow
     * listener cannot stall connection handling.
     */
    private ExecutorService executor;
    /**
     * Assigned only on the handler thread by register. Each task copies it into a local first, so
     * the task uses the listener current when it was queued.
     */
    private IRealTimePushListener mRealTimePushListener;
    /**
     * Stored by setPushConnectListener; not read by the code shown here.
     */
    private IPushFailListener iPushFailListener;

    private PushImpl(Context context) {
        mContext = context;
        // When the agent has no application yet, the wake lock manager is initialised from the
        // context, which must then be an Application.
        if (FAPushAgent.get().getApplication() == null) {
            mLock = WakeLockManager.getInstance((Application) mContext).getLocker();
        } else {
            mLock = WakeLockManager.getInstance().getLocker();
        }
        // A non-positive configured interval falls back to ten minutes; the value sets both the
        // POLL period and the HostBlack passed to isFrequently.
        long time = FAPushAgent.get().runtime().getWebSocketInterval();
        pullInterval = (time <= 0 ? INTERVAL_DEFAULT_DELAY_PULL : time);
        // Initial user from the runtime with type 0; later changes arrive through
        // notifyUserChanged and are compared with this value.
        mCurUser = new UserState(FAPushAgent.get().runtime().getLocalKuGouId(), FAPushAgent.get().runtime().getLocalKuGouToken(), 0);
        // The thread is started before its looper is read, because getLooper needs a running
        // HandlerThread.
        mKeepConnectThread = new HandlerThread("websocket-workthread");
        mKeepConnectThread.start();
        mConnectHandler = new ConnectHandler(mKeepConnectThread.getLooper());
        statManager = ExceptionStatManager.getInstance(context);

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Registers as an Observer so offline and online mode changes reach update().
        NetModeControler.getInstance().addObserver(this);
        executor = Executors.newFixedThreadPool(THREAD_MAX_SIZE);
        // Polling begins 20 s after construction, whether or not start is ever called; each POLL
        // reschedules itself.
        mConnectHandler.sendEmptyMessageDelayed(ConnectHandler.POLL, QUICKLY_DELAY_PULL);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static PushImpl getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PushImpl.class) {
                if (mInstance == null) {
                    mInstance = new PushImpl(context);
                }
            }
        }
        return mInstance;
    }

    public ExceptionStatManager getExceptionStaticManager() {
        return statManager;
    }

    public boolean isInTestEnv() {
        return mInTestEnv;
    }

    ///////各种重试策略///////////////
    public void setCurRetryMode(AbstractRetryMode curMode) {
        // A non-null mode is immediately handed the current user and screen state so it starts
        // from the real conditions, not defaults.
        InternalLogUtil.i(TAG, "Cur RetryMode(" + (curMode != null ? curMode.getType() : null) + ")");
        mCurRetryMode = curMode;
        if (mCurRetryMode != null) {
            setUserChangeListener(mCurRetryMode);
            setScreenListener(mCurRetryMode);
        }
    }

    private void setScreenListener(IScreenOnOffListener listener) {
        screenListener = listener;
        if (screenListener != null) {
            screenListener.onScreenOnOrOff(mPingMode == MODE_ACITVE);
        }
    }

    private void setUserChangeListener(IUserChangeListener listener) {
        userChangeListener = listener;
        if (userChangeListener != null) {
            userChangeListener.update(mCurUser);
        }
    }

    /**
     * Returns true when a connect to url should be refused as too frequent. On the same host as
     * the previous mUrl, the counter grows only if the last attempt began under 10 s ago;
     * otherwise it resets. When it reaches 4, the host is added to mHostBlack and true is
     * returned. For example, four same-host attempts each within 10 s count 1, 2, 3, 4 and the
     * fourth is refused. A different host resets the counter unless it is already blacklisted.
     */
    private boolean isFrequently(String url) {
        String beUrl = NetworkUtil.getHostOfUrl(mUrl);
        String curUrl = NetworkUtil.getHostOfUrl(url);

        // One timestamp serves the expiry check and any blacklist insertion, so both use the same
        // instant.
        long curTime = SystemClock.elapsedRealtime();
        // Created lazily with pullInterval; several other paths create it the same way, because
        // connect can run before INITIATE.
        if (mHostBlack == null) {
            mHostBlack = new HostBlack(pullInterval);
        }
        // When mHostBlack.checkExpire reports true for this time and host, the counter restarts
        // from 0 before the host comparison.
        if (mHostBlack.checkExpire(curTime, curUrl)) {
            mCheckFreqCount = 0;
        }

        boolean result = false;


        // An empty host on either side, including the very first attempt when mUrl is still null,
        // is never treated as frequent.
        if (!TextUtils.isEmpty(curUrl) && !TextUtils.isEmpty(beUrl)) {
            if (curUrl.equals(beUrl)) {
                // Once the counter sits at 4 it is no longer incremented or reset here. Every
                // later same-host call keeps returning true until checkExpire resets it or a
                // non-blacklisted host is chosen.
                if (mCheckFreqCount < MAX_FREQUENCE) {
                    if (SystemClock.elapsedRealtime() - connectRequestElapsedtime > 10 * 1000) {
                        mCheckFreqCount = 0;
                    } else {
                        mCheckFreqCount++;
                    }
                }
                if (mCheckFreqCount == MAX_FREQUENCE) {
                    if (!mHostBlack.contains(curUrl)) {
                        mHostBlack.add(curUrl, curTime);
                    }
                    result = true;
                }
            } else if (!mHostBlack.contains(curUrl)) {
                // Moving to a fresh host clears the count, so each host gets its own budget of
                // four quick attempts.
                mCheckFreqCount = 0;
            } else {
                // A different host that is still blacklisted is refused regardless of the counter.
                result = true;
            }
        }

        InternalLogUtil.d(TAG, " isFreq=" + result + ", host=" + curUrl + ", lastHost=" + beUrl +
                ", count=" + mCheckFreqCount);

        return result;
    }


    /**
     * Looper-thread dispatcher; message codes are the values of msg.what, and PING, CONNECT and
     * START double as EventTimeToken types so timed tokens and messages share one numbering.
     */
    public class ConnectHandler extends Handler {
        public static final int PING = 0;
        public static final int PONG = 1;
        public static final int CONNECT = 4;
        public static final int START = 5;
        public static final int CLOSE = 6;
        public static final int ON_CLOSE = 7;
        public static final int ON_CONNECTED = 8;
        public static final int INITIATE = 12;
        public static final int STOP = 13;
        public static final int TAG_TIMEOUT = 9;
        public static final int FAIL_CODE_DELAY = 10;
        public static final int POLL = 11;


        public ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case runs on the single worker thread, so the fields it touches need no locking
            // against other cases.
            switch (msg.what) {
                case PING:
                    handlePing((EventTimeToken) msg.obj);
                    break;
                case PONG:
                    // arg1 carries the integer parsed from the pong payload; msg.obj is the client
                    // that produced it.
                    if (mClient != null && msg.obj == mClient) //对比活跃Connecting or connected
                        handlePong(msg.arg1);
                    break;
                case CONNECT:
                    // CONNECT messages come both from dispatchEvent's delayed messages and from
                    // alarm broadcasts via mEventReceiver.
                    FAPushAgent.get().runtime().onBiEvent("CONNECT ");
                    connect((EventTimeToken) msg.obj);
                    break;
                case START:
                    // A START can arrive before INITIATE has built the blacklist, so it is created
                    // here if missing.
                    if (mHostBlack == null) {
                        mHostBlack = new HostBlack(pullInterval);
                    }
                    StartEvent start = (StartEvent) msg.obj;
                    FAPushAgent.get().runtime().onBiEvent("start startEvent=" + start + ", curState=" + getStatus());
                    InternalLogUtil.i(TAG, "start startEvent=" + start + ", curState=" + getStatus());
                    // Only the token that is still curEvent acts; one superseded by a later
                    // dispatch, or cleared by entering the closed state, is logged and dropped.
                    if (start != null && start.equals(curEvent)) {
                        curEvent.setHandled(true);
                        // A forced network recovery drops any pending eight-minute code-3 failure
                        // report and arms oneMoreChance for the later network-ready broadcast.
                        if (start.force && start.startType == START_TYPE_NETWORK_RECOVER) {
                            mConnectHandler.removeMessages(FAIL_CODE_DELAY);
                            oneMoreChance = true;
                        }

                        // The first start (from INITIATE) moves out of the closed state into
                        // InitState before the retry mode is chosen.
                        if (start.isFirst) {
                            setState(new InitState());
                        }

                        // Network recovery clears the real-time state and tells the listener -1 on
                        // the pool, before a new connection is attempted.
                        if (start.startType == START_TYPE_NETWORK_RECOVER) {
                            mCurRealTimePushState = 0;
                            if (executor != null && !executor.isShutdown()) {
                                final IRealTimePushListener listener = mRealTimePushListener;
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            try {
                                                listener.freshRealTimePushState(-1);
                                            }catch (Exception e){
                                                e.printStackTrace();
											}
                                        }
                                    }
                                });
                            }
                        }
                        InternalLogUtil.i(TAG, "active start");

                        // A later start tears down any current attempt. The retry mode is cleared
                        // first, so QuicklyFailedState(3) from a non-persistent waiting mode
                        // reaches only the listener. Otherwise the code falls back to InitState.
                        if (!start.isFirst) {
                            removeMessages(CLOSE);
                            cancelEvent(curEvent);
                            if (mCurState instanceof WaittingState && (mCurRetryMode != null && !mCurRetryMode.getPersisMode())) {
                                setCurRetryMode(null);
                                close(CloseFrame.ABNORMAL_CLOSE, null, new QuicklyFailedState(3));

                            } else {
                                setCurRetryMode(null);
                                close(CloseFrame.ABNORMAL_CLOSE, null, new InitState());

                            }
                        }

                        // Clearing the client means the ON_CLOSE and other callbacks from the
                        // socket closed above no longer match and are ignored.
                        mClient = null;
                        // Each start builds a fresh retry mode from the address list;
                        // setCurRetryMode also feeds it the current user and screen state.
                        if (!isLiveRoomMode) {
                            setCurRetryMode(new SwitchServerRetryMode(CommonServiceUtil.getAckWSAddress(), PushImpl.this));
                        } else {
                            setCurRetryMode(new LiveRoomRetryMode(CommonServiceUtil.getAckWSAddress(), PushImpl.this));
                        }

                        // Without a network the START ends in FailedState(2, false): retry
                        // disabled and real-time state 1. With a network it enters
                        // WaittingState(0, true), which calls the new mode's onWaitting(true).
                        if (!NetworkUtil.isNetworkConected(FAPushAgent.get().getApplication())) {
                            InternalLogUtil.i(TAG, "is offlinemode=true");
                            setState(new FailedState(2, false));

                        } else {
                            setState(new WaittingState(0, true));
                        }

                        // Purges messages queued by the previous connection and any duplicate
                        // START, so stale events cannot act on the new attempt.
                        if (!start.isFirst) {
                            removeMessages(ON_CLOSE);
                            removeMessages(PONG);
                            removeMessages(ON_CONNECTED);
                            removeMessages(START);
                        }
                    } else {
                        InternalLogUtil.i(TAG, "handle START abandon");
                    }
                    break;
                case CLOSE:
                    // Closing is skipped once in state 1 (closed).
                    if (getStatus() == 1) {
                        InternalLogUtil.i(TAG, "CLOSE abandon for ClsoedState");
                        break;
                    }

                    CloseAction close = (CloseAction) msg.obj;
                    int code = close.code;
                    Exception error = close.error;

                    // The CloseAction may carry a target state (applied before the socket closes)
                    // and an error that ON_CLOSE will report.
                    close(code, error, close.state);
                    break;
                case ON_CLOSE:
                    CloseDetail closeDetail = (CloseDetail) msg.obj;
                    ///////////对比当前活跃的Connecting or connected
                    if (mClient != closeDetail.client) {
                        break;
                    }

                    // Only the waiting (3) or connected (4) states process a close; others have
                    // already moved on.
                    int curState = getStatus();
                    if (curState != 3 && curState != 4) {
                        break;
                    }
                    code = closeDetail.code;
                    String closeScene = closeDetail.reason;
                    boolean remote = closeDetail.remote;
                    // A null error in the detail keeps any error set earlier by close(), such as
                    // the exception from a CloseAction.
                    mError = closeDetail.e != null ? closeDetail.e : mError;

                    // When there is no network, every close is reported as code 40001 without an
                    // error, and the frequency counter resets so reconnects after recovery are not
                    // refused.
                    String curNetwork = NetworkUtil.getCurrentNetworkName(mContext);
                    if ("unknown".equals(curNetwork) || "nonetwork".equals(curNetwork)) {
                        mCheckFreqCount = 0;
                        code = 40001;
                        mError = null;
                    }

                    // The description starts as the default text for the code, or the raw reason
                    // if there is none. For NORMAL the reason is preferred. For other codes the
                    // reason is parsed as JSON and its "error" field is used, so a reason of
                    // {"error":"x"} yields "x".
                    String defaultDes = ConnectionErrorDes.getDefaultReason(code);
                    String des = defaultDes;
                    if (TextUtils.isEmpty(des)) {
                        des = closeScene;
                    }
                    try {
                        if (code == CloseFrame.NORMAL
                                ) {
                            des = !TextUtils.isEmpty(closeScene) ? closeScene
                                    : defaultDes;
                        } else {
                            if (!TextUtils.isEmpty(closeScene)) {
                                JSONObject json = new JSONObject(closeScene);
                                des = json.optString("error", des);
                            }
                        }

                    } catch (JSONException e) {
                        InternalLogUtil.i(TAG, "onClose reason is not json");
                        String closeSceneLower = closeScene.toLowerCase();
                        if (!TextUtils.isEmpty(closeSceneLower) && closeSceneLower.contains("html")
                                ) {
                            code = 40002;
                            des = closeScene;
                        }
                    } finally {


                        // The finally block runs on both paths, so the description handed to the
                        // retry mode is at most 100 characters.
                        if (des != null && des.length() > 100) {
                            des = des.substring(0, 100);
                        }

                    }

                    InternalLogUtil.i(TAG, "onClose code=" + code + ", closeScene=" + des +
                            ", remote=" + remote + ", error=" + (mError != null));

                    // 关闭检测定时器
                    cancelEvent(curEvent);


                    // Only failed attempts are reported as bad quality: not yet connected, and an
                    // error or a code other than NORMAL, NOCODE, 40003 or 40001. Offline-mode
                    // closes are left out.
                    if (mClient != null && !(mCurState instanceof ConnectedState) && (mError != null || (code != CloseFrame.NORMAL && code != CloseFrame.NOCODE && code != 40003 && code != 40001))) {
                        if (!(mError instanceof OfflineModeException)) {
                            onNetQuality(mClient, false, closeDetail.latency, mError);
                        }
                    }

                    if (mCurRetryMode != null) {
                        // For a connected socket this is the time since the last pong, for example
                        // a close 45 s after the last pong passes 45000; for a waiting socket it
                        // stays 0.
                        long pongToClose = 0;
                        if (getStatus() == 4) {
                            pongToClose = SystemClock.elapsedRealtime() - mPongTime;
                        }

                        // handleException runs before onPerClose so the mode sees the error before
                        // it reacts to the close itself.
                        mCurRetryMode.handleException(code, des, mError, pongToClose);
                        mCurRetryMode.onPerClose(code, des, remote, mError, pongToClose);
                    }

                    // Per-connection data is reset so the next attempt starts with no stale error,
                    // ping failure count or client IP.
                    mError = null;
                    mPingFailed = 0;
                    mClientIP = null;
                    if (getStatus() == 1) {
                        if (code == CloseFrame.NORMAL
                                || code == CloseFrame.NOCODE) {
                            InternalLogUtil.i(TAG, "normal closed in protcol");
                        }
                    }

                    break;
                case ON_CONNECTED:
                    // A connect or user-state reply is applied only if it came from the current
                    // client.
                    ConnectedDetail connectedDetail = (ConnectedDetail) msg.obj;
                    if (mClient != null && mClient == connectedDetail.client) {
                        connectedFirst(connectedDetail.json, connectedDetail.latency);
                    }
                    break;
                case INITIATE:
                    // INITIATE acts only from the closed state, so repeated start calls do not
                    // register the receivers twice.
                    if (!(mCurState instanceof ClosedState)) {
                        InternalLogUtil.i(TAG, "active start refused for !ClosedState");
                        break;
                    }
                    // A fresh blacklist and counter for each activation.
                    mHostBlack = new HostBlack(pullInterval);
                    mCheckFreqCount = 0;

                    // 注册屏幕亮灭监听
                    IntentFilter screenIntent = new IntentFilter();
                    screenIntent.addAction(Intent.ACTION_SCREEN_ON);
                    screenIntent.addAction(Intent.ACTION_SCREEN_OFF);
                    // The system receiver for screen on and off, which sets mPingMode.
                    BroadcastUtil.registerSysReceiver(mScreenOnOffReceiver, screenIntent);

                    // 注册网络状态切换侦听
                    IntentFilter netIntent = new IntentFilter();
                    netIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    netIntent.addAction("com.zaltatro.android.action.network_has_ready");
                    // The network receiver; registering for CONNECTIVITY_ACTION triggers a sticky
                    // broadcast, which start() drops once through dropStickyBroadcast.
                    BroadcastUtil.registerMultiReceiver(mNetworkChangeReceiver, netIntent);

                    IntentFilter event = new IntentFilter(ACTION_EVENT);
                    // Receives the alarm broadcasts scheduled by dispatchEvent in sleep mode.
                    BroadcastUtil.registerReceiver(mEventReceiver, event);


                    // Goes through the posted start so the sticky-broadcast filter and event-token
                    // checks apply to the first start too.
                    start(true, START_TYPE_FIRST, false, 0);

                    break;
                case STOP:
                    InternalLogUtil.i(TAG, "active close");
                    // STOP while already closed does nothing, which also keeps mHostBlack from
                    // being used before INITIATE created it.
                    if (mCurState != null && (mCurState instanceof ClosedState)) {
                        InternalLogUtil.i(TAG, "active close refused for ClosedState");
                        break;
                    }

                    mHostBlack.clear();
                    // Reset so the sticky broadcast that arrives when the receivers are registered
                    // again is dropped once more.
                    dropStickyBroadcast = false;
                    BroadcastUtil.unregisterSysReceiver(mScreenOnOffReceiver);
                    BroadcastUtil.unregisterMultiReceiver(mNetworkChangeReceiver);
                    BroadcastUtil.unregisterReceiver(mEventReceiver);

                    // Pending CLOSE and CONNECT messages are purged, then a NORMAL close into
                    // ClosedState is queued. Entering that state notifies onStoped, calls the
                    // mode's onClosed, clears the retry mode and drops curEvent.
                    mConnectHandler.removeMessages(CLOSE);
                    mConnectHandler.removeMessages(CONNECT);
                    CloseAction stopAction = new CloseAction(CloseFrame.NORMAL, null, new ClosedState(CloseFrame.NORMAL, ConnectionErrorDes.getDefaultReason(CloseFrame.NORMAL), false));
                    Message.obtain(mConnectHandler, CLOSE, stopAction).sendToTarget();
                    // Polling keeps running after a stop, so pushes still arrive through the poll
                    // path.
                    if (!mConnectHandler.hasMessages(POLL)) {
                        mConnectHandler.sendEmptyMessage(POLL);
                    }
                    break;
                case TAG_TIMEOUT:
                    // Queued 10 s after a tag frame is sent. It acts only if the latest request
                    // for that code still has the same id and got no reply, and only then closes
                    // an open connection with a tag-timeout error.
                    if (msg.arg1 == CMD_TAG) {
                        TagMessage msgTag = (TagMessage) msg.obj;
                        TagMessage lastTag = mLastTagMap.get(msgTag.getCode());
                        InternalLogUtil.d(TAG, "tag timeout for " + lastTag);
                        if (lastTag != null && lastTag.getRequestID().equals(msgTag.getRequestID()) && !lastTag.isHandled()) {
                            if (isOpen()) {
                                mConnectHandler.removeMessages(CLOSE);
                                Message.obtain(mConnectHandler, CLOSE,
                                        new CloseAction(CloseFrame.ABNORMAL_CLOSE,
                                                new TagTimeoutExceptioin("Tag订阅超时"), null)).sendToTarget();
                            }
                        }
                    }
                    break;
                // Fires eight minutes after a code-3 failure. It applies the delayed real-time
                // state (5) and reports it to the listener's onFailed with retry enabled, passing
                // the mapped state rather than the raw failure code.
                case FAIL_CODE_DELAY: {
                    int lastState = mCurRealTimePushState;
                    mCurRealTimePushState = msg.arg1;
                    final int failState = mCurRealTimePushState;
                    failCodeDelaying = false;
                    if (executor != null && !executor.isShutdown()) {
                        final IRealTimePushListener listener = mRealTimePushListener;
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    try {
                                        listener.freshRealTimePushState(-1);
                                        listener.onFailed(failState, true);
                                    }catch (Exception e){
										e.printStackTrace();
									}
                                }
                            }
                        });
                    }

                    InternalLogUtil.i(TAG, "delay set FailState : lastRealTimePushState=" + lastState +
                            ", curRealTimePushState=" + mCurRealTimePushState);
                }
                break;
                // The poll request runs on the pool, since it leaves the looper thread. A result
                // is tagged fromType 2 and posted back, so handlePushMessage runs on the handler
                // thread.
                case POLL: {
                    if (executor != null && !executor.isShutdown()) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                final UserMessage pushMessage = new PollPush().request();
                                InternalLogUtil.d(TAG, "poll pushMessage=" + pushMessage);
                                if (pushMessage != null) {
                                    pushMessage.setFromType(2);
                                    mConnectHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handlePushMessage(pushMessage);
                                        }
                                    });

                                }
                            }
                        });
                    }
                    // Removing first keeps a single POLL chain even when STOP or setState already
                    // queued one; connectedFirst removes POLL, so polling pauses while connected.
                    removeMessages(POLL);
                    sendEmptyMessageDelayed(POLL, pullInterval);
                }
                break;
                default:
                    break;
            }
        }
    }


    /**
     * Two-phase shutdown: waits up to 60 s for queued tasks, then interrupts them and waits
     * another 60 s. If the caller is interrupted, it forces shutdown and restores the interrupt
     * flag.
     */
    private void shutdownAndAwaitTermination(ExecutorService pool) {
        pool.shutdown();
        try {
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow();
                if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                    InternalLogUtil.e(TAG, "Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }


    /////////状态改变/////////
    public void setState(IConnectState state) {
        InternalLogUtil.i(TAG, "curState=" + state.getState());
        // The state is assigned before side effects run, so listeners and the retry mode called
        // below already see the new getStatus value.
        mCurState = state;

        // States are numbered: 1 closed, 2 connecting, 3 waiting, 4 connected, 5 quickly failed, 6
        // failed. Each case casts to the matching state class.
        switch (state.getState()) {
            // Listener and retry mode are told first; then the mode is dropped and curEvent
            // cleared, so any token still queued fails its equals check and is ignored.
            case 1: {
                ////////关闭状态////////////////
                final ClosedState closedState = (ClosedState) state;
                if (executor != null && !executor.isShutdown()) {
                    final IRealTimePushListener listener = mRealTimePushListener;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null){
                                try {
                                    listener.onStoped(closedState.getCode(), closedState.getReason());
                                }catch (Exception e){
									e.printStackTrace();
								}
                            }
                        }
                    });
                }
                if (mCurRetryMode != null) {
                    mCurRetryMode.onClosed(closedState.getCode(), closedState.getReason(), closedState.isRemote());
                }
                setCurRetryMode(null);
                curEvent = null;
            }
            break;
            case 2: {/////////连接中状态
                if (executor != null && !executor.isShutdown()) {
                    final IRealTimePushListener listener = mRealTimePushListener;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    listener.onConnecting();
                                }catch (Exception e){
									e.printStackTrace();
								}
                            }
                        }
                    });
                }
            }
            break;
            case 3: {/////////等待状态
                // The mode's onWaitting receives whether the waiting state is about to connect;
                // START passes true.
                WaittingState waittingState = (WaittingState) state;
                if (mCurRetryMode != null) {
                    mCurRetryMode.onWaitting(waittingState.isConnect());
                }
            }
            break;
            case 4: {//////连接状态
                ConnectedState connectedState = (ConnectedState) state;

                // A successful connection cancels any pending delayed code-3 report and resets the
                // real-time state to 0 before notifying anyone.
                int lastState = mCurRealTimePushState;
                mCurRealTimePushState = 0;
                failCodeDelaying = false;
                mConnectHandler.removeMessages(ConnectHandler.FAIL_CODE_DELAY);
                InternalLogUtil.i(TAG, "set FailState : lastRealTimePushState=" + lastState +
                        ", curRealTimePushState=" + mCurRealTimePushState);

                if (executor != null && !executor.isShutdown()) {
                    final IRealTimePushListener listener = mRealTimePushListener;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    listener.freshRealTimePushState(-1);
                                    listener.onConnected();
                                }catch (Exception e){
									e.printStackTrace();
								}
                            }
                        }
                    });
                }

                // The mode receives the parsed connect reply parameters.
                if (mCurRetryMode != null)
                    mCurRetryMode.onConnected(connectedState.params);
            }
            break;
            case 6: {//失败状态
                final FailedState failedState = (FailedState) state;
                // Failure codes map to real-time states: 2→1, 3→5, 5→4, 1→3, 4→2. Any other code
                // keeps the previous value, for example code 7 leaves state 3 as 3.
                int code = failedState.getCode();
                int lastState = mCurRealTimePushState;
                int curState = lastState;
                if (code == 0x02) {
                    curState = 1;
                } else if (code == 0x03) {
                    curState = 5;
                } else if (code == 0x05) {
                    curState = 4;
                } else if (code == 0x01) {
                    curState = 3;
                } else if (code == 0x04) {
                    curState = 2;
                }

                InternalLogUtil.i(TAG, "set FailState : lastRealTimePushState=" + lastState);

                // Code 3 does not change the reported state at once. It restarts polling and
                // schedules FAIL_CODE_DELAY eight minutes later, unless a connection succeeds or a
                // forced network recovery cancels it first.
                if (curState == 5) {
                    if (!mConnectHandler.hasMessages(ConnectHandler.POLL)) {
                        mConnectHandler.sendEmptyMessage(ConnectHandler.POLL);
                    }
                    if (!failCodeDelaying) {
                        Message message = new Message();
                        message.what = ConnectHandler.FAIL_CODE_DELAY;
                        message.arg1 = curState;
                        failCodeDelaying = true;
                        mConnectHandler.sendMessageDelayed(message, 8 * 60 * 1000);
                        InternalLogUtil.i(TAG, "set FailState : delay code=" + curState);
                    }
                } else {
                    mCurRealTimePushState = curState;
                    InternalLogUtil.i(TAG, "set FailState : curRealTimePushState=" + mCurRealTimePushState);

                }

                // Unlike FAIL_CODE_DELAY, this listener call gets the raw failure code and its
                // retry flag.
                if (executor != null && !executor.isShutdown()) {
                    final IRealTimePushListener listener = mRealTimePushListener;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    listener.freshRealTimePushState(-1);
                                    listener.onFailed(failedState.getCode(), failedState.isEnableRetry());
                                }catch (Exception e){
									e.printStackTrace();
								}

                            }
                        }
                    });
                }
                if (mCurRetryMode != null) {
                    mCurRetryMode.onFailed(failedState.getCode(), failedState.isEnableRetry());
                }
            }
            break;
            case 5: {////////快速失败状态
                final QuicklyFailedState failedState = (QuicklyFailedState) state;
                // Code 2 (set when a pong carries 502) is hidden from the listener, but a
                // QuicklyRetryMode still receives it along with the preferred servers.
                if (failedState.getCode() != 2) {
                    if (executor != null && !executor.isShutdown()) {
                        final IRealTimePushListener listener = mRealTimePushListener;
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    try {
                                        listener.onQuicklyRetryFailed();
                                    }catch (Exception e){
										e.printStackTrace();
									}

                                }
                            }
                        });
                    }
                }

                if (mCurRetryMode != null && mCurRetryMode instanceof QuicklyRetryMode) {
                    ((QuicklyRetryMode) mCurRetryMode).onQuicklyRetryFailed(failedState.getCode(), failedState.getPrefServers());
                }
            }
            break;
            default:
                break;
        }
    }

    ////////////定时心跳操作///////////////////
    public void delayPing(long delay) {
        dispatchEvent(new EventTimeToken(ConnectHandler.PING, delay));
    }

    /**
     * handlePing passes the current token's firstTime here, so the ping-timeout check measures
     * from the first unanswered ping across retries.
     */
    public void delayPing(long delay, long lastPingTime) {
        dispatchEvent(new EventTimeToken(ConnectHandler.PING, delay, lastPingTime));
    }


    /**
     * Alarm broadcasts from sleep mode. The wake lock is held while the token is rebuilt from
     * extras and handed to the handler, which then checks it against curEvent.
     */
    private BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                acquireLocked();

                if (ACTION_EVENT.equals(intent.getAction())) {
                    EventTimeToken event = new EventTimeToken(intent.getExtras());
                    InternalLogUtil.i(TAG, "event receiver : type=" + event.type + ", thread=" + Thread.currentThread().getName());

                    // Only CONNECT and PING are scheduled through alarms, so other types are
                    // ignored.
                    switch (event.type) {
                        case ConnectHandler.CONNECT:
                        case ConnectHandler.PING:
                            Message.obtain(mConnectHandler, event.type, event).sendToTarget();
                            break;
                    }
                }
            } finally {
                releaseLocked();
            }
        }
    };


    /**
     * Marks the token handled and removes its queued message. PING and CONNECT may instead be
     * waiting in AlarmManager, so the shared pending broadcast is cancelled as well.
     */
    private void cancelEvent(EventTimeToken event) {
        if (event != null) {
            switch (event.type) {
                case ConnectHandler.START:
                    event.setHandled(true);
                    mConnectHandler.removeMessages(ConnectHandler.START);
                    break;
                case ConnectHandler.PING:
                    event.setHandled(true);
                    mConnectHandler.removeMessages(ConnectHandler.PING);
                    if (mAlarmManager != null) {
                        Intent intent = new Intent(ACTION_EVENT);
                        try {
                            pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mAlarmManager.cancel(pendingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ConnectHandler.CONNECT:
                    event.setHandled(true);
                    mConnectHandler.removeMessages(ConnectHandler.CONNECT);

                    if (mAlarmManager != null) {
                        Intent intent = new Intent(ACTION_EVENT);
                        pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mAlarmManager.cancel(pendingIntent);
                    }
                    break;
            }
        }
    }

    /**
     * A token is scheduled only after canSetCurEvent makes it the current event. CONNECT and PING
     * use a handler delay while the screen is on or a wake lock is held; in sleep mode they use an
     * exact wake-up alarm. For example, a 30000 ms ping in sleep mode fires at elapsedRealtime +
     * 30000. START always uses the handler.
     */
    private void dispatchEvent(EventTimeToken event) {
        if (canSetCurEvent(event)) {
            boolean wakelockHeld = WakeLockManager.getInstance().isHeld();
            switch (event.type) {
                case ConnectHandler.CONNECT:
                    FAPushAgent.get().runtime().onBiEvent("switch event.type = ConnectHandler.CONNECT");
                    if (mPingMode == MODE_ACITVE || wakelockHeld) { // wakelock
                        Message message = new Message();
                        message.what = event.type;
                        message.obj = event;

                        // The token rides as msg.obj, so the handler can compare it with curEvent
                        // before acting.
                        mConnectHandler.sendMessageDelayed(message, event.delay);
                        InternalLogUtil.i(TAG, "connect mode=" + mPingMode + ", isWakeLockHeld=" + wakelockHeld + ", delay=" + event.delay);
                        FAPushAgent.get().runtime().onBiEvent("connect mode=" + mPingMode
                                + ", isWakeLockHeld=" + wakelockHeld
                                + ", delay=" + event.delay);
                    } else if (mPingMode == MODE_SLEEP) {
                        // The wake lock covers scheduling so the device stays awake until the
                        // message or alarm is in place.
                        try {
                            acquireLocked();
                            // An immediate CONNECT skips the alarm, which would add no value for a
                            // zero delay.
                            if (event.delay == 0) {
                                Message message = new Message();
                                message.what = event.type;
                                message.obj = event;

                                mConnectHandler.sendMessageDelayed(message, event.delay);
                                InternalLogUtil.i(TAG, "connect mode=" + mPingMode + ", delay=" + event.delay);
                                FAPushAgent.get().runtime().onBiEvent("connect mode=" + mPingMode
                                        + ", delay=" + event.delay);
                            } else {
                                if (mAlarmManager != null) {
                                    Intent intent = new Intent(ACTION_EVENT);
                                    intent.putExtras(event.toBundle());
                                    pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    try {
                                        // Before KitKat, set() is already exact; from KitKat on,
                                        // setExact is needed to keep the wake-up from being
                                        // deferred.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, event.delay + SystemClock.elapsedRealtime(), pendingIntent);
                                            FAPushAgent.get().runtime().onBiEvent("AlarmManager.ELAPSED_REALTIME_WAKEUP SDK_INT < Build.VERSION_CODES.KITKAT");
                                        } else {
                                            FAPushAgent.get().runtime().onBiEvent("AlarmManager.ELAPSED_REALTIME_WAKEUP else");
                                            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, event.delay + SystemClock.elapsedRealtime(), pendingIntent);
                                        }
                                    }catch (Exception e){
                                        Message message = new Message();
                                        message.what = event.type;
                                        message.obj = event;

                                        mConnectHandler.sendMessageDelayed(message, event.delay);
                                        FAPushAgent.get().runtime().onBiEvent("Exception e mConnectHandler.send");
                                    }

                                    InternalLogUtil.i(TAG, "connect mode=" + mPingMode + ", delay=" + event.delay);
                                    FAPushAgent.get().runtime().onBiEvent("connect mode=" + mPingMode
                                            + ", delay=" + event.delay);
                                }
                            }
                        } finally {
                            releaseLocked();
                        }
                    }
                    break;
                case ConnectHandler.START:
                    FAPushAgent.get().runtime().onBiEvent("dispatchEvent switch event.type = ConnectHandler.START");
                    {
                        Message message = new Message();
                        message.what = event.type;
                        message.obj = event;
                        mConnectHandler.sendMessageDelayed(message, event.delay);
                    }
                    break;
                case ConnectHandler.PING:
                    InternalLogUtil.i(TAG, "delayPing : mode=" + mPingMode + ", isWakelockHeld=" + wakelockHeld + ", delay=" + event.delay);

                    // Unlike CONNECT, a sleep-mode PING always uses an alarm, even with zero
                    // delay, and takes no wake lock here.
                    if (mPingMode == MODE_ACITVE || wakelockHeld) {
                        Message message = new Message();
                        message.what = event.type;
                        message.obj = event;

                        mConnectHandler.sendMessageDelayed(message, event.delay);
                    } else if (mPingMode == MODE_SLEEP) {
                        if (mAlarmManager != null) {
                            Intent intent = new Intent(ACTION_EVENT);
                            intent.putExtras(event.toBundle());
                            pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, event.delay + SystemClock.elapsedRealtime(), pendingIntent);
                                } else {
                                    mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, event.delay + SystemClock.elapsedRealtime(), pendingIntent);
                                }
                            }catch (Exception e){
                                Message message = new Message();
                                message.what = event.type;
                                message.obj = event;
                                mConnectHandler.sendMessageDelayed(message, event.delay);
                            }
                        }
                    }
                    break;
            }
        }
    }

    public int getStatus() {
        return mCurState.getState();
    }

    public int getRealTimePushState() {
        InternalLogUtil.i("PushImpl", "getRealTimePushState : " + mCurRealTimePushState);
        return mCurRealTimePushState;
    }

    /**
     * Strictly increasing send stamps: if two calls land in the same millisecond 5000, they return
     * 5000 and 5001, so tokens dispatched back to back never share a stamp.
     */
    private synchronized long eventSendTime() {
        long curTime = SystemClock.elapsedRealtime();
        if (curTime <= curEventSendTime) {
            curEventSendTime += 1;
        } else {
            curEventSendTime = curTime;
        }

        return curEventSendTime;
    }

    /**
     * The token must accept the current state and retry mode, and any pending curEvent must allow
     * it to follow. An accepted token replaces curEvent and is stamped with its send time, which
     * connect() later uses to detect late firing.
     */
    private boolean canSetCurEvent(EventTimeToken token) {
        boolean result = false;
        if (token != null && token.canHandler(mCurState, mCurRetryMode)) {
            if (curEvent == null || curEvent.canFollow(token, mCurState, mCurRetryMode)) {
                curEvent = token;
                curEvent.send(eventSendTime());

                result = true;
            }
        }

        InternalLogUtil.i(TAG, "set Event(" + token.type + ") : succ=" + result + ", curEvent=" + (curEvent != null ? curEvent.type : -1));

        return result;
    }

    /**
     * Null users are ignored; the comparison and update run on the handler thread, in order with
     * connection events.
     */
    public void notifyUserChanged(final UserState user) {
        if (user != null) {
            mConnectHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleUserChange(user);
                }
            });
        }
    }

    private void handleUserChange(UserState user) {
        boolean changed = false;
        // Relies on UserState.equals, so an equal user causes no report and no retry-mode update.
        if (!mCurUser.equals(user)) {
            mCurUser = user;
            changed = true;
        }

        if (changed) {
            ///////////等待中且未处于连接、code为3时，强制重新启动
            if (getStatus() == 3) {
                WaittingState state = (WaittingState) mCurState;
                // While waiting without connecting and with code 3, a changed user forces a
                // token-recovery start instead of only reporting the user.
                if (!state.isConnect() && state.getCode() == 3) {
                    InternalLogUtil.i(TAG, "user change force start");
                    start(START_TYPE_TOKEN_RECOVER, true, 0);
                    return;
                }

            }

            reportUserState(mCurUser);
            if (userChangeListener != null) {
                userChangeListener.update(mCurUser);
            }
        }
    }

    /**
     * Clears the tag requests and resets the QuicklyRetryMode page to -1 before sending. The frame
     * is sent only over an open connection; a logged-out user (uid 0) sends only {"_t":1,"uid":0},
     * without type or token.
     */
    public void reportUserState(final UserState user) {
        InternalLogUtil.i(TAG, "user state changed : user=" + user.uid +
                ", userType=" + user.userType);

        // 清空最后上报的tag
        mLastTagMap.clear();
        // 重置页码
        if (mCurRetryMode instanceof QuicklyRetryMode) {
            ((QuicklyRetryMode) mCurRetryMode).updatePage(PAGE_INVALID);
        }
        // 上报用户状态
        if (mClient != null && isOpen() && user != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("_t", 1);
                json.put("uid", user.uid);
                if (user.uid != 0) {
                    json.put("utype", user.userType);
                    json.put("token", user.token);
                }
                // Send failures from a socket that closed in the meantime are swallowed; the next
                // connect reply leads to a fresh report path.
                mClient.send(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NotYetConnectedException | WebsocketNotConnectedException e) {
                // 未连接时忽略
            }
        } else if (mClient != null) {
            int curState = getStatus();
        }
    }

    /**
     * The id is the concatenation of code, type, data and the current elapsedRealtime, for example
     * code 0, type 1, data "a" at 12345 gives "01a12345".
     */
    private String getTagRequestID(TagMessage tag) {
        return "" + tag.getCode() + tag.getType() + tag.getData() + SystemClock.elapsedRealtime();
    }

    /**
     * Type 1 subscribes and type 2 unsubscribes. The send is posted to the handler thread, but the
     * live-room flag is updated at once on the caller's thread.
     */
    public void subscribeTag(final int code, String tags, ITagOperationCallBack callBack) {
        final TagMessage tagMsg = new TagMessage(code, 1, tags, callBack);
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                sendTagMessage(tagMsg);
            }
        });
        if (!TextUtils.isEmpty(tags) && tags.contains("cupid_room:")) {
            isLiveRoomMode = true;
        }
    }

    public void unsubscribeTag(int code, String tags, ITagOperationCallBack callBack) {
        final TagMessage tagMsg = new TagMessage(code, 2, tags, callBack);
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                sendTagMessage(tagMsg);
            }
        });
        if (!TextUtils.isEmpty(tags) && tags.contains("cupid_room:")) {
            isLiveRoomMode = false;
        }
    }

    /**
     * Fixed code 0 for plain subscribe and unsubscribe, and code 1 for the group calls below; each
     * code keeps its own outstanding request in mLastTagMap.
     */
    public void tagSub(String tags, ITagOperationCallBack callBack) {
        final TagMessage tagMsg = new TagMessage(0, 1, tags, callBack);
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                sendTagMessage(tagMsg);
            }
        });
    }

    public void tagUnSub(String tags, ITagOperationCallBack callBack) {
        final TagMessage tagMsg = new TagMessage(0, 2, tags, callBack);
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                sendTagMessage(tagMsg);
            }
        });
    }

    public void tagEnterGroup(String tags, ITagOperationCallBack callBack) {
        final TagMessage tagMsg = new TagMessage(1, 1, tags, callBack);
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                sendTagMessage(tagMsg);
            }
        });
    }

    public void tagOutGroup(String tags, ITagOperationCallBack callBack) {
        final TagMessage tagMsg = new TagMessage(1, 2, tags, callBack);
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                sendTagMessage(tagMsg);
            }
        });
    }

    private void sendTagMessage(TagMessage tagMsg) {
        // One outstanding request per code. A newer request replaces an unanswered older one: its
        // timeout is removed and its callback receives onCancelled. When connectedFirst resends
        // the stored object, the ids are equal, so nothing is cancelled.
        TagMessage lastTag = mLastTagMap.get(tagMsg.getCode());
        ///////////////////上次请求未完成，正确处理之前的请求(onCancelld)/////////////////
        if (lastTag != null && !lastTag.getRequestID().equals(tagMsg.getRequestID()) && !lastTag.isHandled()) {
            try {
                InternalLogUtil.d(TAG, "sendTagMessage cannel lastTag=" + lastTag);
                mLastTagMap.remove(tagMsg.getCode());
                mConnectHandler.removeMessages(ConnectHandler.TAG_TIMEOUT, lastTag);
                lastTag.getCallBack().onCancelled();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A fresh id each time, even on resend, so a reply to an earlier send of the same tag no
        // longer matches.
        String requestID = getTagRequestID(tagMsg);
        tagMsg.setRequestID(requestID);
        tagMsg.setIsHandled(false);
        // Stored even when the socket is not open, so connectedFirst resends it after the next
        // connect reply.
        mLastTagMap.put(tagMsg.getCode(), tagMsg);

        InternalLogUtil.i(TAG, "sendTagMessage : tag requestID(" + requestID + ")");
        if (isOpen()) {
            JSONObject json = new JSONObject();
            try {
                json.put("_t", 3);
                JSONObject data = new JSONObject();
                data.put("id", tagMsg.getRequestID());
                data.put("code", tagMsg.getCode());
                data.put("type", tagMsg.getType());
                data.put("data", tagMsg.getData());

                json.put("d", data);

                // The frame is {"_t":3,"d":{id,code,type,data}}; the timeout message carries the
                // TagMessage itself, so removeMessages with that object cancels exactly this
                // request.
                mClient.send(json.toString());

                Message msg = new Message();
                msg.what = ConnectHandler.TAG_TIMEOUT;
                msg.arg1 = CMD_TAG;
                msg.obj = tagMsg;

                mConnectHandler.sendMessageDelayed(msg, 10 * 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NotYetConnectedException | WebsocketNotConnectedException e) {
                // 未连接时忽略
            }
        }
    }

    /**
     * Acks the send numbers of a socket push batch as {"_t":2,"ids":[...]}; nothing is sent unless
     * the connection is open.
     */
    private void ackPushMessage(List<String> sendNumberList) {
        InternalLogUtil.i(TAG, "ack push message");
        JSONObject json = new JSONObject();
        try {
            json.put("_t", 2);
            json.put("ids", new JSONArray(sendNumberList));
            if (isOpen()) {
                InternalLogUtil.i(TAG, json.toString());
                mClient.send(json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NotYetConnectedException | WebsocketNotConnectedException e) {
            // 未连接时忽略
        }
    }

    ////////////当前ip地址/////////////////
    public String getClientIP() {
        // The IP comes from the connect reply and is only meaningful in state 4; ON_CLOSE clears
        // it.
        if (getStatus() == 4) {
            return mClientIP;
        }

        return null;
    }

    public String getCurHostUrl() {
        if (getStatus() == 4) {
            return mCurHostUrl;
        }

        return "未连接";
    }

    private boolean isOpen() {
        // Requires state 4 as well as an open socket. During the waiting state, before the connect
        // reply arrives, user reports, tag frames and acks are not sent.
        boolean isopen = (getStatus() == 4) && mClient != null && mClient.isOpen();
        InternalLogUtil.i(TAG, "Push isOpen(" + isopen + ")");
        return isopen;
    }


    ////////获取当前websocket连接的服务器ip//////
    public String getWebsocketRemoteIp() {
        // Read straight from the socket, whatever the connection state.
        return mClient != null && mClient.getRemoteSocketAddress() != null ? mClient.getRemoteSocketAddress().getAddress().getHostAddress() : null;
    }

    /////////注册RT监听器/////////
    public void register(final IRealTimePushListener listener) {
        // Assigned on the handler thread; null is ignored, so a registered listener cannot be
        // cleared through this call.
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    mRealTimePushListener = listener;
            }
        });
    }

    private void onNetQuality(WebSocketClient client, boolean succ, long latency, Exception e) {
    }


    //////////////初始化连接//////////////////////
    private void connectedFirst(final JSONObject json, long latency) {
        // Missing fields take defaults: status -1, page -1, error empty, limits 0; "reset" equal
        // to 1 sets the fast flag.
        int status = json.optInt("status", -1);
        int page = json.optInt("page", -1);
        String clientIp = json.optString("clientip");
        String error = json.optString("error", "");
        int max = json.optInt("max");
        int min = json.optInt("min");
        int initial = json.optInt("default");

        boolean fast = json.optInt("reset") == 1;


        ConnectedCMDParams params = new ConnectedCMDParams(fast, initial, min, max, error, clientIp, page, status);

        InternalLogUtil.i(TAG,
                "connectedFirst & user change response message : " + params +
                        ", curState=" + getStatus());

        // A token error closes the connection with an IllegalArgumentException, which reaches the
        // retry mode through ON_CLOSE.
        if ("token error".equals(error)) {
            mConnectHandler.removeMessages(ConnectHandler.CLOSE);
            Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                    new CloseAction(CloseFrame.ABNORMAL_CLOSE,
                            new IllegalArgumentException("token error"), null)).sendToTarget();
            return;
        }

        // Only an explicit status 0 counts as a server failure; a reply without status (-1)
        // continues.
        if (status == 0) {
            mConnectHandler.removeMessages(ConnectHandler.CLOSE);
            Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                    new CloseAction(CloseFrame.ABNORMAL_CLOSE, new ServerException("server 异常"), null)).sendToTarget();
            return;
        }

        InternalLogUtil.d(TAG, "connected need resend tag=" + mLastTagMap.size());
        // Resends are posted, not called directly, so they run after the state switch below and
        // isOpen is already true when they send.
        for (final TagMessage tagMsg : mLastTagMap.values()) {
            mConnectHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendTagMessage(tagMsg);
                }
            });
        }

        /////////////连接成功//////////////////////
        if (getStatus() == 3) {
            // mPingRTT held the connect start stamp; for example, started at 10000 and confirmed
            // at 10350, it becomes 350.
            mPingRTT = (SystemClock.elapsedRealtime() - mPingRTT);

            InternalLogUtil.i(TAG, "connected : pingRTT=" + mPingRTT + ", latency=" + latency);
            mClientIP = params.clientIp;
            setState(new ConnectedState(params));
            mPingFailed = 0;
            mPongTime = SystemClock.elapsedRealtime();
            // Polling stops while the socket is connected and pushes arrive on it directly.
            mConnectHandler.removeMessages(ConnectHandler.POLL);
            onNetQuality(mClient, true, latency, null);
        } else if (getStatus() == 4) {
            if (mCurRetryMode instanceof QuicklyRetryMode) {
                ((QuicklyRetryMode) mCurRetryMode).updatePage(page);
            } else {
                InternalLogUtil.i(TAG, "valid retrymode");
            }
        } else {
            // A reply in any other state is treated as invalid and closes the connection.
            mConnectHandler.removeMessages(ConnectHandler.CLOSE);
            Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                    new CloseAction(CloseFrame.ABNORMAL_CLOSE, new InvalidStateException("invalid state"), null)).sendToTarget();
        }
    }


    ////////////启动/////////////////
    private void start(boolean isFirst, int startType, boolean force, long delay) {
        // Posted, so the START token is built and dispatched on the handler thread. The first
        // network-recovery request after registration is dropped, because registering for
        // CONNECTIVITY_ACTION delivers the current state as a sticky broadcast.
        final boolean fIsFirst = isFirst;
        final int fType = startType;
        final boolean fForce = force;
        final long fDelay = delay;
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fType == START_TYPE_NETWORK_RECOVER && !dropStickyBroadcast) {
                    dropStickyBroadcast = true;
                    InternalLogUtil.d(TAG, " drop sticky network broadcast");
                } else {
                    StartEvent start = new StartEvent(fIsFirst, fType, fForce, new EventTimeToken(ConnectHandler.START, fDelay));
                    dispatchEvent(start);
                }
            }
        });

    }

    public void start(int type, boolean force, long delay) {
        start(false, type, force, delay);
    }

    /**
     * Public entry: a STOP not yet handled is removed, and INITIATE only acts from the closed
     * state.
     */
    public synchronized void start(boolean switchIP42) {
        InternalLogUtil.i(TAG, "start call switchIP42=" + switchIP42);
        mInTestEnv = switchIP42;
        mConnectHandler.removeMessages(ConnectHandler.STOP);
        mConnectHandler.sendEmptyMessage(ConnectHandler.INITIATE);

    }

    /**
     * Same as start(boolean) after a delay; a later close removes the pending INITIATE.
     */
    public synchronized void delayStart(long delay, boolean switchIP42) {
        InternalLogUtil.i(TAG, "start call delay=" + delay + " start call switchIP42=" + switchIP42);
        mInTestEnv = switchIP42;
        mConnectHandler.removeMessages(ConnectHandler.STOP);
        mConnectHandler.sendEmptyMessageDelayed(ConnectHandler.INITIATE, delay);
    }

    /**
     * Removes every queued message and runnable on the handler, including POLL and pending timers,
     * then switches to live-room retrying. If a live-room mode is already connecting, it leaves it
     * alone.
     */
    public synchronized void fastStart() {
        mInTestEnv = false;
        mConnectHandler.removeCallbacksAndMessages(null);
        isLiveRoomMode = true;
        mConnectHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurRetryMode != null && (mCurRetryMode instanceof LiveRoomRetryMode)) {
                    if (mClient != null && mClient.isConnecting()) {
                        return;
                    }
                } else {
                    if (mClient != null && mClient.isConnecting()) {
                        mClient.close();
                    }
                    // When not connected, the address the old mode started from is moved to the
                    // end of the list, so the live-room mode tries other addresses first.
                    if (getStatus() != 4 && mCurRetryMode != null) {
                        CommonServiceUtil.setAddressToEnd(mCurRetryMode.getmOriUrl());
                        InternalLogUtil.i(TAG, "OriUrl =" + mCurRetryMode.getmOriUrl());
                    }
                    setCurRetryMode(new LiveRoomRetryMode(CommonServiceUtil.getAckWSAddress(), PushImpl.this));
                }
                FAPushAgent.get().runtime().onBiEvent("START_TYPE_LIVE_ROOM");
                // A forced zero-delay START; once it is handled, the START case rebuilds a
                // LiveRoomRetryMode because isLiveRoomMode is true.
                StartEvent start = new StartEvent(false, START_TYPE_LIVE_ROOM, true, new EventTimeToken(ConnectHandler.START, 0));
                start.setHandled(true);
                dispatchEvent(start);
            }
        });
    }

    public void setPushConnectListener(IPushFailListener listener) {
        iPushFailListener = listener;
    }

    /**
     * A pending INITIATE is removed so a queued start cannot reopen the connection after this
     * stop.
     */
    public synchronized void close() {
        InternalLogUtil.i(TAG, "close call");
        mConnectHandler.removeMessages(ConnectHandler.INITIATE);
        mConnectHandler.sendEmptyMessage(ConnectHandler.STOP);
    }

    public synchronized void delayClose(long delay) {
        InternalLogUtil.i(TAG, "close call delay=" + delay);
        mConnectHandler.removeMessages(ConnectHandler.INITIATE);
        mConnectHandler.sendEmptyMessageDelayed(ConnectHandler.STOP, delay);
    }

    /**
     * Entry used by retry modes to schedule the next attempt; the token goes through the same
     * current-event and sleep-mode scheduling as pings.
     */
    public void connect(long delay) {
        if (mHostBlack == null) {
            mHostBlack = new HostBlack(pullInterval);
        }

        dispatchEvent(new EventTimeToken(ConnectHandler.CONNECT, delay));
    }

    private void connect(EventTimeToken event) {
        // Only the token that is still curEvent connects; others are logged and ignored.
        if (event != null && event.equals(curEvent)) {
            curEvent.setHandled(true);
            if (mCurRetryMode != null && mCurRetryMode instanceof QuicklyRetryMode) {
                // Under QuicklyRetryMode, a token that fires more than 5 s after its due time is
                // treated as failed. For example, sent at 100000 with delay 30000 and handled at
                // 140000: 140000 - 100000 - 5000 = 35000 > 30000, giving QuicklyFailedState(0).
                if (SystemClock.elapsedRealtime() - event.sendTime - 5000 > event.delay) {
                    setState(new QuicklyFailedState(0));
                    FAPushAgent.get().runtime().onBiEvent("mCurRetryMode instanceof QuicklyRetryMode");
                    return;
                }
            }
            String beUrl = mCurRetryMode != null && !TextUtils.isEmpty(mCurRetryMode.getUrl()) ? mCurRetryMode.getUrl() : null;

            if (beUrl != null) {
                try {
                    // A refused frequent attempt is reported as an ON_CLOSE with code 40003 for
                    // the current client, so it passes the client check and the retry mode chooses
                    // what to do next.
                    if (isFrequently(beUrl)) {
                        CloseDetail detail = new CloseDetail(40003, null, false, 0, null, mClient);
                        Message message = Message.obtain(mConnectHandler, ConnectHandler.ON_CLOSE);
                        message.obj = detail;
                        message.sendToTarget();
                        FAPushAgent.get().runtime().onBiEvent("isFrequently(beUrl)");
                        return;
                    }

                    // mUrl is set only after the check, because isFrequently compares the new host
                    // with the previous mUrl.
                    mUrl = beUrl; // 作为目的Url
                    mCurHostUrl = NetworkUtil.getServerOfUrl(mUrl);
                    mPingRTT = SystemClock.elapsedRealtime();
                    connectRequestTime = System.currentTimeMillis();
                    connectRequestElapsedtime = SystemClock.elapsedRealtime();


                    InternalLogUtil.i(TAG, "connect url=" + mUrl);
                    FAPushAgent.get().runtime().onBiEvent("connect url=" + mUrl);

                    // 创建WebSocket并完成连接
                    mClient = new WebSocketClient(new URI(mUrl), new Draft_17(), null, mCurRetryMode.getTimeout()) {
                        private long latency;
                        private Exception error;

                        @Override
                        public void onOpen(ServerHandshake hand) {
                            // Runs on the library's thread; latency is kept in the client's field
                            // so the later connect reply and close detail can report it.
                            long l = System.currentTimeMillis() - connectRequestTime;
                            connectSuccTime = System.currentTimeMillis();
                            CommonServiceUtil.recordTime(mUrl, (connectSuccTime - connectRequestTime));

                            latency = l;
                            InternalLogUtil.i(TAG, "onOpen : " + hand.getHttpStatusMessage() + ", latency=" + l);
                            ////////////连接成功，则清空Exception/////////////////
                            error = null;
                        }

                        @Override
                        public void onWebsocketPong(WebSocket conn, Framedata pong) {
                            // The pong payload is parsed as an integer and passed as arg1; a
                            // payload that does not parse is caught and no PONG is queued.
                            boolean pongData = isRightPong(pong);
                            boolean notVail = true;
                            if (pongData) {
                                final Message message = Message.obtain(mConnectHandler, ConnectHandler.PONG);
                                try {
                                    notVail = false;
                                    String pongTime = new String(pong.getPayloadData().array());
                                    message.arg1 = Integer.valueOf(pongTime);
                                    message.obj = this;
                                    message.sendToTarget();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (notVail) {
                                InternalLogUtil.i(TAG, "onWebsocketPong ：Pong data error");
                            }
                        }

                        @Override
                        public void onMessage(final String s) {
                            // Runs on the socket's thread; every message type is posted to the
                            // handler so that state is touched on one thread only.
                            InternalLogUtil.i(TAG, "onMessage : s = " + s);

                            try {
                                if (!TextUtils.isEmpty(s)) {
                                    final JSONObject json = new JSONObject(s);
                                    // A missing or unknown "_t" falls through the switch and the
                                    // frame is ignored.
                                    int type = json.optInt("_t", -1);
                                    switch (type) {
                                        case CMD_CONNECT_OR_USER_STATE:
                                            Message msg = new Message();
                                            msg.what = ConnectHandler.ON_CONNECTED;
                                            // The client passes itself so ON_CONNECTED can reject
                                            // a reply from a client that has been replaced.
                                            msg.obj = new ConnectedDetail(json, latency, this);
                                            mConnectHandler.sendMessage(msg);
                                            break;
                                        case CMD_PUSH:
                                            final UserMessage pushMessage = UserMessage.fromJson(json);
                                            // fromType 1 marks the socket path, which
                                            // handlePushMessage accepts only while open and acks.
                                            pushMessage.setFromType(1);
                                            mConnectHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 处理消息
                                                    handlePushMessage(pushMessage);
                                                }
                                            });
                                            break;
                                        case CMD_TAG:
                                            mConnectHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 处理消息
                                                    handleTagResponseMsg(json);
                                                }
                                            });
                                            break;
                                        case CMD_CTRL:
                                            mConnectHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 处理消息
                                                    handleServerSwitch(json);
                                                }
                                            });
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onClose(int code, String reason, boolean remote) {
                            long lastLatency = latency;
                            // The close detail carries any error captured by onError, so ON_CLOSE
                            // can report the cause as well as the code.
                            CloseDetail detail = new CloseDetail(code, reason, remote, lastLatency, error, this);
                            Message message = Message.obtain(mConnectHandler, ConnectHandler.ON_CLOSE);
                            message.obj = detail;
                            message.sendToTarget();
                        }

                        @Override
                        public void onError(Exception e) {
                            InternalLogUtil.i(TAG, "onError : " + e.getMessage());
                            // Only stored here; the library's onClose that follows delivers it to
                            // the handler.
                            error = e;
                            FAPushAgent.get().runtime().onBiEvent("error url = " + mCurHostUrl + "onError : " + e.getMessage());
                        }

                    };
                    // Starts the connection without blocking this thread; results come back
                    // through the callbacks above.
                    mClient.connect();

                } catch (Exception ex) {
                    InternalLogUtil.e(TAG, Log.getStackTraceString(ex));
                    // A failure while building or starting the client goes through start(false).
                    // That re-queues INITIATE, which only acts from the closed state, and clears
                    // the test-environment flag. It is also reported as an abnormal close, so the
                    // retry mode schedules the next attempt.
                    Message.obtain(mConnectHandler, ConnectHandler.ON_CLOSE,
                            new CloseDetail(CloseFrame.ABNORMAL_CLOSE, null, false, 0, ex, mClient)).sendToTarget();
                    start(false);
                    FAPushAgent.get().runtime().onBiEvent("Exception : ex" + ex.getMessage());
                } catch (Error error) {
                    InternalLogUtil.e(TAG, Log.getStackTraceString(error));
                    FAPushAgent.get().runtime().onBiEvent("Error error : " + error.getMessage());
                    start(false);
                }
            } else {
                // With no URL from the retry mode, a forced start builds a fresh mode from the
                // address list.
                InternalLogUtil.i(TAG, "empty url");
                FAPushAgent.get().runtime().onBiEvent("empty url");
                start(START_TYPE_NO_EXPECT, true, 0);
            }
        } else {
            InternalLogUtil.i(TAG, "handle CONNECT abandon");
            FAPushAgent.get().runtime().onBiEvent("handle CONNECT abandon");
        }
    }


    /**
     * The target state is set first, so listeners and the retry mode see it before the socket
     * closes. The error is stored so ON_CLOSE reports it. closeBlocking waits on this thread, so
     * the resulting ON_CLOSE is handled after this method returns. The code is only logged.
     */
    private void close(int code, Exception error, IConnectState state) {
        InternalLogUtil.i(TAG, "close : code=" + code + ", error=" + (error != null ? error.getMessage() : error) + " , state=" + (state != null ? state.getState() : state));

        if (state != null) {
            setState(state);
        }

        if (mClient != null) {
            if (error != null) {
                mError = error;
            }

            try {
                mClient.closeBlocking();
            } catch (InterruptedException e) {
                InternalLogUtil.i(TAG, e.getMessage());
            }
        }
    }

    ////////////网络切换重连侦听广播//////////////////
    private boolean dropStickyBroadcast = false;
    /**
     * A connected network forces a NETWORK_RECOVER start, delayed by mNetworkFlipping (0 here);
     * "network_has_ready" spends oneMoreChance on a single unforced start.
     */
    private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
        private static final String TAG = "NetworkChangeReceiver";

        /**
         * 网络恢复后启动的延迟
         */
        private long mNetworkFlipping = 0l;

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (context == null)
                    return;

                try {
                    ConnectivityManager connectMgr = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (connectMgr == null)
                        return;

                    NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                    if (mNetworkInfo != null && mNetworkInfo.isConnected()) { // 有网络连接
                        start(START_TYPE_NETWORK_RECOVER, true, mNetworkFlipping);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else if (strAction.equals("com.zaltatro.android.action.network_has_ready")) {
                if (oneMoreChance) {
                    InternalLogUtil.d(TAG, "network ready");
                    oneMoreChance = false;
                    start(START_TYPE_ONE_MORE_CHANCE, false, 0);
                }
            }
        }
    };

    /////////屏幕点亮关闭监听器/////////
    private BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent
                    .getAction())) {
                mConnectHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mPingMode = Intent.ACTION_SCREEN_ON.equals(intent
                                .getAction()) ? MODE_ACITVE : MODE_SLEEP;

                        InternalLogUtil.d(TAG, "screen on=" + !(mPingMode == MODE_SLEEP));
                        if (screenListener != null) {
                            screenListener.onScreenOnOrOff(Intent.ACTION_SCREEN_ON
                                    .equals(intent.getAction()));
                        }

                        // On screen-on, a pending token that may have been parked in an alarm is
                        // cancelled and resent with zero delay. curEvent is cleared first, so the
                        // new token is not rejected as unable to follow the old one.
                        if (mPingMode == MODE_ACITVE && curEvent != null && !curEvent.isHandle()) {
                            InternalLogUtil.d(TAG, "event(" + curEvent.type + "), quickly dispatch");

                            cancelEvent(curEvent); // stop event

                            EventTimeToken fastEvent = null;
                            if (curEvent instanceof StartEvent) {
                                StartEvent origin = (StartEvent) curEvent;
                                fastEvent = new StartEvent(origin.isFirst, origin.startType, origin.force, new EventTimeToken(origin.type, 0));
                            } else {
                                fastEvent = new EventTimeToken(curEvent.type, 0);
                            }

                            curEvent = null;
                            dispatchEvent(fastEvent);
                        }
                    }
                });
            }
        }
    };

    /**
     * A reply counts only if the latest request for its code has the same id. Status 1 is success
     * with a null error; any other status passes the server's error text to the callback, which
     * runs on the pool.
     */
    private void handleTagResponseMsg(JSONObject json) {
        JSONObject data = json.optJSONObject("d");
        if (data != null) {
            String id = data.optString("id", "");
            int code = data.optInt("code", 0);
            int type = data.optInt("type", 0);
            int statuz = data.optInt("status", 0);
            String error = data.optString("error", "");

            final TagMessage tagMessage = mLastTagMap.get(code);
            if (tagMessage != null && id.equals(tagMessage.getRequestID())) {
                mConnectHandler.removeMessages(ConnectHandler.TAG_TIMEOUT, tagMessage);
                tagMessage.setIsHandled(true);
                InternalLogUtil.d(TAG, "handleTagResponseMsg handle tag=" + tagMessage);
                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tagMessage.getCallBack().onTagResponsed(statuz == 1, statuz == 1 ? null : error);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                InternalLogUtil.d(TAG, "handleTagResponseMsg cannel for tagid=" + id);
            }
        }
    }

    /**
     * Source filter: polled batches (fromType 2) are dropped while the socket is open, and socket
     * batches (fromType 1) are dropped when it is not. This stops a batch arriving on both paths
     * from being delivered twice.
     */
    private void handlePushMessage(UserMessage msg) {
        if (!(isOpen() && msg.getFromType() == 2)
                && !(!isOpen() && msg.getFromType() == 1)) {
            // Messages are delivered only for the current user; a negative uid or another user's
            // uid still gets acked but never reaches the listener.
            boolean notChange = msg.getUid() >= 0 && msg.getUid() == mCurUser.uid;

            final List<PushMessage> msgList = new ArrayList<>();



            List<PushMessage> cacheList = msg.getMessages();
            List<String> sendList = new ArrayList<>();
            if (cacheList != null && cacheList.size() > 0) {
                for (final PushMessage pushMsg : cacheList) {
                    ////////////触发手机响应，需要记录包id/////////////////
                    if (notChange) {
                        // Send numbers already seen are skipped, except "0" from a poll, which is
                        // always delivered.
                        if (!cacheMsgId.contains(pushMsg.getSendNumber()) ||
                                ("0".equals(pushMsg.getSendNumber()) && msg.getFromType() == 2)) {
                            if (cacheMsgId.size() == MAX_CACHE) {
                                cacheMsgId.remove(MAX_CACHE - 1);
                            }
                            cacheMsgId.add(0, pushMsg.getSendNumber());
                            msgList.add(pushMsg);
                        }
                    }

                    // Every send number is acked, including duplicates, so the server stops
                    // resending them.
                    sendList.add(pushMsg.getSendNumber());
                }

                if (sendList.size() > 0 && msg.getFromType() == 1) {
                    ackPushMessage(sendList);
                }

                boolean canExecute = executor != null && !executor.isShutdown();
                InternalLogUtil.i(TAG, "onPushMessage : msgList=" + msgList + ", canExecute=" + canExecute + ", type=" + msg.getFromType() + ",listener:"+ mRealTimePushListener);

                // Only new messages are passed to the listener, together with the batch uid and
                // source type.
                if (msgList.size() > 0 && canExecute) {
                    final UserMessage fMsg = msg;
                    final IRealTimePushListener listener = mRealTimePushListener;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    listener.onPushMessage(msgList, fMsg.getUid(), fMsg.getFromType());
                                }catch (Exception e){
								}
                            }
                        }
                    });
                }
            }
        } else {
            InternalLogUtil.i(TAG, "handlePushMessage abandon for type miss");
        }

    }


    /**
     * A type-1 control frame lists servers to switch to; the type may arrive as a number or as a
     * numeric string.
     */
    private void handleServerSwitch(JSONObject json) {
        JSONObject data = json.optJSONObject("d");
        if (data != null) {
            int type = data.optInt("type", -1);
            if (type == -1) {
                try {
                    type = Integer.valueOf(data.optString("type", "-1"));
                } catch (Exception e) {

                }
            }

            ////////////包含地址数组//////////////////////////////////
            if (type != -1 && type == 1) {
                JSONArray switchHosts = data.optJSONArray("data");
                List<String> servers = new ArrayList<String>();
                if (switchHosts != null) {
                    for (int i = 0; i < switchHosts.length(); i++) {
                        JSONObject hosts = switchHosts.optJSONObject(i);
                        if (hosts != null) {
                            String host = hosts.optString("host", "");
                            int port = hosts.optInt("port", 0);

                            // Each entry becomes host or host:port, for example
                            // {"host":"a","port":443} gives "a:443", while port 0 or a missing
                            // port gives "a".
                            servers.add(host + (port == 0 ? "" : (":" + port)));
                        }
                    }
                }

                // The new server list rides in the exception, so the retry mode receives it
                // through ON_CLOSE.
                mConnectHandler.removeMessages(ConnectHandler.CLOSE);
                Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                        new CloseAction(CloseFrame.ABNORMAL_CLOSE, new SwitchServerException("切换服务器", servers), null)).sendToTarget();
            }
        }
    }

    ////////////心跳应答//////////////////
    private void handlePong(final int page) {
        // Only a connected socket processes pongs.
        if (getStatus() != 4) {
            InternalLogUtil.i(TAG, "handle PONG abandon : state=" + getStatus());
            return;
        }
        mPongTime = SystemClock.elapsedRealtime();
        long lastRTT = mPongTime - mPingTime;
        // Weighted toward the newest sample: for a last round trip of 300 and a previous estimate
        // of 120, 5*300/6 + 120/6 = 250 + 20 = 270.
        mPingRTT = (5 * lastRTT / 6 + mPingRTT / 6);
        mPingFailed = 0;

        // 检测到PONG，取消定时器
        cancelEvent(curEvent);

        if (mCurRetryMode instanceof QuicklyRetryMode) {
            QuicklyRetryMode retryMode = (QuicklyRetryMode) mCurRetryMode;
            InternalLogUtil.i(TAG, "onWebsocketPong ： lastPingRTT(" + lastRTT + "), pingRTT(" + mPingRTT + "), page=" + retryMode.getPage() + ", code=" + page);
            // The integer from the pong payload: 502 closes into QuicklyFailedState(2), 501 closes
            // normally, and anything else schedules the next ping at the policy's interval.
            if (page == 502) {
                mConnectHandler.removeMessages(ConnectHandler.CLOSE);
                Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(CloseFrame.ABNORMAL_CLOSE, null, new QuicklyFailedState(2))).sendToTarget();
            } else if (page == 501) {
                mConnectHandler.removeMessages(ConnectHandler.CLOSE);
                Message.obtain(mConnectHandler, ConnectHandler.CLOSE, new CloseAction(CloseFrame.NORMAL, null, null)).sendToTarget();
            } else {
                retryMode.onPong();
                delayPing(retryMode.getPingPongPolicy().getPingInterval());
            }
        }
    }

    ///////////////心跳处理///////////////////////////////////
    private void handlePing(EventTimeToken event) {
        // The token must be current, the socket connected and the mode a QuicklyRetryMode;
        // anything else ends the heartbeat chain.
        if (event != null && event.equals(curEvent)) {
            curEvent.setHandled(true);
            if (getStatus() != 4 || !(mCurRetryMode instanceof QuicklyRetryMode)) {
                InternalLogUtil.i(TAG, "handle PING abandon : state=" + getStatus() +
                        ", curRetryMode=" + (mCurRetryMode != null ? mCurRetryMode.getType() : null));

                return;
            }
            InternalLogUtil.i(TAG, "ping next : failed(" + mPingFailed + ")");

            QuicklyRetryMode retryMode = (QuicklyRetryMode) mCurRetryMode;

            // 检查Ping超时
            if (SystemClock.elapsedRealtime() - event.firstTime - 5 * 1000 > retryMode.getPingPongPolicy().maxPingInterval()) {
                mConnectHandler.removeMessages(ConnectHandler.CLOSE);
                Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                        new CloseAction(CloseFrame.ABNORMAL_CLOSE,
                                new SchduleTimeoutException(0, "ping超时"), null)).sendToTarget();

                return;
            }

            // 检查Ping次数异常
            if (mPingFailed == 3) {
                mConnectHandler.removeMessages(ConnectHandler.CLOSE);
                Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                        new CloseAction(CloseFrame.ABNORMAL_CLOSE,
                                new HeartbeatNoResponseException("连续3次无法接收到PONG"), null)).sendToTarget();

                return;
            }

            // 延迟心跳重试
            delayPing(2 * mPingRTT + 2 * 1000, event.firstTime); // 加上2秒缓冲

            // 发送Ping
            FramedataImpl1 frame = new PingFrame();
            // Payload "200" in a masked final ping frame; the pong is expected to carry an integer
            // that handlePong reads as its code.
            frame.setPayload(ByteBuffer.wrap(Charsetfunctions.utf8Bytes("200")));
            frame.setFin(true);
            frame.setTransferemasked(true);
            mPingTime = SystemClock.elapsedRealtime();
            mClient.sendFrame(frame);
            mPingFailed++;

        } else {
            InternalLogUtil.i(TAG, "handle PING abandon");
        }
    }


    private boolean isRightPong(Framedata pong) {
        return true;
    }

    ///////////////网络监听///////////////
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof NetModeControler) {
            NetModeControler.StateObject state = (NetModeControler.StateObject) data;
            if (state.getNotifyType() == 2) {
                int curMode = (Integer) state.getData();
                int curState = getStatus();
                switch (curMode) {
                    case 0:
                        InternalLogUtil.i(TAG, "online");
                        // Going online forces an ONLINE start after 3 s, unless the connection is
                        // closed or already connected.
                        if (curState != 1 &&
                                curState != 4) {
                            start(START_TYPE_ONLINE, true, 3000);
                        }
                        break;
                    case 1:
                        InternalLogUtil.i(TAG, "offline");
                        // A connected socket closes with an OfflineModeException, which ON_CLOSE
                        // leaves out of the quality report; any other non-closed state moves
                        // straight to FailedState(2, false) with retry disabled.
                        if (curState == 4) {
                            mConnectHandler.removeMessages(ConnectHandler.CLOSE);
                            Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                                    new CloseAction(CloseFrame.ABNORMAL_CLOSE,
                                            new OfflineModeException("离线模式"), null)).sendToTarget();
                        } else if (curState != 1) {
                            mConnectHandler.removeMessages(ConnectHandler.CLOSE);
                            Message.obtain(mConnectHandler, ConnectHandler.CLOSE,
                                    new CloseAction(CloseFrame.ABNORMAL_CLOSE, null, new FailedState(2, false))).sendToTarget();
                        }
                        break;
                }

            }
        }
    }

    ///////////获得WakeLock///////////////
    private void acquireLocked() {
        InternalLogUtil.i(TAG, "ack wake lock");
        // Paired with releaseLocked in finally blocks so each acquire is matched even when
        // scheduling throws.
        mLock.lock();
    }

    ///////////释放WakeLock///////////////
    private void releaseLocked() {
        InternalLogUtil.i(TAG, "release wake lock");
        mLock.unlock();
    }
}
