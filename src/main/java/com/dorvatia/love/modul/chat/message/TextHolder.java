/*
 * Mutable box for one public string; the constructor replaces the empty default.
 */
package com.dorvatia.love.modul.chat.message;

public class TextHolder {
    public String text = "";
    public TextHolder(String msg) {
        this.text = msg;

    }

}
