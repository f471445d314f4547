/*
 * Shows an SVGA gift animation in a full-screen, transparent dialog that takes no touches or
 * focus, and holds the state its subclasses share while playing the current gift. The constructor
 * inflates the layout and builds the dialog. showDialog and hideDialog open and close that dialog,
 * and they register and remove a scroll listener that moves the content vertically as the room
 * scrolls. Sparse arrays keyed by animation id hold the config model, the carrom index object and
 * the live renderer, and resetStatus empties them when a play ends. Text and image data from the
 * gift are pushed into a renderer, and the images arrive asynchronously. After release, pause and
 * resume return without acting.
 */
package com.dorvatia.love.modul.liveroom.gift.core.view.svga;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.R;
import com.dorvatia.love.common.image.ImageLoadingListener;
import com.dorvatia.love.core.utils.BitmapUtils;
import com.dorvatia.love.modul.liveroom.giftanim.ScrollManager;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.view.IDisplayCallback;
import com.dorvatia.love.modul.liveroom.gift.core.view.ISupportDisplayCallback;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.common.utils.DisplayUtils;
import com.zaltatro.dorvatia.allinone.base.animationrender.agent.AnimationRenderAgent;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.carrom.DefaultMultiCarromIndex;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.carrom.MultiCarromIndex;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.carrom.RollMultiCarromIndex;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderConfig;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderException;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.DynamicAnimationRender;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseSvgaRenderView implements AnimationPlayer, ISupportDisplayCallback, ISVGACoordinator {
    protected Activity activity;
    protected RenderCallback callBack;
    /**
     * The item now playing. Subclasses set it, resetStatus clears it, and the text data, error
     * handling and renderer lookups read it.
     */
    protected volatile AnimationItem mCurrentAnimation;
    /**
     * key animationId   value animation config model;
     */
    protected volatile SparseArray<SVGAConfigModel> mConfigModelMap = new SparseArray<>();
    /**
     * Holds the index object that getDynamicMultiCarramIndex builds, keyed by animation id. It is
     * reused on later calls for the same id, so roll indices added for that id pile up until
     * resetStatus clears the map.
     */
    protected volatile SparseArray<MultiCarromIndex> mMultiCarramIndexMap = new SparseArray<>();
    /**
     * Holds the live renderers keyed by animation id. pause, resume and release walk every entry.
     */
    protected volatile SparseArray<DynamicAnimationRender> mSvgaRenderMap = new SparseArray<>(1);
    protected AnimationRenderAgent animationRenderAgent;//svga播放代理
    protected ViewGroup mViewGroup;
    /**
     * Set to false by release. isInvalidate reads it, and pause, resume and updateAnimation stop
     * acting once it is false.
     */
    protected boolean mIsActive;
    protected IDisplayCallback displayCallback;
    protected Dialog mDialog;
    /**
     * Created on the first addScrollListener call and kept afterwards, so the same object is added
     * and removed each time.
     */
    protected ScrollManager.ScrollListener mScrollCallBack;

    public BaseSvgaRenderView(Activity activity, int layoutId) {
        this.activity = activity;
        this.mIsActive = true;
        // Inflated with no parent. setContentView in initDialog is where the view gets attached.
        this.mViewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, null);
        this.animationRenderAgent = new AnimationRenderAgent();
        initDialog();
    }

    private void initDialog() {
        mDialog = new Dialog(activity, R.style.fa_Dorvatia_LiveRoom_Dialog);
        Window window = mDialog.getWindow();
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key input pass to the windows behind, so
        // the room stays usable while the animation plays.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setContentView(mViewGroup);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clears dimming, so the room behind the animation is not darkened.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Sets the height to the display's full pixel height from getScreenHeight, not to the
        // window's default size.
        lp.height = getScreenHeight(window.getWindowManager());
        window.setAttributes(lp);
        // Uses a transparent background and no window animation, so only the SVGA content shows
        // and the dialog appears and disappears at once.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setWindowAnimations(0);
    }

    protected void showDialog() {
        if (activity != null && !activity.isFinishing()) {
            // The listener is added before showing so scroll events reach the view from the first
            // frame. resetDialogView must run after showSVGADialog because it only acts while the
            // dialog is showing.
            addScrollListener();
            showSVGADialog();
            resetDialogView();
            if (displayCallback != null) {
                displayCallback.onShow();
            }
        }
    }

    protected void addScrollListener() {
        if (mScrollCallBack == null) {
            mScrollCallBack = new ScrollManager.ScrollListener() {
                @Override
                public void onScrollBegin(int type) {
                    super.onScrollBegin(type);
                }

                @Override
                public void onScroll(int type, float xOffset, float yOffset) {
                    super.onScroll(type, xOffset, yOffset);
                    // Adds each delta to the current translation. For example, starting at 0,
                    // deltas of -40 and then -20 leave the view at -60.
                    if (mViewGroup != null && mDialog != null && mDialog.isShowing()) {
                        mViewGroup.setTranslationY(mViewGroup.getTranslationY() + yOffset);
                    }
                }

                @Override
                public void onViewAutoScroll(float yOffset) {
                    super.onViewAutoScroll(yOffset);
                    if (mViewGroup != null && mDialog != null && mDialog.isShowing()) {
                        // Auto-scroll sets an absolute offset instead of adding a delta.
                        mViewGroup.setTranslationY(yOffset);
                    }
                }

                @Override
                public void onViewAutoScrollEnd() {
                    super.onViewAutoScrollEnd();
                }
            };
        }
        ScrollManager.getInstance().addListener(mScrollCallBack);
    }

    /**
     * 防误，刚开始播放时如果正在滑动则直接移动view
     */
    protected void resetDialogView() {
        // Acts only while a scroll is in progress with a non-zero offset, and copies that offset
        // onto the view.
        if (ScrollManager.getInstance().getScrolling() && ScrollManager.getInstance().getOffset() != 0 && mViewGroup != null && mDialog != null && mDialog.isShowing()) {
            mViewGroup.setTranslationY(ScrollManager.getInstance().getOffset());
        }
    }

    /**
     * 显示礼物动画的dialog
     */
    protected void showSVGADialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The activity check here always passes, since the return above already handles a null or
        // finishing activity, so only the dialog is checked.
        if (activity != null && mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * 当系统软键盘状态发生改变通知回调
     *
     * @param visible         软键盘是否展示
     * @param realScreenHeight 系统实现可用屏幕高度
     */
    public void onKeyboardStateChange(boolean visible, int realScreenHeight) {
        // Moves the whole content up by the given height while the keyboard shows. For example,
        // 600 places the view at y = -600. Hiding the keyboard puts it back at 0.
        if (visible) {
            if (mViewGroup != null) {
                mViewGroup.setY(-realScreenHeight);
            }
        } else {
            if (mViewGroup != null) {
                mViewGroup.setY(0);
            }
        }
    }

    /**
     * 当直播间滑动切换页面时的回调
     *
     * @param position       水平位移页码
     * @param positionOffset 水平位移百分比，位于 0.0 - 1.0 的范围内
     * @param horizontalOffset 水平方向位移距离
     */
    public void onSlidingPageScrolled(int position, float positionOffset, int horizontalOffset) {
        //水平滑动调整
        if (mViewGroup != null) {
            // Shifts the content opposite to the page swipe. A horizontalOffset of 300 places it
            // at x = -300.
            mViewGroup.setX(-horizontalOffset);
        }
    }

    @Override
    public void resume() {
        if (isInvalidate()) {
            return;
        }
        if (mSvgaRenderMap != null && mSvgaRenderMap.size() > 0) {
            for (int i = 0; i < mSvgaRenderMap.size(); i++) {
                // Starts every stored renderer again, not only the one for the current item.
                mSvgaRenderMap.valueAt(i).start();
            }
        }
    }

    @Override
    public void pause() {
        if (isInvalidate()) {
            return;
        }
        if (mSvgaRenderMap != null && mSvgaRenderMap.size() > 0) {
            for (int i = 0; i < mSvgaRenderMap.size(); i++) {
                mSvgaRenderMap.valueAt(i).stop();
            }
        }
    }

    @Override
    public void release() {
        // Marked inactive first, so pause, resume and updateAnimation ignore later calls.
        mIsActive = false;
        hideDialog();
        // Called directly as well, because hideDialog returns early for a finishing activity.
        removeScrollListener();
        if (mDialog != null) {
            mDialog.cancel();
        }
        if (mSvgaRenderMap != null && mSvgaRenderMap.size() > 0) {
            for (int i = 0; i < mSvgaRenderMap.size(); i++) {
                // Destroys each renderer, but leaves the entries in the map.
                mSvgaRenderMap.valueAt(i).destroy();
            }
        }
    }

    protected void resetStatus() {
        if (mSvgaRenderMap != null) {
            // Finds the current item's renderer, detaches its listener and destroys it, so its
            // later events no longer reach this object. The map is cleared only inside this
            // branch.
            if (mCurrentAnimation != null && mSvgaRenderMap.get(mCurrentAnimation.getAnimationId()) != null) {
                mSvgaRenderMap.get(mCurrentAnimation.getAnimationId()).setListener(null);
                mSvgaRenderMap.get(mCurrentAnimation.getAnimationId()).destroy();
                mSvgaRenderMap.clear();
            }
        }
        mConfigModelMap.clear();
        mMultiCarramIndexMap.clear();
        mCurrentAnimation = null;
        // Dropping the callback means no later event is reported to the finished item's caller.
        callBack = null;
    }

    protected void setDynamicData(DynamicAnimationRender playerSVGADrawable, AnimationItem animationItem) {
        if (playerSVGADrawable == null || animationItem == null) {
            return;
        }
        // Text is set synchronously. The images are set later, when each bitmap finishes loading.
        playerSVGADrawable.setTextMap(getDynamicTextData(animationItem.getGift()));
        setDynamicImageData(playerSVGADrawable, animationItem.getGift());
    }

    protected Map<String, String> getDynamicTextData(GiftDO giftDO) {
        if (giftDO == null) {
            // A null gift gives a null text map.
            return null;
        }
        Map<String, String> textMap = new HashMap<String, String>();
        try {
            String senderName = giftDO.sendername == null ? "" : giftDO.sendername;//sender姓名
            String receiverName = giftDO.receivername == null ? "" : giftDO.receivername;
            String giftDisplayInformation = giftDO.giftDisplayInformation == null ? "" : giftDO.giftDisplayInformation;
            FxLogger.debug("SVGATest", "senderName:" + senderName + "  receiverName:" + receiverName + "  senderUserLogo:"
                    + giftDO.senderUserLogo + "   receiveUserLogo:" + giftDO.receiverUserLogo + "  giftDisplayInformation:" + giftDisplayInformation);
            // A width that is missing or not positive falls back to 120. That value goes through
            // dip2px, and the sender name is shortened to fit that width at a text size taken from
            // sp2px(24).
            int maxWidth = giftDO.sendernameMaxWidth > 0 ? giftDO.sendernameMaxWidth : 120;
            maxWidth = DisplayUtils.dip2px(activity, maxWidth);
            senderName = DisplayUtils.ellipsizeText(senderName, maxWidth, DisplayUtils.sp2px(activity, 24));
            textMap.put("senderName", senderName);
            textMap.put("receiverName", receiverName);
            textMap.put("giftDisplayInformation",giftDisplayInformation);
            // The count comes from mCurrentAnimation, not from the gift passed in. If it is null,
            // the exception is caught and the map returned holds only the three names.
            textMap.put("giftCount", "" + mCurrentAnimation.getRemainCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textMap;
    }

    protected void setDynamicImageData(final DynamicAnimationRender playerSVGADrawable, GiftDO giftDO) {
        if (playerSVGADrawable == null || giftDO == null) {
            return;
        }
        final int animationId = giftDO.animationId;
        // Each of the three images loads on its own, and the image keys are fixed: senderLogo,
        // receiverLogo and logo.
        addDynamicImageData(playerSVGADrawable, "senderLogo", giftDO.senderUserLogo, animationId);
        addDynamicImageData(playerSVGADrawable, "receiverLogo", giftDO.receiverUserLogo, animationId);
        addDynamicImageData(playerSVGADrawable, "logo", giftDO.giftLogo, animationId);
    }

    private void addDynamicImageData(final DynamicAnimationRender svgaAnimationRender, final String name, String url, final int animationId) {
        // A null or empty URL leaves that image key unset.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AppHelper.getLoginListener().loadBitmapAsync(AppHelper.getApplication(), url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                Bitmap itemBitmap = loadedImage;
                if (itemBitmap != null && !itemBitmap.isRecycled()) {
                    try {
                        // For this animation id only, the bitmap is cropped to a centred square
                        // sized by dip2px(80). If cropping throws, the uncropped bitmap is used.
                        if (animationId == 10010000) {
                            itemBitmap = BitmapUtils.centerCropSquare(itemBitmap, DisplayUtils.dip2px(CPApplication.getApplication(), 80));
                        }
                    } catch (Exception e) {

                    }
                    // Each finished load calls setImageMap with a map holding just its own key.
                    Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
                    bitmapMap.put(name, itemBitmap);
                    svgaAnimationRender.setImageMap(bitmapMap);
                }
            }

            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    protected MultiCarromIndex getDynamicMultiCarramIndex(GiftDO giftDO) {
        // Returns null when no config model is stored for the gift's animation id. setUpConfig is
        // what stores that model.
        if (giftDO == null || mConfigModelMap == null || mConfigModelMap.get(giftDO.animationId) == null) {
            return null;
        }
        SVGAConfigModel configModel = mConfigModelMap.get(giftDO.animationId);
        if (configModel == null || configModel.carroms == null || configModel.carroms.isEmpty()) {
            return null;
        }
        int index = 0;
        MultiCarromIndex multiCarrom = mMultiCarramIndexMap.get(giftDO.animationId);
        // The roll or default kind is chosen on the first call for an id, and that object is
        // reused afterwards.
        if (multiCarrom == null) {
            if (giftDO.isRollGift()) {
                multiCarrom = new RollMultiCarromIndex();
            } else {
                multiCarrom = new DefaultMultiCarromIndex();
            }
            mMultiCarramIndexMap.put(giftDO.animationId, multiCarrom);
        }
        // Each roll value is turned from 1-based to 0-based, and values of 0 or less become 0. For
        // example, {"roll":[3,1,-2]} adds the indices 2, 0 and 0.
        if (giftDO.isRollGift()) {
            String extJsonData = giftDO.extJsonData;
            try {
                JSONObject extJson = new JSONObject(extJsonData);
                JSONArray jsonArray = extJson.optJSONArray("roll");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        index = jsonArray.optInt(i);
                        if (index > 0) {
                            index--;
                        } else {
                            index = 0;
                        }
                        multiCarrom.addIndex(index);
                    }
                }
            } catch (Exception e) {
                // Any parsing failure is logged. The object is still returned, holding whatever
                // indices were added before the failure.
                FxLogger.debug("SVGARenderView", "getDynamicMultiCarramIndex exception:" + e.getMessage());
            }
        }
        return multiCarrom;
    }

    protected boolean isInvalidate() {
        return !mIsActive;
    }

    /**
     * GONE hides the content without dismissing the dialog or touching the renderers.
     */
    public void canShow(boolean enable) {
        if (mViewGroup == null) {
            return;
        }
        if (enable) {
            mViewGroup.setVisibility(View.VISIBLE);
        } else {
            mViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏礼物动画的dialog
     */
    protected void hideDialog() {
        // Nothing is done while the activity is finishing, so the scroll listener stays registered
        // until release and onHide is not sent.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        removeScrollListener();
        hideSVGADialog();
        if (displayCallback != null) {
            displayCallback.onHide();
        }
    }

    protected void hideSVGADialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // dismiss is called only while the dialog is showing, so a repeated hide makes no dismiss
        // call.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        //如果有动画被移动，重置动画位置
        if (mViewGroup != null && mViewGroup.getTranslationY() != 0) {
            mViewGroup.setTranslationY(0);
        }
    }

    protected void removeScrollListener() {
        if (mScrollCallBack != null) {
            // The listener object is kept, so a later addScrollListener registers the same
            // instance again.
            ScrollManager.getInstance().removeListener(mScrollCallBack);
        }
    }

    protected void faultToleranceLogicWhenError(AnimationRenderException exceptionOrNull, int animationId) {
        // A null exception, or no current animation, leaves the downloaded resources as they are.
        if (exceptionOrNull != null) {
            //错误码非2且不是OOM时，视为资源错误
            if (exceptionOrNull.getErrorCode() != 2 && !(exceptionOrNull.getCause() instanceof OutOfMemoryError)) {
                if (mCurrentAnimation == null) return;
                //清除该礼物Resource
                AnimationDownloadManager.getInstance().removeResource(animationId);
            }
        }
    }

    protected static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Reads the height in pixels of the default display from the given WindowManager.
        return metrics.heightPixels;
    }

    @Override
    public void setDisplayCallback(IDisplayCallback displayCallback) {
        this.displayCallback = displayCallback;
    }

    protected AnimationRenderConfig getSVGARenderConfig(AnimationItem item) {
        // Casts the item's tag. SVGARenderView stores a config model only after an instanceof
        // check in setUpConfig.
        return getAnimationRenderConfig((SVGAConfigModel) item.getTag());
    }

    protected AnimationRenderConfig getAnimationRenderConfig(SVGAConfigModel configModel) {
        AnimationRenderConfig renderConfig = new AnimationRenderConfig();
        renderConfig.model = configModel;
        // The config's dirPath is made absolute before it reaches the renderer config.
        String path = new File(configModel.dirPath).getAbsolutePath();
        renderConfig.path = path;
        return renderConfig;
    }
}
