/*
 * Splits a list of actions into pages of four and shows each page as a GridView inside a
 * ViewPager. The constructor copies the list and fixes the page count. instantiateItem builds a
 * grid over one slice and tags it with its page index, so that a tap can be mapped back to the
 * full list and forwarded to that item's click listener.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorvatia.love.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {

	private final int pageSize = 4;

	private final List<EmotionTabItem> actions;

	private final int pageCount;

	private final Context context;

	private final ViewPager pager;

	public EmotionPagerAdapter(ViewPager pager, List<EmotionTabItem> actions) {
		this.context = pager.getContext();
		// The list is copied, so later edits to the caller's list change neither the pages nor the
		// count.
		this.actions = new ArrayList<EmotionTabItem>(actions);
		this.pager = pager;
		// This is ceiling division: 9 actions give (9+3)/4 = 3 pages, 4 give 1, and 0 give none.
		this.pageCount = (actions.size() + pageSize - 1) / pageSize;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int count = position + 1;
		int end = count * pageSize;
		// The last page may be short. With 9 actions, page 2 spans 8 to 12, which is clipped to 9,
		// so it holds one item.
		if (end > actions.size()) {
			end = actions.size();
		}
		List<EmotionTabItem> actionItems = actions.subList(position * pageSize, end);

		GridView actionGridView = new GridView(context);

		actionGridView.setAdapter(new ChatMoreActionAdapter(context, actionItems));

		// With four or more actions every page uses four columns; with fewer, the single page gets
		// one column per action.
		if (actions.size() >= 4) {
			actionGridView.setNumColumns(pageSize);
			container.post(new Runnable() {

				@Override
				public void run() {
					ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
					layoutParams.height = pageHeight;
					pager.setLayoutParams(layoutParams);
				}
			});
		} else {
			actionGridView.setNumColumns(actions.size());
			container.post(new Runnable() {

				@Override
				public void run() {
					ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
					layoutParams.height = pageHeight;
					pager.setLayoutParams(layoutParams);
				}
			});
		}
		actionGridView.setSelector(R.color.transparent);
		actionGridView.setHorizontalSpacing(0);
		actionGridView.setVerticalSpacing(0);
		actionGridView.setGravity(Gravity.CENTER);
		// The page index is kept for the click handler, because the grid's item position is
		// relative to its own slice.
		actionGridView.setTag(position);

		actionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: a tap on item 2 of page 1 maps to 1*4 + 2 = 6 in the full list.
				int index = (Integer) parent.getTag() * pageSize + position;
				actions.get(index).getClickListener().onClick(view);
			}
		});
		container.addView(actionGridView);
		return actionGridView;
	}

	private int pageHeight;

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		if (object instanceof View) {
			if (actions.contains(object)) {
				return actions.indexOf(object);
			}
		}
		return POSITION_NONE;
	}
}
