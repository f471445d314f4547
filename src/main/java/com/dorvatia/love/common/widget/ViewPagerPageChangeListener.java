package com.dorvatia.love.common.widget;

import android.support.v4.view.ViewPager;

/**
 * @Description: ViewPager滑动
 */

public interface ViewPagerPageChangeListener extends ViewPager.OnPageChangeListener {
}
