/*
 * Clips this relative layout's whole drawing, background included, to a rounded rectangle matching
 * its measured size. Radii come from styled attributes: four per-corner values and one shared
 * value. If any per-corner radius is positive, those radii take over and the shared one is
 * ignored. onLayout refreshes the bounds and path, and draw clips with that path before painting.
 */
package com.dorvatia.love.modul.liveroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorvatia.love.AppResources;

/**
 * 圆角布局
 */
public class RoundLayout extends RelativeLayout{

	/**
	 * Replaced in the constructor by the attribute value, which is -1 when absent; that disables
	 * clipping if all four corners are 0 too.
	 */
	private float cornerRadius = 14F;

	private Path clipPath;
	private RectF bounds;
	private float topLeftRadius;
	private float topRightRadius;
	private float bottomRightRadius;
	private float bottomLeftRadius;
	
	public RoundLayout(Context context) {
		this(context,null);
	}
	
	public RoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute indices follow the styleable's order: 2 is the shared radius, 3 top-left, 4
		// top-right, 0 bottom-right and 1 bottom-left.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				AppResources.EmotionPanelStyleable.fa_RoundRelativeLayout);
		//圆角
		cornerRadius = typedArray.getDimensionPixelSize(2, -1);
		//四个角的圆角
		topLeftRadius	= typedArray.getDimensionPixelSize(3, 0);
		topRightRadius	= typedArray.getDimensionPixelSize(4, 0);
		bottomRightRadius	= typedArray.getDimensionPixelSize(0, 0);
		bottomLeftRadius	= typedArray.getDimensionPixelSize(1, 0);
		typedArray.recycle();
		initLayout();
	}
	
	private void initLayout() {
		// Needed so that draw runs for this ViewGroup even without a background; otherwise the
		// clip in draw would be skipped.
		setWillNotDraw(false);
		clipPath = new Path();
		bounds = new RectF();
	}
	
	/** 更新圆角路径  **/
	private void updateClipPath(){
		clipPath.reset();
		if(topLeftRadius>0 || topRightRadius>0 || bottomRightRadius>0 || bottomLeftRadius>0){
			// Eight values, an x and a y radius for each corner, going clockwise from top-left as
			// Path.addRoundRect expects.
			float[] radiusPadding = new float[]{0,0,0,0,0,0,0,0};
			radiusPadding[0] = radiusPadding[1] = topLeftRadius;
			radiusPadding[2] = radiusPadding[3] = topRightRadius;
			radiusPadding[4] = radiusPadding[5] = bottomRightRadius;
			radiusPadding[6] = radiusPadding[7] = bottomLeftRadius;
			clipPath.addRoundRect(bounds, radiusPadding, Path.Direction.CW);
		}else{
			clipPath.addRoundRect(bounds, cornerRadius,cornerRadius, Path.Direction.CW);
		}
	}
	
	public void setRoundLayoutRadius(float radius){
		// Changes only the shared radius, which has no effect while any per-corner radius is
		// positive.
		this.cornerRadius = radius;
		updateClipPath();
		postInvalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Bounds start empty, so the path matches the view only after the first layout.
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		updateClipPath();
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (cornerRadius > 0 || (topLeftRadius>0||topRightRadius>0||bottomRightRadius>0||bottomLeftRadius>0 )) {
			canvas.clipPath(clipPath);
		}
		super.draw(canvas);
	}
}
