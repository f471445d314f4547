/*
 * Shows a banner announcing that two users became a couple. It fills the tips text from a
 * BindLoversHeadMsg, loads both avatars, and drives a light sweep and a timed exit. show leads to
 * loadAvatars, whose two image callbacks each call checkReady; the injected start animator runs
 * only when both have finished, and only on the first load since the last reset. The host's
 * animators are expected to call onEnterStart, onEnterEnd, onExitStart and onExitEnd in that
 * order. onEnterEnd starts the sweep and posts endRunnable through the HeadDelayScheduler, which
 * starts the end animator after 5000 ms. boyLoaded, girlLoaded and loadCount are shared by the
 * callbacks and cleared by resetState.
 */
package com.dorvatia.love.modul.liveroom.widget;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadingListener;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.immessage.BindLoversHeadMsg;
import com.zaltatro.common.AppHelper;

public class BindLoversHeadController {
	
	protected View rootView;
	private ImageView leftAvatar,rightAvatar;
	private TextView tipsText;
	protected HeadlineScanAnimView scanView;
	protected BasePresenter presenter;
	/**
	 * Set by the avatar callbacks whether the image loaded or failed, so a failed download still
	 * lets the animation run.
	 */
	protected boolean boyLoaded=false,girlLoaded=false;
	/**
	 * 0 after a reset, 1 once loadAvatars has started the downloads, and 2 once checkReady has
	 * started the enter animation; the value 2 keeps later callbacks from starting it again.
	 */
	protected int loadCount = 0;
	protected HeadDelayScheduler scheduler;
	protected AnimatorSet startAnimator;
	protected AnimatorSet endAnimator;
	
	public BindLoversHeadController(View rootView, BasePresenter presenter, HeadDelayScheduler scheduler){
		this.presenter = presenter;
		this.scheduler = scheduler;
		bindViews(rootView);
	}
	
	/**
	 * Inflates the head layout from its ViewStub on first use. When no view carries the stub id,
	 * as after an earlier inflation, it looks up the inflated layout by its own id. The sweep is
	 * set to last 1500 ms with a 1000 ms pause between passes.
	 */
	protected void bindViews(View rootView){
		View headView = rootView.findViewById(R.id.cp_bind_lovers_head_layout_vs);
		if(headView instanceof ViewStub){
			headView = ((ViewStub)headView).inflate();
		}else if(headView==null){
			headView = rootView.findViewById(R.id.cp_bind_lovers_head_layout);
		}
		this.rootView = headView;
		leftAvatar = (ImageView) this.rootView.findViewById(R.id.cp_bind_lovers_head_left_avatar_iv);
		rightAvatar = (ImageView) this.rootView.findViewById(R.id.cp_bind_lovers_head_right_avatar_iv);
		tipsText = (TextView) this.rootView.findViewById(R.id.cp_bind_lovers_head_tips_tv);
		scanView = (HeadlineScanAnimView) this.rootView.findViewById(R.id.cp_bind_lovers_head_light);
		scanView.setRadius(SystemUtils.dpToPx(this.rootView.getContext(), 1f));
		scanView.setDuration(1500);
		scanView.setInterval(1000);
	}
	
	public void show(BindLoversHeadMsg msg) {
		if(msg==null){
			return;
		}
		String boyName = msg.boyNickName;
	    String girlName = msg.girlNickName;
	    // If either nickname is empty, a fixed greeting is shown; otherwise both names are wrapped
	    // in bold white font tags and parsed with Html.fromHtml.
	    if(TextUtils.isEmpty(boyName) || TextUtils.isEmpty(girlName)){
	    	tipsText.setText("恭喜成为情侣");
	    }else {
	    	String bindTips = "恭喜 <strong><font color=#ffffff>" + boyName + "</font></strong> & <strong><font color=#ffffff>" + girlName + "</font></strong> 成为情侣";
			Spanned spanned = Html.fromHtml(bindTips);
			tipsText.setText(spanned);	
		}
		loadAvatars(msg);
	}
	
