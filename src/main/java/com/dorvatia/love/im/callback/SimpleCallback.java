package com.dorvatia.love.im.callback;

/**
 * 结果回调，只需实现需要的回调方法即可
 */
public abstract class SimpleCallback {


    /**
     * 成功
     */
    public void onSuccess() {
    }

    /**
     * 失败
     *
     * @param code errCode
     * @param msg errMsg
     */
    public void onError(int code, String msg) {
    }
}
