package com.dorvatia.love.common.image;

import android.view.View;

/**
 * An {@link ImageLoadingListener} for callers that don't care when loading starts.
 */
public interface ImageLoadListener extends ImageLoadingListener {

    @Override
    default void onLoadingStarted(String imageUri, View view) {
    }
}
