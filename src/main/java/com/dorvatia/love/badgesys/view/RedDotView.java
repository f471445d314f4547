/*
 * Text view that draws a badge count as a red circle or pill. watch registers it with
 * BadgeManager, which pushes each count into setText. setText hides 0 and caps values above 99 at
 * "99+". onMeasure sizes the view from that text at a fixed height, and attach and detach add and
 * remove the registration so a detached view is not notified.
 */
package com.dorvatia.love.badgesys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dorvatia.love.badgesys.BadgeKey;
import com.dorvatia.love.badgesys.BadgeManager;
import com.dorvatia.love.badgesys.BadgeObserver;
import com.zaltatro.common.utils.DensityUtil;

public class RedDotView extends AppCompatTextView implements BadgeObserver {
    public static final int dotColor = Color.parseColor("#FF6755");
    private Paint paint;
    /**
     * The fixed height of the view, and the diameter of the circle drawn for one character.
     */
    private int dotSize = DensityUtil.dp(16);

    private BadgeKey badgeKey;
    private BadgeObserver observer;
    private int defaultWidth = -1;


    public RedDotView(Context context) {
        super(context);
        init();
    }

    public RedDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dotColor);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        setGravity(Gravity.CENTER);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(getText())) {
            // One character is drawn as a dotSize circle at the top-left.
            if (getText().length() == 1) {
                RectF rectF = new RectF(0, 0, dotSize, dotSize);
                canvas.drawOval(rectF, paint);
            } else if (getText().length() > 1) {
                // Longer text is drawn as a pill; a corner radius of half the height makes both
                // ends semicircles.
                canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), getMeasuredHeight() / 2, getMeasuredHeight() / 2, paint);
            }
        }
        // The superclass call comes after the shape so the text is painted on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 多位数时按位数加宽，高度固定
        int width = dotSize;
        // Each extra character adds dp(3) of width, so "99+" is dotSize + dp(6) wide and dotSize
        // high. The parent's measure specs are not used.
        if (getText().length() > 1) {
            width = dotSize + DensityUtil.dp(3 * (getText().length() - 1));
        }
        setMeasuredDimension(width, dotSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Watches again after a detach (which stopped the watching).
        if (badgeKey != null && observer == null) {
            // addObserver skips an observer already in its list, so this cannot register the view
            // twice.
            BadgeManager.getInstance().addObserver(badgeKey, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The manager's list would otherwise keep a reference to a view that is off screen.
        if (badgeKey != null) {
            if (observer == null) {
                BadgeManager.getInstance().removeObserver(badgeKey, this);
            } else {
                BadgeManager.getInstance().removeObserver(badgeKey, observer);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        String displayText = text.toString();
        // Empty text makes onDraw draw nothing, so a zero count hides the dot.
        if ("0".equals(displayText)) {
            displayText = "";
        } else if (TextUtils.isDigitsOnly(displayText) && !TextUtils.isEmpty(displayText) && Long.parseLong(displayText) > 99) {
            displayText = "99+";
        }
        super.setText(displayText, type);
    }

    /** Shows the key's count from now on (as kept by BadgeManager). */
    public void watch(BadgeKey key) {
        if (badgeKey != null) {
            // The previous key's registration is dropped first, so the view follows only the new
            // key.
            BadgeManager.getInstance().removeObserver(badgeKey, this);
        }
        badgeKey = key;
        // addObserver calls onBadgeChanged at once, so the view shows the current count without
        // waiting for a change.
        BadgeManager.getInstance().addObserver(key, this);
    }

    @Override
    public void onBadgeChanged(BadgeKey key, int count) {
        // The count goes through the setText override above, which applies the 0 and "99+" rules.
        setText(String.valueOf(count));
    }

    @Nullable
    public BadgeKey getWatchKey() {
        return badgeKey;
    }

}
