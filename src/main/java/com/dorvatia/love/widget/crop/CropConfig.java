package com.dorvatia.love.widget.crop;

/**
 * How the images of a crop are listed: the sort order asked by the caller.
 */
class CropConfig {

    final int sort;

    CropConfig(int sort) {
        this.sort = sort;
    }
}