	protected void loadAvatars(BindLoversHeadMsg msg){
		// Returns early when the presenter is missing or unavailable, so loadCount stays 0 and the
		// enter animation is never triggered for this message.
		if(msg==null || presenter==null || presenter.isUnavailable()){
			return;
		}
		final Activity activity = presenter.getActivity3();
		loadCount++;
		// 异步下载头像,下载完毕后执行抛光动画
		AppHelper.getLoginListener().displayImageWithSizeAndListener(msg.boyImg, leftAvatar,
				R.drawable.cp_default_male_circle, Color.parseColor("#ffffff"), SystemUtils.dpToPx(activity, 2f), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, String failReason) {
						boyLoaded = true;
						checkReady();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						boyLoaded = true;
						checkReady();
					}
				});
		
		AppHelper.getLoginListener().displayImageWithSizeAndListener(msg.girlImg, rightAvatar,
				R.drawable.cp_default_female_circle, Color.parseColor("#ffffff"), SystemUtils.dpToPx(activity, 2f), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, String failReason) {
						girlLoaded = true;
						checkReady();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						girlLoaded = true;
						checkReady();
					}
				});
		
	}
	
	protected void checkReady() {
		if(presenter.isUnavailable()){
			return;
		}
		// Example: after resetState, loadAvatars makes loadCount 1; the first callback sets one
		// flag, and the second sets the other, so this branch bumps loadCount to 2 and starts the
		// animator exactly once.
		if(loadCount==1 && boyLoaded && girlLoaded){
			loadCount++;
			startAnimator.start();
		}
	}
	
	public void start(){
		scanView.start();
		// If there is no scheduler, or it refuses the post, the state is reset at once, because
		// endRunnable would never run.
		if(scheduler==null || !scheduler.postDelayed(endRunnable, 5000)){
			resetState();
		}
	}
	
	public void stop(){
		scanView.stop();
	}
	
	/**
	 * Clears the load state and pending exit, then lets the host's scheduler reset itself; it is
	 * called when the exit animation ends.
	 */
	public void finish(){
		resetState();
		if(scheduler!=null){
			scheduler.reset();
		}
	}
	
	public void release(){
		
	}
	
	public View getView(){
		return rootView;
	}

	/**
	 * The enter animation shows the head; once it is in place the light sweeps and the exit is
	 * scheduled. When the exit animation ends the head hides and the host shows the next one.
	 */
	public void onEnterStart(){
		rootView.setVisibility(View.VISIBLE);
	}

	public void onEnterEnd(){
		start();
	}

	public void onExitStart(){
		stop();
	}

	public void onExitEnd(){
		rootView.setVisibility(View.GONE);
		finish();
	}
	
	/**
	 * Clears the load flags so the next show can trigger the start animator again, stops the sweep
	 * and removes a pending exit.
	 */
	public void resetState(){
		boyLoaded = false;
		girlLoaded = false;
		loadCount = 0;
		scanView.stop();
		if(scheduler!=null){
			scheduler.removeCallbacks(endRunnable);
		}
	}
	
	public void cancelAnimations(){
		if(startAnimator!=null){
			startAnimator.cancel();
		}
		if(endAnimator!=null){
			endAnimator.cancel();
		}
	}
	
	/**
	 * Posted by start with a 5000 ms delay and removed by resetState; it only starts the exit
	 * animator, whose end is expected to reach onExitEnd.
	 */
	Runnable endRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(endAnimator!=null){
				endAnimator.start();
			}
		}
	};
	
	public void setStartAnimator(AnimatorSet startAnimator){
		this.startAnimator = startAnimator;
	}
	
	public void setEndAnimator(AnimatorSet endAnimator){
		this.endAnimator = endAnimator;
	}
	
	/**
	 * Supplied by the host to run endRunnable later. postDelayed reports whether the post was
	 * accepted, and reset is called from finish.
	 */
	public interface HeadDelayScheduler{
		boolean postDelayed(Runnable runnable,long delay);
		void removeCallbacks(Runnable runnable);
		void reset();
	}
	
}
