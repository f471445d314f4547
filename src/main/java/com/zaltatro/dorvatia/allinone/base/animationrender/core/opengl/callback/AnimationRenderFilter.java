package com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.callback;

import android.graphics.Bitmap;

/**
 * The capture receiver under the name the adapter view uses: its result is the capture.
 */
public interface AnimationRenderFilter extends com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.filter.AnimationRenderFilter {
    void onCaptureResult(Bitmap frame);

    @Override
    default void onCapture(Bitmap frame) {
        onCaptureResult(frame);
    }
}
