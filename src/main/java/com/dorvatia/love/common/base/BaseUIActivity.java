/*
 * Wraps each page's content in a shared frame: an optional top bar chosen by the theme, a content
 * container, and an outer SlidingLayout that finishes the activity when it is swiped open.
 * showError builds the frame once, on first use, and every setContentView/addContentView call and
 * top-bar helper calls it first. It moves the android.R.id.content id onto the container, so later
 * content lookups land inside the frame. During a slide the white window background turns
 * transparent, and it is restored when the slider closes. The class also manages the status bar
 * color, slide transitions and its own loading dialog.
 */
package com.dorvatia.love.common.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.common.utils.StatusBarDarkMode;
import com.dorvatia.love.common.utils.SystemUtils;
import com.zaltatro.common.utils.AppStatus;

/**
 * 页面的基类，提供有关UI的统一框架
 */
public abstract class BaseUIActivity extends BaseActivity implements LoadingCapable {
	/**
	 * Null when canSlide returns false; otherwise it is the outermost view and wraps baseLayout.
	 */
	protected SlidingLayout slidingLayout;
	/**
	 * Root of the frame inside any SlidingLayout: the inflated top-bar layout, a
	 * TranslucentStatusLayout or a plain FrameLayout, depending on the theme attributes.
	 */
	ViewGroup baseLayout;
	/**
	 * Receives page content and carries the android.R.id.content id after showError; in the plain
	 * FrameLayout case it is baseLayout itself.
	 */
	ViewGroup contentContainer;
	/**
	 * 实现与系统 ActionBar 类似的 TopBar 效果
	 */
	private CustomTopBar topBar;
	/**
	 * 窗口背景，滑动返回时变为透明
	 */
	private ColorDrawable backgroundDrawable;
	/**
	 * Guards showError so the frame is built at most once per activity.
	 */
	private boolean uiInitialized;
	/**
	 * Mirrors the last setBackgroundDimmed call, so the scroll callback changes the alpha only on
	 * the first moving frame.
	 */
	private boolean backgroundDimmed = false;
	/**
	 * Read in onCreate, setContentView and onDestroy, so it must be changed before this class's
	 * onCreate runs to affect the initial status bar color.
	 */
	private boolean statusBarTint = true;

	/**
	 * Order matters because showError reads indexes 0, 1 and 3 by position; index 2 is not read.
	 */
	private static final int[] UI_ATTRS = {R.attr.fa_topBar, R.attr.fa_topBarOverlay,
			android.R.attr.windowBackground, android.R.attr.windowTranslucentStatus};

