/*
 * Receives Xiaomi push callbacks. Pass-through messages, arriving notifications and notification
 * clicks are forwarded unchanged to MessageDispatcher. Command results are logged, and a
 * successful register command passes its first argument, the registration id, to PushProxy. The
 * last command, result code and reason are kept in fields and overwritten on each onCommandResult.
 * Register results and raw messages go to the superclass first and are then logged.
 */
package com.zaltatro.dorvatia.push.mi;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.MessageDispatcher;
import com.zaltatro.dorvatia.allinone.base.push.service.PushProxy;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MIPushReceiver extends PushMessageReceiver {

    /**
     * Holds -1 until the first command result arrives; afterwards 0 is treated as success and any
     * other value as failure.
     */
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;

    // 接收服务器发送的透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MessageDispatcher.onMIReceivePassThroughMessage(context, message);
    }

    // 接收通知消息
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MessageDispatcher.onMINotificationMessageArrived(context, message);

    }

    // 接收通知点击事件
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        MessageDispatcher.onMINotificationMessageClicked(context, message);
    }

    // 接收客户端向服务器发送命令后的响应结果
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        InternalLogUtil.d(MIPushWrapper.TAG, "[onCommandResult]: " + message.toString());
        mCommand = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // 获取regId（注册结果）
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // 获取结果码，结果描述
        mResultCode = message.getResultCode();
        mReason = message.getReason();

        // Failure is checked before the command name, so a register result with a non-zero code is
        // only logged and no token reaches PushProxy.
        if (mResultCode != 0L) {
            String tips = "command " + mCommand + " fail. code: " + mResultCode + " reason: " + mReason;
            InternalLogUtil.d(MIPushWrapper.TAG, tips);
        } else if ("register".equals(mCommand)) {
            InternalLogUtil.d(MIPushWrapper.TAG, "mRegId = " + cmdArg1);
            PushProxy.onReceiveToken(cmdArg1);
        } else if ("set-alias".equals(mCommand)) {

        } else if ("unset-alias".equals(mCommand)) {

        } else if ("subscribe-topic".equals(mCommand)) {

        } else if ("unsubscibe-topic".equals(mCommand)) {

        } else if ("accept-time".equals(mCommand)) {

        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        InternalLogUtil.d(MIPushWrapper.TAG, "[onReceiveRegisterResult]: " + message.toString());
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
        InternalLogUtil.d(MIPushWrapper.TAG, "[onReceiveMessage]: " + message.toString());
    }
}
