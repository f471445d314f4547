/*
 * Layout for the splash advert: it shows a decoded bitmap above a logo, fades the advert in or
 * out, and reports taps on the image to a listener together with the current SplashImageEntity.
 * The child views are found in onFinishInflate, so the view must be inflated from a layout
 * containing those ids before showAd is used. hideAd fades the advert out, hides this whole view
 * and recycles the bitmap given to showAd. The bitmap must therefore not be reused afterwards, and
 * a later showAd needs a fresh one.
 */
package com.dorvatia.love.modul.splash.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.splash.entity.SplashImageEntity;
import com.zaltatro.common.AppHelper;

public class Fx3SplashView extends RelativeLayout implements View.OnClickListener {

    private View adLayout;

    private ImageView adImageView;


    private SplashImageEntity entity;

    private OnAdClickListener adClickListener;

    private View logoView;

    private Bitmap adBitmap;
    private boolean loaded = false;

    public interface OnAdClickListener {
        void onAdClick(View view, SplashImageEntity entity);
    }

    public Fx3SplashView(Context context) {
        this(context, null);
    }

    public Fx3SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fx3SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Keeps the display awake while this view is shown.
        setKeepScreenOn(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null for ids missing from the inflated layout, which would make the
        // setOnClickListener calls below throw.
        logoView = findViewById(R.id.bottom_logo_iv);
        adLayout = findViewById(R.id.splash_ad_layout);
        adImageView = (ImageView) findViewById(R.id.ad_image_iv);
        adImageView.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    private void resetState() {
    }

    /**
     * Only adImageView is null-checked; logoView and adLayout are set in the same onFinishInflate,
     * so they are assumed to exist with it.
     */
    public void showAd(Bitmap bitmap, boolean isResume) {
        adBitmap = bitmap;
        resetState();
        if (null != adImageView) {
            logoView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);

            float screenHeight = SystemUtils.getDisplayHeight(AppHelper.getApplication());
            float screenWidth = SystemUtils.getDisplayWidth(AppHelper.getApplication());

            // Same 16:9 test as SplashImageEntity: on taller screens CENTER_CROP fills the view
            // and trims the edges, while on others FIT_XY stretches the bitmap to the view bounds.
            boolean isPortraitIphone = (screenHeight / screenWidth) > 16 / 9f;

            adImageView.setScaleType(
                    isPortraitIphone ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);

            adImageView.setImageBitmap(bitmap);
            // On resume the advert fades in; otherwise it appears at once with alpha forced to 1,
            // in case an earlier fade left it lower.
            if (isResume) {
                fadeIn();
            } else {
                adLayout.setVisibility(View.VISIBLE);
                adLayout.setAlpha(1.0f);
            }

        }

    }

    private void fadeIn() {
        if (null == adLayout) {
            return;
        }
        adLayout.setVisibility(View.VISIBLE);
        // Animates alpha from 0 to 1 over 500 ms, starting from fully transparent whatever the
        // current alpha is.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(adLayout, "alpha", 0.0f, 1.0f);
        alpha.setDuration(500);
        alpha.start();
    }

    private void fadeOut() {
        if (null == adLayout) {
            return;
        }
        // After the 500 ms fade, whether it ends or is cancelled, both the advert layout and this
        // view become GONE.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(adLayout, "alpha", 1f, 0f);
        alpha.setDuration(500);
        alpha.start();
        alpha.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                adLayout.setVisibility(View.GONE);
                setVisibility(View.GONE);
                if (adBitmap != null && !adBitmap.isRecycled()) {
                    // The image is cleared before recycle so the ImageView never draws a recycled
                    // bitmap, which would throw; the isRecycled check stops a second recycle.
                    adImageView.setImageBitmap(null);
                    adBitmap.recycle();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                adLayout.setVisibility(View.GONE);
                setVisibility(View.GONE);
                if (adBitmap != null && !adBitmap.isRecycled()) {
                    adImageView.setImageBitmap(null);
                    adBitmap.recycle();
                }
            }
        });
    }

    /**
     * 隐藏广告
     */
    public void hideAd() {
        fadeOut();
    }

    /**
     * A tap only reaches the listener once both an entity and a listener have been set.
     */
    public void setImageEntity(SplashImageEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // The logo also uses this listener, but only taps on the advert image are passed on; logo
        // taps do nothing.
        if (v.getId() == R.id.ad_image_iv) {
            if (null != entity && null != adClickListener) {
                adClickListener.onAdClick(v, entity);
            }
        }
    }

    public void setOnAdCliclListener(OnAdClickListener listener) {
        this.adClickListener = listener;
    }
}