	public void setStatusBarTint(boolean statusBarTint) {
		this.statusBarTint = statusBarTint;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs before
		// super.onCreate; any exception is swallowed.
		if (AppStatus.isEnabled()) {
			try {
				requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
			} catch (Exception e) {
			}
		}
		super.onCreate(savedInstanceState);
		// Kept as a field so setBackgroundDimmed can change its alpha later.
		backgroundDrawable = new ColorDrawable(0xFFFFFFFF);
		getWindow().setBackgroundDrawable(backgroundDrawable);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && statusBarTint) {
			// 设置状态栏底色白色
			getWindow().setStatusBarColor(0xffffffff);
		}
		// Subclasses return false from shouldApplySlideAnimation to skip the slide transition here
		// and in finish().
		if (shouldApplySlideAnimation()) {
			applySlideInAnimation();
		}
	}

	public void applySlideInAnimation(){
		overridePendingTransition(R.anim.fa_slide_right_in, R.anim.fa_slide_right_out);
	}

	protected boolean shouldApplySlideAnimation(){
		return true;
	}

	/**
	 * 改变页面区域背景透明度
	 * 
	 * @param dimmed
	 *            true-页面区域背景透明
	 */
	public void setBackgroundDimmed(boolean dimmed) {
		// Does nothing before onCreate has created the drawable; alpha 0 makes the window
		// background fully transparent and 255 makes it opaque white.
		if (backgroundDrawable == null) {
			return;
		}
		if (dimmed) {
			backgroundDrawable.setAlpha(0x0);
		} else {
			backgroundDrawable.setAlpha(0xFF);
		}
		backgroundDimmed = dimmed;
	}

	/**
	 * The transition is overridden after finish, so the closing page also uses the slide animation
	 * resources.
	 */
	@Override
	public void finish() {
		super.finish();
		if(shouldApplySlideAnimation())
		applySlideInAnimation();
	}

	@Override
	public void setContentView(@LayoutRes int layoutResId) {
		// Inflated with no parent, so the XML root's layout params are dropped and the View
		// overload replaces them with MATCH_PARENT; light status bar mode is set both here and
		// inside that overload.
		setContentView(getLayoutInflater().inflate(layoutResId, null));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && statusBarTint) {
			StatusBarDarkMode.setStatusBarLightMode(this, true);
		}
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && statusBarTint) {
			StatusBarDarkMode.setStatusBarLightMode(this, true);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Builds the frame first, after which android.R.id.content resolves to contentContainer,
		// so removeAllViews clears only the previous page content and not the frame.
		showError();
		ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
		parent.removeAllViews();
		parent.addView(view, params);
		// Runs after every setContentView and addContentView, so a subclass that calls both gets
		// this hook more than once.
		onContentReady();
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		showError();
		((ViewGroup) findViewById(android.R.id.content)).addView(view, params);
		onContentReady();
	}

	@Override
	public void onDestroy() {
		// This class keeps its own loadingDialog3, which is dismissed here; super.onDestroy then
		// handles BaseActivity's loadingDialog.
		if (loadingDialog3 != null && loadingDialog3.isShowing()) {
			loadingDialog3.dismiss();
		}
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && statusBarTint) {
			StatusBarDarkMode.setStatusBarLightMode(this, false);
		}
	}

	/**
	 * 只执行一次：搭建 TopBar、内容容器和侧滑布局
	 */
	private void showError() {
		if (uiInitialized)  {
			return;
		}
		// Defaults when the theme lacks an attribute: top bar on, not overlaid, status bar not
		// translucent.
		TypedArray ta = obtainStyledAttributes(UI_ATTRS);
		// ActionBar
		boolean topBarEnabled = ta.getBoolean(0, true);
		boolean topBarOverlay = ta.getBoolean(1, false);
		boolean isTranslucentStatus = ta.getBoolean(3, false);
		ta.recycle();

		// There are three layouts: the top-bar layout; a translucent wrapper on API 19–20 when
		// there is no top bar; otherwise a bare FrameLayout that is itself the container.
		if (topBarEnabled) {
			// 建立布局结构
			baseLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.fa_base_ui_layout, null);
			ViewGroup contentView = (ViewGroup) baseLayout.findViewById(R.id.fa_ui_container);
			topBar = (CustomTopBar) baseLayout.findViewById(R.id.fa_top_bar_layout);
			topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseUIActivity.this.onBackPressed();
				}
			});
			topBar.getTitleTextView().setText(getTitle());
			// 根据参数，判断TopBar的样式
			if (!topBarOverlay) {
				// 布局分析：baseLayout 内部分两个部分
				// 上部为topBar，下部为contentContainer。 内容页面显示在contentContainer内
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
						.getLayoutParams();
				// Without the overlay flag the container is placed below the bar; with the flag it
				// keeps the position given in the XML layout.
				lp.addRule(RelativeLayout.BELOW, R.id.fa_top_bar_layout);
				contentView.setLayoutParams(lp);
			}
			contentContainer = contentView;
			// 半透明状态栏  begin
			if (isTranslucentStatus && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT 
					&& android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				// Applies only on API 19 and 20 (KITKAT to KITKAT_WATCH); the cast requires the
				// inflated root to be a BaseUILayout.
				BaseUILayout vg = (BaseUILayout) baseLayout;
				vg.setWindowTranslucentStatus(true);
				vg.setStatusBarColor(R.color.fa_fx4_navigation_background);
				vg.setFitsSystemWindows(true);
			}
			// 半透明状态栏  end
		} else if (isTranslucentStatus && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			baseLayout = new TranslucentStatusLayout(this);
			((TranslucentStatusLayout)baseLayout).setWindowTranslucentStatus(true);
			((TranslucentStatusLayout)baseLayout).setStatusBarColor(R.color.fa_fx4_navigation_background);
			baseLayout.setFitsSystemWindows(true);
			contentContainer = new FrameLayout(this);
			baseLayout.addView(contentContainer, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			baseLayout = new FrameLayout(this);
			contentContainer = baseLayout;
		}

		// canSlide is read only here, during the one-time build, so overriding its result later
		// has no effect.
		if (canSlide()) {
			slidingLayout = new SlidingLayout(this);
			slidingLayout.setMode(0);
			slidingLayout.setTouchMode(1);
			slidingLayout.setOnOpenedListener(new SlidingLayout.OnOpenedListener() {

				@Override
				public void onOpened() {
					// Swiping the page fully open ends the activity through onSlidOpenedExit.
					onSlidOpenedExit();
				}
			});
			slidingLayout.setOnClosedListener(new SlidingLayout.OnClosedListener() {

				@Override
				public void onClosed() {
					setBackgroundDimmed(false);
				}
		
			});
			slidingLayout.setOnPageChangeListener(new SlidingLayout.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
					// Dims the background once the slide actually moves (a non-zero pixel offset
					// and a position other than -1); the backgroundDimmed check stops repeated
					// alpha changes on each frame.
					if (position != -1 && positionOffsetPixels != 0 && !backgroundDimmed) {
						setBackgroundDimmed(true);
					}
					onSlideScrolled(position, positionOffset, positionOffsetPixels);
				}

				@Override
				public void onPageSelected(int position) {

				}
			});
			slidingLayout.setContent(baseLayout);
		}
		
		if (slidingLayout != null){
			// Calls super to bypass this class's setContentView overrides, which would call
			// showError again before uiInitialized is set and recurse.
			super.setContentView(slidingLayout);
		} else {
			super.setContentView(baseLayout);
		}
		// Moves the id: the system content frame loses android.R.id.content and contentContainer
		// gets it, so findViewById(android.R.id.content) in setContentView, addContentView and
		// elsewhere targets the container.
		findViewById(android.R.id.content).setId(View.NO_ID);
		contentContainer.setId(android.R.id.content);
		
		// 设置窗口像素格式为透明
		WindowManager.LayoutParams winParams = getWindow().getAttributes();
		// The transparent pixel format lets the window show what lies beneath it while the
		// background alpha is 0 during a slide.
		winParams.format = PixelFormat.TRANSPARENT;
		getWindow().setAttributes(winParams);
		uiInitialized = true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * 提供子类在内容布局加载完成后的操作机会，可作重载以实现findViewById等等<br/>
	 * 事件发生顺序：onCreate -> setContentView -> onContentReady
	 */
	protected void onContentReady() {

	}

	/**
	 * 侧滑过程中的回调，供子类重写
	 */
	public void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * The title also goes into the top bar when the bar exists; before showError runs the bar is
	 * null and only the activity title changes, and showError later copies it through getTitle().
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (topBar != null) {
			topBar.getTitleTextView().setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		if (topBar != null) {
			topBar.getTitleTextView().setText(titleId);
		}
	}

	/**
	 * Replaces the bar's title with a bold 17dp TextView in the home-as-up row and keeps only that
	 * row's first child; with 3 children, removeViews(1, 2) leaves child 0, so repeated calls do
	 * not stack titles.
	 */
	public void setTopBarTitle(String title){
		setHomeAsUpVisible(true);
		// Empties the standard title view so only the new TextView shows a title.
		setTitle("");
		getTopBar().setBackgroundColor(getResources().getColor(R.color.fa_white));//最外层顶Bar背景颜色
		LinearLayout linear = getTopBar().getHomeAsUpView();

		int childCount = linear.getChildCount();
		int clearChildCount = childCount-1;//待删减的childCount
		if (clearChildCount>0){
			linear.removeViews(1, clearChildCount);
		}
		TextView mTitleTv = new TextView(asActivity());
		mTitleTv.setText(title);
		mTitleTv.setTextColor(getResources().getColor(R.color.cp_title_color));
		mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		mTitleTv.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.leftMargin = SystemUtils.dpToPx(asActivity(),10);
		linear.addView(mTitleTv, layoutParams);
	}

	/**
	 *
	 * @param title
	 * @param isRanking 是否是排行榜页面，是则清除其余View，否则保留
     */
	public void setTopBarTitleWithBack(String title, boolean isRanking){
		// Same steps as setTopBarTitle; only the left margin differs (15dp instead of 10dp), and
		// ranking pages also call clearTopBarViews.
		setHomeAsUpVisible(true);
		setTitle("");
		getTopBar().setBackgroundColor(getResources().getColor(R.color.fa_white));//最外层顶Bar背景颜色
		LinearLayout linear = getTopBar().getHomeAsUpView();

		int childCount = linear.getChildCount();
		int clearChildCount = childCount-1;//待删减的childCount
		if (clearChildCount>0){
			linear.removeViews(1, clearChildCount);
		}
		TextView mTitleTv = new TextView(asActivity());
		mTitleTv.setText(title);
		mTitleTv.setTextColor(getResources().getColor(R.color.cp_title_color));
		mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		mTitleTv.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		if (isRanking) {
			layoutParams.leftMargin = SystemUtils.dpToPx(asActivity(), 15);
			clearTopBarViews();
		}else {
			layoutParams.leftMargin = SystemUtils.dpToPx(asActivity(),10);
		}
		linear.addView(mTitleTv, layoutParams);
	}

	/**
	 * Requires the top bar to exist; this method neither builds the frame nor checks for null.
	 */
	public void clearTopBarViews(){
		topBar.clearViews();
	}

	public void setTopLeftImageResource(int background){
		if (topBar != null)
			topBar.getTopLeftImage().setBackgroundResource(background);
	}

	/**
	 * Builds the frame if needed, then animates the bar out over 200 ms; does nothing without a
	 * top bar or when the bar is already GONE.
	 */
	public void hideTopBar() {
		showError();
		if (topBar == null) {
			return;
		} else if (topBar.getVisibility() == View.GONE) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fa_hide_to_top);
		animation.setDuration(200);
		topBar.setAnimation(animation);
		topBar.setVisibility(View.GONE);
	}

	public void showTopBar() {
		showError();
		if (topBar == null) {
			return;
		} else if (topBar.getVisibility() == View.VISIBLE) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fa_show_from_top);
		animation.setDuration(200);
		topBar.setAnimation(animation);
		topBar.setVisibility(View.VISIBLE);
	}

	public void setTopRightView(View view) {
		setTopRightViewWithParams(view, null);
	}

	/**
	 * Replaces anything already in the right slot; without params the view wraps its content and
	 * is centered.
	 */
	public void setTopRightViewWithParams(View view, ViewGroup.LayoutParams layoutParams) {
		showError();
		if (view == null || topBar == null)
			return;
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
		}
		topBar.getTopRightLayout().removeAllViews();
		topBar.getTopRightLayout().addView(view, layoutParams);
	}

	public void setTopCenterView(View view) {
		setTopCenterViewWithParams(view, null);
	}

	/**
	 * Replaces the center slot's content; the default params wrap content but, unlike the right
	 * slot, set no gravity.
	 */
	public void setTopCenterViewWithParams(View view, ViewGroup.LayoutParams params) {
		showError();
		if (view == null || topBar == null)
			return;
		if (params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		topBar.getTopCenterLayout().removeAllViews();
		topBar.getTopCenterLayout().addView(view, params);
	}

	/**
	 * Checked once while the frame is built; returning false gives no SlidingLayout, and the
	 * sliding helpers below then do nothing.
	 */
	public boolean canSlide() {
		return true;
	}

	public void setSlidingEnabled(boolean enabled) {
		showError();
		if (slidingLayout != null) {
			slidingLayout.setSlidingEnabled(enabled);
		}
	}

	/**
	 * Called when a swipe opens the slider fully; overridePendingTransition(0, 0) replaces the
	 * animation set by finish(), so no second animation plays after the swipe.
	 */
	protected void onSlidOpenedExit() {
		finish();
		hideKeyboard();
		overridePendingTransition(0, 0);
	}

	/**
	 * 滑动时忽略某个view
	 */
	public void addSlidingIgnoredView(View view) {
		showError();
		if (slidingLayout != null && view != null) {
			slidingLayout.addIgnoredView(view);
		}
	}

	public void removeIgnoredView(View view) {
		showError();
		if (slidingLayout != null && view != null) {
			slidingLayout.removeIgnoredView(view);
		}
	}

	public void setHomeAsUpVisible(boolean visible) {
		showError();
		if (topBar != null) {
			topBar.getHomeAsUpView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public CustomTopBar getTopBar() {
		return topBar;
	}

	public View getContentContainer() {
		return contentContainer;
	}

	/**
	 * The loading overrides below use this dialog instead of BaseActivity's loadingDialog.
	 */
	protected Dialog loadingDialog3;

	/**
	 * Same create-once-then-reuse logic as BaseActivity.showLoading, with the dialog stored in
	 * loadingDialog3.
	 */
	@Override
	public void showLoading() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog3 == null) {
			LoadingDialogBuilder builder = new LoadingDialogBuilder(this, 0);
			loadingDialog3 = builder.setCancelable(true).show();
		} else {
			loadingDialog3.show();
		}
	}

	@Override
	public void hideLoading() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog3 != null && loadingDialog3.isShowing()) {
			loadingDialog3.dismiss();
		}
	}
}
