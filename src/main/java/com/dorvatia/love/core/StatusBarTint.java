/*
 * Styles one activity's status bar: fields are configured first, then apply() runs one pass. The
 * pass sets translucent window flags, paints a color, paints a background drawable, makes the
 * first content child fit system windows, and pads content for an overlaid action bar. Each step
 * checks the platform version, so before KitKat almost nothing happens. Translucent mode wraps a
 * target view inside the drawer, and the other modes pad the content frame.
 */
package com.dorvatia.love.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarTint
{
	private Activity activity;
	/**
	 * White doubles as "no color chosen": apply skips coloring while the color equals WHITE, so
	 * pure white can never be applied.
	 */
	private int color = Color.WHITE;
	private Drawable backgroundDrawable;
	private boolean statusBarTranslucent;
	private boolean actionBarOverlay;
	/**
	 * Id of the view that the translucent branches move into a wrapper under the status-bar strip;
	 * it defaults to 0.
	 */
	private int targetViewId;

	public StatusBarTint(Activity activity)
	{
		this.activity = activity;
	}

	public static StatusBarTint with(Activity activity)
	{
		return new StatusBarTint(activity);
	}

	public StatusBarTint setColor(int statusBarColor)
	{
		color = statusBarColor;
		return this;
	}

	public boolean isStatusBarTranslucent()
	{
		return statusBarTranslucent;
	}

	public boolean isActionBarOverlay()
	{
		return actionBarOverlay;
	}

	public void apply()
	{
		// The window flags go first so that later coloring draws over a bar that is already
		// transparent or translucent.
		setTranslucentFlags(activity);
		if(color!= Color.WHITE)
		applyStatusBarColor(activity, color);
		if(backgroundDrawable!=null)
		applyBackground(activity, backgroundDrawable);
		if (isStatusBarTranslucent())
		{
			applyFitsSystemWindows(activity);
		}
		if (isActionBarOverlay())
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				ViewGroup mContentView = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content));
				// Top padding is the status bar plus the action bar, e.g. 72px + 168px = 240px.
				// This replaces any existing padding on the content frame and zeroes the left,
				// right and bottom padding.
				mContentView.setPadding(0, getStatusBarHeight(activity) + getActionBarHeight(activity), 0, 0);
			}
		}
	}

	private void applyFitsSystemWindows(Activity activity)
	{
		// Acts only on the first child of the content frame and does nothing if the frame is
		// empty.
		ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
		View linearLayout = rootView.getChildAt(0);
		if (linearLayout != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				linearLayout.setFitsSystemWindows(true);
				if (linearLayout instanceof DrawerLayout)
				{
					((DrawerLayout) linearLayout).setClipToPadding(false);
				}
			}
		}
	}

	public static int getStatusBarHeight(Activity activity)
	{
		int result = 0;
		// Looks up the platform dimension by name and returns 0 when it isn't found; every call
		// logs the result at error level.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		Log.e("getStatusBarHeight",""+result);
		return result;
	}

	public static int getActionBarHeight(Context context)
	{
		int actionBarHeight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			TypedValue tv = new TypedValue();
			// Returns 0 before Ice Cream Sandwich or when the theme doesn't resolve actionBarSize.
			if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			{
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
			}
		}
		return actionBarHeight;
	}

	private void applyStatusBarColor(Activity activity, int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if (isStatusBarTranslucent())
			{
				// The translucent path builds a vertical LinearLayout with a colored strip of
				// status-bar height, then moves the target view under it. The wrapper goes in as
				// child 0 of the drawer. It needs the first content child to be a DrawerLayout and
				// targetViewId to find a view inside it.
				ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
				View linearLayout = rootView.getChildAt(0);
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				View view = new View(activity);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
				view.setBackgroundColor(color);
				layout.addView(view, params);

				DrawerLayout drawerLayout = (DrawerLayout) linearLayout;
				View target = activity.findViewById(targetViewId);
				// A view can have only one parent, so it must leave the drawer before being added
				// to the wrapper.
				drawerLayout.removeView(target);
				layout.addView(target, target.getLayoutParams());
				drawerLayout.addView(layout, 0);
			} else
			{
				// The non-translucent path pushes content below the bar. On Lollipop and later it
				// colors the window's bar directly, which overrides the transparent color set by
				// setTranslucentFlags.
				ViewGroup mContentView = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content));
				mContentView.setPadding(0, getStatusBarHeight(activity), 0, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					activity.getWindow().setStatusBarColor(color);
				} else
				{
					ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
					View view = new View(activity);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
					view.setBackgroundColor(color);
					// Before Lollipop the strip is added to the decor view, a FrameLayout, so it
					// sits at the top edge behind the padded content.
					decorViewGroup.addView(view, params);
				}
			}
		}
	}

	private void applyBackground(Activity activity, Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			View view = new View(activity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
			// setBackground exists only from Jelly Bean on, so older versions fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				view.setBackground(drawable);
			} else
			{
				view.setBackgroundDrawable(drawable);
			}

			if (isStatusBarTranslucent())
			{
				ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
				View linearLayout = rootView.getChildAt(0);
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(view, params);

				DrawerLayout drawerLayout = (DrawerLayout) linearLayout;
				View target = activity.findViewById(targetViewId);
				drawerLayout.removeView(target);
				layout.addView(target, target.getLayoutParams());
				drawerLayout.addView(layout, 0);
			} else
			{
				ViewGroup decorView = ((ViewGroup) activity.getWindow().getDecorView());
				decorView.addView(view, params);
				ViewGroup mContentView = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content));
				mContentView.setPadding(0, getStatusBarHeight(activity), 0, 0);
			}
		}
	}

	private void setTranslucentFlags(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// Lollipop and later: the translucent flag is cleared and layout extends under the
				// bar. Bar backgrounds are enabled, which setStatusBarColor needs, and the bar is
				// made transparent.
				Window window = activity.getWindow();
				View decorView = window.getDecorView();
				int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				window.clearFlags(flag);
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				decorView.setSystemUiVisibility(flags);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else
			{
				Window window = activity.getWindow();
				WindowManager.LayoutParams winParams = window.getAttributes();
				final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				// KitKat has no setStatusBarColor, so the window is only marked
				// translucent-status.
				winParams.flags |= bits;
				window.setAttributes(winParams);
			}
		}
	}
}
