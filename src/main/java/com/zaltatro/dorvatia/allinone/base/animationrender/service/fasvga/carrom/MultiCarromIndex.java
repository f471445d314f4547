package com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.carrom;

import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.dynamic.SVGADynamicConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Which carrom (alternative layer) each slot of a multi-carrom gift shows; indices are 0-based.
 */
public abstract class MultiCarromIndex implements SVGADynamicConfig {
    protected final List<Integer> indexes = new ArrayList<>();

    public synchronized void addIndex(int index) {
        indexes.add(index);
    }

    public synchronized List<Integer> getIndexes() {
        return new ArrayList<>(indexes);
    }
}
