/*
 * Plays gift animations on a GLGiftView through the AnimationPlayer interface. For each item it
 * may first resolve the gift's shape. A shape written as a bracketed number list is parsed on a
 * background thread. Any other non-empty shape is fetched over HTTP and scanned for point
 * elements. The shape points become normalized screen coordinates on the item, and then the gift
 * image is loaded, with a bundled default drawable used when loading fails, and handed to the GL
 * view with a bucketed count. The callback from playAnimation is kept for updateAnimation, and
 * release clears a liveness flag that turns later play, update and capture calls into no-ops.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.common.thread.BackgroundExecutor;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.GLGiftView;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.filter.AnimationRenderFilter;
import com.zaltatro.dorvatia.allinone.base.animationrender.core.opengl.manager.GiftSetTypeManager;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 容器类， 视图代理类
 *
 */

public class GLGroupRenderView implements AnimationPlayer {
    /**
     * The GL surface that draws every gift; play, capture, visibility and release calls are all
     * forwarded to it.
     */
    private GLGiftView glGiftView;
    /**
     * Created on first load and then reused; it holds this object only weakly.
     */
    private GiftLoader mGiftLoader;
    /**
     * Created on the first gift that carries a non-empty shape.
     */
    private GiftShapeUrlProtocal mGiftShapeUrlProt;
    private Context context;
    /**
     * Cleared only by release and never set back, so it is a one-way shutdown switch.
     */
    private boolean mIsAlive = true;
    /**
     * The callback from the most recent playAnimation call, reused by updateAnimation, which
     * receives none of its own.
     */
    private RenderCallback groupCallBack;
    /**
     * Posts background shape parsing results back to the main thread before image loading starts.
     */
    private Handler uiHandler;

    /**
     * Makes the view visible and installs the count-to-type mapping the GL view uses when it is
     * given a gift count.
     */
    GLGroupRenderView(GLGiftView view) {
        context = view.getContext();
        glGiftView = view;
        glGiftView.setGiftSetTypeManager(new GiftSetTypeManager() {
            @Override
            public int calcType(int count) {
                if (count < 100 && count >= 50) return 100;
                if (count < 520 && count >= 100) return 300;
                if (count < 1314 && count >= 520) return 520;
                if (count < 3344 && count >= 1314) return 1314;
                if (count < 6666 && count >= 3344) return 3344;
                if (count < 9999 && count >= 6666) return 6666;
                if (count >= 9999) return 9999;
                return 0;
            }
        });
        glGiftView.setVisibility(View.VISIBLE);
        // A main-looper handler, so the posted work runs on the UI thread whichever thread created
        // this object.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void playAnimation(AnimationItem animationItem, RenderCallback callBack) {
        // After release nothing is stored and no callback fires.
        if (!mIsAlive) {
            return;
        }
        // Stored before loading so that a later updateAnimation reports through the same callback.
        groupCallBack = callBack;
        // Passing true lets the load-success event reach the caller; updates pass false to
        // suppress it.
        handleAnim(animationItem, callBack, true);
    }

    @Override
    public void stopAnimation(AnimationItem animationItem) {
        if (!mIsAlive) {
            return;
        }
    }

    @Override
    public void updateAnimation(AnimationItem animationItem) {
        if (!mIsAlive) {
            return;
        }
        // An update reruns the whole shape and load path for the item but never reports load
        // success.
        handleAnim(animationItem, groupCallBack, false);
    }

