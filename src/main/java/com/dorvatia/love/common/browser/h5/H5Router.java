/*
 * Maps integer message codes to handlers, with one optional catch-all handler.
 */
package com.dorvatia.love.common.browser.h5;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.zaltatro.dorvatia.core.common.logger.FxLogger;

final class H5Router{
    private final SparseArray<H5Handler> routes = new SparseArray<>();
    private H5Handler fallback;

    /**
     * No codes sets the catch-all and replaces any earlier one. A code that is already registered
     * is logged and then overwritten, so the last registration wins.
     */
    public void register(H5Handler handler, int... codes) {
        if(codes == null || codes.length == 0){
            fallback = handler;
            return;
        }
        for(int code : codes) {
            if (routes.indexOfKey(code) >= 0) {
                FxLogger.debug("Code:" + code + " is added once again!");
            }
            routes.put(code, handler);
        }
    }

    /**
     * Returns true when an exact-code handler or the catch-all handled the message. An exact match
     * always takes precedence over the catch-all.
     */
    public boolean route(@NonNull H5Message message) {
        H5Handler handler = routes.get(message.getCode());
        if (handler != null) {
            handler.handle(message);
            return true;
        } else if (fallback != null) {
            fallback.handle(message);
            return true;
        }

        return false;
    }
}
