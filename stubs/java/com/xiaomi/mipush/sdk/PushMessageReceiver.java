package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK: the receiver the SDK delivers to. An intent with action
 * {@link MiPushClient#ACTION_RECEIVE} carries either a command result (extra "command") or a
 * message (extra "message") with its kind ("kind": passthrough, arrived, clicked).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra("command");
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage cmd = (MiPushCommandMessage) command;
            if (MiPushClient.COMMAND_REGISTER.equals(cmd.getCommand())) {
                onReceiveRegisterResult(context, cmd);
            }
            onCommandResult(context, cmd);
            return;
        }
        Object message = intent.getSerializableExtra("message");
        if (message instanceof MiPushMessage) {
            MiPushMessage msg = (MiPushMessage) message;
            String kind = intent.getStringExtra("kind");
            if ("clicked".equals(kind)) {
                onNotificationMessageClicked(context, msg);
            } else if ("arrived".equals(kind)) {
                onNotificationMessageArrived(context, msg);
            } else {
                onReceivePassThroughMessage(context, msg);
            }
            onReceiveMessage(context, msg);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }
}
