/*
 * Keeps a static, process-wide record of Dialog objects and one separately set current dialog. The
 * set is created lazily when addDialog, getDialogs or setCurrentDialog is first called. It keeps
 * insertion order and ignores duplicates. clear empties the set and drops the current dialog.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import android.app.Dialog;

import java.util.LinkedHashSet;
import java.util.Set;

public class DialogTracker {
    private static Dialog currentDialog;
    private static LinkedHashSet<Dialog> dialogs;
    private static DialogTracker instance;

    /**
     * Creates the backing set on first use, so callers never see a null set.
     */
    private static void ensureInit() {
        if (instance == null) {
            instance = new DialogTracker();
        }
        if (dialogs == null) {
            dialogs = new LinkedHashSet<>();
        }
    }

    public static void addDialog(Dialog dialog) {
        ensureInit();
        dialogs.add(dialog);
    }

    public static Set<Dialog> getDialogs() {
        ensureInit();
        // Returns the live set, so changes the caller makes alter the shared record.
        return dialogs;
    }

    public static void setCurrentDialog(Dialog dialog) {
        ensureInit();
        currentDialog = dialog;
    }

    public static Dialog getCurrentDialog() {
        // Returns null before any setCurrentDialog call and after clear.
        return currentDialog;
    }

    public static void clear() {
        if (dialogs != null) {
            dialogs.clear();
        }
        currentDialog = null;
    }
}
