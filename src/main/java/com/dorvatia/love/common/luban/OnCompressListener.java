package com.dorvatia.love.common.luban;

/**
 * A {@link CompressListener} under the name the profile page uses.
 */
public interface OnCompressListener<T> extends CompressListener<T> {
}
