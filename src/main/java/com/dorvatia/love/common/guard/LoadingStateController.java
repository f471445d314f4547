/*
 * Tracks one current state and mirrors it onto views created at bind time. Every setter and show
 * call updates fields and then runs apply, which does nothing until bindView has built the
 * layouts, so texts, images, colour and margin set before binding are still used. After binding,
 * apply sets the visibility of the loading layout, the state layout and the content view from the
 * state, starts or stops the spinner, and fills the state layout's image and text for the states
 * from empty upward.
 */
package com.dorvatia.love.common.guard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.loading.FACommonLoadingView;

/**
 * The loading, empty and error states of a page or list. Bound to a root view, it lays a loading
 * layout and a state layout (an image over a line of text) over the root's content and shows one
 * of content, loading, empty, load failed, network error or maintenance at a time. Tapping the
 * state layout calls the refresh listener, except for the empty state when it is not refreshable.
 */
public class LoadingStateController {

    /**
     * The numeric order matters: apply treats every value from STATE_EMPTY upward as a state that
     * shows the image-and-text layout.
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_NET_ERROR = 4;
    public static final int STATE_MAINTAIN = 5;

    private final Context context;
    private View contentView;
    private FrameLayout loadingLayout;
    private LinearLayout refreshLayout;
    private ImageView stateImage;
    private TextView stateText;
    private View.OnClickListener refreshClickListener;
    /**
     * Read at tap time, and only in the empty state; taps in the other states always reach the
     * listener.
     */
    private boolean refreshable = true;
    private int state = STATE_CONTENT;

    private CharSequence emptyText;
    private CharSequence errorText;
    private CharSequence netErrorText;
    private CharSequence maintainText;
    /**
     * Drawable ids; apply hides the image when the id is 0 or below, so -1 or 0 turns the image
     * off.
     */
    private int emptyImage = R.drawable.fa_state_empty;
    private int errorImage = R.drawable.fa_state_error;
    private int netErrorImage = R.drawable.fa_state_error;
    /**
     * Colour and margin are kept so bindView can use values set before the layouts exist; later
     * changes go straight to the views.
     */
    private int emptyTextColor = Color.GRAY;
    private int emptyTopMargin;
    private int loadingStyle;
    private int noDataStyle;
    private int errorStyle;

    /**
     * The default texts come from resources here, so the context must already be usable at
     * construction.
     */
    public LoadingStateController(Context context) {
        this.context = context;
        emptyText = context.getText(R.string.fa_state_empty);
        errorText = context.getText(R.string.fa_state_error);
        netErrorText = context.getText(R.string.fa_state_net_error);
        maintainText = context.getText(R.string.fa_state_maintain);
    }

    /** Lays the state views over the root (a frame or relative layout works best). */
    public void bindView(View root) {
        bindView(root, null);
    }

