/*
 * Adds a mutable selected position to a FilterSource, which FilterAdapter reads when drawing
 * cells.
 */
package com.dorvatia.love.modul.liveroom.delegate.beauty;

public interface FilterSelector extends FilterSource {
    int getSelectedIndex();

    void setSelectedIndex(int index);
}
