/*
 * Receives key text and delete presses from the on-screen number pad built by KeyboardHelper.
 */
package com.dorvatia.love.modul.user.session;

public interface CodeInputListener {
    void onKeyInput(String value);

    void onDelete();
}
