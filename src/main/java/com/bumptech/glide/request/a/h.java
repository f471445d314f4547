/*
 * Declares the calls a load target receives, told apart only by parameter types: three take a
 * nullable Drawable, one a resource with an optional Transition, two a SizeReadyCallback, plus a
 * Request setter and getter.
 */
package com.bumptech.glide.request.a;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 加载资源的目标
 *
 * @param <R> 可接受的资源类型
 */
public interface h<R> extends com.bumptech.glide.manager.LifecycleListener {

    void a(@Nullable Drawable placeholder);

    void c(@Nullable Drawable placeholder);

    void a(@NonNull R resource,
           @Nullable com.bumptech.glide.request.transition.Transition<? super R> transition);

    void b(@Nullable Drawable errorDrawable);

    void a(@NonNull com.bumptech.glide.request.target.SizeReadyCallback callback);

    void b(@NonNull com.bumptech.glide.request.target.SizeReadyCallback callback);

    /**
     * A bare null passed to a must be cast, because a(Drawable), a(SizeReadyCallback) and
     * a(Request) all accept it.
     */
    void a(@Nullable com.bumptech.glide.request.Request request);

    @Nullable
    com.bumptech.glide.request.Request a();
}
