/*
 * Lets run execute once per reset: a first start runs it, later starts do nothing until finish,
 * and a start after finish replays the stored callback instead.
 */
package com.dorvatia.love.common.widget.ptr;

public abstract class StateRunnable implements Runnable {

    private Runnable callback;
    private byte state = 0;

    public void start() {
        startWithCallback(null);
    }

    public void startWithCallback(Runnable callback) {
        // A null callback keeps the one already stored, so a plain start still reports to it.
        if (callback != null) {
            this.callback = callback;
        }
        switch (state) {
            case 0:
                // The state changes before run, so a start made from inside run is ignored.
                state = 1;
                run();
                break;
            case 1:
                break;
            case 2:
                finish();
                break;
        }
    }

    public void reset() {
        state = 0;
    }

    public void finish() {
        if (callback != null) {
            callback.run();
        }
        state = 2;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
