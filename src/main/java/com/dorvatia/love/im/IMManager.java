/*
 * Singleton facade over the TIM SDK. init must run before anything else: it builds the config
 * cache, starts the SDK and installs the status, refresh and connection callbacks, which feed
 * userStateListener, connectionListener, the connected flag and messageDispatcher. Login, logout,
 * profile updates and group calls go straight to the SDK managers. Sending and listener
 * registration are forwarded to messageCenter, which reads the current conversation from the same
 * messageDispatcher that the constructor wires in. quitAllGroups chains loadAllConversations, a
 * filter, quits and deletes, and calls applyJoinGroup on both its success and error paths.
 */
package com.dorvatia.love.im;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.ConnectionListener;
import com.dorvatia.love.im.callback.ImListener;
import com.dorvatia.love.im.callback.MessageListener;
import com.dorvatia.love.im.callback.ProgressListener;
import com.dorvatia.love.im.callback.SimpleConnListener;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.im.callback.UserStateListener;
import com.dorvatia.love.im.config.ImConfig;
import com.dorvatia.love.im.face.FaceManager;
import com.dorvatia.love.im.util.BitMasks;
import com.dorvatia.love.im.util.CacheDirs;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.callback.UserCallback;
import com.dorvatia.love.modul.user.login.UserLoginHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.tencent.imsdk.TIMBackgroundParam;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 IM服务入口，封装登录、资料更新及消息的发送与接收
 */
public class IMManager {
    // 消息分发器
    private final MessageManager messageDispatcher;
    /**
     * Batch group-detail fetcher used only by queryGroupInfos.
     */
    private final GroupInfoFetcher groupManager;
    /**
     * Owns sending and the incoming-message listeners; every message and listener registration
     * call below is forwarded to it.
     */
    private final IMMessageManager messageCenter;

    /**
     * Set through setUserStateListener; the SDK status callbacks in init do nothing while it is
     * null.
     */
    private UserStateListener userStateListener;
    /**
     * Notified from the connection callbacks in init only when non-null.
     */
    private ConnectionListener connectionListener;
    /**
     * Created in initCaches and null until init runs; supplies the SDK config passed to
     * TIMManager.init.
     */
    private ImConfig conversationCache;

    /**
     * Written only by the SDK connection callbacks: true after onConnected, false after
     * onDisconnected.
     */
    private boolean connected = false;
    /**
     * Guards login against a second call while one is pending; see login.
     */
    private final AtomicBoolean loginInFlight = new AtomicBoolean(false);

    /**
     * Lazy holder idiom: the instance is built when SingletonHolder is first touched, and JVM
     * class initialisation makes that thread-safe without locking.
     */
    public static IMManager getInstance() {
        return SingletonHolder.instance;
    }

    static class SingletonHolder {
        static final IMManager instance = new IMManager();
    }

    /**
     * The message center must get messageDispatcher as its conversation source here, because every
     * send path in it reads the current conversation from that source.
     */
    private IMManager() {
        messageDispatcher = new MessageManager();
        groupManager = new GroupInfoFetcher();
        messageCenter = new IMMessageManager();
        messageCenter.setConversationSource(messageDispatcher);
    }

    /**
     登录聊天服务器之前一定要先调用init方法，才能进行各种操作
     *
     * @param context
     */
    public void init(Context context, int sdkAppId) {
        // Must come first, because the next line reads the SDK config from the conversationCache
        // that initCaches creates.
        initCaches(context, sdkAppId);

        TIMManager.getInstance().init(context, conversationCache.getSdkConfig());

        TIMUserConfig config = new TIMUserConfig();
        config.disableAutoReport(true);
        config.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // Force-offline and signature-expiry events are dropped when no listener has been
                // registered yet.
                if (userStateListener == null) {
                    return;
                }
                userStateListener.onForceOffline();
                //被其他终端踢下线
            }

