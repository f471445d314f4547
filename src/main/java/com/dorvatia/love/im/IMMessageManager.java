/*
 * Sits between the SDK and the app's dispatcher. The constructor registers a TIM message listener
 * and a push receive listener: incoming SDK messages are split into command and non-command lists,
 * and push commands and chat text are parsed and handed to ImMessageDispatcherImpl. Outgoing
 * messages are marked as the sender's own and as read, usually dispatched locally to the current
 * conversation for display, and then sent through the MessageManager given to
 * setConversationSource, which has to be set before any send. Registration methods forward to the
 * dispatcher.
 */
package com.dorvatia.love.im;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.bean.GroupIMCommand;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.MessageListener;
import com.dorvatia.love.im.callback.ProgressListener;
import com.dorvatia.love.im.dispatcher.ImMessageDispatcherImpl;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.websocket.callback.LiveRoomReceiveListenter;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 实现IM消息中心逻辑，调用SDK发消息，接收SDK的消息回调
 过滤消息后分发个{@link #dispatcher}
 */
class IMMessageManager {

    /**
     * Receives every incoming and locally displayed message, plus all listener and handler
     * registrations.
     */
    private final ImMessageDispatcherImpl dispatcher;
    /**
     * Created lazily on the first type-513 send whose file is not ready yet; its thread is started
     * once and then reused.
     */
    private Handler waitHandler;

    /**
     * Supplies the current conversation and performs the actual sends; set by IMManager's
     * constructor.
     */
    private MessageManager conversationSource;

    public IMMessageManager() {
        dispatcher = new ImMessageDispatcherImpl();
        // 监听消息
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                FxLogger.debug("IMMessageManager", "onIMNewMessages" + msgs);
                handleNewMessages(msgs);

                // Returning false leaves the messages available to other SDK listeners too.
                return false;
            }
        });
        PushManager.getInstance().setReceiveListener(new LiveRoomReceiveListenter() {
            @Override
            public void onNewCmdMsg(String info) {
                FxLogger.debug("IMMessageManager", "onNewCmdMsg" + info);
                // Malformed JSON is reported as an event together with the raw text, and the
                // command is then dropped.
                GroupIMCommand command = null;
                try {
                    command = JsonUtils.fromJson(info, GroupIMCommand.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventReporter.reportEvent("qb_kugou_center_cmd_json_fail", info);
                }

                if (command != null) {
                    try {
                        // content is read back from the original text as a raw JSON string; if
                        // that fails, the command is still dispatched without it.
                        command.setContent(JsonUtils.getJsonString(info, "content"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Wrapped in a one-item list to fit dispatchCommandBeans.
                    dispatcher.dispatchCommandBeans(Arrays.asList(command));
                }
            }

            @Override
            public void onNewChatMsg(String content) {
                FxLogger.debug("IMMessageManager", "onNewChatMsg" + content);
                dispatcher.dispatchConversationMessage(content);
            }
        });
    }

    public void setConversationSource(MessageManager conversationSource) {
        this.conversationSource = conversationSource;
        // The same MessageManager also becomes the dispatcher's group system handler.
        dispatcher.setGroupSystemHandler(conversationSource);
    }

    private void handleNewMessages(List<TIMMessage> list) {
        Log.d("IMMessageManager",
                "handleNewMessage() called with: list = [" + list + "] , thread =[ " + Thread.currentThread().getName() + "]");
        if (list != null && list.size() > 0) {
            List<TIMMessage> textMessages = new ArrayList<>();
            List<TIMMessage> cmdMessages = new ArrayList<>();
            for (TIMMessage message : list) {
                // Messages are sorted by their first element only: a Custom first element makes
                // the whole message a command, and anything else goes to the normal list. Null or
                // element-less messages are dropped, so a batch of custom, text and empty gives
                // one of each kind.
                if (message != null && message.getElementCount() > 0) {
                    TIMElem elem = message.getElement(0);
                    boolean isCmd = elem.getType() == TIMElemType.Custom;

                    if (isCmd) {
                        cmdMessages.add(message);
                    } else {
                        textMessages.add(message);
                    }
                }
            }

            // Non-command messages in a batch are dispatched before the commands.
            if (textMessages.size() > 0) {
                dispatcher.dispatchIncomingMessages(textMessages);
            }
            if (cmdMessages.size() > 0) {
                FxLogger.debug("IMMessageManager", "handleNewMessage 旧流程分发cmd消息");
                // cmd消息单独分发
                dispatcher.dispatchCommandMessages(cmdMessages);
            }
        }
    }


    /**
     * Displays the message locally before sending it; flag false sets status 3 before that
     * display.
     */
    public void sendMessage(final IMMessage message, final ProgressListener listener, boolean flag) {
        final IMConversation conversation = conversationSource.getCurrentConversation();
        if (conversation == null) {
            Log.e("IMMessageManager", "sendMessage() called with: conversation = [" + conversation + "] failed. conversation can not be null.");
            return;
        }

        message.setSelf(true);
        message.setRead(true);

        // 显示本地的消息
        message.setBaseContent(message.getBaseContent());

        if (!flag) {
            message.setStatus(3);
        }
        dispatcher.dispatchConversationMessages(conversation.getId(), Arrays.asList(message));

        // Type 513 messages carry a local file path in getLocalId, and sending waits until that
        // file has data.
        if (message.getMsgType() == 513) {
            final String localId = message.getLocalId();

            if (FileIoUtils.getFileLength(localId) <= 0) {
                // 当文件存在时才继续发送
                if (waitHandler == null) {
                    HandlerThread ht = new HandlerThread("wait_img");
                    ht.start();
                    waitHandler = new Handler(ht.getLooper());
                }

                // Rechecks every 100 ms on the wait_img thread and sends from that thread once the
                // file length is positive.
                waitHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 当文件不存在就继续等待
                        if (FileIoUtils.getFileLength(localId) <= 0) {
                            waitHandler.postDelayed(this, 100);
                        } else {
                            conversationSource.send(message, listener);
                        }
                    }
                });
            } else {
                conversationSource.send(message, listener);
            }
        } else {
            conversationSource.send(message, listener);
        }
    }

    /**
     * In a live room no conversation is needed and the message goes through sendToLiveRoom;
     * otherwise a current conversation is required. This path does not display the message locally
     * before sending.
     */
    public void sendTextMessage(String nickName, String img, int sex, String message, final ProgressListener listener) {
        final IMMessage textMessage = MessageUtils.createTextMessage(nickName, img, sex, message);

        // 如果现在在直播间,就不需要判断是否有会话对象
        final IMConversation conversation = conversationSource.getCurrentConversation();
        if (!RoomState.isLive() && conversation == null) {
            Log.e("IMMessageManager", "sendMessage() called with: conversation = [" + conversation + "] failed. conversation can not be null.");
            return;
        }

        textMessage.setSelf(true);
        textMessage.setRead(true);

        // 显示本地的消息
        textMessage.setBaseContent(MessageUtils.decodeContent((String) textMessage.getExtra()));
        // The extra field is decoded into the base content for display and then cleared before
        // sending.
        textMessage.setExtra("");

        // Re-dispatches the message to its conversation when status is 2 outside a live room and
        // the error code is neither 10017 nor 3, then forwards every update to the caller's
        // listener, which must not be null.
        ProgressListener l = new ProgressListener() {
            @Override
            public void onProgress(IMMessage m, int status, int errorCode) {
                if (dispatcher != null && textMessage != null) {
                    // 非直播间的消息发送失败时重新分发以刷新状态
                    if (!RoomState.isLive() && conversation != null && errorCode != 10017 && errorCode != 3 && status == 2) {
                        dispatcher.dispatchConversationMessages(conversation.getId(), Arrays.asList(textMessage));
                    }
                    listener.onProgress(m, status, errorCode);
                }
            }
        };

        if (RoomState.isLive()) {
            //直播消息走直播通道
            conversationSource.sendToLiveRoom(textMessage, l);
        } else {
            conversationSource.send(textMessage, l);
        }
    }

    /**
     * Same preparation as sendTextMessage, but it always needs a conversation and displays the
     * message locally before sending.
     */
    public void sendMessageSilently(String nickName, String img, int sex, String message, final ProgressListener listener, boolean isLocalMsg) {
        IMMessage textMessage = MessageUtils.createTextMessage(nickName, img, sex, message);
        final IMConversation conversation = conversationSource.getCurrentConversation();
        if (conversation == null) {
            Log.e("IMMessageManager", "sendMessage() called with: conversation = [" + conversation + "] failed. conversation can not be null.");
            return;
        }

        textMessage.setSelf(true);
        textMessage.setRead(true);

        // 显示本地的消息
        textMessage.setBaseContent(MessageUtils.decodeContent((String) textMessage.getExtra()));
        textMessage.setExtra("");
        dispatcher.dispatchConversationMessages(conversation.getId(), Arrays.asList(textMessage));
        conversationSource.send(textMessage, listener);
    }

    public void sendFlaggedMessage(String nickName, String img, int sex, String message, final ProgressListener listener, boolean withShow) {
        // withShow false passes true to createTypedTextMessage and sets status 3 before local
        // display.
        IMMessage textMessage = MessageUtils.createTypedTextMessage(nickName, img, sex, message, !withShow);
        final IMConversation conversation = conversationSource.getCurrentConversation();
        if (conversation == null) {
            Log.e("IMMessageManager", "sendMessage() called with: conversation = [" + conversation + "] failed. conversation can not be null.");
            return;
        }

        textMessage.setSelf(true);
        textMessage.setRead(true);

        // 显示本地的消息
        textMessage.setBaseContent(MessageUtils.decodeContent((String) textMessage.getExtra()));
        textMessage.setExtra("");

        if (!withShow) {
            textMessage.setStatus(3);
        }
        dispatcher.dispatchConversationMessages(conversation.getId(), Arrays.asList(textMessage));
        conversationSource.send(textMessage, listener);
    }

    /**
     添加接收消息的处理Handler

     @param type     消息的type标识
     @param handlers 消息处理器
     */
    public void addMessageHandlers(int type, @NonNull List<IMCommand<?>> handlers) {
        // Handler lists are passed to the dispatcher's dispatchMessages under the given type.
        dispatcher.dispatchMessages(type, handlers);
    }

    public void addMessageListener(int type, @NonNull CommandDispatcher listener) {
        dispatcher.addMessageListener(type, listener);
    }

    public void removeMessageListener(int type, @NonNull CommandDispatcher listener) {
        dispatcher.removeMessageListener(type, listener);
    }

    /**
     添加一个已命名的消息监听器，外部可能申请多个监听器，这里用命名相互区别
     */
    public void addNamedListener(@NonNull String name, @NonNull MessageListener dispatcherListener) {
        dispatcher.addConversationListener(name, dispatcherListener);
    }

    public void addListener(@NonNull MessageListener dispatcherListener) {
        // Unnamed listeners go through the dispatcher's setConversationListener.
        dispatcher.setConversationListener(dispatcherListener);
    }

    public void clearListeners() {
        dispatcher.clearConversationListener();
    }

    public void removeNamedListener(@NonNull String name) {
        dispatcher.removeConversationListener(name);
    }


}
