/*
 * Draws the pull-to-refresh spinners above and below a scrolling target. Each spinner is a
 * CircularProgressDrawable inside a ShadowCircleView, driven by the RefreshIndicator callbacks.
 * createTopView and createBottomView must run before any measure, layout, pull or animation call,
 * because those use the views and drawables without null checks. For refresh type 0 the top circle
 * moves by translationY and is animated with ObjectAnimators; other types rely on the layout
 * positions. The color and background fields are read only when the views are created, and the
 * suspended flag keeps pulls and the refreshing animation from moving the top circle.
 */
package com.dorvatia.love.common.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;
import android.view.ViewGroup;

public class CircularRefreshIndicator implements RefreshIndicator {

    private final Context context;

    private ShadowCircleView topView;
    private CircularProgressDrawable topDrawable;
    // -1 keeps the default background color
    private int topBackground = -1;
    /**
     * Read only inside createTopView, so it affects a drawable only if it is set before creation.
     */
    private int[] topColors;

    private ShadowCircleView bottomView;
    private CircularProgressDrawable bottomDrawable;
    // -1 keeps the default background color
    private int bottomBackground = -1;
    private int[] bottomColors;

    private int indicatorSize;
    /**
     * Set by suspendTopIndicator and cleared by resumeTopIndicator; only the type 0 paths of the
     * top circle check it.
     */
    private boolean suspended;
    private boolean bottomShown;

