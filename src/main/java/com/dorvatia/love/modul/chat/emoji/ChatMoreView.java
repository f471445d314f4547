/*
 * Hosts a paged set of actions. The constructor inflates a layout holding a ViewPager and a dot
 * indicator, and setActions fills the pager with an EmotionPagerAdapter over the given items and
 * links the indicator to it.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.widget.CirclePageIndicator;

import java.util.List;

public class ChatMoreView extends FrameLayout {

	ViewPager pager;
	private CirclePageIndicator indicator;

	public ChatMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChatMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.fa_chat_more_layout, this);
	}

	public void setActions(List<EmotionTabItem> actions) {
		// The views are looked up here rather than in initView, and each call builds a fresh
		// adapter.
		pager = (ViewPager) findViewById(R.id.fa_vp_more_action);
		indicator = (CirclePageIndicator) findViewById(R.id.fa_more_indicator);
		EmotionPagerAdapter adapter = new EmotionPagerAdapter(pager, actions);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}
}
