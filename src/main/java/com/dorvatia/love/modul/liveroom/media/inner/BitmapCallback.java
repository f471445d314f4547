/*
 * Receives a Bitmap through its single method onBitmap.
 */
package com.dorvatia.love.modul.liveroom.media.inner;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