    public CircularRefreshIndicator(Context context) {
        this.context = context;

        // Forty dp in pixels; both circles are measured to this exact square, e.g. 40 at density
        // 3.0 gives 120 px.
        indicatorSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void createTopView(int type) {
        // A nonzero color makes ShadowCircleView build a filled oval background with a shadow.
        topView = new ShadowCircleView(context, 0xFFFAFAFA);
        topDrawable = new CircularProgressDrawable(context);
        topDrawable.setStyle(CircularProgressDrawable.DEFAULT);

        topView.setImageDrawable(topDrawable);

        if (topColors != null) {
            topDrawable.setColorSchemeColors(topColors);
        }
        // The -1 sentinel means no background was chosen; ShadowCircleView.setBackgroundColor only
        // recolors the oval it already has.
        if (topBackground != -1) {
            topView.setBackgroundColor(topBackground);
        }
    }

    @Override
    public void createBottomView(int type) {
        // refresh type 1 draws the bottom indicator without a background circle
        int bgColor = (type == 1) ? 0 : 0xFFFAFAFA;
        // Color 0 makes ShadowCircleView skip its background, so a later setBackgroundColor on
        // this view does nothing.
        bottomView = new ShadowCircleView(context, bgColor);
        bottomDrawable = new CircularProgressDrawable(context);
        bottomDrawable.setStyle(CircularProgressDrawable.DEFAULT);

        bottomView.setImageDrawable(bottomDrawable);
        // The circle starts hidden; onBottomPulled for type 1 or showBottomIndicator makes it
        // visible.
        bottomView.setVisibility(View.GONE);

        if (bottomColors != null) {
            bottomDrawable.setColorSchemeColors(bottomColors);
        }
        if (bottomBackground != -1) {
            bottomView.setBackgroundColor(bottomBackground);
        }
    }

    @Override
    public View getTopView() {
        return topView;
    }

    @Override
    public View getBottomView() {
        return bottomView;
    }

    @Override
    public void measureTopView(@NonNull ViewGroup parent, @NonNull View target) {
        // EXACTLY specs ignore parent and target, so the circle is always indicatorSize before
        // ShadowCircleView adds shadow room below API 21.
        topView.measure(View.MeasureSpec.makeMeasureSpec(indicatorSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(indicatorSize, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void measureBottomView(@NonNull ViewGroup parent, @NonNull View target) {
        bottomView.measure(View.MeasureSpec.makeMeasureSpec(indicatorSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(indicatorSize, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void layoutTopView(@NonNull ViewGroup parent, @NonNull View target, int refreshType) {
        int width = parent.getMeasuredWidth();
        int childWidth = topView.getMeasuredWidth();
        int childHeight = topView.getMeasuredHeight();

        // Centered horizontally. Type 0 sits just above the target, e.g. height 120 and target top
        // 0 spans -132 to -12, and is later slid in by translationY. Other types sit half a height
        // higher, from -180 to -60.
        if (refreshType == 0) {
            topView.layout(width / 2 - childWidth / 2, (int) (target.getTop() - childHeight * 1.1f), width / 2 + childWidth / 2,
                    (int) (target.getTop() - childHeight * 0.1f));
        } else {
            topView.layout(width / 2 - childWidth / 2, (int) (target.getTop() - childHeight * 1.5f), width / 2 + childWidth / 2,
                    (int) (target.getTop() - childHeight * 0.5f));
        }
    }

    @Override
    public void layoutBottomView(@NonNull ViewGroup parent, @NonNull View target, int refreshType) {
        int width = parent.getMeasuredWidth();
        int childWidth = bottomView.getMeasuredWidth();
        int childHeight = bottomView.getMeasuredHeight();

        // Type 0 overlaps the target's bottom, spanning 1.5 to 0.5 heights above it. Other types
        // start at the target's bottom edge and extend one height below it.
        if (refreshType == 0) {
            bottomView.layout(width / 2 - childWidth / 2, (int) (target.getBottom() - childHeight * 1.5f), width / 2 + childWidth / 2,
                    (int) (target.getBottom() - childHeight * 0.5f));
        } else {
            bottomView.layout(width / 2 - childWidth / 2, target.getBottom(), width / 2 + childWidth / 2, target.getBottom() + childHeight);
        }
    }

    @Override
    public void onTopPulled(int totalOffset, int refreshType) {
        // Under type 0 a suspended indicator returns here, so neither the translation nor the
        // arrow and rotation update.
        if (refreshType == 0) {
            if (suspended) {
                return;
            }
            topView.setTranslationY(totalOffset);
        }
        // A running spinner animates its own trim and rotation, and pull progress must not
        // overwrite them.
        if (topDrawable.isRunning()) {
            return;
        }
        topDrawable.setArrowEnabled(true);
        topDrawable.setStartEndTrim(0f, 0.8f);
        // Rotation follows the pull in dp, divided by 150, minus 0.3. E.g. 300 px at density 2 is
        // 150 dp, giving 1.0 - 0.3 = 0.7.
        topDrawable.setProgressRotation(totalOffset * 1f / 150 / context.getResources().getDisplayMetrics().density - 0.3f);
    }

    @Override
    public void onBottomPulled(int totalOffset, int refreshType) {
        // Only type 1 reacts here. Rotation runs opposite to the top spinner, e.g. 150 dp gives
        // 0.6 - 1.0 = -0.4, and the first pull makes the hidden circle visible.
        if (refreshType == 1) {
            if (bottomDrawable.isRunning()) {
                return;
            }
            bottomDrawable.setStartEndTrim(0f, 0.8f);
            bottomDrawable.setProgressRotation(0.6f - totalOffset * 1f / 150 / context.getResources().getDisplayMetrics().density);
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopSettled(int from, int targetToTop, long duration, int refreshType) {

    }

    @Override
    public void animateTopOffset(int target, long duration, int refreshType) {
        // The arrow is hidden for every type, even though only type 0 animates.
        topDrawable.setArrowEnabled(false);
        if (refreshType == 0) {
            // Slides the pulled circle from target back to 0. At the end the animator drops its
            // listeners and the spinner stops.
            final ObjectAnimator anim = ObjectAnimator.ofFloat(topView, "translationY", target, 0);
            anim.setDuration(duration);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    anim.removeAllListeners();

                    topDrawable.stop();
                }
            });
            anim.start();
        }
    }

    @Override
    public void animateTopReset(int target, int toTarget, long duration, int refreshType, @Nullable final CommonSwipeRefreshLayout.ResetCallback callback) {
        // Only type 0 runs the reset callback, and it runs immediately without animation; other
        // types return without calling it.
        if (refreshType != 0) {
            return;
        }
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void animateTopToRefreshing(int from, int targetToTop, long duration, int refreshType, @Nullable final CommonSwipeRefreshLayout.AnimationEndCallback callback) {
        topDrawable.setArrowEnabled(false);
        // For nonzero types, or while suspended, the callback passed here is not run.
        if (refreshType != 0) {
            return;
        }

        if (suspended) {
            return;
        }

        // Slides the circle from the pull offset to the refreshing offset, then spins and
        // notifies. The isRunning check avoids restarting a spinner that onTopStateChanged already
        // started.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(topView, "translationY", from, targetToTop);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllListeners();

                if (!topDrawable.isRunning()) {
                    topDrawable.start();
                }

                if (callback != null) {
                    callback.run();
                }
            }
        });
        animator.start();
    }

    @Override
    public void onTopScrolled(int scrollDist) {

    }

    @Override
    public void onBottomSettled(int bottom, long animDuration, int refreshType) {

    }

    @Override
    public void onBottomScrolled(int scrollDist) {

    }

    @Override
    public void startBottomSpinner(int from, int targetToTop, long duration, int refreshType) {
        // Only type 1 starts the bottom spinner here, with the arrow off.
        if (refreshType != 1) {
            return;
        }
        if (!bottomDrawable.isRunning()) {
            bottomDrawable.setArrowEnabled(false);
            bottomDrawable.start();
        }
    }

    @Override
    public void onTopStateChanged(int oldTop, int newTop, long animDuration, int refreshType) {
        // A newTop of 0 stops the spinner; any other value starts it if it is idle.
        if (newTop == 0) {
            topDrawable.stop();
        } else if (!topDrawable.isRunning()) {
            topDrawable.start();
        }
    }

    @Override
    public void onBottomStateChanged(int oldTop, int newTop, long animDuration, int refreshType) {
        if (newTop == 0) {
            // Restores the 0 to 0.8 arc that onBottomPulled uses, so the next appearance starts
            // from the same shape.
            bottomDrawable.stop();
            bottomDrawable.setStartEndTrim(0f, 0.8f);
        } else if (!bottomDrawable.isRunning()) {
            bottomDrawable.start();
        }
    }

    @Override
    public void suspendTopIndicator() {
        suspended = true;
    }

    @Override
    public void resumeTopIndicator() {
        suspended = false;
    }

    @Override
    public void showBottomIndicator() {
        // Shows and spins the bottom circle whatever the refresh type.
        bottomShown = true;
        bottomView.setVisibility(View.VISIBLE);
        if (!bottomDrawable.isRunning()) {
            bottomDrawable.start();
        }
    }

    @Override
    public void hideBottomIndicator() {
        bottomShown = false;
        bottomView.setVisibility(View.GONE);
        bottomDrawable.stop();
        bottomDrawable.setStartEndTrim(0f, 0.8f);
    }

    @Override
    public int getTopMaxOffset() {
        // Fixed constants that depend neither on density nor on indicatorSize.
        return 80;
    }

    @Override
    public int getBottomMaxOffset() {
        return 40;
    }


}
