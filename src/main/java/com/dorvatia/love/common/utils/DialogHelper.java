package com.dorvatia.love.common.utils;

/**
 * The app's dialogs of {@link DialogUtils}, under the name the group pages import.
 */
public class DialogHelper extends DialogUtils {
}
