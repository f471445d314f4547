/*
 * Defines the visual side of the pull-to-refresh layout. An implementation builds a top and a
 * bottom view and sizes and places them against the parent and the scrolled target. It then reacts
 * to pull offsets, state changes and animation requests. Every callback takes a refreshType int
 * that lets one implementation choose different placements and animations. animateTopToRefreshing
 * and animateTopReset take optional CommonSwipeRefreshLayout callbacks, which the implementation
 * runs when it finishes.
 */
package com.dorvatia.love.common.refresh;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface RefreshIndicator {

    /**
     * Must precede the getters and the measure and layout calls; CircularRefreshIndicator uses its
     * views without null checks.
     */
    void createTopView(int refreshType);

    View getTopView();

    void createBottomView(int refreshType);

    void measureTopView(@NonNull ViewGroup parent, @NonNull View target);

    void measureBottomView(@NonNull ViewGroup parent, @NonNull View target);

    View getBottomView();

    void layoutTopView(@NonNull ViewGroup parent, @NonNull View target, int refreshType);

    void layoutBottomView(@NonNull ViewGroup parent, @NonNull View target, int refreshType);

    void onTopStateChanged(int oldTop, int newTop, long animDuration, int refreshType);

    void onBottomStateChanged(int oldTop, int newTop, long animDuration, int refreshType);

    void startBottomSpinner(int from, int targetToTop, long duration, int refreshType);

    void onTopScrolled(int scrollDist);

    void onBottomScrolled(int scrollDist);

    void onTopSettled(int from, int targetToTop, long duration, int refreshType);

    void onBottomSettled(int bottom, long animDuration, int refreshType);

    void onTopPulled(int totalOffset, int refreshType);

    void onBottomPulled(int totalOffset, int refreshType);

    void animateTopToRefreshing(int from, int targetToTop, long duration, int refreshType, @Nullable CommonSwipeRefreshLayout.AnimationEndCallback callback);

    void animateTopReset(int target, int toTarget, long duration, int refreshType, @Nullable CommonSwipeRefreshLayout.ResetCallback callback);

    void animateTopOffset(int target, long duration, int refreshType);

    void suspendTopIndicator();

    void resumeTopIndicator();

    void showBottomIndicator();

    void hideBottomIndicator();

    /**
     * The maximum top and bottom offsets, which CircularRefreshIndicator returns as constants.
     */
    int getTopMaxOffset();

    int getBottomMaxOffset();



}
