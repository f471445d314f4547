/*
 * Single-method callback that receives one string result.
 */
package com.dorvatia.love.modul.mainframe.ui.message.listener;

public interface StringCallback {
    void onResult(String result);
}
