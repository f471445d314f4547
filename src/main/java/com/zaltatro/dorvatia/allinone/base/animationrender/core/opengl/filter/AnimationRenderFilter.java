package com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.filter;

import android.graphics.Bitmap;

/**
 * Receives a captured frame of the gift layer (null when nothing is drawn).
 */
public interface AnimationRenderFilter {
    void onCapture(Bitmap frame);
}
