/*
 * Shared base for connection states; subclasses offset their state numbers by BASE.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

public abstract class AbsConnectState implements IConnectState{
    protected static final int BASE = 0;

}
