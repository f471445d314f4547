package com.dorvatia.love.common.browser.h5.tuple;

/**
 * ================================================
 * <p>
 * Name: IndexedTriple
 * Desc: Indexed Element Tuple contains index and tag/label
 * ================================================
 */

public class IndexedTriple {

    /**
     * Fields are public and mutable, and the constructor does no range or null checks on any of
     * them.
     */
    public int index;
    public String tag;
    public String label;

    public IndexedTriple(int index, String tag, String label) {
        this.index = index;
        this.tag = tag;
        this.label = label;
    }
}
