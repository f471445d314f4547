/*
 * Central message hub for the chat screens: it tracks one current conversation, sends messages
 * through it or through the live-room socket, pages history, and turns Tencent IM conversation and
 * group-system events into calls on an ImListener. Sends are posted to a MessageExecutor, and each
 * outcome is reported as a status code to a ProgressListener through notifySendStatus. History
 * paging keeps isLoading and hasMoreMessages as shared state, and setCurrentConversation resets
 * the latter; it must be called before sendMessage or loadMessages do anything. Failed sends map
 * error codes to toast texts through getErrorMessage.
 */
package com.dorvatia.love.im;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.ImListener;
import com.dorvatia.love.im.callback.ProgressListener;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.liveroom.websocket.LiveRoomSocketImpl;
import com.dorvatia.love.modul.liveroom.websocket.callback.LiveRoomSendMsgCallBack;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * 消息处理中心
 */
public class MessageManager {

    /**
     * Conversation that sendMessage, loadMessages and markAsRead act on; while it is null, those
     * methods return without sending, loading or marking.
     */
    private IMConversation currentConversation;//当前会话
    /**
     * Guards loadMessages against overlapping requests; it is set before the SDK call and cleared
     * on every exit path, including inside the async callback.
     */
    private boolean isLoading = false;
    /**
     * Becomes false once a page comes back with fewer than 30 messages, after which loadMessages
     * reports null content without querying; setCurrentConversation sets it back to true.
     */
    private boolean hasMoreMessages = true;
    /**
     * Every send, both to the IM conversation and to the live room, is handed to this executor as
     * a Runnable.
     */
    private final MessageExecutor taskExecutor = new MessageExecutor();
    private ImListener listener;

    /**
     * Alias for sendMessage.
     */
    public void send(IMMessage message, ProgressListener progressListener) {
        sendMessage(message, progressListener);
    }

    /**
     * Messages with type 512 or above, except 513, are first marked status 1 (sending) and
     * reported; every message then gets status 2 on success or 3 on failure, with the SDK error
     * code passed to the listener on failure.
     */
    public void sendMessage(final IMMessage message, final ProgressListener progressListener) {

        // Without a current conversation, or with a null message, nothing is sent and the listener
        // is never called.
        if (!hasConversation()) {
            return;
        }

        if (message == null) {
            return;
        }

        //设置消息状态为 发送中
        if (message.getMsgType() >= 512 && message.getMsgType() != 513) {
            message.setStatus(1);
            notifySendStatus(message, 1, progressListener, 0);
        }

        //创建回调
        final TIMConversation conversation = currentConversation.getTIMConversation();
        final SendMessageCallBack sendCallback = new SendMessageCallBack() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                message.setStatus(2);
                if ("youself".equals(message.getTimMessage())) {
                    message.getTimMessage().setCustomStr(message.getFromUserId() + "");
                }
                // callback here is the SendMessageCallBack field filled by setCallback below, not
                // the method parameter.
                notifySendStatus(message, 2, callback, 0);
            }

