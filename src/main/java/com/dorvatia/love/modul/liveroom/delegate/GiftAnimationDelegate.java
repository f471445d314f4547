/*
 * Plays gift animations on a GiftAnimalLayout as an AnimationPlayer. playAnimation and
 * updateAnimation both go through loadAndPlay, which derives a display level from the gift's total
 * price, picks an image URL and asks GiftImageLoader to fetch the bitmap. The loader answers
 * through a GiftAnimalRequest, which builds GiftParams and hands them to showAnimal to add to the
 * layout. Results reach the caller through a wrapping RenderCallback. The enabled flag, cleared on
 * destroy, stops any further playing.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.widget.GiftAnimalLayout;
import com.zaltatro.common.AppHelper;

import java.lang.ref.WeakReference;

public class GiftAnimationDelegate extends BaseDelegate implements AnimationPlayer{


    /**
     * Callback from the latest playAnimation call; updateAnimation reuses it for its own loads.
     */
    private RenderCallback renderListener;
    /**
     * Created on the first load and reused for every later gift.
     */
    private GiftImageLoader imageLoader;
    /**
     * Cleared only by onDestroy. Once it is false, the play and update paths and showAnimal return
     * early, so loads that finish after destroy add nothing.
     */
    private boolean enabled = true;
    private GiftAnimalLayout animalLayout;

    public GiftAnimationDelegate(Activity activity, LiveRoomHost liveRoomListener) {
        super(activity, liveRoomListener);
    }

    /**
     * The view must be a GiftAnimalLayout, or the cast throws ClassCastException.
     */
    @Override
    public void attachView(View view) {
        animalLayout = (GiftAnimalLayout) view;
        animalLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        super.resume();
        if (animalLayout != null) {
            animalLayout.resume();
        }

    }

    @Override
    public void pause() {
        super.pause();
        if (animalLayout != null) {
            animalLayout.pause();
        }

    }

    /**
     * enabled is cleared before the layout is released, so image loads still in flight are ignored
     * when they complete.
     */
    @Override
    public void onDestroy() {
        enabled = false;
        if (animalLayout != null) {
            animalLayout.release();
            animalLayout.clearAnimation();
        }
        super.onDestroy();
    }


    /**
     * Adds the gift to the layout and reports success. With no layout attached it reports a load
     * failure instead, but only when an item is given.
     */
    private void showAnimal(GiftAnimalLayout.GiftParams params, final RenderCallback renderListener, AnimationItem item) {
        if (!enabled) {
            return;
        }
        if (this.animalLayout != null) {
            this.animalLayout.setVisibility(View.VISIBLE);
            this.animalLayout.addGift(params);

            if (renderListener != null) {
                renderListener.onLoadResSuccess(item);
            }

        } else {
            if (renderListener != null && item != null) {
                renderListener.onLoadResFail(item);
            }
        }
    }

    private boolean visible = true;

    @Override
    public void playAnimation(AnimationItem item, RenderCallback renderListener) {
        if (!enabled) {
            return;
        }
        this.renderListener = renderListener;
        loadAndPlay(item, renderListener, true);


    }

    /**
     * needDispatchEvent is true from playAnimation and false from updateAnimation, so only the
     * first load of an item reports onLoadResSuccess to the caller.
     */
    private void loadAndPlay(final AnimationItem item, final RenderCallback renderListener, final boolean needDispatchEvent) {
        final GiftDO gift = item.getGift();
        int repeatCount = gift.rpt;
        final String giftId = gift.gid;
        // The level comes from price times count. For example, price 500 and num 5 give 2500,
        // which is at least 2000 but below 10000, so level 2; 10000 and above is level 3.
        final long totalPrice = gift.price * gift.num;
        int level;
        if (totalPrice >= 10000) {
            level = 3;
        } else if (totalPrice >= 2000) {
            level = 2;
        } else {
            level = 1;
        }


        GiftAnimalRequest request = new GiftAnimalRequest(
                level,
                gift.sendername,
                gift.giftname,
                gift.num,
                repeatCount,
                giftId
        );

        // Wraps the caller's callback so that success can be held back for updates and finish is
        // reported only once the item's count is used up.
        RenderCallback _renderListener = new RenderCallback() {
            @Override
            public void onLoadResFail(AnimationItem item) {
                renderListener.onLoadResFail(item);
            }

            @Override
            public void onLoadResSuccess(AnimationItem item) {
                if (needDispatchEvent) {
                    renderListener.onLoadResSuccess(item);
                }
            }

            @Override
            public void onErrorRender(AnimationItem item) {
                renderListener.onErrorRender(item);
            }

            @Override
            public void onFinishingRender(AnimationItem item) {

            }

            @Override
            public void onFinishRender(AnimationItem item) {
                // Each finished render subtracts this gift's count, and the caller hears
                // onFinishRender only when the remainder reaches zero or below. For example,
                // remain 10 with num 5 forwards after the second render.
                item.addRemainCount(-item.getGift().num);
                if (item.getRemainCount() <= 0) {
                    renderListener.onFinishRender(item);
                }
            }
        };

        // URL preference is mobileImage, then imageTrans, then image. A {size} placeholder becomes
        // 64, so .../{size}.png turns into .../64.png.
        String url = "";
        if (!TextUtils.isEmpty(gift.mobileImage)) {
            url = gift.mobileImage;
        } else if (!TextUtils.isEmpty(gift.imageTrans)) {
            url = gift.imageTrans;
        } else {
            url = gift.image;
        }
        if (!TextUtils.isEmpty(url) && url.contains("{size}")) {
            url = url.replace("{size}", String.valueOf(64));
        }

        if (imageLoader == null) {
            imageLoader = new GiftImageLoader(this);
        }
        imageLoader.load(url, request, _renderListener, item);
    }

    @Override
    public void stopAnimation(AnimationItem animationItem) {
        if (!enabled) {
            return;
        }
    }

    @Override
    public void updateAnimation(AnimationItem item) {
        if (!enabled) {
            return;
        }
        Log.d("StreamAndGroup", " updateAnimation   --------------- ");
        loadAndPlay(item, renderListener, false);
    }

    public void clear() {

    }

    /**
     * Static and holding the delegate only weakly, so a pending image load does not keep a
     * destroyed delegate reachable.
     */
    private static class GiftImageLoader{

        private WeakReference<GiftAnimationDelegate> ownerRef;

        public GiftImageLoader(GiftAnimationDelegate delegate){
            this.ownerRef = new WeakReference<GiftAnimationDelegate>(delegate);
        }

        public void load(final String url, final GiftLayoutCallback giftLayoutCallback, final RenderCallback renderListener, final AnimationItem item) {
            // Uses the owner's activity as the context while it exists, otherwise the application.
            ContextWrapper contextWrapper = ownerRef != null && ownerRef.get() != null ? ownerRef.get().getActivity() : AppHelper.getApplication();
            AppHelper.getLoginListener().loadBitmapAsync(contextWrapper, url, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // If the delegate has been collected, the result is dropped and no callback
                    // fires.
                    if(ownerRef.get() == null){
                        return;
                    }
                    if (loadedImage == null) {
                        // A null bitmap is handled the same way as a failed load.
                        fallbackLoad(giftLayoutCallback, renderListener, item);
                        return;
                    }
                    giftLayoutCallback.onImageReady(url, loadedImage, renderListener, item.getGift().rpt, item.getGift().gid, item);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String reason) {
                    fallbackLoad(giftLayoutCallback, renderListener, item);
                }
            });
        }

        /**
         * Substitutes the bundled default gift drawable and passes its resource id as the url.
         * Nothing is reported if the owner is gone.
         */
        private void fallbackLoad(final GiftLayoutCallback giftLayoutCallback, RenderCallback renderListener, AnimationItem item) {
            if(ownerRef == null || ownerRef.get() == null){
                return;
            }
            Resources res = ownerRef.get().getActivity().getResources();
            Bitmap loadedImage = BitmapFactory.decodeResource(res, R.drawable.fa_gift_default2);
            giftLayoutCallback.onImageReady(String.valueOf(R.drawable.fa_gift_default2), loadedImage, renderListener, item.getGift().rpt, item.getGift().gid, item);
        }
    }


    /**
     * Receives the loaded bitmap together with the item's repeat count and gift id.
     */
    interface GiftLayoutCallback {

        void onImageReady(String url, Bitmap bitmap, RenderCallback listener, int repeattimes, String id, AnimationItem item);
    }

    /**
     * Inner rather than static, so onImageReady can call the enclosing delegate's showAnimal. It
     * snapshots the gift's level, names and count when the load starts.
     */
    class GiftAnimalRequest  implements GiftLayoutCallback{


        private int level;
        private String senderName;
        private String giftName;
        private int count;
        private int rpt;
        private String giftId;

        public GiftAnimalRequest(int level, String senderName, String giftName, int count, int rpt, String giftId) {
            this.level = level;
            this.senderName = senderName;
            this.giftName = giftName;
            this.count = count;
            this.rpt = rpt;
            this.giftId = giftId;
        }

        /**
         * The rpt and giftId parameters, which the loader takes from the item's gift, shadow the
         * stored fields. The count is shown as x followed by the number, for example x5.
         */
        @Override
        public void onImageReady(String url, Bitmap bitmap, RenderCallback renderListener,
                                 int rpt, String giftId, AnimationItem item) {
            GiftAnimalLayout.GiftParams params = new GiftAnimalLayout.GiftParams(level, senderName, "x" + count, bitmap, renderListener, rpt, giftId, item);
            showAnimal(params, renderListener, item);
        }

    }
}
