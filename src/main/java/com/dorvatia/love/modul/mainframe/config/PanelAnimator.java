/*
 * Supplies the show and hide animators for one panel and receives the end-of-animation callbacks
 * from PanelController.
 */
package com.dorvatia.love.modul.mainframe.config;

import android.animation.Animator;

public interface PanelAnimator {
    Animator getShowAnimator();

    Animator getHideAnimator();

    void onShown();

    void onHidden();
}
