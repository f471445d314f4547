/*
 * Plain holder pairing a URL with its PopupLayoutParams; both fields are public, mutable and never
 * checked for null.
 */
package com.dorvatia.love.common.browser.h5.tuple;

import com.dorvatia.love.common.browser.entity.PopupLayoutParams;

public class PageEntry {

    public String url;
    public PopupLayoutParams entity;

    public PageEntry(String url, PopupLayoutParams entity) {
        this.url = url;
        this.entity = entity;
    }
}
