/*
 * Routes raw SDK messages and parsed commands to the listeners kept by the base class.
 * dispatchIncomingMessages splits a batch by conversation type. C2C and Group messages are parsed
 * into IMMessage, grouped by peer and sent to conversation listeners; System messages go to the
 * group-system handler. Command messages and ready-made GroupIMCommand beans are grouped by
 * command number, and each group is handed once to every dispatcher registered for that number.
 * setGroupSystemHandler must be called before System messages arrive, because the handler is used
 * without a null check.
 */
package com.dorvatia.love.im.dispatcher;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.MessageManager;
import com.dorvatia.love.im.bean.GroupIMCommand;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.im.callback.MessageListener;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.ErrorCodeFilter;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImMessageDispatcherImpl extends AbsIMMessageDispatcher {

    private MessageManager groupSystemHandler;

    public void setGroupSystemHandler(MessageManager handler) {
        groupSystemHandler = handler;
    }

    public void dispatchIncomingMessages(@NonNull List<TIMMessage> messages) {
        List<TIMMessage> c2cMessages = new ArrayList<>();
        List<TIMMessage> groupSystemMessages = new ArrayList<>();
        for (TIMMessage message : messages) {
            TIMConversation conversation = message.getConversation();
            TIMConversationType type = conversation.getType();
            // Group conversations join the c2cMessages list as well. Any other conversation type
            // is dropped.
            if (type == TIMConversationType.C2C || type == TIMConversationType.Group) {
                c2cMessages.add(message);
            } else if (type == TIMConversationType.System) {
                groupSystemMessages.add(message);
            }
        }
        // Within one batch, chat messages are dispatched before group system messages.
        dispatchC2CMessages(c2cMessages);
        dispatchGroupSystemMessages(groupSystemMessages);
    }

    private void dispatchGroupSystemMessages(List<TIMMessage> groupSystemMessages) {
        for (TIMMessage message : groupSystemMessages) {
            // Only the first element is checked. A system message whose first element is not
            // GroupSystem is skipped, even if a later element is.
            TIMElem elem = message.getElement(0);
            if (elem.getType() == TIMElemType.GroupSystem) {
                TIMGroupSystemElem systemElem = (TIMGroupSystemElem) elem;
                groupSystemHandler.onGroupSystemMessage(systemElem);
            }
        }
    }

    private void dispatchC2CMessages(List<TIMMessage> c2cMessages) {
        // Keyed by peer in first-seen order, so each conversation's list keeps the SDK's arrival
        // order.
        Map<String, List<IMMessage>> imMessages = new LinkedHashMap<>();
        for (TIMMessage message : c2cMessages) {
            TIMConversation tConversation = message.getConversation();
            if (tConversation == null) {
                continue;
            }
            // Messages that MessageUtils cannot parse are logged and skipped, and they never reach
            // a listener.
            IMMessage imMessage = MessageUtils.parseMessage(message);
            if (imMessage == null) {
                Log.e(getDispatcherName(), "invalid message. ");
                continue;
            }
            // Messages m1, m2 and m3 from peers A, B and A give A:[m1, m3] and B:[m2].
            if (imMessages.containsKey(tConversation.getPeer())) {
                imMessages.get(tConversation.getPeer()).add(imMessage);
            } else {
                imMessages.put(tConversation.getPeer(), new ArrayList<>(Arrays.asList(imMessage)));
            }

            // When the peer equals the dev key and bizId is 100006, 100003 or 100004, user info is
            // refreshed. The check runs per message, so three matching messages trigger three
            // refreshes.
            if (tConversation.getPeer().equals(IMManager.getInstance().getDevKey())) {
                if (imMessage.getBaseContent() != null) {
                    int bizId = imMessage.getBaseContent().getBizId();
                    if (bizId == 100006 ||
                            bizId == 100003 ||
                            bizId == 100004) {
                        UserInfoManager.getInstance().refreshExtInfo();
                    }
                }
            }
        }

        // Only peers with a registered conversation listener receive messages; other peers' groups
        // are discarded. The catch-all conversationListener is not used on this path.
        for (Map.Entry<String, MessageListener> entry : conversationListeners.entrySet()) {
            String conversationId = entry.getKey();
            MessageListener conversationListener = entry.getValue();
            if (TextUtils.isEmpty(conversationId) || imMessages.get(conversationId) == null) {
                continue;
            }
            if (conversationListener != null) {
                conversationListener.onMessages(imMessages.get(conversationId));
            }
        }
    }

    //按cmd分组派发指令消息
    public void dispatchCommandMessages(@NonNull List<TIMMessage> messages) {
        // LinkedHashMap keeps command numbers in first-seen order, which sets the order in which
        // dispatchers are called.
        Map<Integer, List<GroupIMCommand>> imMessages = new LinkedHashMap<>();
        for (TIMMessage message : messages) {
            GroupIMCommand parseResult = MessageUtils.parseCommand(message);
            if (parseResult == null) {
                Log.e(getDispatcherName(), "invalid command. ");
                continue;
            }
            // While RoomState.isLive() is true, any command for which ErrorCodeFilter.shouldReport
            // returns true is dropped before grouping.
            if (RoomState.isLive() && ErrorCodeFilter.shouldReport(parseResult.getCmd())) {
                continue;
            }
            if (imMessages.containsKey(parseResult.getCmd())) {
                imMessages.get(parseResult.getCmd()).add(parseResult);
            } else {
                imMessages.put(parseResult.getCmd(), new ArrayList<>(Arrays.asList(parseResult)));
            }
        }
        // Every dispatcher for a command receives the same list instance, so a change one
        // dispatcher makes is seen by the ones after it.
        for (Integer cmd : imMessages.keySet()) {
            List<CommandDispatcher> commandDispatchers = messageListeners.get(cmd);
            if (commandDispatchers == null) {
                continue;
            }
            for (CommandDispatcher dispatcher : commandDispatchers) {
                dispatcher.dispatch(imMessages.get(cmd));
            }
        }
    }

    /**
     * Groups already-parsed beans the same way as dispatchCommandMessages. Null entries are
     * skipped, and the live-room filter is not applied.
     */
    public void dispatchCommandBeans(List<GroupIMCommand> imCommands) {
        Map<Integer, List<GroupIMCommand>> imMessages = new LinkedHashMap<>();
        for (GroupIMCommand imMessage : imCommands) {
            if (imMessage == null) {
                continue;
            }

            if (imMessages.containsKey(imMessage.getCmd())) {
                imMessages.get(imMessage.getCmd()).add(imMessage);
            } else {
                imMessages.put(imMessage.getCmd(), new ArrayList<>(Arrays.asList(imMessage)));
            }

        }
        for (Integer cmd : imMessages.keySet()) {
            List<CommandDispatcher> commandDispatchers = messageListeners.get(cmd);
            if (commandDispatchers == null) {
                continue;
            }
            for (CommandDispatcher dispatcher : commandDispatchers) {
                dispatcher.dispatch(imMessages.get(cmd));
            }
        }
    }

    //解析字符串消息并派发给会话监听
    public void dispatchConversationMessage(String imMessage) {
        // Returns before parsing when no catch-all listener is set or the input is null or empty.
        if (conversationListener == null || TextUtils.isEmpty(imMessage)) {
            return;
        }
        IMMessage message = MessageUtils.parseMessageJson(imMessage);
        ArrayList<IMMessage> msgContainer = new ArrayList<>();
        msgContainer.add(message);
        // The listener receives a one-element list holding whatever parseMessageJson returned.
        conversationListener.onMessages(msgContainer);
    }

    @Override
    public String getDispatcherName() {
        return "IMMessageDispatcherImpl";
    }


}
