/*
 * Builds the top bar entirely in code. The constructor creates the back area, the title and two
 * page containers at a fixed 48dp height inside a RelativeLayout, and the getters hand them to
 * pages to fill or restyle. The title and the centre container are both centred in the bar, so
 * they overlap. Pages put their views in the centre and right containers, and clearViews empties
 * only those two, leaving the back area and the title as they are.
 */
package com.dorvatia.love.common.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatia.love.R;

/**
 * The top bar of the app's pages: a back button (the "home as up" area, which pages may extend)
 * on the left, the title in the middle, and room for the page's own views in the middle and on
 * the right.
 */
public class CustomTopBar extends RelativeLayout {

    private final LinearLayout homeAsUpView;
    private final ImageView topLeftImage;
    private final TextView titleTextView;
    private final LinearLayout topCenterLayout;
    private final LinearLayout topRightLayout;

    public CustomTopBar(Context context) {
        this(context, null);
    }

    public CustomTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp converted to pixels for this display. It sets the bar's minimum height, the size of
        // the square back image, and the height of the left, centre and right containers.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        setBackgroundColor(Color.WHITE);

        homeAsUpView = new LinearLayout(context);
        homeAsUpView.setOrientation(LinearLayout.HORIZONTAL);
        homeAsUpView.setGravity(Gravity.CENTER_VERTICAL);
        topLeftImage = new ImageView(context);
        topLeftImage.setImageResource(R.drawable.fa_top_bar_back);
        topLeftImage.setContentDescription("back");
        // The back image is a height-by-height square, so the left area is at least one bar-height
        // wide even though its container wraps its content.
        homeAsUpView.addView(topLeftImage, new LinearLayout.LayoutParams(height, height));
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(homeAsUpView, leftLp);

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, not between the side areas, so the title's position does not
        // shift with the widths of the left or right areas.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleTextView, titleLp);

        topCenterLayout = new LinearLayout(context);
        topCenterLayout.setGravity(Gravity.CENTER);
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        centerLp.addRule(CENTER_IN_PARENT);
        addView(topCenterLayout, centerLp);

        topRightLayout = new LinearLayout(context);
        topRightLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        addView(topRightLayout, rightLp);
    }

    public LinearLayout getHomeAsUpView() {
        return homeAsUpView;
    }

    public ImageView getTopLeftImage() {
        return topLeftImage;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public LinearLayout getTopCenterLayout() {
        return topCenterLayout;
    }

    public LinearLayout getTopRightLayout() {
        return topRightLayout;
    }

    /** Removes what pages added in the middle and on the right. */
    public void clearViews() {
        // Only these two containers are emptied; views that pages added to the home-as-up area
        // stay.
        topCenterLayout.removeAllViews();
        topRightLayout.removeAllViews();
    }
}
