/*
 * Image view that plays a one-shot scale pulse when it becomes selected and cancels it when
 * deselected. setGiftSelect acts only when the selected flag changes, calling play or stop. play
 * chooses between a frame animation and the animator set built once in the constructors, and stop
 * undoes whichever one is active.
 */
package com.dorvatia.love.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class PreviewAnimImageView extends ImageView {

    /**
     * Previous selection state. setGiftSelect compares against it before overwriting, so only
     * transitions start or stop the animation.
     */
    private boolean giftSelect;

    private int giftId;

    /**
     * When non-null, stop treats this as the active animation and restores its first frame instead
     * of cancelling the animator set.
     */
    private AnimationDrawable animationDrawable;

    private AnimatorSet animatorSet;

    public PreviewAnimImageView(Context context) {
        super(context);
        initAnimators();
    }

    public PreviewAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimators();
    }

    public PreviewAnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimators();
    }


    private void initAnimators() {
        animatorSet = new AnimatorSet();
        // Five evenly spaced keyframes over 1500 ms give 375 ms per step: shrink to 0.8, overshoot
        // to 1.1, settle to 1, then hold at 1 for the final step.
        ObjectAnimator giftScaleAnimatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f, 1.1f, 1f, 1f);
        ObjectAnimator giftScaleAnimatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f, 1.1f, 1f, 1f);
        giftScaleAnimatorX.setDuration(1500);
        // A repeat count of 0 plays the pulse once per start.
        giftScaleAnimatorX.setRepeatCount(0);
        giftScaleAnimatorY.setDuration(1500);
        giftScaleAnimatorY.setRepeatCount(0);
        animatorSet.playTogether(giftScaleAnimatorX, giftScaleAnimatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FxLogger.info("pxfd-gift_preview ", "anim end ==== giftId=" + giftId + " isGiftSelect=" + giftSelect);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                FxLogger.info("pxfd-gift_preview ", "anim cancel ==== giftId=" + giftId + " isGiftSelect=" + giftSelect);
                // Cancelling leaves the view at whatever scale it had reached, so both axes are
                // reset to 1 here.
                setScaleX(1f);
                setScaleY(1f);
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }

        });
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftSelect(boolean giftSelect) {
        FxLogger.info("pxfd-gift_preview", "giftId = " + giftId + ", select = " + giftSelect);
        // For example, false to true plays, true to true only logs, and true to false stops.
        if (giftSelect) {
            if (!this.giftSelect)
                play();
        } else if (this.giftSelect) {
           stop();
        }
        this.giftSelect = giftSelect;
    }

    public void play() {
        // hasFrameAnimation returns false, so play always goes to startAnimator.
        if (hasFrameAnimation())
            startFrames();
        else
            startAnimator();
    }

    public void stop() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            // Shows the first frame so the view does not stay on a mid-animation frame.
            if (animationDrawable.getFrame(0) != null)
                setImageDrawable(animationDrawable.getFrame(0));
            animationDrawable = null;
        } else if (animatorSet !=null) {
            animatorSet.cancel();
        }
    }

    private void startFrames() {

    }

    private boolean hasFrameAnimation() {
        return false;
    }


    private void startAnimator() {
        // This guard keeps a running pulse from restarting at the beginning.
        if (!animatorSet.isStarted())
            animatorSet.start();
    }


}
