/*
 * Bundles a Surface with its width and height; all three are final, so each instance keeps the
 * values it was built with.
 */
package com.dorvatia.love.modul.liveroom.entity;

import android.view.Surface;

public class BindingSurface implements Entity{
    public final Surface mSurface;
    public final int mWidth;
    public final int mHeight;

    public BindingSurface(Surface mSurface, int mWidth, int mHeight) {
        this.mSurface = mSurface;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }
}
