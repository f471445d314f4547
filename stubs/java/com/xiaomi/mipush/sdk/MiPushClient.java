package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK (not served by Maven Central). Registering gives this install
 * a registration id and tells the app's receiver (broadcast {@link #ACTION_RECEIVE} inside the
 * app) with a "register" command result; aliases are kept per process.
 */
public class MiPushClient {
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    private static String regId;
    private static final Set<String> aliases = new LinkedHashSet<>();

    /**
     * The id is made locally ("mi-" plus a random UUID) and the result is broadcast at once,
     * whereas the Xiaomi SDK gets the id from its servers and reports it later.
     */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            deliver(context, new MiPushCommandMessage(COMMAND_REGISTER, new ArrayList<String>(), 70000001L, "invalid app id or key"));
            return;
        }
        if (regId == null) {
            regId = "mi-" + UUID.randomUUID().toString().replace("-", "");
        }
        deliver(context, new MiPushCommandMessage(COMMAND_REGISTER, Arrays.asList(regId), 0L, null));
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
        aliases.clear();
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    /**
     * Applied and confirmed here at once, with no server round trip.
     */
    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
        deliver(context, new MiPushCommandMessage(COMMAND_SET_ALIAS, Arrays.asList(alias), 0L, null));
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        deliver(context, new MiPushCommandMessage(COMMAND_UNSET_ALIAS, Arrays.asList(alias), 0L, null));
    }

    private static void deliver(Context context, MiPushCommandMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", message);
        context.sendBroadcast(intent);
    }
}
