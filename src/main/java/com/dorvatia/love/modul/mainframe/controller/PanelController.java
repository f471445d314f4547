/*
 * Drives up to two PanelAnimator panels through a show/hide state machine, playing their animators
 * together in one AnimatorSet. Every state change posts a StateChangedEvent to the default
 * EventBus. animateShow and animateHide return early when no panel is set or the state already
 * points the same way, and otherwise cancel any running set. They then either jump to the finished
 * state or start the set and mark SHOWING or HIDING. When the set ends, they mark the finished
 * state and notify the panels.
 */
package com.dorvatia.love.modul.mainframe.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;

import com.dorvatia.love.modul.mainframe.config.PanelAnimator;
import com.dorvatia.love.modul.mainframe.holder.StateChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制面板控制的中枢，可同时控制多个面板显示和隐藏
 */
public class PanelController {
    private boolean enabled = true;
    private float threshold = 20.f;
    private int duration = 300;//ms
    /**
     * Four distinct values that are compared only by equality. The controller starts at
     * STATE_SHOW_FINISHED, so animateShow returns at once until a hide has run.
     */
    public final static int STATE_SHOWING = 0x1;
    public final static int STATE_SHOW_FINISHED = 0x2;
    public final static int STATE_HIDING = 0x10;
    public final static int STATE_HIDE_FINISHED = 0x20;

    private int state = STATE_SHOW_FINISHED;
    /**
     * Read in the end handlers: when true, it is cleared and the finished show starts a hide, or
     * the finished hide starts a show, with the same animated flag.
     */
    private boolean pendingHide;
    private boolean pendingShow;
    private int queuedCount = 0;

    /**
     * 主面板
     */
    private PanelAnimator primaryPanel;

    /**
     * 第二面板，可以不设置
     */
    private PanelAnimator secondaryPanel;

    /**
     * The set currently or last played. Each animated call replaces it, and a call in either
     * direction first cancels it if it is still running.
     */
    private AnimatorSet animatorSet = null;

    public void setPrimaryPanel(PanelAnimator panel){
        this.primaryPanel=panel;
    }

    public void setThreshold(float threshold){
        this.threshold=threshold;
    }

    /**
     * 起动画的 duration
     *
     * @param duration duration in milliseconds
     */
    public void setDuration(int duration) {
        // Read when an animated transition builds its AnimatorSet, whose duration then overrides
        // each child animator's own. A set that is already running keeps its value.
        this.duration = duration;
    }

    /**
     * Assigning and posting in one place keeps subscribers in step; setting state directly would
     * skip the event.
     */
    private void updateState(int state) {
        this.state = state;
        EventBus.getDefault().post(new StateChangedEvent(this.state));
    }

    public int getState() {
        return state;
    }

    /**
     * notify visibility
     */
    private void notifyShown() {
        if (primaryPanel != null) {
            primaryPanel.onShown();
        }
        if (secondaryPanel != null) {
            secondaryPanel.onShown();
        }
    }

    /**
     * will show them
     *
     * @param animated false if don't animate
     */
    public void animateShow(final boolean animated) {
        if (primaryPanel == null && secondaryPanel == null) {
            return;
        }
        // A show during a hide is allowed: the running hide set is cancelled below and replaced by
        // the show.
        if (getState() == STATE_SHOWING || getState() == STATE_SHOW_FINISHED) {
            return; // already showing
        }
        // Animator.cancel also calls onAnimationEnd on the attached listeners. So a cancelled hide
        // runs its end handler here, setting HIDE_FINISHED and calling onHidden before the show
        // starts.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // Goes straight to SHOW_FINISHED and onShown, never passing through SHOWING and never
        // checking pendingHide.
        if (!animated) { // while animated is false, show with no animation
            updateState(STATE_SHOW_FINISHED);
            notifyShown();
            return; // do nothing
        }

        animatorSet = new AnimatorSet();
        // show duration interval
        animatorSet.setDuration(duration);

        List<Animator> animators = new ArrayList<>();

        // Only non-null panels contribute an animator; playTogether starts the animators at the
        // same moment.
        if (secondaryPanel != null) {
            animators.add(secondaryPanel.getShowAnimator());
        }
        if (primaryPanel != null) {
            animators.add(primaryPanel.getShowAnimator());
        }

        animatorSet.playTogether(animators);

        // play show
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The state is set before pendingHide is read, so a queued hide sees SHOW_FINISHED
                // and gets past animateHide's early return.
                updateState(STATE_SHOW_FINISHED);
                notifyShown();
                if (pendingHide) {
                    pendingHide = false;
                    animateHide(animated);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Marks the show in progress; a repeated animateShow now returns early until the end
        // handler sets SHOW_FINISHED.
        updateState(STATE_SHOWING);
    }

    /**
     * notify hidden
     */
    private void notifyHidden() {
        if (primaryPanel != null) {
            primaryPanel.onHidden();
        }
        if (secondaryPanel != null) {
            secondaryPanel.onHidden();
        }
    }

    /**
     * will hide them
     *
     * @param animated false if don't animate
     */

    public void animateHide(final boolean animated) {
        // Mirrors animateShow with the directions swapped. It returns early while hiding or
        // hidden, cancels a running show set, whose end handler then marks SHOW_FINISHED, and
        // consumes pendingShow when its own set ends.
        if (primaryPanel == null && secondaryPanel == null) {
            return;
        }
        if (getState() == STATE_HIDING || getState() == STATE_HIDE_FINISHED) {
            return; // already hiding
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        if (!animated) { // while animated is false, hide with no animation
            updateState(STATE_HIDE_FINISHED);
            notifyHidden();
            return; // do nothing
        }

        animatorSet = new AnimatorSet();
        // hide duration interval
        animatorSet.setDuration(duration);

        List<Animator> animators = new ArrayList<>();

        if (secondaryPanel != null) {
            animators.add(secondaryPanel.getHideAnimator());
        }
        if (primaryPanel != null) {
            animators.add(primaryPanel.getHideAnimator());
        }

        animatorSet.playTogether(animators);

        // play hide
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The state changes before pendingShow is read, so the queued show gets past
                // animateShow's early-return check.
                updateState(STATE_HIDE_FINISHED);
                notifyHidden();
                if (pendingShow) {
                    pendingShow = false;
                    animateShow(animated);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        updateState(STATE_HIDING);
    }

    /**
     * A Handler with no argument binds to the constructing thread's Looper, so the controller must
     * be created on a thread that has one.
     */
    private Handler handler = new Handler();

    /**
     * Starts an animated show; posting it through handler runs it later on that Looper's thread.
     */
    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            animateShow(true);
        }
    };

}
