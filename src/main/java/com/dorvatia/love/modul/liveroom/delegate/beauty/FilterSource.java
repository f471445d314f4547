/*
 * Read-only, index-based view of a filter list: a count plus a name, style, model, image and
 * stored index for each position.
 */
package com.dorvatia.love.modul.liveroom.delegate.beauty;

public interface FilterSource {
    int getCount();
    String getName(int i);
    int getFilterStyle(int i);
    String getModelPath(int i);
    String getImageUrl(int i);
    int getStoredIndex(int i);
}
