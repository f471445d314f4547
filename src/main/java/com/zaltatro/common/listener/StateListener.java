/*
 * Callback contract for lifecycle transitions plus a numeric event dispatch.
 */
package com.zaltatro.common.listener;

/**
 * Receives lifecycle state changes.
 */

public interface  StateListener
{
    void start();
    void dispatchEvent(int id);
    void resume();
    void pause();
    void stop();
    void destroy();
}
