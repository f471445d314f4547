/*
 * Draws a background light, with an optional frame animation as the foreground image.
 * setLightResource first ends any previous light. With a positive interval it then starts an
 * endless alpha animator that pulses the whole view. With no positive interval it calls the
 * listener's start directly and remembers it, so the next change can call its end. Either way, one
 * listener such as StarAnimatorListener can track the light.
 */
package com.dorvatia.love.modul.liveroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The light behind a combo gift notice: a background picture that flashes every interval
 * milliseconds (0: stays lit, -1: no flash), with an optional frame animation on top.
 */
public class GiftNoticeLightView extends ImageView {

    /**
     * Starts at -1, so a light set before setInterval stays steady; any value of zero or less
     * gives no animator.
     */
    private long interval = -1;
    private AnimatorListenerAdapter listener;
    private ObjectAnimator flash;
    /**
     * Holds the listener whose onAnimationStart was called by hand for a steady light. It must
     * hear onAnimationEnd when the light changes, because no animator will call it.
     */
    private AnimatorListenerAdapter started;

    public GiftNoticeLightView(Context context) {
        this(context, null);
    }

    public GiftNoticeLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAnimatorListenerAdapter(AnimatorListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * 0 clears the frame animation.
     */
    public void setAnimationDrawable(int resId) {
        if (resId == 0) {
            setImageDrawable(null);
            return;
        }
        setImageResource(resId);
        Drawable drawable = getDrawable();
        // Only an AnimationDrawable resource is started; any other drawable is just shown.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * 0 clears the light and stops flashing.
     */
    public void setLightResource(int resId) {
        if (flash != null) {
            // Cancelling lets the animator report cancel and end to its added listener before the
            // new light is set.
            flash.cancel();
            flash = null;
        }
        if (started != null) {
            started.onAnimationEnd(null);
            started = null;
        }
        if (resId == 0) {
            setBackground(null);
            return;
        }
        setBackgroundResource(resId);
        if (interval > 0) {
            // One cycle goes from fully lit down to 30% alpha and back. With interval 1000, one
            // full dip and return takes 1000 ms, repeating until cancelled.
            flash = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.3f, 1f);
            flash.setDuration(interval);
            flash.setRepeatCount(ObjectAnimator.INFINITE);
            if (listener != null) {
                flash.addListener(listener);
            }
            flash.start();
        } else if (listener != null) {
            started = listener;
            listener.onAnimationStart(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flash != null) {
            flash.cancel();
        }
    }

    /**
     * Shows the star bubble while the light is on and hides it when the light ends.
     */
    public static class StarAnimatorListener extends AnimatorListenerAdapter {
        private final View star;

        public StarAnimatorListener(View star) {
            this.star = star;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (star != null) star.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (star != null) star.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel also hides the star, so cancelling the flash in setLightResource or on
            // detach leaves it hidden.
            onAnimationEnd(animation);
        }
    }
}
