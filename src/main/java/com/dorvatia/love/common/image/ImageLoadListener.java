package com.dorvatia.love.common.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An {@link ImageLoadingListener} whose callbacks do nothing, for callers that want only some of
 * them (they may call super on the ones they override).
 */
public abstract class ImageLoadListener implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, String failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
