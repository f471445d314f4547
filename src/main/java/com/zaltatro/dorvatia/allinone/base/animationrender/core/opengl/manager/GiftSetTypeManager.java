package com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.manager;

/**
 * Maps a gift count to the formation it is drawn in (0: none).
 */
public interface GiftSetTypeManager {
    int calcType(int count);
}