    /** As {@link #bindView(View)}; the content view is hidden while a state shows. */
    public void bindView(View root, View content) {
        this.contentView = content;
        // A root that is not a ViewGroup gets no overlay: the layouts stay null and every later
        // apply returns at once, though the content view is still stored.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) root;
        loadingLayout = new FrameLayout(context);
        FACommonLoadingView loadingView = new FACommonLoadingView(context);
        loadingLayout.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingLayout.setVisibility(View.GONE);
        // Clickable, so taps on the loading overlay are taken by it rather than reaching the views
        // beneath.
        loadingLayout.setClickable(true);

        refreshLayout = new LinearLayout(context);
        refreshLayout.setOrientation(LinearLayout.VERTICAL);
        refreshLayout.setGravity(Gravity.CENTER);
        stateImage = new ImageView(context);
        refreshLayout.addView(stateImage);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setTextColor(emptyTextColor);
        refreshLayout.addView(stateText);
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setPadding(0, emptyTopMargin, 0, 0);
        // The check reads state and refreshable when tapped, so a later showEmpty(false) turns
        // taps off without binding again.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshClickListener != null && (state != STATE_EMPTY || refreshable)) {
                    refreshClickListener.onClick(v);
                }
            }
        });
        // Added after the root's existing children, so both layouts lie over them; apply then sets
        // their visibility for the current state.
        parent.addView(loadingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(refreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        apply();
    }

    public View getLoadingLayout() {
        return loadingLayout;
    }

    public View getRefreshLayout() {
        return refreshLayout;
    }

    public int getState() {
        return state;
    }

    public void setRefreshClickListener(View.OnClickListener listener) {
        this.refreshClickListener = listener;
    }

    public void setEmptyText(String text) {
        this.emptyText = text;
        apply();
    }

    public void setErrorText(String text) {
        this.errorText = text;
        apply();
    }

    public CharSequence getErrorText() {
        return errorText;
    }

    public int getErrorImage() {
        return errorImage;
    }

    public void setEmptyImage(int resId) {
        this.emptyImage = resId;
        apply();
    }

    public void setEmptyIcon(int resId) {
        setEmptyImage(resId);
    }

    public void setErrorImage(int resId) {
        this.errorImage = resId;
        apply();
    }

    public void setErrorIcon(int resId) {
        setErrorImage(resId);
    }

    public void setNetworkErrorIcon(int resId) {
        this.netErrorImage = resId;
        apply();
    }

    public void setEmptyTextColor(int color) {
        if (stateText != null) {
            stateText.setTextColor(color);
        }
        emptyTextColor = color;
    }

    /** Moves the state layout's image and text down from its centre by the margin (px). */
    public void setEmptyTopMargin(int marginPx) {
        emptyTopMargin = marginPx;
        if (refreshLayout != null) {
            refreshLayout.setPadding(0, marginPx, 0, 0);
        }
    }

    /** Style 0 is the default look of each layout. */
    public void setLoadingStyle(int style) {
        this.loadingStyle = style;
    }

    public void setNoDataStyle(int style) {
        this.noDataStyle = style;
    }

    public void setErrorStyle(int style) {
        this.errorStyle = style;
    }

    /** Sets the text of the empty state, and shows it if the empty state is showing. */
    public void showErrorText(String text) {
        this.emptyText = text;
        apply();
    }

    public void showContent() {
        show(STATE_CONTENT);
    }

    public void showLoading() {
        show(STATE_LOADING);
    }

    public void showEmpty() {
        // Resets refreshable, so an earlier showEmpty(false) does not carry over; showEmpty(text,
        // image) also passes through here.
        refreshable = true;
        show(STATE_EMPTY);
    }

    /** The empty state; when refreshable is false, tapping it does nothing. */
    public void showEmpty(boolean refreshable) {
        this.refreshable = refreshable;
        show(STATE_EMPTY);
    }

    /** The empty state with this text and image (an image of -1 keeps the current one). */
    public void showEmpty(String text, int imageRes) {
        if (text != null) {
            emptyText = text;
        }
        if (imageRes != -1) {
            emptyImage = imageRes;
        }
        showEmpty();
    }

    public void showLoadFailed() {
        show(STATE_ERROR);
    }

    /**
     * Null text or -1 keeps the current error text or image. The new values stay for later error
     * states, and the maintenance state shares the error image.
     */
    public void showLoadFailed(String text, int imageRes) {
        if (text != null) {
            errorText = text;
        }
        if (imageRes != -1) {
            errorImage = imageRes;
        }
        show(STATE_ERROR);
    }

    public void showNetError() {
        show(STATE_NET_ERROR);
    }

    public void showMaintain() {
        show(STATE_MAINTAIN);
    }

    public void hideAll() {
        // The content state makes apply hide both layouts and show the content view. refreshLayout
        // needs no null check, because bindView creates both layouts together.
        state = STATE_CONTENT;
        apply();
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void show(int newState) {
        state = newState;
        apply();
    }

    private void apply() {
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        // Child 0 is the loading view that bindView put into this frame; the cast relies on
        // nothing else being added before it.
        FACommonLoadingView loadingView = (FACommonLoadingView) loadingLayout.getChildAt(0);
        if (state == STATE_LOADING) {
            loadingView.startLoading();
        } else {
            // Stopping in every other state keeps the spinner from turning while its layout is
            // hidden.
            loadingView.stopLoading();
        }
        boolean stateShown = state >= STATE_EMPTY;
        refreshLayout.setVisibility(stateShown ? View.VISIBLE : View.GONE);
        if (contentView != null) {
            // INVISIBLE rather than GONE, so the content still takes up its space while a state
            // covers it.
            contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.INVISIBLE);
        }
        if (!stateShown) {
            return;
        }
        CharSequence text;
        int image;
        // Maintenance pairs its own text with the error image, and STATE_ERROR falls to the
        // default branch. For example, showNetError with netErrorImage set to 0 shows only the
        // text.
        switch (state) {
            case STATE_EMPTY:
                text = emptyText;
                image = emptyImage;
                break;
            case STATE_NET_ERROR:
                text = netErrorText;
                image = netErrorImage;
                break;
            case STATE_MAINTAIN:
                text = maintainText;
                image = errorImage;
                break;
            default:
                text = errorText;
                image = errorImage;
                break;
        }
        stateText.setText(text);
        // A null or empty text hides the text line, and an image id of 0 or below hides the image,
        // so either half can be turned off on its own.
        stateText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (image > 0) {
            stateImage.setImageResource(image);
            stateImage.setVisibility(View.VISIBLE);
        } else {
            stateImage.setVisibility(View.GONE);
        }
    }
}
