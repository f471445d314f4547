/*
 * Keeps two flags, loading and paused, and shows the spinner only when loading and not paused.
 * startLoading and stopLoading both clear pausing; pauseLoading and resumeLoading act only on a
 * view that is loading, so a pause before start is ignored. The spinner switches between VISIBLE
 * and INVISIBLE, so it keeps its space and the text under it does not move.
 */
package com.dorvatia.love.common.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's loading indicator: a spinner with an optional line of text under it. The spinner
 * turns only while loading; with auto start it starts as soon as the view is shown, and with
 * pausing allowed it can be held and resumed (e.g. while the page is in the background).
 */
public class FACommonLoadingView extends LinearLayout {

    /** Type 0 shows the text; type 1 shows the spinner alone. */
    public static final int TYPE_WITH_TEXT = 0;
    public static final int TYPE_SPINNER_ONLY = 1;

    private final ProgressBar spinner;
    private final TextView textView;
    private boolean loading;
    private boolean paused;
    private boolean canPause = true;
    private boolean autoStart = true;

    public FACommonLoadingView(Context context) {
        this(context, null);
    }

    public FACommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until startLoading runs, or until this view itself becomes visible with auto
        // start on.
        spinner.setVisibility(INVISIBLE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setText(int resId) {
        setText(getResources().getText(resId));
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setType(int type) {
        // Text shows only for the text type and only when non-empty, so setType after
        // setText(null) still hides it.
        textView.setVisibility(type == TYPE_SPINNER_ONLY || textView.length() == 0 ? GONE : VISIBLE);
    }

    public void setCanPause(boolean canPause) {
        this.canPause = canPause;
    }

    public void setIsCanAutoStartAnim(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void startLoading() {
        loading = true;
        paused = false;
        spinner.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        loading = false;
        paused = false;
        spinner.setVisibility(INVISIBLE);
    }

    public void pauseLoading() {
        // A paused view still counts as loading. resumeLoading can therefore bring it back, while
        // isLoading reports false in the meantime.
        if (loading && canPause) {
            paused = true;
            spinner.setVisibility(INVISIBLE);
        }
    }

    public void resumeLoading() {
        if (loading && paused) {
            paused = false;
            spinner.setVisibility(VISIBLE);
        }
    }

    public boolean isLoading() {
        return loading && !paused;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change of this view's own visibility counts, not a parent's. A view that is
        // already loading is left alone, so a paused spinner is not restarted here.
        if (autoStart && visibility == VISIBLE && changedView == this && !loading) {
            startLoading();
        }
    }
}
