/*
 * An abstract view of a load error that gives a numeric code and a description text.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public abstract class WebError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
