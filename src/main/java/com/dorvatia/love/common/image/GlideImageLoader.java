/*
 * Loads images into ImageViews through Glide, most of them cropped to a circle by
 * CircleTransformation, and also returns bitmaps without a view. Each display method first checks
 * that the view's Activity is not finishing or destroyed, and returns without a request if it is.
 * It then passes string URLs through CdnUrlHelper.resolveUrl and builds the request with a
 * placeholder resource. The listener variants load a Bitmap into a BitmapImageViewTarget subclass;
 * its callbacks call the superclass first, so the view is updated, and then forward start, failure
 * and completion to the optional listener. The class has no fields, so all state lives in each
 * Glide request.
 */
package com.dorvatia.love.common.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorvatia.love.common.image.transform.CircleTransformation;
import com.dorvatia.love.common.image.transform.RoundedCornerTransform;
import com.dorvatia.love.modul.utils.CdnUrlHelper;
import com.zaltatro.common.AppHelper;

import java.util.concurrent.ExecutionException;

public class GlideImageLoader implements ImageLoader {

    /**
     * ImageView所在的Activity是否正在结束或已销毁
     */
    private boolean isActivityDestroyed(ImageView imageView) {
        if (imageView != null) {
            Context context = imageView.getContext();
            // Only a context that is itself an Activity is checked; a context that wraps an
            // Activity, the application context and a null view all count as not destroyed.
            if (context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                // Glide.with throws for a destroyed Activity, so the display methods use this
                // check to skip the load.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void displayImage(String url, ImageView imageView, @DrawableRes int defaultImgId) {
        // The view keeps whatever it showed before; no placeholder is set.
        if (isActivityDestroyed(imageView)) {
            return;
        }
        // Glide keys its caches on the model, so the resolved URL, not the raw one, decides cache
        // hits.
        String finalUrl = CdnUrlHelper.resolveUrl(url);
        // The two apply calls merge: the placeholder shows while loading, and the circle crop runs
        // on the decoded bitmap before it reaches the view.
        Glide.with(imageView.getContext())
                .load(finalUrl)
                .apply(RequestOptions.placeholderOf(defaultImgId))
                .apply(RequestOptions.bitmapTransform(new CircleTransformation(imageView.getContext())))
                .into(imageView);
    }

    @Override
    public void displayResource(int url, ImageView imageView, @DrawableRes int default_imgid) {
        if (isActivityDestroyed(imageView)) {
            return;
        }
        // load(int) treats the value as a drawable resource id, so there is no URL resolution; the
        // placeholder and circle crop match displayImage.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.placeholderOf(default_imgid))
                .apply(RequestOptions.bitmapTransform(new CircleTransformation(imageView.getContext())))
                .into(imageView);
    }

    @Override
    public void displayImageWithListener(final String url, final ImageView imageView,
            @DrawableRes int defaultImgId, final ImageLoadingListener listener) {
        // With a finishing or destroyed Activity the listener gets no callback at all, not even a
        // failure.
        if (isActivityDestroyed(imageView)) {
            return;
        }
        String finalUrl = CdnUrlHelper.resolveUrl(url);
        // asBitmap is needed because BitmapImageViewTarget and onLoadingComplete work with a
        // Bitmap, not a Drawable.
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(finalUrl)
                .apply(RequestOptions.placeholderOf(defaultImgId))
                .apply(RequestOptions.bitmapTransform(new CircleTransformation(imageView.getContext())))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override public void onLoadStarted(Drawable placeholder) {
                        // Calling super first puts the placeholder on the view before the listener
                        // runs.
                        super.onLoadStarted(placeholder);
                        if (listener != null) {
                            listener.onLoadingStarted(finalUrl, imageView);
                        }
                    }

                    @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The listener always gets an empty failure reason; no Glide exception is
                        // passed on.
                        super.onLoadFailed(errorDrawable);
                        if (listener != null) {
                            listener.onLoadingFailed(finalUrl, imageView, "");
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        // super sets the circle-cropped bitmap on the view, so the listener
                        // receives the same bitmap the view now shows.
                        super.onResourceReady(resource, transition);
                        if (listener != null) {
                            listener.onLoadingComplete(finalUrl, imageView, resource);
                        }
                    }
                });
    }

    @Override
    public void displayImageWithSize(String url, ImageView imageView, @DrawableRes int defaultImgId,
                                     int width, int height) {
        if (isActivityDestroyed(imageView)) {
            return;
        }
        String finalUrl = CdnUrlHelper.resolveUrl(url);
        // Same request as displayImage, except that width and height go to the three-argument
        // CircleTransformation constructor.
        Glide.with(imageView.getContext())
                .load(finalUrl)
                .apply(RequestOptions.placeholderOf(defaultImgId))
                .apply(RequestOptions.bitmapTransform(new CircleTransformation(imageView.getContext()
                        , width, height)))
                .into(imageView);
    }

