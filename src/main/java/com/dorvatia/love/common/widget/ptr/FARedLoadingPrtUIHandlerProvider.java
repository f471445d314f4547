/*
 * Serves as the pull-to-refresh header: a layout holding an ImageView that plays a frame
 * animation, plus a LoadingTimeRecorder that times each loading run. Pull progress scales the
 * image up from zero, and prepareRefresh shows the image and rewinds it. startLoading starts both
 * the animation and the timer, and stopLoading closes the timing before halting the animation.
 * Detaching from the window releases the recorder.
 */
package com.dorvatia.love.common.widget.ptr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvatia.love.R;

public class FARedLoadingPrtUIHandlerProvider extends RelativeLayout implements PtrUIHandler, LoadingTimeRecorder.OnTimeChangeListener {

    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;
    private Context context;
    private LoadingTimeRecorder timeRecorder;

    public FARedLoadingPrtUIHandlerProvider(@NonNull Context context) {
        this(context, null);
    }

    public FARedLoadingPrtUIHandlerProvider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FARedLoadingPrtUIHandlerProvider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly to this view, which
        // is what lets findViewById below find the image.
        LayoutInflater.from(context).inflate(R.layout.fa_red_loading_refresh_header_layout, this);
        loadingView = (ImageView) findViewById(R.id.loading_view);
        loadingAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.fa_common_loading_anim);
        loadingAnimation.setBounds(0, 0, loadingAnimation.getIntrinsicWidth(), loadingAnimation.getIntrinsicHeight());
        loadingView.setImageDrawable(loadingAnimation);

        // All three constructors reach initView, so the recorder always exists before startLoading
        // and stopLoading use it without a null check; its page name is the class name of the
        // hosting context.
        timeRecorder = new LoadingTimeRecorder(getRequestId(), context.getClass(), 0, this);
    }

    @Override
    public void onTimeChanged() {
        if (loadingAnimation == null)
        {
            return;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timeRecorder != null)
        {
            // If a run is in progress, destroyRecord finishes it and sets the recorder's stopped
            // flag, after which its finish calls return early; it also clears the recorder's
            // handler queue.
            timeRecorder.destroyRecord(getRequestId());
        }
    }

    @Override
    public void setPullProgress(float progress) {
        // Only the upper end is clamped: a ratio of 1.5 becomes 1, while negative values pass
        // straight through to the scale.
        progress = Math.min(progress, 1f);
        loadingView.setScaleX(progress);
        loadingView.setScaleY(progress);
        if (progress < 0.1)
        {
            // Below a tenth of the refresh height the animation is rewound to its first frame, so
            // the next loading run starts from the beginning.
            loadingAnimation.selectDrawable(0);
        }
    }

    @Override
    public void setReachedRefreshHeight(boolean reached) {

    }

    @Override
    public void prepareRefresh() {
        if (loadingView != null && loadingAnimation != null)
        {
            loadingView.setVisibility(VISIBLE);
            // Scale starts at 0, so setPullProgress grows the image from nothing as the user
            // drags.
            loadingView.setScaleX(0);
            loadingView.setScaleY(0);
            loadingAnimation.selectDrawable(0);
        }
    }

    @Override
    public void startLoading() {
        if (loadingAnimation != null)
        {
            loadingAnimation.start();
            timeRecorder.startRecord(getRequestId());
        }
    }

    @Override
    public void stopLoading() {
        // The timing is closed first; pauseRecord does nothing measurable if startRecord never
        // ran, because finish returns while startTime is still -1.
        timeRecorder.pauseRecord(getRequestId());
        if (loadingAnimation != null && loadingAnimation.isRunning())
        {
            loadingAnimation.stop();
        }
    }

    @Override
    public void resetUI() {
    }

    @NonNull
    public int getRequestId()
    {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

}
