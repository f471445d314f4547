/*
 * Contract for one login method: execute starts it, and getType reports the numeric type saved as
 * the last login way.
 */
package com.dorvatia.love.modul.user.login2;

public interface LoginAction {
    void execute();

    int getType();
}
