/*
 * Holds a websocket close event: the close code, any error, and the connection state it came with.
 */
package com.zaltatro.dorvatia.push.websocket.retry;

/** websocket关闭事件
 *
 */

public class CloseAction {

    public int code;
    public Exception error;
    public IConnectState state;

    public CloseAction(int code, Exception error, IConnectState state) {
        this.code = code;
        this.error = error;
        this.state = state;
    }


}
