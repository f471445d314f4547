package com.vivo.push;

/**
 * Stand-in for the Vivo push SDK (not served by Maven Central): result of turning push on/off
 * (0 is success).
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
