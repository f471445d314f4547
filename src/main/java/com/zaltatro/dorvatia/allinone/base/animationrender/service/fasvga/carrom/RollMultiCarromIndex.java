package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.carrom;

/**
 * A rolling gift: the indices given (the roll's results) repeat over the slots.
 */
public class RollMultiCarromIndex extends MultiCarromIndex {
    @Override
    public synchronized int getIndex(int slot) {
        if (indexes.isEmpty() || slot < 0) {
            return -1;
        }
        return indexes.get(slot % indexes.size());
    }
}
