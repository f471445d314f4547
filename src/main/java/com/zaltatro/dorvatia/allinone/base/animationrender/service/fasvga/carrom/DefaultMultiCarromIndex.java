package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.carrom;

/**
 * Slot n shows the n-th index given, or the animation's own layer past the end.
 */
public class DefaultMultiCarromIndex extends MultiCarromIndex {
    @Override
    public synchronized int getIndex(int slot) {
        return slot >= 0 && slot < indexes.size() ? indexes.get(slot) : -1;
    }
}
