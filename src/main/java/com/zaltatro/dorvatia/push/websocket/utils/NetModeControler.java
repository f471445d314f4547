/*
 * Holds the process-wide online/offline mode and broadcasts changes to observers. setMode is the
 * only writer. Observers receive a StateObject whose type is NOTIFY_MODE and whose data is the new
 * mode as an Integer.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

import java.util.Observable;

/**
 * Tells the push socket when the app goes offline (mode 1) or back online (mode 0); notify
 * type 2 is the mode change.
 */
public class NetModeControler extends Observable {
    public static final int NOTIFY_MODE = 2;
    public static final int MODE_ONLINE = 0;
    public static final int MODE_OFFLINE = 1;

    private static final NetModeControler INSTANCE = new NetModeControler();
    private int mode = MODE_ONLINE;

    public static NetModeControler getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Setting the same mode again sends nothing.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        // Observable only notifies after setChanged, so without this call the observers would hear
        // nothing.
        setChanged();
        notifyObservers(new StateObject(NOTIFY_MODE, mode));
    }

    public static class StateObject {
        private final int notifyType;
        private final Object data;

        public StateObject(int notifyType, Object data) {
            this.notifyType = notifyType;
            this.data = data;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public Object getData() {
            return data;
        }
    }
}
