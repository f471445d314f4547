/*
 * Callbacks for a load's start, failure and completion; view is null for loads with no target
 * view.
 */
package com.dorvatia.love.common.image;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    public void onLoadingStarted(String imageUri, View view);
    public void onLoadingFailed(String imageUri, View view, String failReason);
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
