package com.bumptech.glide.request.a;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

/**
 * 一个仅实现了{@code Request}存取的Target的抽象类方便子类实现
 *
 * @param <Z> The type of resource that will be received by this target.
 */
@Deprecated
public abstract class a_2<Z> implements h<Z> {
    /**
     * Request for this target; it stays null until a(request) stores one, and a(null) clears it.
     */
    private com.bumptech.glide.request.Request a;

    @Override
    public void a(@Nullable com.bumptech.glide.request.Request request) {
        this.a = request;
    }

    @Override
    @Nullable
    public com.bumptech.glide.request.Request a() {
        return a;
    }

    /**
     * Placeholder, error and lifecycle callbacks do nothing, so subclasses override only the ones
     * they need.
     */
    @Override
    public void a(@Nullable Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void b(@Nullable Drawable errorDrawable) {
        // Do nothing.
    }

    @Override
    public void c(@Nullable Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }
}
