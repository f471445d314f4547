package com.dorvatia.love.modul.user.session;

/**
 * The state of a third-party login on a screen: 0 idle, 1 running, 2 done, 3 failed.
 */
public interface LoginStateHolder {
    int getState();

    void setState(int state);
}
