package com.dorvatia.love.modul.utils;

/**
 * The app's dialogs of {@link DialogUtils}, under the name the pages import.
 */
public class DialogHelper extends DialogUtils {

    /** A {@link DialogUtils.DialogCallback} under this class's name. */
    public interface DialogCallback extends DialogUtils.DialogCallback {
    }
}
