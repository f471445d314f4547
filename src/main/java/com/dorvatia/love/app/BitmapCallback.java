/*
 * Single-method callback that hands a Bitmap to its receiver.
 */
package com.dorvatia.love.app;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
