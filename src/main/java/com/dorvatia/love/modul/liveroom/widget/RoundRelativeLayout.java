/*
 * Masks this relative layout's drawing to a rounded rectangle using offscreen layers rather than a
 * clip path, so the edges can be antialiased. The inner CornerMaskHelper owns the bounds, radius
 * and paints. onLayout hands it the size, and draw calls drawCorners, paints the view into the
 * layers that call saved, then restores both. The mask rectangle can start below the top by a
 * margin, which hides everything above it.
 */
package com.dorvatia.love.modul.liveroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvatia.love.AppResources;
import com.dorvatia.love.common.utils.SystemUtils;

/**
 * 圆角布局
 */
public class RoundRelativeLayout extends RelativeLayout{

	/**
	 * Created in every constructor, so draw and onLayout use it without a null check.
	 */
	private CornerMaskHelper roundHelper;
	
	public RoundRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		// Index 2 is the shared corner radius; it is -1 when absent, which the helper turns into
		// its 4 dp default.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				AppResources.EmotionPanelStyleable.fa_RoundRelativeLayout);
		//圆角
		int cornerRadius = typedArray.getDimensionPixelSize(2, -1);
		typedArray.recycle();
		if (roundHelper == null) {
			roundHelper = new CornerMaskHelper(this, getContext(), cornerRadius);
		}
	}
	
	public RoundRelativeLayout(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs , defStyleAttr);
		this.setWillNotDraw(false);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				AppResources.EmotionPanelStyleable.fa_RoundRelativeLayout, defStyleAttr, 0);
		//圆角
		int cornerRadius = typedArray.getDimensionPixelSize(2, -1);
		typedArray.recycle();
		if (roundHelper == null) {
			roundHelper = new CornerMaskHelper(this, getContext(), cornerRadius);
		}
	}

	public RoundRelativeLayout(Context context) {
		super(context);
		this.setWillNotDraw(false);
		if (roundHelper == null) {
			// Passing 0 selects the helper's 4 dp default radius.
			roundHelper = new CornerMaskHelper(this, getContext(), 0);
		}
	}
	
	/**设置圆角矩形距离顶部高度**/
	public void setTopMarign(int topMargin){
		// The helper only stores the margin; it takes effect after the next onLayout calls
		// setBounds.
		if (roundHelper != null) {
			roundHelper.setTopMargin(topMargin);
		}
	}

	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int width = getWidth();
		int height = getHeight();
		// drawCorners reads these bounds, so they must be set before the first draw for the mask
		// to cover the view.
		roundHelper.setBounds(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		// drawCorners leaves two layers saved. super.draw paints into the inner one, and the
		// first restore below composites it through SRC_IN onto the white rounded rect, keeping only
		// pixels inside the corners.
		roundHelper.drawCorners(canvas);
		super.draw(canvas);
		canvas.restore();
		canvas.restore();
	}


//---------------------------------------------------------------------------------------------------------------------
// 圆角处理辅助类
//---------------------------------------------------------------------------------------------------------------------
	public class CornerMaskHelper {
		private final RectF bounds = new RectF();
		/**
		 * Always overwritten in the constructor.
		 */
		private float cornerRadius = 10F;
		private final Paint xferPaint = new Paint();
		private final Paint maskPaint = new Paint();
		private View view;
		private Context context;
		private int topMargin;

		public CornerMaskHelper(View view, Context context, int radius) {
			this.view = view;
			this.context = context;
			// A radius of 0 or less, including the -1 for an absent attribute, falls back to 4 dp.
			if (radius <= 0) {
				this.cornerRadius = SystemUtils.dpToPx(this.context, 4f);
			} else {
				this.cornerRadius = radius;
			}

			initPaints();
		}

		private void initPaints() {
			xferPaint.setAntiAlias(true);
			// SRC_IN keeps the source only where the destination is opaque, so content survives
			// only inside the white rounded rect.
			xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			maskPaint.setAntiAlias(true);
			// Opaque white; for SRC_IN only the mask's alpha matters.
			maskPaint.setColor(0xFFFFFFFF);
		}
		
		private void setTopMargin(int margin){
			topMargin = margin;
		}

		public void setBounds(int width, int height) {
			// The top edge sits at topMargin: for example, a margin of 20 on a 100 px tall view
			// masks rows 20 to 100 and leaves the first 20 rows empty.
			bounds.set(0, topMargin, width, height);
		}

		public void drawCorners(Canvas canvas) {
			// Outer layer, clipped to bounds; it receives the white rounded rect that serves as
			// the mask.
			canvas.saveLayer(bounds, maskPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
					Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
					Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
			// Inner layer, composited through xferPaint when it is restored; the caller must
			// restore twice after drawing.
			canvas.saveLayer(bounds, xferPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
					Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
					Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		}
	}
}