    @Override
    public void displayImageWithSizeAndListener(String url, final ImageView imageView,
                                                int defaultImgId, int width, int height, final ImageLoadingListener listener) {
        if (isActivityDestroyed(imageView)) {
            return;
        }
        final String finalUrl = CdnUrlHelper.resolveUrl(url);
        // Combines the transformation of displayImageWithSize with the listener target of
        // displayImageWithListener.
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(finalUrl)
                .apply(RequestOptions.placeholderOf(defaultImgId))
                .apply(RequestOptions.bitmapTransform(new CircleTransformation(imageView.getContext()
                        , width, height)))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (listener != null) {
                            listener.onLoadingStarted(finalUrl, imageView);
                        }
                    }

                    @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (listener != null) {
                            listener.onLoadingFailed(finalUrl, imageView, "");
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        if (listener != null) {
                            listener.onLoadingComplete(finalUrl, imageView, resource);
                        }
                    }
                });
    }

    @Override
    public void loadBitmapAsync(Context context, String url, final ImageLoadingListener listener) {
        // No destroyed-Activity check runs here, so the caller must pass a context that Glide can
        // still use.
        final String finalUrl = CdnUrlHelper.resolveUrl(url);
        // The request follows the given context's lifecycle, and a SimpleTarget built with no size
        // loads the source at its original size.
        Glide.with(context)
                .asBitmap()
                .load(finalUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        if (listener != null) {
                            // Unlike the display methods, these callbacks pass the url as given,
                            // before resolveUrl, and a null view.
                            listener.onLoadingComplete(url, null, resource);
                        }
                    }

                    // No super call: there is no view to show a placeholder on.
                    @Override public void onLoadStarted(@Nullable Drawable placeholder) {
                        if (listener != null) {
                            listener.onLoadingStarted(url, null);
                        }
                    }

                    @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (listener != null) {
                            listener.onLoadingFailed(url, null, "");
                        }
                    }
                });
    }

    @Override
    public Bitmap loadBitmap(String url) {
        // Stays null if the load is interrupted or fails, so callers must check the result.
        Bitmap bitmap = null;
        String finalUrl = CdnUrlHelper.resolveUrl(url);
        // get() blocks the calling thread until the load ends, and Glide rejects it on the main
        // thread. Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, the application context keeps the
        // request off any Activity lifecycle, and DiskCacheStrategy.NONE skips disk cache reads
        // and writes.
        try {
            //同步加载图片，尺寸指定为MIN_VALUE
            bitmap = Glide.with(AppHelper.getApplication())
                    .asBitmap()
                    .load(finalUrl)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so code higher up still sees
            // the interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            // A failed fetch or decode arrives wrapped in ExecutionException and leaves bitmap
            // null.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void displayImageSimple(String url, ImageView imageView, @DrawableRes int defaultImgId) {
        if (isActivityDestroyed(imageView)) {
            return;
        }
        String finalUrl = CdnUrlHelper.resolveUrl(url);
        // No transformation is set, so the image is not cropped to a circle and is scaled by
        // Glide's default for the view's scale type.
        Glide.with(imageView.getContext())
                .load(finalUrl)
                .apply(RequestOptions.placeholderOf(defaultImgId))
                .into(imageView);
    }

    @Override
    public void displayImageSimpleWithListener(String url, final ImageView imageView
            , @DrawableRes int defaultImgId, final ImageLoadingListener listener) {
        if (isActivityDestroyed(imageView)) {
            return;
        }
        final String finalUrl = CdnUrlHelper.resolveUrl(url);
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(finalUrl)
                .apply(RequestOptions.placeholderOf(defaultImgId))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (listener != null) {
                            listener.onLoadingStarted(finalUrl, imageView);
                        }
                    }

                    @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (listener != null) {
                            listener.onLoadingFailed(finalUrl, imageView, "");
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        if (listener != null) {
                            listener.onLoadingComplete(finalUrl, imageView, resource);
                        }
                    }
                });
    }

    @Override
    public void displayImageSimpleWithSize(String url, final ImageView imageView, int defaultImgId,
            int height, int width, final ImageLoadingListener listener) {
        if (isActivityDestroyed(imageView)) {
            return;
        }
        final String finalUrl = CdnUrlHelper.resolveUrl(url);
        // Parameters arrive as height then width, while overrideOf takes width first; for example,
        // height 200 and width 100 request a 100x200 bitmap.
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(finalUrl)
                .apply(RequestOptions.placeholderOf(defaultImgId))
                .apply(RequestOptions.overrideOf(width, height))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (listener != null) {
                            listener.onLoadingStarted(finalUrl, imageView);
                        }
                    }

                    @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (listener != null) {
                            listener.onLoadingFailed(finalUrl, imageView, "");
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        if (listener != null) {
                            listener.onLoadingComplete(finalUrl, imageView, resource);
                        }
                    }
                });
    }

    @Override
    public void displayWithBorder(int url, int bordercolor, int boardwidth, int left, int top,
            ImageView imageview) {
        if (isActivityDestroyed(imageview)) {
            return;
        }
        // boardwidth is the stroke width, left is the third RoundedCornerTransform argument, and
        // top is used as the placeholder drawable id.
        RequestOptions options = new RequestOptions();
        options.transform(new RoundedCornerTransform(bordercolor, boardwidth, left));
        options.placeholder(top);
        // load(int) loads a drawable resource id, and the cross-fade animates from the placeholder
        // to the bordered image.
        Glide.with(imageview.getContext()).load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(imageview);
    }
}
