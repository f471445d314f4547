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
public abstract class d<Z> extends i<ImageView, Z>
        implements com.bumptech.glide.request.b.d.a_2 {

    @Nullable
    private Animatable b;

    public d(ImageView view) {
        super(view);
    }

    @Override
    @Nullable
    public Drawable b() {
        return ((ImageView) a).getDrawable();
    }

    @Override
    public void e(Drawable drawable) {
        ((ImageView) a).setImageDrawable(drawable);
    }

    @Override
    public void b(@Nullable Drawable errorDrawable) {
        super.b(errorDrawable);
        // Clearing the old resource first also resets the tracked Animatable before the error
        // drawable is shown.
        b((Z) null);
        e(errorDrawable);
    }

    @Override
    public void c(@Nullable Drawable placeholder) {
        super.c(placeholder);
        b((Z) null);
        e(placeholder);
    }

    @Override
    public void a(@Nullable Drawable placeholder) {
        // The running animation is stopped before clearing, since b((Z) null) only drops the
        // reference and would leave it running.
        super.a(placeholder);
        if (b != null) {
            b.stop();
        }
        b((Z) null);
        e(placeholder);
    }

    @Override
    public void a(@NonNull Z resource,
                  @Nullable com.bumptech.glide.request.b.d<? super Z> transition) {
        // With no transition, or when it returns false, the resource is set on the view here; when
        // it returns true only the animation state is updated.
        if (transition == null || !transition.a(resource, this)) {
            b(resource);
        } else {
            c(resource);
        }
    }

    @Override
    public void c() {
        if (b != null) {
            b.start();
        }
    }

    @Override
    public void d() {
        if (b != null) {
            b.stop();
        }
    }

    private void b(@Nullable Z resource) {
        a(resource);
        c(resource);
    }

    private void c(@Nullable Z resource) {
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
    protected abstract void a(@Nullable Z resource);
}
