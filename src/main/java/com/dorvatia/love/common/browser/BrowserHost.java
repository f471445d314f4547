/*
 * Gives an H5 container access to its Activity and its FAWebView.
 */
package com.dorvatia.love.common.browser;

import android.app.Activity;

import com.dorvatia.love.common.browser.h5.wrapper.FAWebView;

/**
 * H5 容器的宿主
 */
public interface BrowserHost {
  Activity getActivity();

  FAWebView getWebView();
}
