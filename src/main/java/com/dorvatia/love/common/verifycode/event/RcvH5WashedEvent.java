package com.dorvatia.love.common.verifycode.event;

/**
 * Posted when the verification web page closes: whether the user passed, the data the page
 * gave for the retried request, and which flow opened the page.
 */
public class RcvH5WashedEvent {

    public final boolean verified;
    public final String verifyData;
    public final String fromSource;

    public RcvH5WashedEvent(boolean verified, String verifyData, String fromSource) {
        this.verified = verified;
        this.verifyData = verifyData;
        this.fromSource = fromSource;
    }
}
