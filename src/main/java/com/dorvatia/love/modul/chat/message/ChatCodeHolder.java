/*
 * Mutable int code holder; instances built without arguments keep 10030.
 */
package com.dorvatia.love.modul.chat.message;

public class ChatCodeHolder {
    public ChatCodeHolder() {
    }

    public ChatCodeHolder(int code) {
        this.code = code;
    }

    public int code = 10030;
}
