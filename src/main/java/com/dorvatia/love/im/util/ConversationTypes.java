/*
 * Maps numeric conversation type codes to the IM SDK enum: 65536 gives C2C, 131072 Group, 196608
 * System, and anything else Invalid.
 */
package com.dorvatia.love.im.util;

import com.tencent.imsdk.TIMConversationType;

/**
 * 将会话类型编码转换为IM SDK的会话类型
 */
public class ConversationTypes {
    public static TIMConversationType toConversationType(int type){
        switch (type){
            case 65536:
                return TIMConversationType.C2C;
            case 131072:
                return TIMConversationType.Group;
            case 196608:
                return TIMConversationType.System;
            default:
                return TIMConversationType.Invalid;
        }
    }
}
