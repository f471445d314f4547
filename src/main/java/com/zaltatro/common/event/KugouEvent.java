package com.zaltatro.common.event;

/**
 * A page lifecycle step posted on the event bus (type: the step's code), which fragments pass
 * to their lifecycle helpers.
 */
public class KugouEvent {
    public final int type;

    public KugouEvent(int type) {
        this.type = type;
    }
}
