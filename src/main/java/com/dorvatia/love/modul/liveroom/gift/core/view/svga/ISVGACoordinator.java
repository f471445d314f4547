/*
 * Lifecycle hooks that pause, resume and release a running animation view.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view.svga;

public interface ISVGACoordinator {
    void pause();

    void resume();

    void release();
}
