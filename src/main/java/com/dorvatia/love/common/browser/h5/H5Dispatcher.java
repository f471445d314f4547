/*
 * Routes H5 messages on the main thread through up to three routers. The code router sees every
 * message first, without stopping it. The default router comes next, and the fallback router only
 * gets messages the default router did not handle.
 */
package com.dorvatia.love.common.browser.h5;

import android.os.Handler;
import android.os.Looper;

/**
 * 用来分发 h5 的消息
 */
public class H5Dispatcher {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final H5Router defaultRouter = new H5Router();
    private H5Router codeRouter;
    private H5Router fallbackRouter;

    public void dispatch(final H5Message message) {
        if (message == null) {
            return;
        }
        // Routing is posted even when called on the main thread, so handlers run later and never
        // inside the caller.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (codeRouter != null){
                    codeRouter.route(message);
                }
                // If registerHandler was called with no codes, the default router has a catch-all
                // and returns true every time, so the fallback router is never reached.
                if (defaultRouter.route(message)){
                    return;
                }
                if (fallbackRouter != null) {
                    fallbackRouter.route(message);
                }
            }
        });
    }

    public H5Dispatcher registerHandler(H5Handler handler, int... codes) {
        defaultRouter.register(handler, codes);
        return this;
    }

    public H5Dispatcher registerDefaultHandler(H5Handler handler, int... codes) {
        if(codeRouter == null) {
            codeRouter = new H5Router();
        }
        codeRouter.register(handler, codes);
        return this;
    }

    public H5Dispatcher registerFallbackHandler(H5Handler handler, int... codes) {
        if (fallbackRouter == null) {
            fallbackRouter = new H5Router();
        }
        fallbackRouter.register(handler, codes);
        return this;
    }

    /**
     * Drops only runnables posted through this instance's own handler, so queued messages that
     * have not run yet are never routed.
     */
    public void cancelPending() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
