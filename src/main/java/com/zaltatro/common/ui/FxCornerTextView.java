/*
 * Builds a rounded, optionally stroked background and a text color for a TextView from XML
 * attributes, with separate colors while pressed. The attribute constructors call applyAttributes,
 * which stores the radius and stroke and wraps drawables in state lists when both colors of a pair
 * are given. The later setters rebuild only the normal drawable, replacing any pressed-state
 * background.
 */
package com.zaltatro.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvatia.love.AppResources;

public class FxCornerTextView extends TextView {
	private GradientDrawable normalDrawable;
	private GradientDrawable pressedDrawable;
	private float cornerRadius;
	private float strokeWidth;
	private int strokeColor;

	/**
	 * Reads no attributes, so both drawables stay null and the radius and stroke stay zero.
	 */
	public FxCornerTextView(Context context) {
		super(context);
	}
	@TargetApi(21)
	public FxCornerTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttributes(context, attrs);
	}
	public FxCornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public FxCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {

		// 属性下标: 0 背景颜色, 1 按下去背景颜色, 2 圆角, 3 描边颜色, 4 描边宽度, 5 文字颜色, 6 按下去文字颜色
		TypedArray typedArray = attrs == null ? null : context.obtainStyledAttributes(attrs, AppResources.EmotionPanelStyleable.fa_FxCornerTextView);

		if (typedArray != null) {
			// Marks a color as not set; an attribute whose color is exactly this value is treated
			// as absent.
			int defaultValue = 0x00000001;

			int normalBgColor = typedArray.getColor(0, defaultValue);
			int pressedBgClor = typedArray.getColor(1, defaultValue);

			int normalTextColor = typedArray.getColor(5, defaultValue);
			int pressedTextColor = typedArray.getColor(6, defaultValue);

			// getDimension returns float pixels, and the later int casts truncate, so 1.5px
			// becomes a 1px stroke.
			this.strokeWidth = typedArray.getDimension(4, 0);
			this.strokeColor = typedArray.getColor(3, 0);

			this.cornerRadius = typedArray.getDimension(2, 0);

			this.normalDrawable = new GradientDrawable();
			this.pressedDrawable = new GradientDrawable();

			//背景设置了普通和按下状态颜色
			if (normalBgColor != defaultValue && pressedBgClor != defaultValue) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				normalDrawable.setColor(normalBgColor);
				// Eight values are x/y radius pairs for the four corners, so all corners round
				// alike.
				normalDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
				pressedDrawable.setColor(pressedBgClor);
				pressedDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
				// Only the normal drawable gets the stroke; the pressed one has no border.
				normalDrawable.setStroke((int) strokeWidth,strokeColor);
				// The pressed entry must precede the empty state set, because the first matching
				// entry wins and an empty set matches every state.
				stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
				stateListDrawable.addState(new int[]{}, normalDrawable);

				setBackgroundDrawable(stateListDrawable);
			}

			//字体设置了普通和按下状态颜色
			if (normalTextColor != defaultValue && pressedTextColor != defaultValue) {
				// Pressed comes first here too, so the catch-all entry does not shadow it.
				ColorStateList colorStateList = new ColorStateList(new int[][]{
						new int[]{android.R.attr.state_pressed},
						new int[]{}
				}, new int[]{
						pressedTextColor,
						normalTextColor
				});
				setTextColor(colorStateList);
			}

			//背景只设置了普通状态颜色
			if (normalBgColor != defaultValue && pressedBgClor == defaultValue) {
				normalDrawable.setColor(normalBgColor);
				normalDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
				normalDrawable.setStroke((int) strokeWidth,strokeColor);
				setBackgroundDrawable(normalDrawable);
			}

			//字体只设置了普通状态颜色
			if (normalTextColor != defaultValue && pressedTextColor == defaultValue) {
				setTextColor(normalTextColor);
			}
			typedArray.recycle();
		}
	}

	public void setCorBackgroundColor(int color){
		// Keeps the stroke width and color read from XML and swaps only the fill color.
		setSolidBackground(color,(int)strokeWidth,strokeColor);
	}

	public void setSolidBackground(int color,int strokeWidth,int strokeColor){
		normalDrawable = new GradientDrawable();
		normalDrawable.setColor(color);
		normalDrawable.setCornerRadii(new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
		normalDrawable.setStroke(strokeWidth,strokeColor);
		setBackgroundDrawable(normalDrawable);
	}

	/**
	 * Changes the current normal drawable in place without updating the strokeColor field, so a
	 * later setCorBackgroundColor brings back the XML stroke color.
	 */
	public void setStrokeColor(int strokeColor){
		normalDrawable.setStroke((int) strokeWidth,strokeColor);
		setBackgroundDrawable(normalDrawable);
	}

}
