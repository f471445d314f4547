/*
 * Callback that receives an H5 message routed to it.
 */
package com.dorvatia.love.common.browser.h5;

import android.support.annotation.NonNull;

public interface H5Handler {
    void handle(@NonNull H5Message message);
}