            @Override
            public void onError(int i, String s) {
                message.setStatus(3);
                notifySendStatus(message, 3, callback, i);
                // A failure whose code maps to an empty string shows no toast; the failure status
                // is still reported.
                s = getErrorMessage(i, s);
                if (!TextUtils.isEmpty(s)) {
                    ToastUtils.showShort(s);
                }
            }
        };
        // Both setters run before the task is posted, so the fields are filled before the SDK can
        // call onSuccess or onError.
        sendCallback.setCallback(progressListener);//提供回调
        sendCallback.setMessage(message);//提供消息
        //将发送任务交给 taskExecutor
        taskExecutor.post(new Runnable() {
            @Override
            public void run() {
                conversation.sendMessage(message.getTimMessage(), sendCallback);
            }
        });
    }

    /**
     * Live-room variant: it needs no current conversation and skips the sending status, reporting
     * only success (2) or failure (3) through the socket callback, with the same toast handling as
     * sendMessage.
     */
    public void sendToLiveRoom(final IMMessage message, final ProgressListener progressListener) {

        if (message == null) {
            return;
        }

        final LiveRoomSendMsgCallBack callBack = new LiveRoomSendMsgCallBack(message) {
            @Override
            public void onSendSuccess(IMMessage message) {
                message.setStatus(2);
                if ("youself".equals(message.getTimMessage())) {
                    message.getTimMessage().setCustomStr(message.getFromUserId() + "");
                }
                notifySendStatus(message, 2, progressListener, 0);
            }

            @Override
            public void onSendFailure(IMMessage message, int i, String s) {
                message.setStatus(3);
                notifySendStatus(message, 3, progressListener, i);
                s = getErrorMessage(i, s);
                if (!TextUtils.isEmpty(s)) {
                    ToastUtils.showShort(s);
                }
            }
        };
        //将发送任务交给 taskExecutor
        taskExecutor.post(new Runnable() {
            @Override
            public void run() {
                LiveRoomSocketImpl.getInstance().sendMessage(callBack);
            }
        });
    }

    /**
     * 获取所有会话列表
     */
    public Observable<List<IMConversation>> getConversations() {
        // Observable.just reads the conversation list when getConversations is called, not when it
        // is subscribed; the mapping below runs for each subscription.
        return Observable.just(TIMManager.getInstance().getConversationList())
                .flatMap(new Func1<List<TIMConversation>, Observable<List<IMConversation>>>() {
                    public Observable<List<IMConversation>> call(List<TIMConversation> conversations) {
                        List<IMConversation> imConversations = new ArrayList<>();
                        final List<String> list = new ArrayList<>();
                        // Null SDK conversations and those that fromTIMConversation turns into
                        // null are skipped; group ids are collected for one batched group-info
                        // request, while each other conversation fires its own profile request.
                        for (TIMConversation c : conversations) {
                            if (c == null) {
                                continue;
                            }
                            final IMConversation imConversation = IMConversation.fromTIMConversation(c);
                            if (imConversation != null) {
                                String id = imConversation.getId();
                                if (imConversation.isGroup()) {
                                    list.add(id);
                                } else {
                                    List<String> uids = new ArrayList<>();
                                    uids.clear();
                                    uids.add(id);
                                    // The profile request is asynchronous and its errors are
                                    // ignored; a result updates the same IMConversation instance
                                    // that is already in the returned list.
                                    TIMFriendshipManager.getInstance().getUsersProfile(uids, false, new TIMValueCallBack() {
                                        @Override
                                        public void onError(int i, String s) {
                                        }

                                        @Override
                                        public void onSuccess(Object o) {
                                            onUserProfiles((List<TIMUserProfile>) o);

                                        }

                                        public void onUserProfiles(List<TIMUserProfile> userProfile) {
                                            if (userProfile != null && userProfile.size() > 0) {
                                                imConversation.setMemberCount((int) userProfile.get(0).getBirthday());
                                                imConversation.setLastMessageText(userProfile.get(0).getLocation());
                                            }
                                        }
                                    });
                                }
                                imConversations.add(imConversation);
                            }
                        }
                        // Issued after the loop with all group ids in one call; its reply goes to
                        // the static groupInfoCallback and does not change the list emitted here.
                        TIMGroupManager.getInstance().getGroupInfo(list, groupInfoCallback);
                        return Observable.just(imConversations);
                    }
                });
    }

    /**
     * Static handler for the batched group-info request made by getConversations; the untyped
     * result is cast to a list of TIMGroupDetailInfo.
     */
    private static TIMValueCallBack groupInfoCallback = new TIMValueCallBack() {
        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onSuccess(Object o) {
            onGroupInfo((List<TIMGroupDetailInfo>) o);
        }

        public void onGroupInfo(List<TIMGroupDetailInfo> list) {

        }
    };

    private static TIMValueCallBack userProfileCallback = new TIMValueCallBack() {
        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onSuccess(Object o) {
            onUserProfiles((List<TIMUserProfile>) o);

        }

        public void onUserProfiles(List<TIMUserProfile> userProfile) {

        }
    };

    /**
     * 加载历史消息
     * 以lastLoadedMessage为开始读取消息
     * 开始默认传null则表示从最后一条消息开始
     */
    public synchronized void loadMessages(IMMessage lastLoadedMessage, @NonNull final TypedListener<List<IMMessage>> resultListener) {

        // A second call while a request is in flight fails at once with code -1 instead of
        // queuing; the method is synchronized, so this check and the set below happen together.
        if (isLoading) {
            resultListener.onError(-1, "加载中");
            return;
        }
        isLoading = true;
        //确保还有消息需要加载
        if (!hasMoreMessages) {
            // When paging has ended, null content is reported rather than an empty list, so
            // callers must handle null.
            resultListener.onContent(null);
            isLoading = false;
            return;
        }

        final IMConversation conversation = getCurrentConversation();
        final TIMConversation timConversation = conversation == null ? null : conversation.getTIMConversation();
        //如果当前回话为空 则返回错误
        if (conversation == null || timConversation == null) {
            isLoading = false;
            resultListener.onError(-1, "loadMessages called, but current conversation is null.");
            return;
        }

        //读取消息的数量，默认30
        final int count = (int) (conversation.getUnreadCount() > 30 ? conversation.getUnreadCount() : 30);
        TIMMessage lastMessage = lastLoadedMessage == null ? null : lastLoadedMessage.getTimMessage();

        timConversation.getMessage(count, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                isLoading = false;
                resultListener.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> data) {
                onMessagesLoaded(data);
            }

            public void onMessagesLoaded(List<TIMMessage> msg) {
                isLoading = false;
                // If the conversation was switched while loading, the page is dropped with an
                // error so it is not delivered for the wrong chat.
                if (conversation != getCurrentConversation()) {
                    resultListener.onError(-1, "conversation changed");
                    return;
                }
                // 如果返回的消息条数小于30条，则没有更多的了
                if (msg.size() < 30) {
                    // The threshold stays at 30 even when count was larger: 40 messages returned
                    // for a request of 45 still counts as a full page, while 29 ends paging.
                    hasMoreMessages = false;
                }
                final List<String> ids = new ArrayList<>();
                for (TIMMessage timMessage : msg) ids.add(timMessage.getSender());
                // Requests profiles for every sender with no callback; the result is not used in
                // this method.
                TIMFriendshipManager.getInstance().getUsersProfile(ids, false, null);

                //解析返回结果 转换成IMMessage
                List<IMMessage> messages = MessageUtils.toMessageList(msg);
                //数据需要翻转
                Collections.reverse(messages);
                resultListener.onContent(messages);
            }
        });
    }

    /**
     * Passes lastMsg to the SDK's setReadMessage for the current conversation; with no
     * conversation nothing happens, and the SDK result is ignored.
     */
    public void markAsRead(TIMMessage lastMsg) {

        if (currentConversation != null && currentConversation.getTIMConversation() != null) {
            currentConversation.getTIMConversation().setReadMessage(lastMsg, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    public IMConversation getCurrentConversation() {
        return currentConversation;
    }

    /**
     * Calls onProgress directly when already on the main thread; from any other thread the call is
     * wrapped in a Runnable and handed to TaskFacade.executeImmediate. A null listener makes it a
     * no-op.
     */
    public void notifySendStatus(final IMMessage message, final int status, final ProgressListener progressListener, final int errorCode) {
        if (progressListener != null) {
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                progressListener.onProgress(message, status, errorCode);
            } else {
                TaskFacade.executeImmediate(new Runnable() {
                    public void run() {
                        progressListener.onProgress(message, status, errorCode);
                    }
                });
            }
        }
    }


    /**
     * Resets hasMoreMessages so the new conversation pages from the start, then asks it to
     * refresh. isLoading is left alone, so a load still running for the old conversation finishes
     * and is rejected by the identity check in loadMessages.
     */
    public void setCurrentConversation(@NonNull IMConversation c) {
        this.currentConversation = c;
        hasMoreMessages = true;
        this.currentConversation.refreshConversation();
    }

    private boolean hasConversation() {
        return currentConversation != null;
    }

    @NonNull
    private String getErrorMessage(int code, String s) {
        // Retryable codes, 8001 and 120001 get fixed texts; other server error codes keep the SDK
        // description; anything else becomes empty, which callers treat as no toast. For example,
        // code 8001 returns the length-limit text.
        if (ImErrorCodes.isRetryableError(code)) {
            s = "消息发送失败:信息包含敏感词汇";
        } else if (code == 8001) {
            s = "消息发送失败:消息长度超出限制";
        } else if (code == 120001) {
            s = "发言前,请等待真人认证审核通过哦";
        } else if (!ImErrorCodes.isServerErrorCode(code)) {
            s = "";
        }
        return s;
    }

    /**
     * Converts and forwards only non-null, non-empty lists, and only when a listener is set; empty
     * updates are dropped.
     */
    public void onConversationsUpdated(@Nullable List<TIMConversation> conversations) {
        if (listener != null && conversations != null) {
            if (conversations.size() > 0) {
                List<IMConversation> messages = IMConversation.fromConversations(conversations);
                listener.onMessages(messages);
            }
        }
    }

    public void setListener(@Nullable ImListener listener) {
        this.listener = listener;
    }


    /**
     * Join accept and refuse notices take no action; kick, dissolve and quit notices can notify
     * the listener and delete the group's conversation and local messages.
     */
    public void onGroupSystemMessage(TIMGroupSystemElem elem) {
        if (elem == null) {
            return;
        }
        String groupId = elem.getGroupId();
        TIMGroupSystemElemType type = elem.getSubtype();
        if (type == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE) {
            // 同意加入群
        } else if (type == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_ADD_GROUP_REFUSE_TYPE) {
            // 拒绝加入群
        } else if (type == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE) {
            // 踢出群
            String opReason = elem.getOpReason();
            try {
                // opReason is parsed as JSON; only leaveType 1 is acted on, a missing key counts
                // as 0 and is ignored, and unparsable text is caught and only logged.
                JSONObject object = new JSONObject(opReason);
                int leaveType = object.optInt("leaveType", 0);
                if (leaveType == 1) {
                    // onEmpty goes out only when the affected group is the open conversation,
                    // before onFailure4 and the local delete.
                    if (listener != null && isCurrentConversation(groupId)) {
                        listener.onEmpty();
                    }
                    if (listener != null) {
                        listener.onFailure4(groupId);
                    }
                    TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
            //群被解散 或被后台已不属于该群
            if (listener != null && isCurrentConversation(groupId)) {
                listener.onEmpty();
            }
            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
            if (listener != null) {
                listener.onFailure4(groupId);
            }
        } else if (type == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE) {
            //主动退群消息同步
            if (listener != null) {
                // Quit notices call onFailure4 without onEmpty, even when the group is the current
                // conversation.
                listener.onFailure4(groupId);
            }

            //退群成功
            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
        }
    }

    private boolean isCurrentConversation(String groupId) {
        // Returns false while there is no current conversation, and compares its id with the group
        // id.
        return currentConversation != null && currentConversation.getId().equals(groupId);
    }

    /**
     * Base for the send callback in sendMessage; it carries the message and listener as fields,
     * which have to be set before the SDK calls back.
     */
    abstract class SendMessageCallBack implements TIMValueCallBack<TIMMessage> {
        IMMessage message;
        ProgressListener callback;

        void setCallback(ProgressListener callback) {
            this.callback = callback;
        }

        void setMessage(IMMessage message) {
            this.message = message;
        }
    }
}
