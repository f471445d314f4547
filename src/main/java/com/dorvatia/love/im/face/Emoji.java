/*
 * A plain holder whose only state is the filter text, null until set.
 */
package com.dorvatia.love.im.face;

/**
 * 一个表情：filter 是它在文本中的写法（如 [微笑]），也是位图缓存的键
 */
public class Emoji {

    private String filter;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