            @Override
            public void onUserSigExpired() {
                if (userStateListener == null) {
                    return;
                }
                userStateListener.onUserSigExpired();
                //用户签名过期了，需要刷新userSig重新登录SDK
            }

        });
        config.setRefreshListener(new TIMRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("IMService", "onRefresh() called");
            }

            @Override
            public void onRefreshConversation(List<TIMConversation> list) {
                Log.d("IMService", "onRefreshConversation() called with: list = [" + list + "]");
                // SDK conversation refreshes are pushed into messageDispatcher, the same object
                // that later serves conversation lists and the current conversation.
                messageDispatcher.onConversationsUpdated(list);
            }
        });
        config.setConnectionListener(new SimpleConnListener() {
            @Override
            public void onConnected() {
                super.onConnected();
                Log.d("IMService", "onConnected() called");

                // The outer listener is optional; the connected flag is updated whether or not one
                // is set.
                if (connectionListener != null) {
                    connectionListener.onConnected();
                }

                connected = true;
            }

            @Override
            public void onDisconnected(int code, String desc) {
                super.onDisconnected(code, desc);
                Log.d("IMService", "onDisconnected() called with: code = [" + code + "], desc = [" + desc + "]");
                if (connectionListener != null) {
                    connectionListener.onDisconnected();
                }

                connected = false;
            }
        });

        // Installed during init, which callers run before login, so these callbacks are already in
        // place for the session.
        TIMManager.getInstance().setUserConfig(config);

        // 创建相关的目录
        CacheDirs.createDirs();
    }


    /**
     * 初始化会话缓存
     *
     * @param context    application的context
     * @param sdkAppId
     */
    private void initCaches(Context context, int sdkAppId) {
        // A new ImConfig is built on every call, so running init again replaces the previous cache
        // object.
        conversationCache = new ImConfig();
        conversationCache.init(context, sdkAppId);
        // 开始加载emoji
        FaceManager.loadEmojis();
    }

    /**
     * Returns null until init has run.
     */
    public ImConfig getConversationCache() {
        return conversationCache;
    }

    public void setUserStateListener(UserStateListener listener) {
        // A null listener is logged and ignored, so an earlier listener stays registered; this
        // method cannot clear it.
        if (listener == null) {
            Log.w("IMService", "setUserStateListener() called with: null userStateListener ");
            return;
        }

        userStateListener = listener;
    }

    /**
     * Synchronous pass-throughs to the SDK's local query methods; nothing is fetched from the
     * network here.
     */
    public TIMGroupDetailInfo queryGroupInfo(String groupId) {
        return TIMGroupManager.getInstance().queryGroupInfo(groupId);
    }

    public TIMUserProfile queryUserProfile(String user) {
        return TIMFriendshipManager.getInstance().queryUserProfile(user);
    }

    public void queryUserProfiles(List<String> users, @Nullable final TypedListener<List<TIMUserProfile>> callback) {
        // A null or empty list returns at once and the callback is never called, so callers
        // waiting on it get no answer.
        if (users == null || users.isEmpty()) {
            return;
        }

        TIMFriendshipManager.getInstance().getUsersProfile(users, true, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The untyped SDK result is cast to a profile list before being handed on.
                deliverProfiles((List<TIMUserProfile>) o);
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) callback.onError(i, s);
            }

            // callback may be null, in which case both results and errors are silently dropped.
            public void deliverProfiles(List<TIMUserProfile> profiles) {
                if (callback != null) callback.onContent(profiles);
            }
        });
    }

    public void queryGroupInfos(@NonNull List<String> groupIds, @Nullable TypedListener<List<TIMGroupDetailInfoResult>> callback) {
        // Checked despite the NonNull annotation; null or empty returns without ever invoking the
        // callback.
        if (groupIds == null || groupIds.isEmpty()) {
            return;
        }

        groupManager.fetchGroupInfo(groupIds, callback);
    }

    /**
     * 加入群组
     *
     * @param groupId
     * @param hello
     * @param callback
     */
    public void applyJoinGroup(@NonNull String groupId, @NonNull String hello, @Nullable final TypedListener<Void> callback) {
        // 如果没有说明文字,就使用空文字,不然返回失败
        TIMGroupManager.getInstance().applyJoinGroup(groupId, TextUtils.isEmpty(hello)? "" : hello, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    // Joining carries no value, so onContent receives null.
                    callback.onContent(null);
                }
            }
        });
    }

    /**
     退出除groupId以外的所有带讨论标记的chat_群组，然后申请加入groupId群组

     @param groupId
     @param hello
     @param callback
     */
    public void quitAllGroups(@NonNull final String groupId, @NonNull final String hello, @Nullable final TypedListener<Void> callback) {
        // defaultIfEmpty turns the empty Observable returned when IM is not logged in into one
        // empty list, so onNext still runs and the join still happens. subscribeOn starts the
        // chain on an io thread; without observeOn, the actions below run on whichever thread
        // emits.
        loadAllConversations().defaultIfEmpty(new ArrayList<IMConversation>()).subscribeOn(Schedulers.io()).map(new Func1<List<IMConversation>, List<IMConversation>>() {

            @Override
            public List<IMConversation> call(List<IMConversation> imConversations) {
                return filterConversations(imConversations);
            }

            // Filters in place through the iterator, so the list must support removal. Example
            // with groupId "chat_5": a flagged "chat_5" and an unflagged "chat_9" are removed,
            // while a flagged "chat_7" stays and will be quit.
            public List<IMConversation> filterConversations(List<IMConversation> imConversations) {
                Iterator<IMConversation> it = imConversations.iterator();
                // 只保留需要退出的群：带讨论标记、以chat_开头且不是groupId的群
                while (it.hasNext()) {
                    IMConversation conversation = it.next();

                    // The mask test with 131072 runs first; the prefix and id checks are only
                    // reached for conversations that pass it.
                    if (!BitMasks.matchesMask(conversation.getType(), 131072)) {
                        it.remove();
                    } else if (!conversation.getId().startsWith("chat_")) {
                        it.remove();
                    } else if (conversation.getId().equals(groupId)) {
                        it.remove();
                    }
                }

                return imConversations;
            }

        }).subscribe(new Action1<List<IMConversation>>() {

            @Override
            public void call(List<IMConversation> imConversations) {
                deleteConversations(imConversations);
            }

            public void deleteConversations(List<IMConversation> imConversations) {
                for (IMConversation conversation : imConversations) {
                    // The quit result is ignored through the null callback, and the conversation
                    // and its local messages are deleted right away without waiting for the quit
                    // to finish.
                    quitGroup(conversation.getId(), null);
                    // 不管如何,直接删除会话
                    TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, conversation.getId());
                }

                // 退出后加入指定群组
                applyJoinGroup(groupId, hello, callback);
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onQuitError(throwable);
            }

            // RxJava also routes exceptions thrown in the map step here, so a filtering failure
            // still leads to the join.
            public void onQuitError(Throwable throwable) {
                // 出错时仍然加入指定群组
                applyJoinGroup(groupId, hello, callback);
            }

        });
    }

    /**
     * Thin pass-through; callback may be null, as quitAllGroups passes it.
     */
    public void quitGroup(final String groupId, final TIMCallBack callback) {
        TIMGroupManager.getInstance().quitGroup(groupId, callback);
    }

    /**
     * Logs into the SDK with the app account id as the user id and the app session id as the
     * signature, and reports the result to listener.
     */
    public void login(final TypedListener<Void> listener) {
        // Rejected with code -1 when the SDK already has a login user, the app session is not
        // logged in, or a login is in flight. The listener must be non-null on every path.
        if (isLoggedIn() || !UserSession.isLoggedIn() || !loginInFlight.compareAndSet(false, true)) {
            FxLogger.error("IMService", "im server has been logon, or user has not login");
            listener.onError(-1, "未能登录IM,已经登录成,或者正在登录中");
            return;
        }
        // Set before the SDK call and cleared in both callbacks, so a second call from any thread
        // before the result arrives is rejected.
        TIMManager.getInstance().login(String.valueOf(UserSession.getAccountId()), UserSession.getSessionId(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {

                // Cleared first so the listener can start a new login from inside this callback
                // without being rejected.
                loginInFlight.set(false);
                Log.i("IMService", "TIM login onError desc = " + desc + "code" + code);
                // Some error codes also log the app user out; see clearUserOnKick.
                clearUserOnKick(code);

                listener.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                // Cleared before the profile update and the listener call, for the same retry
                // reason as in onError.
                loginInFlight.set(false);

                Log.i("IMService", "TIM login onSuccess");
                // Pushes the app user's profile to IM before the listener hears of success; that
                // update is asynchronous and is not awaited.
                updateSelfProfile();

                listener.onContent(null);
            }
        });
    }

    /**
     * 更新自己的IM资料
     */
    public void updateSelfProfile() {
        // Only fields with values are sent, so an empty nickname, avatar, birthday or city leaves
        // the existing IM value untouched; gender is always sent.
        UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        HashMap<String, Object> profileParmas = new HashMap<>();
        // 昵称
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            profileParmas.put("Tag_Profile_IM_Nick", userInfo.getNickName());
        }
        // 性别
        profileParmas.put("Tag_Profile_IM_Gender", userInfo.getSex());
        // 头像
        if (!TextUtils.isEmpty(userInfo.getUserLogo())) {
            profileParmas.put("Tag_Profile_IM_Image", userInfo.getUserLogo());
        }
        // 出生年月日
        if (!TextUtils.isEmpty(userInfo.getBirthDay())) {
            // "1990-05-12" becomes the integer 19900512; a value that is not all digits once
            // dashes are removed throws NumberFormatException out of this method.
            profileParmas.put("Tag_Profile_IM_BirthDay", Integer.parseInt(userInfo.getBirthDay().replace("-", "")));
        }
        // 地址
        if (!TextUtils.isEmpty(userInfo.getCityName())) {
            profileParmas.put("Tag_Profile_IM_Location", userInfo.getCityName());
        }
        // 设置到IM
        TIMFriendshipManager.getInstance().modifySelfProfile(profileParmas, new TIMCallBack() {
            // Results of the profile update are ignored, here and in the other profile methods.
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * 更新自己的生日
     *
     * @param birthDay
     */
    public void updateBirthDay(String birthDay) {
        // Sends only the birthday field, converted as in updateSelfProfile; a null or empty string
        // sends nothing.
        if (!TextUtils.isEmpty(birthDay)) {
            HashMap<String, Object> profileParmas = new HashMap<>();
            // 出生年月日
            profileParmas.put("Tag_Profile_IM_BirthDay", Integer.parseInt(birthDay.replace("-", "")));
            TIMFriendshipManager.getInstance().modifySelfProfile(profileParmas, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    /**
     * 更新自己的地址
     *
     * @param location
     */
    public void updateLocation(String location) {
        // Sends only the location field; a null or empty string sends nothing.
        if (!TextUtils.isEmpty(location)) {
            HashMap<String, Object> profileParmas = new HashMap<>();
            // 地址
            profileParmas.put("Tag_Profile_IM_Location", location);
            TIMFriendshipManager.getInstance().modifySelfProfile(profileParmas, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    /**
     * 更新自己的资料
     *
     * @param nick
     * @param sex
     * @param birthDay
     * @param cityName
     */
    public void updateProfile(String nick, int sex, String birthDay, String cityName) {
        // Returns early when there is no current app user, even though the values sent come only
        // from the arguments.
        UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        HashMap<String, Object> profileParmas = new HashMap<>();
        // 昵称
        if (!TextUtils.isEmpty(nick)) {
            profileParmas.put("Tag_Profile_IM_Nick", nick);
        }
        // 性别
        if (sex == 1 || sex == 2) {
            profileParmas.put("Tag_Profile_IM_Gender", sex);
        }
        // 出生年月日
        if (!TextUtils.isEmpty(birthDay)) {
            profileParmas.put("Tag_Profile_IM_BirthDay", Integer.parseInt(birthDay.replace("-", "")));
        }
        // 地址
        if (!TextUtils.isEmpty(cityName)) {
            profileParmas.put("Tag_Profile_IM_Location", cityName);
        }
        // 设置到IM
        TIMFriendshipManager.getInstance().modifySelfProfile(profileParmas, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });

    }

    /**
     * Codes accepted by ImErrorCodes.isIgnorableError trigger an app-level logout with no
     * callback, so the user has to sign in to the app again.
     */
    private void clearUserOnKick(int code) {
        // 特定的登录错误码时退出当前用户
        if (ImErrorCodes.isIgnorableError(code)) {
            UserLoginHelper.logout((UserCallback) null);
        }
    }

    /**
     * Logs out of the SDK only; the app session and loginInFlight are left as they are. listener
     * may be null.
     */
    public void logout(final TypedListener<Void> listener) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (listener != null) {
                    listener.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onContent(null);
                }
            }
        });
    }

    /**
     * ImListener goes to messageDispatcher, not to messageCenter like the registration methods
     * below.
     */
    public void setListener(ImListener listener) {
        messageDispatcher.setListener(listener);
    }

    /**
     注册接收消息处理器

     @param type     消息类型
     @param listener 消息监听器
     */
    public void addMessageListener(int type, @NonNull CommandDispatcher listener) {
        messageCenter.addMessageListener(type, listener);
    }

    /**
     注册接收多个消息处理器

     @param listener  消息监听器
     @param messages  所有的消息类型
     */
    public void addMessageListeners(@NonNull CommandDispatcher listener, @Nullable int... messages) {
        // A null varargs array, such as an explicit null from a caller, registers nothing;
        // otherwise each type gets the same listener.
        if (messages != null) {
            for (final int message : messages) {
                messageCenter.addMessageListener(message, listener);
            }
        }
    }

    public void removeMessageListeners(@NonNull CommandDispatcher listener, @Nullable int... messages) {
        // Mirrors addMessageListeners: each listed type drops this listener, and null does
        // nothing.
        if (messages != null) {
            for (final int message : messages) {
                messageCenter.removeMessageListener(message, listener);
            }
        }
    }

    public void removeMessageListener(int type, @NonNull CommandDispatcher listener) {
        messageCenter.removeMessageListener(type, listener);
    }

    /**
     添加一个已命名的消息监听器，外部可能申请多个监听器，这里用命名相互区别

     @param name                命名标签
     @param messageListener 消息监听器
     */
    public void addNamedListener(@NonNull String name, @NonNull MessageListener messageListener) {
        // The name is the key removeNamedListener uses later to remove this listener.
        messageCenter.addNamedListener(name, messageListener);
    }

    /**
     添加一个未命名的消息监听器

     @param messageListener 消息监听器
     */
    public void addListener(@NonNull MessageListener messageListener) {
        messageCenter.addListener(messageListener);
    }

    public void removeNamedListener(@NonNull String name) {
        messageCenter.removeNamedListener(name);
    }

    public void clearListeners() {
        messageCenter.clearListeners();
    }

    /**
     * 判断当前用户是否已经登录IM
     *
     * @return
     */
    public boolean isLoggedIn() {
        // Reads the SDK's current login user instead of keeping a local flag; a null or empty id
        // counts as logged out.
        final String loginId = TIMManager.getInstance().getLoginUser();
        return !TextUtils.isEmpty(loginId);
    }

    public String getDevKey() {
        // The dev flag comes from shared preferences and defaults to false.
        boolean devMode = (boolean) SharedPrefs.readSharedData(CPApplication.getApplication(), "SettingActivity_DEV_KEY", false);
        if (devMode) {
            return "administrator";
        }
        return "administrator";
    }

    /**
     注册新的消息回调

     @param messageType    消息类型
     @param messageHandler 消息处理的callback
     */
    public void addMessageHandler(int messageType, IMCommand<?> messageHandler) {
        // Wraps the single handler in a new list so both methods share one registration path.
        List<IMCommand<?>> messageHandlers = new ArrayList<>();
        messageHandlers.add(messageHandler);

        addMessageHandlers(messageType, messageHandlers);
    }

    /**
     添加接收消息的处理Handler

     @param messageType   消息的type标识
     @param messageHandlers 消息处理器
     */
    public void addMessageHandlers(int messageType, List<IMCommand<?>> messageHandlers) {
        messageCenter.addMessageHandlers(messageType, messageHandlers);
    }

    /**
     发送文本消息，根据当前用户的基础信息构造

     @param message          需要发送的文本消息
     @param progressListener 消息状态的回调
     */
    public void sendTextMessage(String message, final ProgressListener progressListener) {
        // Without a current app user nothing is sent and progressListener is never called; the
        // same holds for the two methods below.
        UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo != null) {
            messageCenter.sendTextMessage(userInfo.getNickName(), userInfo.getUserLogo(), userInfo.getSex(), message, progressListener);
        }
    }

    public void sendMessageSilently(String message, final ProgressListener progressListener, boolean isLocalMsg) {
        UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo != null) {
            messageCenter.sendMessageSilently(userInfo.getNickName(), userInfo.getUserLogo(), userInfo.getSex(), message, progressListener, isLocalMsg);
        }
    }

    public void sendFlaggedMessage(String message, final ProgressListener progressListener, boolean withShow) {
        UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo != null) {
            messageCenter.sendFlaggedMessage(userInfo.getNickName(), userInfo.getUserLogo(), userInfo.getSex(), message, progressListener, withShow);
        }
    }

    /**
     发送各种消息
     */
    public void sendMessage(IMMessage message, final ProgressListener progressListener, boolean withShow) {
        // Unlike the text senders, this method does not check for an app user; the message is
        // passed on as built.
        messageCenter.sendMessage(message, progressListener, withShow);
    }

    public void setCurrentConversation(IMConversation conversation) {
        // A null conversation is ignored, and the previous current conversation stays in place.
        if (conversation == null) {
            return;
        }
        messageDispatcher.setCurrentConversation(conversation);
    }

    /**
     进入前台
     */
    public void doForeground() {
        TIMManager.getInstance().doForeground(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                FxLogger.error("IMService", "doForeground err = " + i + ", desc = " + s);
            }

            @Override
            public void onSuccess() {
                //切前台成功
                FxLogger.info("IMService", "doForeground success");
            }
        });
    }

    /**
     * 加载历史消息
     *
     * @param last     上一条消息{@link IMMessage}
     * @param listener 消息列表加载回调
     */
    public void loadMessages(@Nullable IMMessage last, @NonNull TypedListener<List<IMMessage>> listener) {
        messageDispatcher.loadMessages(last, listener);
    }

    /**
     加载所有会话，IM未登录时返回空结果

     @return Observable of all conversations
     */
    public rx.Observable<List<IMConversation>> loadAllConversations() {
        // Returns an empty Observable rather than an error when not logged in; quitAllGroups
        // relies on defaultIfEmpty to still get a list.
        if (!isLoggedIn()) {
            Log.d("IMService", "loadAllConversation() called, but im not login succeed.");
            return rx.Observable.empty();
        }

        return messageDispatcher.getConversations();
    }

    /**
     标记此条消息所在群组为已读

     @param message 指定群组中的一条消息
     */
    public void markAsRead(TIMMessage message) {
        // Does nothing unless the SDK has a login user.
        if (!isLoggedIn()) {
            Log.d("IMService", "markConversationAllMessageRead() called, but im not login succeed.");
            return;
        }

        messageDispatcher.markAsRead(message);
    }

    /**
     进入后台
     */
    public void doBackground() {
        // Sums unread counts over every conversation in the SDK list, whatever its type, and
        // reports the total as the C2C unread count; three conversations with 2, 0 and 5 unread
        // give 7.
        List<TIMConversation> conversationList = TIMManager.getInstance().getConversationList();
        int unreadCount = 0;
        for (TIMConversation conversation : conversationList) {
            unreadCount += conversation.getUnreadMessageNum();
        }

        TIMBackgroundParam param = new TIMBackgroundParam();
        param.setC2cUnread(unreadCount);
        TIMManager.getInstance().doBackground(param, new TIMCallBack() {

            @Override
            public void onError(int i, String s) {
                FxLogger.error("IMService", "doBackground err = " + i + ", desc = " + s);
            }

            @Override
            public void onSuccess() {
                //切后台成功
                FxLogger.info("IMService", "doBackground success");
            }

        });
    }

}
