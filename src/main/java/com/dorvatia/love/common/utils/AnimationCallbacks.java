package com.dorvatia.love.common.utils;

import android.animation.AnimatorListenerAdapter;

/**
 * Animation listeners with empty callbacks, so that a caller overrides only the ones it needs.
 */
public final class AnimationCallbacks {

    private AnimationCallbacks() {
    }

    public abstract static class AnimatorAdapter extends AnimatorListenerAdapter {
    }
}
