/*
 * Ties one ViewTreeObserver listener to a view's window lifecycle: attach remembers the view and
 * listener, registers the listener now if the view is in a window, and installs an attach-state
 * listener that adds it on each attach and removes it on each detach. detach undoes all of it. The
 * observing flag keeps add and remove paired, so a second add without a remove in between does
 * nothing.
 */
package com.dorvatia.love.common.guard;

import android.os.Build;
import android.support.annotation.MainThread;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Attach and detach core listener of specific view which should not cause view leak.
 */
public class ViewListenerAttacher {
    /**
     * Kept so that detach can unregister exactly the callback that attach installed.
     */
    private View.OnAttachStateChangeListener attachListener;
    private View attachedView;      // attached View
    private Object listenerTarget;  // target listener
    /**
     * True from a completed addListeners until the next removeListeners; it stops either one from
     * running twice in a row.
     */
    private boolean observing = false;

    /**
     * Fields are unsynchronized, so attach and detach must both run on the main thread. Returns
     * false and changes nothing if v is null or a view is already attached; call detach before
     * reusing the attacher.
     */
    @MainThread
    public boolean attach(View v, Object listener) {
        if (attachedView != null || v == null) {
            return false;
        }

        attachedView = v;
        listenerTarget = listener;

        // Observe view attach state first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and newer, a view not yet in a window waits for onViewAttachedToWindow
            // instead.
            if (v.isAttachedToWindow()) {
                // Attached to a window, then directly observe for its ViewTreeObserver
                addListeners(v.getViewTreeObserver());
            }
        } else {
            // We don't know if View is attach to window, observe directly.
            addListeners(v.getViewTreeObserver());
        }

        // Observe for the ViewTreeObserver
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                addListeners(v.getViewTreeObserver());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeListeners(v.getViewTreeObserver());
            }
        };
        // Registered after the immediate add, so a view already in a window is not added twice;
        // observing would skip a repeat anyway.
        v.addOnAttachStateChangeListener(attachListener);
        return true;
    }

    @MainThread
    public void detach() {
        if (attachedView != null) {
            // The attach-state listener is removed first, so no later window event can add the
            // listener again once it is removed.
            attachedView.removeOnAttachStateChangeListener(attachListener);
            removeListeners(attachedView.getViewTreeObserver());
            attachedView = null;
            listenerTarget = null;
            attachListener = null;
        }
    }

    /**
     * Registers listenerTarget under the first interface it matches, checked in a fixed order, so
     * an object that implements several listener types is added only as the first. For example, an
     * object that is both OnGlobalLayoutListener and OnPreDrawListener is added only as a layout
     * listener. On API 16 or newer, an object matching no branch, including null, is not
     * registered, yet observing still becomes true; below API 16 it throws.
     */
    private void addListeners(ViewTreeObserver vto) {
        if (observing) return;

        if (listenerTarget instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            vto.addOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            vto.addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnPreDrawListener) {
            vto.addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            vto.addOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnScrollChangedListener) {
            vto.addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) listenerTarget);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // API 18 and newer
            if (listenerTarget instanceof ViewTreeObserver.OnWindowAttachListener) {
                vto.addOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) listenerTarget);
            } else if (listenerTarget instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                vto.addOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) listenerTarget);
            } else if (listenerTarget instanceof ViewTreeObserver.OnDrawListener) {
                vto.addOnDrawListener((ViewTreeObserver.OnDrawListener) listenerTarget);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // API 16/17 ONLY
            if (listenerTarget instanceof ViewTreeObserver.OnDrawListener) {
                vto.addOnDrawListener((ViewTreeObserver.OnDrawListener) listenerTarget);
            }
        } else {
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        observing = true;
    }

    /**
     * Tests the types in the same order as addListeners, so the listener is removed through the
     * same branch that added it.
     */
    private void removeListeners(ViewTreeObserver vto) {
        if (!observing) return;

        if (listenerTarget instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            vto.removeOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
            // earlier method name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                vto.removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listenerTarget);
            } else {
                vto.removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listenerTarget);
            }
        } else if (listenerTarget instanceof ViewTreeObserver.OnPreDrawListener) {
            vto.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            vto.removeOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnScrollChangedListener) {
            vto.removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) listenerTarget);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // API 18 and newer
            if (listenerTarget instanceof ViewTreeObserver.OnWindowAttachListener) {
                vto.removeOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) listenerTarget);
            } else if (listenerTarget instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                vto.removeOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) listenerTarget);
            } else if (listenerTarget instanceof ViewTreeObserver.OnDrawListener) {
                vto.removeOnDrawListener((ViewTreeObserver.OnDrawListener) listenerTarget);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // API 16/17 ONLY
            if (listenerTarget instanceof ViewTreeObserver.OnDrawListener) {
                vto.removeOnDrawListener((ViewTreeObserver.OnDrawListener) listenerTarget);
            }
        } else {
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        observing = false;
    }
}