    /**
     * Chooses among three routes, all ending in handleGitftLoader: no shape means load at once, a
     * bracketed shape is parsed locally, and any other shape is requested as a URL; parse and
     * request failures still continue to loading.
     */
    private void handleAnim(final AnimationItem animationItem, final RenderCallback callBack, final boolean isPlay) {

        GiftDO giftDO = animationItem.getGift();
        if (!TextUtils.isEmpty(giftDO.shape)) {
            if (mGiftShapeUrlProt == null) {
                mGiftShapeUrlProt = new GiftShapeUrlProtocal(context);
            }
            final String[] tempRawCustonPoint;
            // For "[10, 20,30,40]" this yields "10", " 20", "30", "40". A bare "[]" yields one
            // empty string, which later fails to parse and leaves positions cleared. A shape
            // without brackets yields null and goes to the URL request.
            try {
                tempRawCustonPoint =
                        (giftDO.shape.startsWith("["))
                                && (giftDO.shape.endsWith("]")) ? giftDO.shape
                                .substring(1, giftDO.shape.length() - 1).split(",")
                                : null;
            } catch (Exception e) {
                handleGitftLoader(animationItem, callBack, isPlay);
                return;
            }
            if (tempRawCustonPoint != null && tempRawCustonPoint.length > 0) {
                // Parsing and coordinate conversion run off the main thread, and loading resumes
                // on it through uiHandler.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        int[] tempInts = new int[tempRawCustonPoint.length];
                        try {

                            for (int i = 0; i < tempInts.length; i++) {
                                tempInts[i] = Integer.parseInt(tempRawCustonPoint[i].trim());

                            }
                        } catch (Exception e) {
                            // One bad entry discards the whole list; the null array then makes the
                            // conversion clear the item's positions.
                            tempInts = null;
                        }
                        // A scale of 1.0 means inline coordinates are taken as given, without the
                        // fit-to-screen shrink used for fetched shapes.
                        GiftShapeUrlProtocal.convertCustomPointToNormal(animationItem, tempInts, 1.0f);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleGitftLoader(animationItem, callBack, isPlay);
                            }
                        });
                    }
                });
            } else {

                // The shape string is the request URL; success and failure both proceed to
                // loading, and on failure positions are left untouched.
                mGiftShapeUrlProt.request(giftDO, new GiftShapeUrlProtocal.IGiftShapeCallBack() {
                    @Override
                    public void onSuccess(AnimationItem animationItem) {
                        handleGitftLoader(animationItem, callBack, isPlay);
                    }

                    @Override
                    public void onFail(int errorCode, String message, AnimationItem animationItem) {
                        handleGitftLoader(animationItem, callBack, isPlay);
                    }
                }, animationItem);
            }
            return;
        } else {
            handleGitftLoader(animationItem, callBack, isPlay);
        }
    }


    /**
     * Builds a GlGift carrying the bucketed count, picks the image URL in the order mobileImage,
     * imageTrans, image, and loads it through the weakly bound loader.
     */
    private void handleGitftLoader(final AnimationItem animationItem, final RenderCallback callBack, final boolean isPlay) {
        final GiftDO giftDO = animationItem.getGift();
        int rpt = giftDO.rpt;
        String gid = giftDO.gid;
        Gift gift = new GlGift(getGLGiftShape(giftDO.num), rpt, gid);
        String url;
        if (!TextUtils.isEmpty(giftDO.mobileImage)) {
            url = giftDO.mobileImage;
        } else if (!TextUtils.isEmpty(giftDO.imageTrans)) {
            url = giftDO.imageTrans;
        } else {
            url = giftDO.image;
        }
        // A template such as "a/{size}/b" becomes "a/64/b".
        if (!TextUtils.isEmpty(url) && url.contains("{size}")) {
            url = url.replace("{size}", String.valueOf(64));
        }

        if (mGiftLoader == null) {
            mGiftLoader = new GiftLoader(this);
        }
        // Wraps the caller's callback. Failures and errors pass straight through, load success
        // passes only for play requests, and completion is counted down as described next.
        mGiftLoader.loadGift(url, gift, new RenderCallback() {
            @Override
            public void onFinishingRender(AnimationItem animationItem) {
            }

            @Override
            public void onLoadResFail(AnimationItem animationItem) {
                callBack.onLoadResFail(animationItem);
            }

            @Override
            public void onLoadResSuccess(AnimationItem animationItem) {
                if (isPlay)
                    callBack.onLoadResSuccess(animationItem);
            }

            @Override
            public void onErrorRender(AnimationItem animationItem) {
                callBack.onErrorRender(animationItem);
            }

            @Override
            public void onFinishRender(AnimationItem animationItem) {
                // Each finished render subtracts the gift's num, and the caller hears of
                // completion only at zero or below. For example, a remaining count of 30 with num
                // 10 reports on the third finish.
                animationItem.addRemainCount(-animationItem.getGift().num);
                if (animationItem.getRemainCount() <= 0) {
                    callBack.onFinishRender(animationItem);
                }
            }
        }, animationItem);
    }


    /**
     * 获取 礼物分类
     *
     * @param GiftNum
     * @return
     */

    private int getGLGiftShape(int GiftNum) {
        // Thresholds for bucketing. Counts below 50 are returned unchanged, and any other count
        // becomes the largest threshold not above it, so 99 stays 99, 150 gives 100 and 12000
        // gives 9999.
        int[] nums = new int[]{50, 99, 100, 300, 520, 1314, 3344, 6666, 9999};

        if (GiftNum < nums[0]) {
            return GiftNum;
        }
        int tempNum = nums[0];
        for (int i = 0; i < nums.length; i++) {
            // The last entry is reached only when no earlier range matched, which means the count
            // is at least 9999.
            if (i + 1 < nums.length) {
                if (GiftNum >= nums[i] && GiftNum < nums[i + 1]) {
                    tempNum = nums[i];
                    break;
                }
            } else {
                tempNum = nums[i];
                break;
            }
        }
        return tempNum;
    }

    /**
     * 加载资源成功或资源已存在,提交播放任务
     *
     * @param bitmap
     * @param callBack
     * @param animationItem
     */
    private void playGlGiftItem(String giftkey, Bitmap bitmap, int num, final RenderCallback callBack, int rpt, String gid, final AnimationItem animationItem) {
        // Loads that finish after release stop here without calling back.
        if (!mIsAlive) {
            return;
        }
        if (glGiftView != null) {
            // The GL view's events are relayed with the item attached. Completion becomes
            // onFinishRender, which feeds the remain-count wrapper from handleGitftLoader. The
            // positions and start offsets written by convertCustomPointToNormal go along with the
            // bitmap.
            glGiftView.play(giftkey, bitmap, num, new GLGiftView.OnPlayListener() {
                @Override
                public void onLoadResSuccess() {
                    if (callBack != null) {
                        callBack.onLoadResSuccess(animationItem);
                    }
                }

                @Override
                public void onLoadResFail() {
                    if (callBack != null) {
                        callBack.onLoadResFail(animationItem);
                    }
                }

                @Override
                public void onComplete() {
                    if (callBack != null) {
                        callBack.onFinishRender(animationItem);
                    }
                }
            }, animationItem.positions, animationItem.startX, animationItem.startY);
        } else if (callBack != null && animationItem != null) {
            callBack.onLoadResFail(animationItem);
        }
    }

    /**
     * 截取画面
     *
     * @param saveCallBack
     */
    public void capture(AnimationRenderFilter saveCallBack) {
        // After release, or without a view, the filter receives null at once instead of a frame.
        if (glGiftView != null && mIsAlive) {
            glGiftView.capture(saveCallBack);
        } else
            saveCallBack.onCapture(null);
    }

    /**
     * 设置是否可见
     *
     * @param visible      是否绘制内容
     * @param changeToView 是否显示视图
     */
    public void setVisible(boolean visible, boolean changeToView) {
        // The two flags are independent, so the view can stay visible while drawing nothing.
        if (glGiftView != null) {
            glGiftView.setVisibility(changeToView ? View.VISIBLE : View.GONE);
            glGiftView.setIsDrawNothing(visible ? false : true);
        }
    }

    /**
     * 释放资源
     */

    public void release() {
        // The flag is set first so that image loads still in flight are dropped in playGlGiftItem
        // rather than reaching a released view.
        mIsAlive = false;
        if (glGiftView != null) {
            glGiftView.release();
        }
    }

    /**
     * Plays an already loaded bitmap under a key, hiding how the count and the view are applied.
     */
    interface Gift {
        void play(String giftkey, Bitmap bitmap, RenderCallback callBack, int rpt, String gid, AnimationItem renderCallback);
    }

    /**
     * A non-static inner class, so it can reach the enclosing playGlGiftItem; number is the
     * bucketed count given to the view as num.
     */
    class GlGift implements Gift {
        int number;
        int rpt;
        String gid;

        public GlGift(int number, int rpt, String gid) {
            this.number = number;
            this.rpt = rpt;
            this.gid = gid;
        }

        @Override
        public void play(String giftkey, Bitmap bitmap, RenderCallback callBack, int rpt, String gid, AnimationItem renderCallback) {
            playGlGiftItem(giftkey, bitmap, number, callBack, rpt, gid, renderCallback);
        }
    }

    private static class GiftLoader {

        /**
         * Weak so that pending image loads do not keep the render view alive; once it is cleared,
         * load results are ignored.
         */
        private WeakReference<GLGroupRenderView> mDelegate;

        public GiftLoader(GLGroupRenderView delegate) {
            mDelegate = new WeakReference<GLGroupRenderView>(delegate);
        }

        public void loadGift(String imageTrans, final Gift gift, final RenderCallback callBack, final AnimationItem animationItem) {
            final Context ctx;
            // Uses the application context when the render view is already gone.
            if (mDelegate != null && mDelegate.get() != null) {
                ctx = mDelegate.get().context;
            } else {
                ctx = AppHelper.getApplication();
            }

            //提交系统 图片加载 任务
            AppHelper.getLoginListener().loadBitmapAsync(ctx, imageTrans, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    if (mDelegate.get() == null) {
                        return;
                    }
                    // A completed load with no bitmap is handled like a failure, falling back to
                    // the default image.
                    if (loadedImage == null) {
                        playDefaultAnim(ctx, gift, callBack, animationItem);
                        return;
                    }
                    gift.play(imageTrans, loadedImage, callBack, animationItem.getGift().rpt, animationItem.getGift().gid, animationItem);
                }

                @Override
                public void onLoadingFailed(final String imageUri, final View view, String failReason) {
                    playDefaultAnim(ctx, gift, callBack, animationItem);
                }
            });
        }

        /**
         * 默认礼物资源
         *
         * @param context
         * @param gift
         * @param callBack
         */
        private void playDefaultAnim(Context context, Gift gift, RenderCallback callBack, AnimationItem animationItem) {
            // Without a live render view the default image is not decoded at all.
            if (mDelegate == null || mDelegate.get() == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fa_gift_default2);
            // The resource id in text form serves as the key for the default image.
            gift.play("" + R.drawable.fa_gift_default2, bitmap, callBack, animationItem.getGift().rpt, animationItem.getGift().gid, animationItem);
        }


    }

    /**
     * 礼物图形
     *
     */

    private static class GiftShapeUrlProtocal {
        /**
         * Holds up to 1200 ints, that is 600 x,y pairs.
         */
        private final int MAX_POINT_ITEM = 1200;//x,y 依次存放
        private Context context;
        private Handler uiHandler;

        public interface IGiftShapeCallBack {
            void onSuccess(AnimationItem animationItem);

            void onFail(int errorCode, String message, AnimationItem animationItem);
        }

        public GiftShapeUrlProtocal(Context context) {
            this.context = context;
            uiHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Fetches the shape document from the URL in the gift's shape. It parses the document on a
         * background thread and posts success to the main thread with the item's positions
         * updated.
         */
        public void request(GiftDO mGiftDO, final IGiftShapeCallBack callBack, final AnimationItem animationItem) {
            String giftKey = mGiftDO.shape;
            FxHttpClient.getClientWithInterceptors().url(giftKey).enqueue(new ResponseCallback<String>() {
                @Override
                public void onSuccess(HttpResponse<String> response) {
                    if (response == null) {
                        // A null response is routed to the failure branch, which reports code -1
                        // with an empty message.
                        onFailure(null);
                        return;
                    }
                    final String jsonStr = response.data;
                    BackgroundExecutor.getInstance().execute(
                            new Runnable() {

                                @Override
                                public void run() {
                                    Pattern pattern = null;
                                    Matcher matcher = null;

                                    // The screen size in dp, used to detect coordinates that
                                    // overshoot the screen.
                                    Point realSize = SystemUtils.getRealDisplaySize(AppHelper.getApplication());
                                    int wPixel = SystemUtils.pxToDp(AppHelper.getApplication(), realSize.x);
                                    int hPixel = SystemUtils.pxToDp(AppHelper.getApplication(), realSize.y);
                                    float scale = 1.0f;
                                    // Matches elements such as <point x="12" y="34"/> with
                                    // optional spaces; signs and decimals do not match, so such
                                    // points are skipped.
                                    pattern = Pattern.compile("<point *x=\"([0-9]*)\" *y=\"([0-9]*)\" */>");
                                    matcher = pattern.matcher(jsonStr);
                                    int[] tempInts = new int[MAX_POINT_ITEM];

                                    int size = -1;
                                    int counter = 0;
                                    while (matcher.find()) {
                                        // size starts at -1 and ends each pair on an odd index.
                                        // Storing stops once 600 pairs fill the array, and later
                                        // matches are consumed but ignored.
                                        if (size < tempInts.length - 2) {
                                            if (matcher.groupCount() <= 1) {
                                                continue;
                                            }
                                            int x = Integer.valueOf(matcher.group(1));
                                            int y = Integer.valueOf(matcher.group(2));

                                            // scale becomes the largest ratio of any coordinate to
                                            // the screen's dp size and never falls below 1. For
                                            // example, x 800 on a 400 dp wide screen gives 2,
                                            // which halves every point later so the shape fits.
                                            float scaleX = x > wPixel ? ((float) x) / wPixel : 1.0f;
                                            float scaleY = y > hPixel ? ((float) y) / hPixel : 1.0f;
                                            scale = scaleX > scale ? scaleX : scale;
                                            scale = scaleY > scale ? scaleY : scale;
                                            tempInts[++size] = x;
                                            tempInts[++size] = y;

                                            counter++;
                                        }
                                    }

                                    // A document with no points clears positions but is still
                                    // reported as success.
                                    if (counter > 0) {
                                        // The copy trims the buffer to size + 1, which is two
                                        // entries per stored point.
                                        convertCustomPointToNormal(animationItem, Arrays.copyOf(tempInts, size + 1), scale);
                                    } else {
                                        animationItem.positions = null;
                                    }

                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.onSuccess(animationItem);
                                        }
                                    });

                                }
                            });

                }

                @Override
                public void onFailure(HttpResponse<String> response) {
                    if (response == null) {
                        callBack.onFail(-1, "", animationItem);
                    } else {
                        callBack.onFail(response.code, response.data, animationItem);
                    }
                }
            });
        }

        /**
         * Offsets of 40 dp, converted to pixels, become the item's start position.
         */
        public static final int DESIGN_WIDTH_IN_DP = 40;
        public static final int DESIGN_HEIGHT_IN_DP = 40;

        /**
         * 将自定义坐标点转换为以屏幕中心为原点的归一化坐标
         */

        public static void convertCustomPointToNormal(final AnimationItem animationItem, int[] rawCustomPoint, float scale) {

            // Null or empty input clears positions, which is how parse failures reach the view.
            if (null == rawCustomPoint || 0 == rawCustomPoint.length) {
                animationItem.positions = null;
                return;
            }

            int i = 0;
            int cursor = 0;

            Point realSize = SystemUtils.getRealDisplaySize(AppHelper.getApplication());
            int wPixel = SystemUtils.pxToDp(AppHelper.getApplication(), realSize.x);
            int hPixel = SystemUtils.pxToDp(AppHelper.getApplication(), realSize.y);

            // Pixels per dp on each axis, used to turn dp coordinates into pixels.
            float scalePixcelX = (float) realSize.x / wPixel;
            float scalePixcelY = (float) realSize.y / hPixel;

            animationItem.startX = scalePixcelX * DESIGN_WIDTH_IN_DP;
            animationItem.startY = scalePixcelY * DESIGN_HEIGHT_IN_DP;

            // Half the screen in pixels, the origin for centering; the division is integer before
            // conversion to float.
            float maxX = realSize.x / 2;
            float maxY = realSize.y / 2;

            float sxt = 1;
            float syt = 1;

            // The longer axis is stretched by the aspect ratio, so its values can exceed 1 while
            // the shorter axis stays within -1 to 1.
            if (realSize.x > realSize.y) {
                sxt = (float) realSize.x / realSize.y;
            } else {
                syt = (float) realSize.y / realSize.x;
            }
            cursor = rawCustomPoint.length;

            float[] normolizedPoints = new float[cursor];
            float tempY;
            // Entries are taken as x,y pairs; with an odd length the last slot keeps 0.
            while (i < cursor - 1) {
                tempY = rawCustomPoint[i + 1];

                // Suppose a 1080x1920 screen where pxToDp gives 360 and 640, so both ratios are 3,
                // maxX is 540, maxY is 960 and syt is about 1.778. Then the dp point (180, 320)
                // maps to (0, 0), and (0, 0) maps to x -1 and y about 1.778, with y growing
                // upward.
                normolizedPoints[i] = (((float) rawCustomPoint[i]) / scale * scalePixcelX - maxX) * sxt / maxX;
                normolizedPoints[i + 1] = (maxY - tempY / scale * scalePixcelY) * syt / maxY;

                i += 2;
            }
            animationItem.positions = normolizedPoints;
        }

    }

}
