/*
 * Sweeps a light image horizontally across this frame on repeat, clipped to a rounded rectangle.
 * The image slides by translationX from just off the left edge (minus its intrinsic width) to the
 * view's width. Each time the animator ends, the listener added by start uses the setInterval
 * pause as the start delay and restarts the sweep unless stop has run. onSizeChanged rebuilds both
 * the sweep range and the clip path, and dispatchDraw applies that path to all children.
 */
package com.dorvatia.love.modul.liveroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;

public class HeadlineScanAnimView extends FrameLayout{
	private ObjectAnimator scanAnimator;
	/**
	 * Pause in ms between sweeps, used as the start delay of every repeat after the first.
	 */
	private long interval = 1;
	/**
	 * Delay before the first sweep only.
	 */
	private long startDelay = 0;
	private Path path;
	private float radius;
	private ImageView scanImage;
	private boolean stopped;
	
	public HeadlineScanAnimView(Context context) {
		super(context);
		initViews();
	}

	public HeadlineScanAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HeadlineScanAnimView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	private void initViews(){
		scanImage = new ImageView(getContext());
		path = new Path();
		
		scanImage.setImageResource(R.drawable.cp_bind_lovers_head_light);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(scanImage,params);
		
		int displayWidth = SystemUtils.getDisplayWidth(getContext());
		
		// Provisional range based on the display width; onSizeChanged replaces the end with the
		// real view width.
		scanAnimator = ObjectAnimator.ofFloat(scanImage, "translationX", -scanImage.getDrawable().getIntrinsicWidth(), displayWidth);
		scanAnimator.setDuration(1000);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(path);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scanAnimator.setFloatValues(-scanImage.getDrawable().getIntrinsicWidth(), w);
		// A radius of 0 or less gives a pill: for example, h = 40 gives cornerRadius 20, so both
		// ends are half-round curves.
		float cornerRadius = radius > 0 ? radius : h/2f;
 		path.reset();
 		path.moveTo(cornerRadius, 0);
 		path.lineTo(w-cornerRadius, 0);
 		// Each corner is a quadratic curve with the box corner as control point, approximating a
 		// round corner.
 		path.quadTo(w, 0, w, cornerRadius);
 		path.quadTo(w, h, w-cornerRadius, h);
 		path.lineTo(cornerRadius, h);
 		path.quadTo(0, h, 0, cornerRadius);
 		path.quadTo(0, 0, cornerRadius, 0);
 		path.close();
	}
	
	public void start() {
		setVisibility(View.VISIBLE);
		stopped = false;
		// stop removes every listener, including this one, which ends the repeat loop.
		scanAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Example with the controller's settings: each sweep lasts 1500 ms and then waits
				// 1000 ms, so a new sweep begins every 2500 ms.
				scanAnimator.setStartDelay(interval);
				if(!stopped){
					scanAnimator.start();
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				scanImage.setTranslationX(-scanImage.getDrawable().getIntrinsicWidth());
			}
		});
		// With a start delay, the image is parked off the left edge first so it does not sit
		// visible at its last position while waiting.
		if(startDelay>0){
			scanImage.setTranslationX(-scanImage.getDrawable().getIntrinsicWidth());
		}
		scanAnimator.setStartDelay(startDelay);
		scanAnimator.start();
	}
	
	public void stop(){
		setVisibility(View.GONE);
		stopped = true;
		// If the animator is running, cancel fires onAnimationCancel, which moves the image back
		// off the left edge, and then onAnimationEnd, which does not restart because stopped is
		// already true.
		scanAnimator.cancel();
		scanAnimator.removeAllListeners();
	}

	public void setDuration(long duration){
		scanAnimator.setDuration(duration);
	}
	
	public void setInterval(long interval){
		this.interval = interval;
	}
	
	public void setStartDelay(long startDelay){
		this.startDelay = startDelay;
	}
	
	public void setScanResource(int resId){
		scanImage.setImageResource(resId);
		// Uses the current width, so before layout the end is 0 until onSizeChanged sets it.
		scanAnimator.setFloatValues(-scanImage.getDrawable().getIntrinsicWidth(), getWidth());
	}
	
	/**
	 * Read at the next onSizeChanged, so it must be set before layout to affect the clip.
	 */
	public void setRadius(float radius){
		this.radius = radius;
	}
}
