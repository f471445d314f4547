package com.bumptech.glide.request.a;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/**
 * 一个在{@link ImageView}中展示资源的Target
 *
 * @param <Z> The type of resource that this target can display.
 */
public abstract class d<Z> extends com.bumptech.glide.request.target.ViewTarget<ImageView, Z>
        implements com.bumptech.glide.request.transition.Transition.ViewAdapter {

    @Nullable
    private Animatable b;

    public d(ImageView view) {
        super(view);
    }

    @Override
    @Nullable
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // Clearing the old resource first also resets the tracked Animatable before the error
        // drawable is shown.
        setResourceInternal((Z) null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        setResourceInternal((Z) null);
        setDrawable(placeholder);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // The running animation is stopped before clearing, since setResourceInternal(null) only drops the
        // reference and would leave it running.
        super.onLoadCleared(placeholder);
        if (b != null) {
            b.stop();
        }
        setResourceInternal((Z) null);
        setDrawable(placeholder);
    }

    @Override
    public void onResourceReady(@NonNull Z resource,
                  @Nullable com.bumptech.glide.request.transition.Transition<? super Z> transition) {
        // With no transition, or when it returns false, the resource is set on the view here; when
        // it returns true only the animation state is updated.
        if (transition == null || !transition.transition(resource, this)) {
            setResourceInternal(resource);
        } else {
            maybeUpdateAnimatable(resource);
        }
    }

    @Override
    public void onStart() {
        if (b != null) {
            b.start();
        }
    }

    @Override
    public void onStop() {
        if (b != null) {
            b.stop();
        }
    }

    private void setResourceInternal(@Nullable Z resource) {
        setResource(resource);
        maybeUpdateAnimatable(resource);
    }

    private void maybeUpdateAnimatable(@Nullable Z resource) {
        // Only an Animatable resource is kept and started, so c() and d() can restart and stop it;
        // anything else, null included, clears the field.
        if (resource instanceof Animatable) {
            b = (Animatable) resource;
            b.start();
        } else {
            b = null;
        }
    }

    /**
     * Sets the given resource on the view this target wraps.
     *
     * @param resource The resource to display in the view, or null to clear the view.
     */
    protected abstract void setResource(@Nullable Z resource);
}
