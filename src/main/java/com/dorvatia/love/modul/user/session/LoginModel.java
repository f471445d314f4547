package com.dorvatia.love.modul.user.session;

/**
 * A login screen's third-party login state; it starts idle (0).
 */
public class LoginModel implements LoginStateHolder {
    private int state;

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }
}
