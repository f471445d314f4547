/*
 * Contract for components that can show and hide a blocking loading indicator.
 */
package com.dorvatia.love.common.base;

public interface LoadingCapable {
    void showLoading();
    void hideLoading();
}
