/*
 * Immutable pair of a string key and string value, read back through key() and value(); neither is
 * checked for null.
 */
package com.dorvatia.love.common.browser.h5.tuple;

public class KeyValue {
    private String key;
    private String value;
    
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return key;
    }

    public String value() {
        return this.value;
    }

}
