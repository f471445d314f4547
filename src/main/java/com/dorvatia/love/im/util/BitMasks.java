/*
 * Tests whether bits 8–23 of msgType exactly equal mask.
 */
package com.dorvatia.love.im.util;

/**
 * 位运算
 */
public class BitMasks {

    /**
     * 根据位标进行判断
     */
    public static boolean matchesMask(int msgType,int mask){
        return ((msgType & 0xFFFF00) ^ mask) == 0;
    }
}
