package com.dorvatia.love.im.callback;

import com.dorvatia.love.im.bean.IMMessage;

/**
 * 消息发送过程中进度回调
 */
public interface ProgressListener {

    /**
     * 进度回调
     *
     * @param progress 当前进度值
     * @param max      最大进度
     */
    void onProgress(IMMessage msg, int progress, int max);
}
