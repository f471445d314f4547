/*
 * Shows gift notices in the live room as stacked rows in a vertical container and acts as the host
 * of a notice queue, which delivers notices through onNoticeAdded, onNoticeUpdated and
 * onNoticeRemoved. showGift either updates a row already on screen with the same key (comboId for
 * combo gifts, sender id plus gift id for others), or adds a pooled or newly inflated row that a
 * LayoutTransition slides in from the left; notices it refuses wait in pendingGifts. Each row owns
 * a BombItemHider timer on mainHandler; when it fires, it expires the row's notices, fades the row
 * out and returns it to the idle pool. Combo progress is cached per animation type and comboId as
 * a shown/total pair, and refreshTask replays lagging combos one step at a time every 250 ms.
 * attachView must run before any notice arrives, because it creates flyRenderer and finds
 * noticeLayout.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.CloudImageUrl;
import com.dorvatia.love.common.guard.ImageLoadHelper;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.common.image.ImageLoader;
import com.dorvatia.love.common.image.ImageLoadingListener;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.gift.core.a.a.GiftNotice;
import com.dorvatia.love.modul.liveroom.gift.core.a.NoticeExpiryListener;
import com.dorvatia.love.modul.liveroom.gift.core.a.NoticeQueueHost;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.giftanim.BombIcons;
import com.dorvatia.love.modul.liveroom.giftanim.GiftFlyAnimator;
import com.dorvatia.love.modul.liveroom.widget.GiftNoticeLightView;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全区礼物提示所有逻辑集中处理类
 */
public class AllInOneGiftNoticeDelegate extends BaseDelegate implements NoticeQueueHost {

    /**
     * Used as the APPEARING slide duration and added to every hold delay in bindBombItem, so a
     * row's hold time counts from roughly the end of its slide-in; for example, a level-3 combo of
     * a default animation type is held 3000 + 350 = 3350 ms.
     */
    private final long transitionDuration = 350;
    /**
     * Hold times by combo level, read only by computeHoldDuration; level2Delay is also the hold
     * for animation type 4.
     */
    private final long level1Delay = 1000;
    private final long level2Delay = 2000;
    private final long level3Delay = 3000;
    private final long level4Delay = 4000;

    /**
     * Rows are children of this layout in display order; showGift uses indexOfChild on a row's
     * root to decide between updating in place and adding with a slide-in.
     */
    private LinearLayout noticeLayout; // 全区播放容器
    /**
     * Rows that finished hiding are added here by BombItemHider and handed out again, oldest
     * first, by obtainBombItem.
     */
    private Queue<BombItem> idleBombItems = new LinkedList<BombItem>(); // 空闲bombItem
    /**
     * Rows treated as on screen; searched by giftKey to merge updates, and its size is compared
     * with maxBombItems in canShowGift.
     */
    private List<BombItem> activeBombItems = new ArrayList<BombItem>(); // 播放中bombItem

    // 礼物消息队列
    private List<GiftNotice> pendingGifts = new ArrayList<GiftNotice>(); // 入队等待显示
    /**
     * Written by showGift from incrementComboShown just before bindBombItem, and read by
     * updateComboDigits inside that call, so the digits shown are always those of the most recent
     * combo step.
     */
    private int currentComboCount = 0; // 当前combo数目
    /**
     * True while a row slides in or fades out; canShowGift refuses every new notice while it is
     * set, unless no row is active.
     */
    private volatile boolean displayPaused=false; // 是否暂停弹幕消息显示

    /**
     * Created in initDependencies, so it is null until attachView has run; it draws the flying
     * gift bitmaps and receives images loaded later through createBitmapCallback.
     */
    private GiftFlyAnimator flyRenderer; // 礼物飞行渲染器
    private Resources resources;
    private ImageLoader imageLoader;
    private Context context;
    private int screenMinSize;
    private int bombItemSize;

    /**
     * Bound to the main looper; every hider, refreshTask and pendingTask runs through it, which
     * keeps all list and view changes on the UI thread, and onDestroy clears it in one call.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Combo notices that refreshTask walks to replay pending combo steps; onNoticeRemoved also
     * uses it to leave combo rows alone.
     */
    private LinkedList<GiftNotice> comboGifts = new LinkedList<GiftNotice>();

    /**
     * Remembers the first non-null listener passed to onNoticeAdded and stands in when showGift is
     * called with a null callback, as the update, refresh and pending paths do.
     */
    private NoticeExpiryListener defaultCallback;
    /**
     * Counts rows added to noticeLayout minus rows that started hiding; BombItemHider compares it
     * with capacity minus one to decide whether a row gets an extra second on screen.
     */
    private AtomicInteger showingCount = new AtomicInteger(); // 显示中礼物个数

    // 缓存礼物combo信息
    private SparseArray<LinkedHashMap<String, ComboInfo>> comboInfoCache
                = new SparseArray<LinkedHashMap<String, ComboInfo>>();
    private ViewGroup clearScreenLayout;

    // 礼物显示逻辑监听器
    private LayoutTransition.TransitionListener transitionListener = new LayoutTransition.TransitionListener() {
        // Both slide-in and removal set displayPaused for the duration of the transition, so
        // notices arriving meanwhile go to pendingGifts instead of adding another row
        // mid-animation.
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            // 暂停其他消息
            if(transitionType == LayoutTransition.APPEARING || transitionType == LayoutTransition.DISAPPEARING) {
                setPaused(true);
            }
        }

        // The post-slide effects run here because only now is the new row at its final position,
        // which drawGiftImage needs for its window coordinates.
        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            if(transitionType == LayoutTransition.APPEARING) {
                // view is the row root that was added; its children are looked up by id because
                // the listener has no reference to the BombItem.
                if (view != null) {
                    // 放大数字炸弹
                    playEntryAnimation(view.findViewById(R.id.fa_bomb_layout),
                            view.findViewById(R.id.fa_click_icon), view.findViewById(R.id.fa_bomb_num_layout),
                            (ImageView) view.findViewById(R.id.fa_frame_image));
                    // 飞礼物
                    View giftLayout = view.findViewById(R.id.fa_gift_layout_2);
                    // The giftLayout tag is set to the notice at the end of bindBombItem, which
                    // runs before the row is added, so it is the notice that caused this row to
                    // appear.
                    if(giftLayout != null && giftLayout.getTag() != null && giftLayout.getTag() instanceof GiftNotice) {
                        GiftNotice notice = (GiftNotice) giftLayout.getTag();
                        // 显示星气泡
                        setupLightView((GiftNoticeLightView) view.findViewById(R.id.fa_gift_message_light_view),
                                (ImageView) view.findViewById(R.id.fa_bomb_star_img), notice.getGift().comboLevel);
                        // Only gifts of animation type 1 fly; for other types the row is shown
                        // without a flight.
                        if(notice.getGift().giftAnimationType == 1) {
                            // 礼物动画类型为1时飞礼物
                            String url = getGiftImageUrl(notice.getGift());
                            drawGiftImage(view.findViewById(R.id.fa_gift_image), notice.getGift().num, url, notice);
                        }
                    }
                }
                // Unpauses only after the entry effects have been started, letting the pending and
                // refresh timers add or update rows again.
                setPaused(false);
            } else if (transitionType == LayoutTransition.DISAPPEARING) {
                setPaused(false);
            }
        }
    };

    /**
     * Needs an Activity because it is kept both as the base activity and as the Context used for
     * inflating rows and converting dp values.
     */
    public AllInOneGiftNoticeDelegate(Activity activity, LiveRoomHost host){
        super(activity, host);
        this.context = activity;
        screenMinSize = Math.min(SystemUtils.getScreenWidth(getContext()), SystemUtils.getRealScreenHeight(getContext()));
        bombItemSize = SystemUtils.dpToPx(getContext(), 110);
    }

    /**
     * 飞礼物
     */
    private void drawGiftImage(View image, int block, String url, GiftNotice notice) {
        // Snapshots the gift image currently shown in the row and flies it from that view's window
        // position; block is the gift count handed to the renderer, capped at 90 by showGift for
        // non-combo gifts. When no snapshot can be made, the image is loaded by URL instead.
        final GiftDO gift = notice.getGift();
        int rpt = notice.getGift().rpt;
        String gid = notice.getGift().gid; // 礼物gid
        if(image == null) {
            return;
        }

        int[] location = new int[2];
        // Window coordinates become the flight's start point, so the flight begins exactly over
        // the row's gift icon.
        image.getLocationInWindow(location);
        // Enabling the drawing cache lets getDrawingCache build a bitmap of what the view
        // currently shows.
        image.setDrawingCacheEnabled(true);
        final Point initPoint = new Point(location[0], location[1]);

        // A null cache means no snapshot, for example before the view has been drawn; the URL load
        // then supplies the bitmap.
        if(image.getDrawingCache() != null) {
            Bitmap bmp = Bitmap.createBitmap(image.getDrawingCache());
            if(bmp != null) {
                flyRenderer.showGift(initPoint, block, bmp, url, gift);
            } else {
                loadGiftBitmap(initPoint, block, url, notice);
            }
        } else {
            loadGiftBitmap(initPoint, block, url, notice);
        }
    }

    /**
     * 加载礼物图片后飞礼物，失败时使用默认图片
     *
     * @param url
     */
    private void loadGiftBitmap(final Point startPoint, final int block, final String url, final GiftNotice notice) {
        // Loads the gift image asynchronously and flies it once loaded, or flies the bundled
        // default image if loading fails.
        final GiftDO gift = notice.getGift();
        // Checked here and again in each callback, because the load can finish after the delegate
        // has become unavailable.
        if(isUnavailable()) return;
        AppHelper.getLoginListener().loadBitmapAsync(getActivity(), url, new ImageLoadListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (!isUnavailable()) {
                    flyRenderer.showGift(startPoint, block, loadedImage, url, gift);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
                if (isUnavailable()) return;
                try {
                    // Any exception while decoding the default image or starting the flight is
                    // swallowed, so a failed fallback just means no flight.
                    Bitmap loadedImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.fa_gift_default);
                    flyRenderer.showGift(startPoint, block, loadedImage, url, gift);
                }catch (Exception ex) {}
            }

        });
    }

    @Override
    public void attachView(View root) {
        // initDependencies casts rootView to a ViewGroup for flyRenderer, so it runs after the
        // base class has handled root and before any notice can arrive.
        super.attachView(root);
        initDependencies();
        clearScreenLayout = (ViewGroup) root.findViewById(R.id.fa_horizontal_clearscreen_hold_layout);
        noticeLayout = (LinearLayout) root.findViewById(R.id.fa_mobile_gift_notice);
        setupLayoutTransition(noticeLayout);
    }

    /**
     * 初始化依赖
     */
    private void initDependencies() {
        // Resources are kept for playUpliftAnimation, which loads the level frame drawables from
        // them.
        resources = activity.getResources();
        // The same provider also serves loadBitmapAsync; here it displays gift images into row
        // views with a listener.
        imageLoader = AppHelper.getLoginListener();
        flyRenderer = new GiftFlyAnimator((ViewGroup) rootView, activity);
    }

    /**
     * 配置LayoutTransition
     *
     * @param container - 容器ViewGroup
     */
    private void setupLayoutTransition(ViewGroup container) {
        // 作LayoutTransition配置，从左侧滑入
        LayoutTransition transition = new LayoutTransition();
        // The animator has no target; LayoutTransition applies it to each appearing child, moving
        // it from one display width left of its place to its place, so new rows slide in from the
        // left edge.
        transition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null, "translationX",
                -SystemUtils.getDisplayWidth(context), 0));
        // No disappearing animation, because BombItemHider has already faded and lifted the row
        // before removing it.
        transition.setAnimator(LayoutTransition.DISAPPEARING, null);
        transition.addTransitionListener(transitionListener);
        // Only the appearing duration is set; other transition types keep LayoutTransition
        // defaults.
        transition.setDuration(LayoutTransition.APPEARING, transitionDuration);
        container.setLayoutTransition(transition);
    }

    /**
     * 是否允许显示礼物
     *
     * @param comboId
     */
    public boolean canShowGift(String comboId) {
        // Returns whether a notice may take or update a row now; a false result makes showGift
        // queue it. The pending flag comes from the base class.
        if(this.pending) {
            return false;
        }
        // With no rows on screen, a gift is shown even if displayPaused is set.
        if(activeBombItems.size() == 0) {
            return true;
        }
        // Example: with 4 rows active and no pause, an update whose comboId equals one row's key
        // passes, while a new key fails because 4 is not below maxBombItems.
        boolean flag = false;
        if(!TextUtils.isEmpty(comboId)) {
            for (BombItem entry : activeBombItems) {
                if (entry.giftKey.equals(comboId)) {
                    flag = true;
                    break;
                }
            }
        }
        // A notice whose key matches a row already on screen may update it beyond the capacity of
        // maxBombItems, but nothing is shown while displayPaused is set. An empty or null comboId never
        // matches.
        return (activeBombItems.size() < maxBombItems || flag) && !displayPaused;
    }

    @Override
    public void onDestroy() {
        // Clears every list first so no later callback can find rows to reuse or notices to flush.
        activeBombItems.clear();
        idleBombItems.clear();
        pendingGifts.clear();
        // Removing the transition before removeAllViews keeps teardown from running slide
        // animations or the pause listener.
        noticeLayout.setLayoutTransition(null);
        noticeLayout.removeAllViews();

        flyRenderer.cancelAll(); // 取消所有礼物飞行
        // Reset together with the rows it counted, so the hider threshold starts from zero if the
        // delegate is used again.
        showingCount.lazySet(0); // 显示礼物个数为0
        if(mainHandler != null){
            // A null token removes every posted hider, refreshTask and pendingTask at once.
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 设置是否暂停消息显示
     */
    private void setPaused(boolean paused) {
        displayPaused = paused;
    }

    /**
     * 显示礼物：可上屏时复用或新建BombItem并更新内容，否则入等待队列
     * 1 如果是combo 礼物，更新连击数字、等级背景与升级动画
     * 2 如果非combo 礼物，更新数量文字
     */
    public void showGift(GiftNotice notice, NoticeExpiryListener callback) {
        // 没有自定义时，取默认处理
        if(callback == null) callback = defaultCallback;
        // Notices refused here go to queueGift and are retried by pendingTask or when a row
        // finishes hiding.
        if(canShowGift(notice.getComboId())) {
            final GiftDO giftDO = notice.getGift();
            if (giftDO.isComboGift()) {
                // Must run before bindBombItem, which reads currentComboCount through
                // updateComboDigits. Example: a cache entry with shown 4 and total 6 returns 5, so
                // the row shows 5; a combo already fully shown returns 0.
                currentComboCount = this.incrementComboShown(notice);
                // Reuses the active row with the same comboId so consecutive combo steps update
                // one row instead of stacking new ones.
                BombItem bomb = this.obtainBombItem(giftDO.comboId, true);
                if(bomb != null) {
                    // Read by onNoticeUpdated and refreshTask to keep at least 250 ms between
                    // visible steps of the same combo.
                    bomb.lastShownTime = System.currentTimeMillis();
                    bomb.isSongGift = giftDO.isSongGift();
                    bomb.isAnimating = false;
                    bomb.extraText = "";
                    bomb.senderName = giftDO.sendername;
                    bomb.imageUrl = getGiftImageUrl(giftDO);
                    bomb.hiddenFromViewer = !giftDO.isSendToViewer;
                    bomb.ended = false;
                    bomb.sentToPkOthers = giftDO.isSendToPkOthers;

                    // 已经上屏，做更新
                    if(noticeLayout.indexOfChild(bomb.rootView) > -1) {
                        bomb.rootView.setAlpha(1);
                        bindBombItem(bomb, notice, callback);
                        playEntryAnimation(bomb.bombLayout, bomb.clickIcon, bomb.numLayout, bomb.frameImage);
                        // The uplift effect plays only when a row that already had a level moves
                        // to a higher one; a row's first level is stored without it when the row
                        // is added. Example: level 2 rising to level 4 stores 4 and plays the
                        // level-4 frame.
                        if (bomb.comboLevel > 0 && giftDO.comboLevel > bomb.comboLevel) {
                            bomb.comboLevel = giftDO.comboLevel;
                            playUpliftAnimation(bomb, giftDO.comboLevel);
                        }
                        // Refreshed on every step so the light follows the level just stored.
                        setupLightView(bomb.lightView, bomb.starImage, bomb.comboLevel);
                        int block = giftDO.num;
                        if (giftDO.giftAnimationType == 1) {
                            String url = getGiftImageUrl(giftDO);
                            drawGiftImage(bomb.giftImage, block, url, notice);
                        }
                    } else { // 上屏
                        // New-row path: the transition listener plays the entry effects and flight
                        // after the slide, so they are not started here.
                        bomb.rootView.setAlpha(1);
                        bindBombItem(bomb, notice, callback);
                        final LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // 停止动画
                        setPaused(true);
                        // 添加，动画由layout的Transition控制
                        noticeLayout.addView(bomb.rootView, blp);
                        // Counted only when a row is actually added to the layout; the hider
                        // decrements it when hiding starts.
                        showingCount.incrementAndGet();
                        // Stored at add time; later updates compare against it to decide whether
                        // to play the uplift effect.
                        bomb.comboLevel = giftDO.comboLevel;
                        // The guard keeps a row from being listed twice, which would make
                        // canShowGift and the lookups count it twice.
                        if(!activeBombItems.contains(bomb)) {
                            activeBombItems.add(bomb);
                        }
                    }
                }
            } else {  // 非combo礼物
                // The key is the sender id followed by the gift id as text, so for example sender
                // 12 and gift 345 give "12345"; repeated sends of one gift by one sender share a
                // row.
                BombItem bomb = obtainBombItem(String.valueOf(giftDO.fromId) + String.valueOf(giftDO.giftid), false);
                if(bomb != null) {
                    bomb.isSongGift = giftDO.isSongGift();
                    bomb.senderName = giftDO.sendername;
                    bomb.hiddenFromViewer = !giftDO.isSendToViewer;
                    bomb.ended = false;
                    bomb.sentToPkOthers = giftDO.isSendToPkOthers;
                    // The raw image field is stored here, whereas the combo path stores the URL
                    // built by getGiftImageUrl.
                    bomb.imageUrl = giftDO.image;

                    if (noticeLayout.indexOfChild(bomb.rootView) > -1) {
                        bomb.rootView.setAlpha(1);
                        bindBombItem(bomb, notice, callback);
                        // Level 0 selects the common background and skips any uplift check on
                        // later updates.
                        bomb.comboLevel = 0;
                        String url = getGiftImageUrl(giftDO);
                        // Adds the count accumulated from duplicate queued notices and caps the
                        // flight count at 90; for example, num 50 plus 60 accumulated gives 110,
                        // which flies as 90.
                        int block = giftDO.num + notice.takeAccumulated();
                        if (block > 90) {
                            block = 90;
                        }
                        if (giftDO.giftAnimationType == 1) {
                            drawGiftImage(bomb.giftImage, block, url, notice);
                        }
                    } else { // 上屏
                        bomb.rootView.setAlpha(1);
                        bindBombItem(bomb, notice, callback);
                        final LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // 停止动画
                        setPaused(true);
                        noticeLayout.addView(bomb.rootView, blp);
                        showingCount.incrementAndGet();
                        bomb.comboLevel = 0;
                        if(!activeBombItems.contains(bomb)) {
                            activeBombItems.add(bomb);
                        }
                    }
                }
            }
            // Each show schedules refreshTask; extra posts do not pile up, because the task
            // removes all queued copies of itself before rescheduling.
            mainHandler.postDelayed(refreshTask, 250);
        } else {
            // Queued notices keep their combo cache entry, so incrementComboShown resumes from the
            // last shown step when they are shown later.
            queueGift(notice);
        }
    }

    /**
     * 不能上屏时，礼物入等待队列
     *
     * @param notice
     */
    private void queueGift(GiftNotice notice) {
        // pendingGifts holds notices waiting for a free row; membership uses GiftNotice.equals
        // through contains.
        if(pendingGifts != null) {
            if (pendingGifts.size() > 0) {
                // A notice already queued is not added again; for a non-combo gift its num is
                // added to the notice's accumulated count instead, which showGift later adds to
                // the flight count.
                if (!pendingGifts.contains(notice)) {
                    pendingGifts.add(notice);
                } else {
                    final GiftDO giftDO = notice.getGift();
                    // 数字礼物
                    if (giftDO != null && !giftDO.isComboGift()) {
                        notice.addAccumulated(giftDO.num);
                    }
                }
            } else {
                pendingGifts.add(notice);
            }
        }
        // Starts or restarts the 250 ms drain loop, which keeps running while pendingGifts is
        // non-empty.
        mainHandler.postDelayed(pendingTask, 250);
    }

    /**
     * Builds the receiver label shown after the send text: a role label when the receiver is one
     * of the room's known participants, otherwise the name shortened to three characters.
     */
    private String buildReceiverName(GiftDO giftDO) {
        if(giftDO == null) return "";
        // Example: "abcdef" becomes "abc..." while "abc" stays whole.
        String receiverName = giftDO.receivername.length() > 3
                ? giftDO.receivername.substring(0, 3) + "..." : giftDO.receivername;
        // A role label replaces the name when toId matches the anchor, audience or guest uid held
        // by RoomState; the anchor's label depends on whether the anchor gender is 1. A toId of
        // zero or below keeps the name.
        if(giftDO.toId > 0) {
            if(giftDO.toId == RoomState.getAnchorUid()) {
                receiverName = RoomState.getAnchorGender() == 1 ? "月老" : "红娘";
            } else if(giftDO.toId == RoomState.getAudienceUid()) {
                receiverName = "男嘉宾";
            } else if(giftDO.toId == RoomState.getGuestUid()) {
                receiverName = "女嘉宾";
            }
        }
        return receiverName;
    }

    private void bindBombItem(final BombItem item, final GiftNotice notice, NoticeExpiryListener callback) {
        // Fills one row for one notice, and restarts the row's hide timer so every new notice
        // extends the row's time on screen.
        final GiftDO giftDO = notice.getGift();
        FxLogger.debug("AllInOneGiftNotice", "updateInfo: " + giftDO + 
                " " + giftDO.comboId + " " + giftDO.combo);
        if(giftDO.isComboGift()) { // 连击礼物
            // The hider is stored as the row root's tag and reused across binds, which lets
            // removeCallbacks below cancel the timer posted by the previous bind.
            BombItemHider hider = null;
            if(item.rootView.getTag() != null && item.rootView.getTag() instanceof BombItemHider) {
                hider = (BombItemHider) item.rootView.getTag();
            } else {
                hider = new BombItemHider(this);
                item.rootView.setTag(hider);
            }
            // autoRepeat false marks the first timer run, which may extend the row once before
            // hiding it.
            hider.bind(item, false, callback);


            // Levels 0 and 1 share the common background, 2 to 5 have their own, and only 3 to 5
            // put a frame drawable into frameImage for playEntryAnimation to start; any other
            // level leaves the previous background in place.
            switch (giftDO.comboLevel) {
                case 2:
                    item.messageLayout.setBackgroundResource(R.drawable.fa_bomb_item_level_2_bg);
                    item.frameImage.setImageResource(R.color.fa_transparent);
                    break;
                case 1:
                case 0:
                    item.messageLayout.setBackgroundResource(R.drawable.fa_bomb_item_common_bg);
                    item.frameImage.setImageResource(R.color.fa_transparent);
                    break;
                case 3:
                    item.messageLayout.setBackgroundResource(R.drawable.fa_bomb_item_level_3_bg);
                    item.frameImage.setImageResource(R.drawable.fa_fx3_full_uplevel3_frame_bg);
                    break;
                case 4:
                    item.messageLayout.setBackgroundResource(R.drawable.fa_bomb_item_level_4_bg);
                    item.frameImage.setImageResource(R.drawable.fa_fx3_full_uplevel4_frame_bg);
                    break;
                case 5:
                    item.messageLayout.setBackgroundResource(R.drawable.fa_bomb_item_level_5_bg);
                    item.frameImage.setImageResource(R.drawable.fa_fx3_full_uplevel5_frame_bg);
                    break;
            }
            // 停止清屏
            mainHandler.removeCallbacks(hider);
            // 延迟重置
            long delay = computeHoldDuration(giftDO.giftAnimationType, giftDO.comboLevel, giftDO.num);
            // Example: animation type 0 at combo level 4 holds 4000 ms plus 350 ms, so the row
            // hides about 4.35 s after this bind unless another notice rebinds it.
            mainHandler.postDelayed(hider, delay + transitionDuration);

            // 数字
            updateComboDigits(item, giftDO);

            // Records the count of the notice just bound; the text below shows the same value.
            item.giftNum = giftDO.num;
            item.senderLogo.setBackgroundResource(0);
            item.senderLogo.setPadding(0, 0, 0, 0);
            // Loads the sender logo at 85x85 and shows a gender placeholder while loading or on
            // failure: sender gender 1 gets the male circle, any other value the female one.
            ImageLoadHelper.loadImage(CloudImageUrl.getLogoSizeUrl(giftDO.userLogo, "85x85"), item.senderLogo, giftDO.senderGender == 1 ? R.drawable.cp_default_male_circle : R.drawable.cp_default_female_circle);
            // Names longer than six characters are cut to six plus "..." unless the room is
            // playback-only; for example, "abcdefgh" becomes "abcdef...".
            if(!TextUtils.isEmpty(giftDO.sendername))
                item.senderNameView.setText(RoomState.isPlaybackOnly() || giftDO.sendername.length() <=6 ? giftDO.sendername : giftDO.sendername.substring(0, 6) + "...");
            final String url = getGiftImageUrl(giftDO);
            // The listener hands the loaded bitmap to flyRenderer under the same URL, so a flight
            // started with the placeholder can pick up the real image.
            imageLoader.displayImageWithListener(url, item.giftImage, R.drawable.fa_gift_default, createBitmapCallback(url));
            item.starvipType = giftDO.starvipType;
            item.starvipLevel = giftDO.starvipLevel;
            item.mysticStatus = giftDO.mysticStatus;
            if(!TextUtils.isEmpty(giftDO.sendername))
                item.senderNameView.setText(RoomState.isPlaybackOnly() || giftDO.sendername.length() <=6 ? giftDO.sendername : giftDO.sendername.substring(0, 6) + "...");

            // "送" + receivedName
            item.messageText.setText("送" + " " + buildReceiverName(giftDO));

            // Counts above 99999 show as "99999+", keeping the text width bounded.
            item.numText.setText("×" + (giftDO.num <= 99999 ? giftDO.num : "99999+"));
            // Sizes the level frame for levels 2 and up; lower levels leave the frame size
            // unchanged.
            adjustBombFrameSize(item, giftDO.comboLevel);
            // The numText tag accumulates every notice merged into this row; BombItemHider later
            // expires each of them, so none stays pending in the queue.
            Object tag = item.numText.getTag();
            ArrayList<GiftNotice> nums = null;
            if (!(tag instanceof ArrayList)) {
                nums = new ArrayList<GiftNotice>();
            } else {
                nums = (ArrayList<GiftNotice>) tag;
            }
            if (!nums.contains(notice)) {
                nums.add(notice);
            }
            item.numText.setTag(nums);
        } else {
            // Non-combo path: same hider handling, but with the common background, no digit
            // counter and the notice's own count in the text.
            BombItemHider hider = null;
            if(item.rootView.getTag() != null && item.rootView.getTag() instanceof BombItemHider) {
                hider = (BombItemHider) item.rootView.getTag();
            } else {
                hider = new BombItemHider(this);
                item.rootView.setTag(hider);
            }
            hider.bind(item, false, callback);

            // Non-combo rows always use the common background, whatever level a reused row had
            // before.
            item.messageLayout.setBackgroundResource(R.drawable.fa_bomb_item_common_bg);
            // 停止清屏
            mainHandler.removeCallbacks(hider);
            // 延迟重置
            long delay = computeHoldDuration(giftDO.giftAnimationType, giftDO.comboLevel, giftDO.num);
            mainHandler.postDelayed(hider, delay + transitionDuration);

            item.frameImage.setImageResource(R.color.fa_transparent);
            item.senderLogo.setBackgroundResource(0);
            item.senderLogo.setPadding(0, 0, 0, 0);
            // The raw logo URL is used here, without the 85x85 size the combo path requests.
            ImageLoadHelper.loadImage(giftDO.userLogo, item.senderLogo, giftDO.senderGender == 1 ? R.drawable.cp_default_male_circle : R.drawable.cp_default_female_circle);
            if(!TextUtils.isEmpty(giftDO.sendername))
                item.senderNameView.setText(RoomState.isPlaybackOnly() || giftDO.sendername.length() <=6 ? giftDO.sendername : giftDO.sendername.substring(0, 6) + "...");
            final String url = getGiftImageUrl(giftDO);
            imageLoader.displayImageWithListener(url, item.giftImage,
                    R.drawable.fa_gift_default, createBitmapCallback(url));
            item.messageText.setText("送" + " " + buildReceiverName(giftDO));
            // The text uses notice.getNum, which may differ from giftDO.num stored as giftNum
            // below.
            item.numText.setText("×" + (notice.getNum() <= 99999 ? notice.getNum() : "99999+"));
            item.giftNum = giftDO.num;

            // Setting the ranking to the full count is what lets flushPendingGifts drop this
            // notice from the queue, since it removes non-combo notices only once the ranking
            // reaches the count.
            notice.setRanking(notice.getNum());
            // Clears the light, star and listener a reused combo row may still carry.
            item.resetVisuals();
            // A null gift hides all digit and click icons, because non-combo rows show no counter.
            updateComboDigits(item, null);

            Object tag = item.numText.getTag();
            ArrayList<GiftNotice> nums = null;
            if (!(tag instanceof ArrayList)) {
                nums = new ArrayList<GiftNotice>();
            } else {
                nums = (ArrayList<GiftNotice>) tag;
            }
            if (!nums.contains(notice)) {
                nums.add(notice);
            }
            item.numText.setTag(nums);

        }

        // The latest notice becomes the row's identity for the transition listener,
        // onNoticeRemoved and BombItemHider.
        if(item != null) item.giftLayout.setTag(notice);
    }

    @NonNull
    private ImageLoadingListener createBitmapCallback(final String url) {
        // Only completion matters: the bitmap is passed to flyRenderer so flights for that URL use
        // the loaded image; start and failure are ignored.
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
                flyRenderer.updateImage(url, loadedImage);
            }
        };
    }

    private String getGiftImageUrl(GiftDO giftDO) {
        // The mobile image is preferred unless it is empty; a "{size}" placeholder becomes 64, so
        // ".../{size}/g.png" turns into ".../64/g.png".
        String url = giftDO.mobileImage.isEmpty() ? giftDO.image : giftDO.mobileImage;
        if(url.contains("{size}")) {
            url = url.replace("{size}", String.valueOf(64));
        }
        return url;
    }

    private void updateComboDigits(BombItem item, GiftDO giftDO) {
        // Draws the combo counter from currentComboCount, not from the gift passed in, which only
        // supplies the level for the digit images.
        if(item == null) return;

        // A null gift hides all counter views; used for non-combo rows.
        if(giftDO == null) {
            item.thousandIcon.setVisibility(View.GONE);
            item.hundredIcon.setVisibility(View.GONE);
            item.dozenIcon.setVisibility(View.GONE);
            item.unitIcon.setVisibility(View.GONE);
            item.clickIcon.setVisibility(View.GONE);
            return;
        }

        // The width goes back to wrap-content so the layout can remeasure for a different digit
        // count; playEntryAnimation later sets an explicit width from the measured parts.
        if(item.bombLayout != null) {
            ViewGroup.LayoutParams lp = item.bombLayout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            item.bombLayout.setLayoutParams(lp);
        }


        // 切换时，数字更替过程
        // 获取当前显示combo
        final String comboString = String.valueOf(currentComboCount);
        int level = giftDO.comboLevel;
        String currNum = "";
        // Counters longer than four digits are shown as 9999; for example, 12345 shows as "9999".
        if(comboString.length() <= 4) {
            currNum = comboString;
        } else {
            currNum = "9999";
        }
        // The click icon is chosen per level like the digits, so a level change restyles the whole
        // counter.
        int clickIconRes = BombIcons.getClickIcon(level);
        item.clickIcon.setImageResource(clickIconRes);
        // Each character selects a level-specific digit image, filling the slots from thousands
        // down to units; shorter numbers hide the unused leading slots.
        if(currNum.length() == 4) {
            item.thousandIcon.setVisibility(View.VISIBLE);
            item.thousandIcon.setImageResource(getDigitImageRes(level, currNum.charAt(0)));
            item.hundredIcon.setVisibility(View.VISIBLE);
            item.hundredIcon.setImageResource(getDigitImageRes(level, currNum.charAt(1)));
            item.dozenIcon.setVisibility(View.VISIBLE);
            item.dozenIcon.setImageResource(getDigitImageRes(level, currNum.charAt(2)));
            item.unitIcon.setVisibility(View.VISIBLE);
            item.unitIcon.setImageResource(getDigitImageRes(level, currNum.charAt(3)));
            item.clickIcon.setVisibility(View.VISIBLE);
        } else if(currNum.length() == 3) {
            item.thousandIcon.setVisibility(View.GONE);
            item.hundredIcon.setVisibility(View.VISIBLE);
            item.hundredIcon.setImageResource(getDigitImageRes(level, currNum.charAt(0)));
            item.dozenIcon.setVisibility(View.VISIBLE);
            item.dozenIcon.setImageResource(getDigitImageRes(level, currNum.charAt(1)));
            item.unitIcon.setVisibility(View.VISIBLE);
            item.unitIcon.setImageResource(getDigitImageRes(level, currNum.charAt(2)));
            item.clickIcon.setVisibility(View.VISIBLE);
        } else if(currNum.length() == 2) {
            item.thousandIcon.setVisibility(View.GONE);
            item.hundredIcon.setVisibility(View.GONE);
            item.dozenIcon.setVisibility(View.VISIBLE);
            item.dozenIcon.setImageResource(getDigitImageRes(level, currNum.charAt(0)));
            item.unitIcon.setVisibility(View.VISIBLE);
            item.unitIcon.setImageResource(getDigitImageRes(level, currNum.charAt(1)));
            item.clickIcon.setVisibility(View.VISIBLE);
        } else if(currNum.length() == 1) {
            item.thousandIcon.setVisibility(View.GONE);
            item.hundredIcon.setVisibility(View.GONE);
            item.dozenIcon.setVisibility(View.GONE);
            // A counter of 1 or 0, such as the 0 returned for a fully shown combo, hides the digit
            // and click icon and clears the frame, so no counter appears; 7 shows only the unit
            // digit.
            if(currNum.equals("1") || currNum.equals("0")) {
                item.unitIcon.setVisibility(View.GONE);
                item.clickIcon.setVisibility(View.GONE);
                item.frameImage.setImageResource(R.color.fa_transparent);
            } else {
                item.unitIcon.setVisibility(View.VISIBLE);
                item.clickIcon.setVisibility(View.VISIBLE);
                item.unitIcon.setImageResource(getDigitImageRes(level, currNum.charAt(0)));
            }
        }
    }

    /**
     * Character.getNumericValue maps '0' to '9' onto 0 to 9, the index passed to BombIcons with
     * the level.
     */
    private int getDigitImageRes(int level, char c) {
        int index = Character.getNumericValue(c);
        return BombIcons.getLevelIcon(level, index);
    }

    private void adjustBombFrameSize(final BombItem item, int comboLevel) {
        // Only levels 2 and up are resized; levels 3 and 4 get 100 dp and every other level from 2
        // up gets 90 dp.
        if(item != null && comboLevel >= 2) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.frameImage.getLayoutParams();
            ViewGroup.LayoutParams bp = item.upliftFrame.getLayoutParams();

            int length = 0;

            switch (comboLevel) {
                case 3:
                case 4:
                    length = SystemUtils.dpToPx(activity, 100);
                    break;
                default:
                    length = SystemUtils.dpToPx(activity, 90);
                    break;
            }

            // The frame and the uplift frame get the same square size, so the uplift effect lines
            // up over the bomb frame.
            lp.width = length;
            lp.height = length;
            item.frameImage.setLayoutParams(lp);

            // 升级边框与边缘帧同尺寸
            bp.width = length;
            bp.height = length;
            item.upliftFrame.setLayoutParams(bp);

            // Posted so infoLayout has been laid out and getWidth returns its measured width,
            // which the light view is then stretched to.
            item.infoLayout.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = item.lightView.getLayoutParams();
                    lp.width = item.infoLayout.getWidth();
                    FxLogger.debug("AllInOneGiftNotice", "run: giftInfoLayout " + lp.width + " " + lp.height);
                    item.lightView.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * 播放bomb动画
     *
     * @param bombLayout
     * @param clickIcon
     * @param numLayout
     * @param frameImage
     */
    private void playEntryAnimation(final View bombLayout, final View clickIcon,
                                    final View numLayout, final ImageView frameImage) {

        // Runs the counter pop and click-icon slide-in together; both animator sets are started
        // only when numLayout and clickIcon both exist.
        AnimatorSet set1 = null;
        AnimatorSet set2 = null;

        // The bombLayout tag is true while the pop runs and is cleared when set1 ends.
        if(bombLayout != null) {
            bombLayout.setTag(true);
        }

        if(numLayout != null) {
            // Timeline for numLayout: 0 to 150 ms fade in while shrinking from 3x to 0.7x, 150 to
            // 350 ms grow to 1.3x, 350 to 650 ms settle to 1x.
            ObjectAnimator a1 = ObjectAnimator.ofFloat(numLayout, "alpha", 0, 1).setDuration(150);
            ObjectAnimator a2 = ObjectAnimator.ofFloat(numLayout, "scaleX", 3.0f, 0.7f).setDuration(150);
            ObjectAnimator a3 = ObjectAnimator.ofFloat(numLayout, "scaleY", 3.0f, 0.7f).setDuration(150);
            ObjectAnimator a4 = ObjectAnimator.ofFloat(numLayout, "scaleX", 0.7f, 1.3f).setDuration(200);
            ObjectAnimator a5 = ObjectAnimator.ofFloat(numLayout, "scaleY", 0.7f, 1.3f).setDuration(200);
            ObjectAnimator a6 = ObjectAnimator.ofFloat(numLayout, "scaleX", 1.3f, 1.0f).setDuration(300);
            ObjectAnimator a7 = ObjectAnimator.ofFloat(numLayout, "scaleY", 1.3f, 1.0f).setDuration(300);

            set1 = new AnimatorSet();
            set1.play(a1).with(a2).with(a3);
            set1.play(a4).with(a5).after(a1);
            set1.play(a6).with(a7).after(a4);
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (bombLayout != null) {
                        bombLayout.setVisibility(View.VISIBLE);
                        // Delayed 150 ms so the counter and click icon have measured widths;
                        // bombLayout is then sized to their sum and the frame centred over the
                        // digits, e.g. digit width 200 px and frame width 90 px give a left margin
                        // of 55 px.
                        bombLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.LayoutParams bp = bombLayout.getLayoutParams();
                                bp.width = numLayout.getWidth() + clickIcon.getWidth();
                                bombLayout.setLayoutParams(bp);
                                if (frameImage != null && frameImage.getDrawable() instanceof AnimationDrawable) {
                                    ViewGroup.MarginLayoutParams ip = (ViewGroup.MarginLayoutParams) frameImage.getLayoutParams();
                                    // Only an AnimationDrawable frame, as set for levels 3 to 5 in
                                    // bindBombItem, is positioned, shown and started here.
                                    ip.leftMargin = (numLayout.getWidth() - ip.width) / 2;
                                    frameImage.setLayoutParams(ip);
                                    frameImage.setVisibility(View.VISIBLE);
                                    ((AnimationDrawable) frameImage.getDrawable()).start();
                                }
                            }
                        }, 150);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The frame is hidden again when the counter pop ends, so the frame animation
                    // is visible only during the pop.
                    if (frameImage != null) frameImage.setVisibility(View.INVISIBLE);
                    if (bombLayout != null) bombLayout.setTag(null);
                }
            });
        }

        // The click icon fades in while sliding 37 dp from the right to its place over 150 ms.
        if(clickIcon != null) {
            ObjectAnimator cp1 = ObjectAnimator.ofFloat(clickIcon, "alpha", 0, 1);
            ObjectAnimator cp2 = ObjectAnimator.ofFloat(clickIcon, "translationX",
                    SystemUtils.dpToPx(context, 37), 0);
            set2 = new AnimatorSet();
            set2.setDuration(150).playTogether(cp1, cp2);
        }

        if(set1 != null && set2 != null) {
            AnimatorSet set3 = new AnimatorSet();
            set3.playTogether(set1, set2);
            set3.start();
        }
    }

    /**
     * combo礼物设置星气泡动画
     *
     * @param light
     * @param starImg
     * @param level
     */
    private void setupLightView(final GiftNoticeLightView light,
                                final ImageView starImg, int level) {
        // Only level 5 gets the star listener; every other level hides the star and clears any
        // listener a reused row carried.
        if(level == 5) {
            light.setAnimatorListenerAdapter(new GiftNoticeLightView.StarAnimatorListener(starImg));
        } else {
            starImg.setVisibility(View.GONE);
            light.setAnimatorListenerAdapter(null);
        }

        // Defaults apply to levels 0, 1 and any other level outside 2 to 5: interval -1, no
        // background and no animation, which leaves the light without a resource.
        int bgX = 0;
        long interval = -1;
        int anim = 0;

        // Level 2 keeps interval -1, level 3 uses 1500, levels 4 and 5 use 0, and only level 5
        // adds a shining animation drawable.
        switch (level) {
            case 2:
                interval = -1;
                bgX = R.drawable.fa_gift_notice_light_bg_level2;
                break;
            case 3:
                interval = 1500;
                bgX = R.drawable.fa_gift_notice_light_bg_level3;
                break;
            case 4:
                interval = 0;
                bgX = R.drawable.fa_gift_notice_light_bg_level4;
                break;
            case 5:
                interval = 0;
                bgX = R.drawable.fa_gift_notice_light_bg_level5;
                anim = R.drawable.fa_gift_notice_shining_bg_level5_anim;
                break;
        }

        light.setInterval(interval);
        light.setAnimationDrawable(anim);
        light.setLightResource(bgX);
    }

    private void playUpliftAnimation(BombItem item, int comboLevel) {
        // Levels 2 and below get neither the frame nor the pop.
        if(item == null || comboLevel <=2) return;
        if(item.upliftFrame != null) {
            AnimationDrawable ad = null;
            switch (comboLevel) {
                case 3:
                    // The frame resources are the same ones bindBombItem puts into frameImage;
                    // here a fresh drawable is fetched and played on the separate upliftFrame.
                    ad = (AnimationDrawable) resources.getDrawable(R.drawable.fa_fx3_full_uplevel3_frame_bg);
                    item.upliftFrame.setImageDrawable(ad);
                    break;
                case 4:
                    ad = (AnimationDrawable) resources.getDrawable(R.drawable.fa_fx3_full_uplevel4_frame_bg);
                    item.upliftFrame.setImageDrawable(ad);
                    break;
                case 5:
                    ad = (AnimationDrawable) resources.getDrawable(R.drawable.fa_fx3_full_uplevel5_frame_bg);
                    item.upliftFrame.setImageDrawable(ad);
                    break;
                // 其他级别
                default:
                    break;
            }

            if(ad != null) {
                item.upliftFrame.setVisibility(View.VISIBLE);
                ad.start();
                // 设置LayoutParams
                item.giftLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.giftLayout.getLayoutParams();
                        lp.width = item.messageLayout.getWidth();
                        item.giftLayout.setLayoutParams(lp);
                    }
                });
            }
        }

        // Timeline for messageLayout: 0 to 100 ms fade in and shrink from 2x to 0.9x, 100 to 300
        // ms grow to 1.15x, 300 to 600 ms ease back to 1x.
        if(item.messageLayout != null) {
            // 升级动画处理
            ObjectAnimator ia1 = ObjectAnimator.ofFloat(item.messageLayout, "alpha", 0, 1).setDuration(100);
            ObjectAnimator ia2 = ObjectAnimator.ofFloat(item.messageLayout, "scaleX", 2.0f, 0.9f).setDuration(100);
            ObjectAnimator ia3 = ObjectAnimator.ofFloat(item.messageLayout, "scaleY", 2.0f, 0.9f).setDuration(100);
            ObjectAnimator ia4 = ObjectAnimator.ofFloat(item.messageLayout, "scaleX", 0.9f, 1.15f).setDuration(200);
            ObjectAnimator ia5 = ObjectAnimator.ofFloat(item.messageLayout, "scaleY", 0.9f, 1.15f).setDuration(200);
            ObjectAnimator ia6 = ObjectAnimator.ofFloat(item.messageLayout, "scaleX", 1.15f, 1.0f).setDuration(300);
            ia6.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator ia7 = ObjectAnimator.ofFloat(item.messageLayout, "scaleY", 1.15f, 1.0f).setDuration(300);
            ia7.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet as = new AnimatorSet();
            as.play(ia1).with(ia2).with(ia3);
            as.play(ia4).with(ia5).after(ia2);
            as.play(ia6).with(ia7).after(ia4);
            as.start();
        }
    }

    /**
     * 获取一个BombItem, 如果之前存在则返回之前的
     */
    private BombItem obtainBombItem(String key, boolean isCombo) {
        // A null key becomes empty, and an empty key never matches an active row, so such notices
        // always get a separate row.
        if(key == null) key = "";
        // 查找是否有相同的BombItem
        if(!TextUtils.isEmpty(key)) {
            // An active row with the same key is returned as is, keeping its hider and notice list
            // so the new notice merges into it.
            for (BombItem entry : activeBombItems) {
                if (entry.giftKey.equals(key)) {
                    return entry;
                }
            }
        }

        // 取一个空闲的BombItem
        BombItem bombItem = idleBombItems.poll();
        // Inflates a new row when the idle pool is empty.
        if(bombItem == null && idleBombItems.size() < maxBombItems) {
            View bombView = View.inflate(context, R.layout.fa_liveroom_full_bomb_item, null);
            bombItem = new BombItem(bombView);
        }
        // Per-use state is reset on every row handed out, whether newly inflated or taken from the
        // pool, so effects from an earlier gift do not carry over.
        if(bombItem != null) {
            bombItem.giftKey = key;
            bombItem.isCombo = isCombo;
            bombItem.isAnimating = false;
            bombItem.extraText = "";
            bombItem.frameImage.setImageDrawable(null);
            bombItem.upliftFrame.setImageDrawable(null);
            bombItem.upliftFrame.setVisibility(View.GONE);

            // 重置宽度
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bombItem.giftLayout.getLayoutParams();
            // Undoes the width playUpliftAnimation may have set on a reused row.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            bombItem.giftLayout.setLayoutParams(lp);
        }
        return bombItem;
    }

    ////////////////////////////////////////////////////////////////
    //
    // 以下是消息队列接口方法
    //
    ////////////////////////////////////////////////////////////////
    private AnimatorSet currentAnimator;

    /**
     * Entry point for a new notice from the queue; defaultCallback is captured here so later
     * internal calls without a listener can still expire notices.
     */
    @Override
    public void onNoticeAdded(GiftNotice notice, NoticeExpiryListener noticeExpiryListener) {
        if(defaultCallback == null) defaultCallback = noticeExpiryListener;
        // combo礼物已显示，直接回调
        boolean comboShown = isComboAlreadyShown(notice);
        // A combo step whose number is not above the cached total is expired at once, without
        // touching any row.
        if(comboShown) {
            // 直接处理
            if(noticeExpiryListener != null) {
                noticeExpiryListener.onNoticeExpired(notice);
            }
            return;
        }
        // prepareGift creates or raises the cache entry before showGift reads it. Example: a new
        // combo notice with combo 5 caches shown 4 and total 5, then incrementComboShown returns 5
        // and the row shows 5.
        prepareGift(notice);
        showGift(notice, noticeExpiryListener);
    }

    /**
     * Cache update and tracking run before any showGift so refreshTask and incrementComboShown see
     * the latest total.
     */
    private void prepareGift(GiftNotice notice) {
        updateComboInfo(notice);
        trackComboGift(notice);
    }

    private void trackComboGift(GiftNotice notice) {
        // Each combo notice is tracked once, by equals, so refreshTask walks it only once per
        // tick.
        if(notice.isComboGift()) {
            if(!comboGifts.contains(notice)) {
                comboGifts.add(notice);
            }
        }
    }

    /**
     * Ends rows belonging to a removed non-combo notice early; combo rows are left to their own
     * timers.
     */
    @Override
    public void onNoticeRemoved(GiftNotice giftNotice) {
        BombItemHider hider = null;
        // Only rows whose giftLayout tag holds a notice are compared, and notices tracked in
        // comboGifts are skipped.
        for (BombItem bombItem : activeBombItems) {
            if(bombItem != null && bombItem.giftLayout != null
                    && bombItem.giftLayout.getTag() != null && (bombItem.giftLayout.getTag() instanceof GiftNotice)) {
                GiftNotice compare = (GiftNotice) bombItem.giftLayout.getTag();
                // 忽略连击礼物
                if(comboGifts.contains(compare)) {
                    continue;
                }
                // 必须与当前的是同一个礼物
                if (giftNotice.isSameGift(compare)
                        && bombItem.rootView != null && bombItem.rootView.getTag() instanceof BombItemHider) {
                    // Rebinding with autoRepeat true makes the next run hide at once rather than
                    // extend; the existing callback is passed back so it is kept.
                    hider = (BombItemHider) bombItem.rootView.getTag();
                    hider.bind(bombItem, true, hider.callback);
                    mainHandler.removeCallbacks(hider);
                    // Posting instead of running defers the hide until after this loop over
                    // activeBombItems.
                    mainHandler.post(hider);
                }
            }
        }
    }

    /**
     * Combo updates are merged into an existing row and throttled; non-combo updates go straight
     * to showGift.
     */
    @Override
    public void onNoticeUpdated(GiftNotice notice) {
        // combo礼物走连击逻辑
        if(!TextUtils.isEmpty(notice.getComboId())) {
            // 判断是否显示，显示过，直接忽略
            boolean shown = isComboAlreadyShown(notice);
            // Steps not above the cached total are dropped silently here, unlike onNoticeAdded,
            // which expires them.
            if(shown) return;
            // 更新combo信息
            prepareGift(notice);
            // Without an active row the step waits in pendingGifts until a row can be added.
            BombItem item = findBombItemByKey(notice.getComboId());
            if(item != null) {
                long delta = System.currentTimeMillis() - item.lastShownTime;
                // Example: if the row last changed 100 ms ago, the step is not shown now;
                // refreshTask shows it once 250 ms have passed, since the raised total stays
                // cached.
                if(delta >= 250) {
                    showGift(notice, null);
                } else {
                    mainHandler.postDelayed(refreshTask, 250); // 因为可能还有连击
                }
            } else {
                // 入队等待处理
                queueGift(notice);
            }
        } else {
            // 非连击礼物直接显示
            showGift(notice, null);
        }
    }

    /**
     * The notice queue reads this as the number of rows that can be on screen, and BombItemHider
     * compares showingCount with it minus one.
     */
    @Override
    public int getCapacity() {
        return maxBombItems;
    }

    /**
     * At most 4 rows; canShowGift refuses new keys once this many are active.
     */
    private int maxBombItems = 4;

    /**
     * 刷新combo
     */
    private List<GiftNotice> readyGifts = new ArrayList<GiftNotice>();
    /**
     * Advances lagging combos one step per tick: combos that are fully shown, uncached or without
     * a row leave comboGifts, and those whose row last changed at least 250 ms ago are collected
     * and shown after the loop. Example: shown 3 with total 7 needs four ticks, about one second.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Stops the loop when nothing is tracked; the next showGift or combo update restarts
            // it.
            if (comboGifts == null || comboGifts.isEmpty()) {
                mainHandler.removeCallbacks(this);
                return;
            }
            Iterator<GiftNotice> it = comboGifts.iterator();
            readyGifts.clear();
            while (it.hasNext()) {
                GiftNotice next = it.next();
                ComboInfo comboInfo = findComboInfo(next);
                if (comboInfo != null && comboInfo.totalCombo > comboInfo.shownCombo) {
                    BombItem item = findBombItemByKey(next.getComboId());
                    if(item == null) {
                        it.remove();
                        continue;
                    }
                    // Rows updated within the last 250 ms are skipped this tick but stay tracked
                    // for the next one.
                    long delta = System.currentTimeMillis() - item.lastShownTime;
                    if (delta >= 250) {
                        readyGifts.add(next);
                    }
                } else {
                    it.remove();
                }
            }
            // showGift runs outside the iterator loop; readyGifts is cleared at the start of every
            // run.
            if (readyGifts.size() > 0) {
                for (GiftNotice getIt : readyGifts) {
                    showGift(getIt, null);
                }
            }
            // Removing first collapses any copies posted by showGift or onNoticeUpdated into this
            // single 250 ms repost.
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, 250);
        }
    };

    /**
     * Retries queued notices every 250 ms and stops rescheduling once pendingGifts is empty.
     */
    private Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            if (pendingGifts.size() <= 0)  return;
            flushPendingGifts();
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, 250);
        }
    };

    /**
     * 处理等待上屏礼物
     */
    private void flushPendingGifts() {
        // Also called by BombItemHider after a row is removed, so a waiting notice can take the
        // freed slot at once.
        if(pendingGifts.size() > 0) {
            Iterator<GiftNotice> it = pendingGifts.iterator();
            while(it.hasNext()) {
                GiftNotice next = it.next();
                // Adding a new row sets displayPaused, so later notices in the same pass get
                // through only if their key matches an active row; the rest wait for the next
                // tick.
                if(canShowGift(next.getComboId())) {
                    showGift(next, null);
                    // A combo stays queued until every step is shown; for example, shown 4 of
                    // total 6 after this call keeps the notice for two more passes.
                    ComboInfo comboInfo = findComboInfo(next);
                    // 没有combo信息或combo全部上屏之后，才移除消息队列
                    if(comboInfo == null || comboInfo.shownCombo == comboInfo.totalCombo) {
                        // 非combo礼物需全部显示后才移除
                        if(!next.isComboGift()) {
                            // Non-combo notices leave only once their ranking reaches their count,
                            // which bindBombItem sets on every show.
                            if(next.getRanking() >= next.getNum()) {
                                it.remove();
                            }
                        } else {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据key查找播放中的BombItem
     *
     * @param comboId
     */
    private BombItem findBombItemByKey(String comboId) {
        // Lookup by exact key among active rows; an empty or null key returns null.
        if(!TextUtils.isEmpty(comboId)) {
            for (BombItem entry : activeBombItems) {
                if (entry.giftKey.equals(comboId)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * 更新连击数字
     * 查找是否存在该连击信息，如果不存在，则缓存之
     * 否则更新之
     *
     */
    private void updateComboInfo(GiftNotice notice) {
        // Only raises the total, never lowers it; with total 5, a step of 3 changes nothing and a
        // step of 9 makes the total 9.
        if(notice == null || notice.getGift() == null || !notice.isComboGift()) return;
        ComboInfo info = findComboInfo(notice);
        if(info != null) {
            // 检测是否需要更新缓存
            if(notice.getCombo() > info.totalCombo) {
                 info.totalCombo = notice.getCombo();
            }
        } else {
            // 缓存礼物combo
            createComboInfo(notice);
        }
    }

    /**
     * 缓存礼物combo
     *
     * @param notice
     */
    private void createComboInfo(GiftNotice notice) {
        // Starting shown at combo minus one makes the next incrementComboShown return exactly this
        // step; combo 1 gives shown 0 and total 1.
        ComboInfo info = new ComboInfo(notice.getCombo() - 1, notice.getCombo());
        cacheComboInfo(notice, info);
    }

    /**
     * Progress of one combo: shownCombo is the last step displayed, totalCombo the highest step
     * received.
     */
    private class ComboInfo {
        private int shownCombo;
        private int totalCombo;

        public ComboInfo(int shownCombo, int totalCombo) {
            this.shownCombo = shownCombo;
            this.totalCombo = totalCombo;
        }

        /**
         * The labels differ from the field names; log readers should map hasShowedCombo to
         * shownCombo and totalShowCombo to totalCombo.
         */
        @Override
        public String toString() {
            return "ComboInfo{" +
                    "hasShowedCombo=" + shownCombo +
                    ", totalShowCombo=" + totalCombo +
                    '}';
        }
    }

    /**
     * 获取下一个要显示的combo数，已全部显示时返回0
     * @param notice
     * @return
     */
    private int incrementComboShown(GiftNotice notice) {
        // A null notice and non-combo notices give 0, which updateComboDigits shows as no counter.
        if(notice == null) return 0;
        if(notice.isComboGift()) {
            ComboInfo info = findComboInfo(notice);
            // Without a cache entry, one is created at combo minus one over combo and the notice's
            // own combo is returned without incrementing.
            if(info == null) {
                createComboInfo(notice);
                return notice.getCombo();
            } else if(info.totalCombo > info.shownCombo) { // 进行逻辑校验
                // Pre-increment: the step returned is also stored as shown.
                return ++info.shownCombo;
            }
        }
        // Also reached when everything is shown, so a step with nothing new returns 0.
        return 0;
    }

    @Nullable
    private ComboInfo findComboInfo(GiftNotice notice) {
        // Looks up by animation type, then by comboId; returns null for non-combo notices or when
        // no entry exists.
        if(notice == null || notice.getGift() == null) return null;
        GiftDO giftDO = notice.getGift();
        if (notice.isComboGift()) {
            LinkedHashMap<String, ComboInfo> cache = comboInfoCache.get(giftDO.giftAnimationType);
            if (cache != null) {
                return cache.get(giftDO.comboId);
            }
        }
        return null;
    }

    private void cacheComboInfo(GiftNotice notice, ComboInfo info) {
        // Entries are grouped per animation type, each group a LinkedHashMap in insertion order,
        // so its first key is the oldest entry.
        if (notice == null || notice.getGift() == null || info == null) return;
        GiftDO giftDO = notice.getGift();
        if (giftDO.isComboGift()) {
            LinkedHashMap<String, ComboInfo> cache = comboInfoCache.get(giftDO.giftAnimationType);
            if (cache == null) {
                cache = new LinkedHashMap<String, ComboInfo>();
                comboInfoCache.put(giftDO.giftAnimationType, cache);
            }
            // 缓存个数大于50时，移除最早的一条
            if(cache.size() > 50) {
                // Eviction runs before the put: at 51 entries the oldest is dropped and the new
                // one added, so a group holds at most 51 entries.
                Set<String> keySet = cache.keySet();
                Iterator<String> it = keySet.iterator();
                if(it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }
            // Putting an existing comboId replaces its progress without moving it in the eviction
            // order.
            cache.put(giftDO.comboId, info);
        }
    }

    /**
     * 检测combo是否已经显示完毕
     *
     * @param notice
     * @return
     */
    private boolean isComboAlreadyShown(GiftNotice notice) {
        // A null notice counts as shown, so callers drop it.
        if(notice == null) return true;
        boolean shown = false;
        if(notice.isComboGift()) {
            ComboInfo info = findComboInfo(notice);
            // Example: a cached total of 8 makes a step of 6 or 8 count as shown, and a step of 9
            // not.
            if (info != null && info.totalCombo >= notice.getCombo()) {
                shown = true;
            }
        }
        return shown;
    }

    private long computeHoldDuration(int animationType, int comboLevel, int num) {
        // Type 4 holds 2000 ms, type 2 holds 5000 ms, type 3 holds 10000 ms; any other type uses
        // the combo level: 1 or 2 give 2000, 3 gives 3000, 4 gives 4000, 5 gives 5000, and any
        // other level 1000.
        long duration = 2000;
        switch (animationType) {
            case 4:
                duration = level2Delay;
                break;
            case 2:
                duration = 5000;
                break;
            case 3:
                duration = 10000;
                break;
            default:
                switch (comboLevel) {
                    case 2:
                    case 1:
                        duration = level2Delay;
                        break;
                    case 3:
                        duration = level3Delay;
                        break;
                    case 4:
                        duration = level4Delay;
                        break;
                    case 5:
                        duration = 5000;
                        break;
                    default:
                        duration = level1Delay;
                        break;
                }
                break;
        }
        return duration;
    }

    /**
     * View holder for one notice row, inflated once and reused through the idle pool; the plain
     * fields carry per-gift state set by showGift and obtainBombItem.
     */
    private static class BombItem{
        // 底部信息容器
        public View rootView;
        public View infoLayout;
        public View messageLayout;
        public ImageView senderLogo;
        public ImageView giftImage;
        public TextView senderNameView; // 送礼者
        public TextView messageText;  // 发、送、连击等信息
        public TextView numText; // 礼物数字
        public LinearLayout numLayout; // 数字图片父容器

        public ImageView thousandIcon;
        public ImageView hundredIcon;
        public ImageView dozenIcon;
        public ImageView unitIcon;
        public ImageView clickIcon; // 连击图片
        public ImageView frameImage; // bomb边缘帧动画
        public ImageView upliftFrame; // 升级边框
        public ImageView starImage; // 星气泡

        public View bombLayout; // 数字+连击父容器
        public FrameLayout giftLayout; // 飞礼物，点亮灯容器
        private GiftNoticeLightView lightView; // 灯光效果

        // 动画相关属性
        public String giftKey = "";
        /**
         * 0 for non-combo rows; for combo rows, the level stored when the row was added or last
         * raised, compared against incoming levels to trigger the uplift effect.
         */
        public int comboLevel = 0;
        public int giftNum = 0;
        public boolean isCombo;
        public boolean isAnimating;
        public String imageUrl = "";
        public String extraText = "";
        public String senderName = "";
        /**
         * Milliseconds of the last combo update, used for the 250 ms spacing of combo steps.
         */
        public long lastShownTime;

        // 明星相关
        public int starvipType;
        public int starvipLevel;
        public int mysticStatus;

        // 送礼相关
        public boolean hiddenFromViewer;
        public boolean ended;
        public boolean sentToPkOthers;
        public boolean isSongGift;

        /**
         * Views are found by id in the row layout once, at inflation, and the references are kept
         * for every reuse.
         */
        public BombItem(View rootView) {
            this.rootView = rootView;
            messageLayout = rootView.findViewById(R.id.fa_gift_message_layout_2);
            senderLogo = (ImageView) rootView.findViewById(R.id.fa_sender_user_logo_2);
            giftImage = (ImageView) rootView.findViewById(R.id.fa_gift_image);
            senderNameView = (TextView)rootView.findViewById(R.id.fa_sender_name_2);
            messageText = (TextView) rootView.findViewById(R.id.fa_gift_message_2);
            numText = (TextView) rootView.findViewById(R.id.fa_gift_num_2);

            thousandIcon = (ImageView) rootView.findViewById(R.id.fa_thousand_icon_2);
            hundredIcon = (ImageView) rootView.findViewById(R.id.fa_hundred_icon_2);
            dozenIcon = (ImageView) rootView.findViewById(R.id.fa_dozen_icon);
            unitIcon = (ImageView) rootView.findViewById(R.id.fa_sevel_icon_2);
            clickIcon = (ImageView) rootView.findViewById(R.id.fa_click_icon);
            frameImage = (ImageView) rootView.findViewById(R.id.fa_frame_image);
            numLayout = (LinearLayout)rootView.findViewById(R.id.fa_bomb_num_layout);

            bombLayout = rootView.findViewById(R.id.fa_bomb_layout);
            upliftFrame = (ImageView) rootView.findViewById(R.id.fa_uplevel_frame_2);
            giftLayout = (FrameLayout) rootView.findViewById(R.id.fa_gift_layout_2);
            lightView = (GiftNoticeLightView) rootView.findViewById(R.id.fa_gift_message_light_view);
            starImage = (ImageView) rootView.findViewById(R.id.fa_bomb_star_img);
            infoLayout = rootView.findViewById(R.id.fa_gift_notice_info_layout);
        }

        /**
         * 重置状态
         */
        private void resetVisuals() {
            // Clears light, star and light listener; used for non-combo rows so a reused combo row
            // loses its level effects.
            lightView.setAnimationDrawable(0);
            starImage.setVisibility(View.GONE);
            lightView.setAnimatorListenerAdapter(null);
            lightView.setLightResource(0);
        }
    }

    /**
     * Timer that ends one row's time on screen; stored as the row root's tag and posted on the
     * delegate's mainHandler. It reaches the delegate through a WeakReference and does nothing
     * once the delegate is gone.
     */
    private static class BombItemHider implements Runnable{

        private WeakReference<AllInOneGiftNoticeDelegate> delegateRef;
        private View bombLayout;
        private View itemView;
        private BombItem item;
        /**
         * False on the first run, which may extend the row by one second; true makes the next run
         * hide the row at once.
         */
        private boolean autoRepeat;
        /**
         * Kept across rebinds and unbind, so the first non-null listener stays in use for expiring
         * this row's notices.
         */
        private NoticeExpiryListener callback;

        public BombItemHider(AllInOneGiftNoticeDelegate delegate) {
            delegateRef = new WeakReference<>(delegate);
        }

        /**
         * A null item is ignored; a null callback keeps the previous one.
         */
        public void bind(BombItem item, boolean autoRepeat, NoticeExpiryListener callback) {
            if(item == null) return;
            this.item = item;
            itemView = item.rootView;
            this.autoRepeat = autoRepeat;
            bombLayout = item.bombLayout;
            if(callback != null) this.callback = callback;
        }

        /**
         * Clears the row references so a later run of this timer returns early.
         */
        public void unbind() {
            item = null;
            itemView = null;
            autoRepeat = false;
            bombLayout = null;
        }

        @Override
        public void run() {
            // itemView is null after unbind, so a stale post after the row was removed does
            // nothing.
            AllInOneGiftNoticeDelegate delegate = delegateRef.get();
            if(itemView == null || delegate == null)
                return;

            if (autoRepeat) {
                hideItem();
            } else { // 第一次自动轮询
                // With capacity 4 the row is extended only while fewer than 3 rows are showing: 2
                // showing gives one more second, 3 or more hides now.
                if (delegate.showingCount.get() < delegate.getCapacity() - 1) { // 数目小一个
                    bind(item, true, callback);
                    if(delegate.mainHandler != null) delegate.mainHandler.postDelayed(this, 1000);
                    else hideItem();
                } else {
                    hideItem();
                }
            }
        }

        private void hideItem() {
            // Expires every notice merged into the row, then the row's current notice, then fades
            // the row and returns it to the pool.
            if(itemView != null) {
                // 取消该礼物的所有回调
                if(callback != null) {
                    // 获取当前最大combo
                    if(item.giftLayout != null && item.giftLayout.getTag() != null
                            && (item.giftLayout.getTag() instanceof GiftNotice)) {
                        // The current notice is expired last and alone, after the list loop skips
                        // it.
                        GiftNotice key = (GiftNotice) item.giftLayout.getTag();
                        // 逐个释放gift Notice
                        if(item.numText != null && item.numText.getTag() instanceof ArrayList) {
                            ArrayList<GiftNotice> notices = (ArrayList<GiftNotice>) item.numText.getTag();
                            for (GiftNotice notice : notices) {
                                // 防止多次回调
                                if(key != notice) {
                                    callback.onNoticeExpired(notice);
                                }
                            }
                            // Clearing the list gives the row an empty notice list when reused.
                            item.numText.setTag(null);
                        }
                        callback.onNoticeExpired(key);
                    }
                }
                final AllInOneGiftNoticeDelegate delegate = delegateRef.get();
                if(delegate != null) {
                    // Decremented as hiding starts, before the row leaves the layout, so new rows
                    // can count on the slot during the fade.
                    delegate.showingCount.decrementAndGet(); // 减少显示礼物个数
                    delegate.currentAnimator = new AnimatorSet();
                    // The row fades out while moving up by its own height over 250 ms.
                    ObjectAnimator a1 = ObjectAnimator.ofFloat(itemView, "alpha", 1, 0);
                    ObjectAnimator a2 = ObjectAnimator.ofFloat(itemView, "translationY", itemView.getTranslationY(),
                            itemView.getTranslationY() - itemView.getHeight());
                    delegate.currentAnimator.playTogether(a1, a2);
                    delegate.currentAnimator.setDuration(250);

                    AnimatorListenerAdapter bl = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (itemView == null) return;
                            // The translation is reset before removal so a reused row appears at
                            // its normal position.
                            itemView.setTranslationY(0);
                            // 移除自己
                            itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides the counter area so a reused row does not show old
                                    // digits before its entry animation.
                                    if (bombLayout != null) {
                                        bombLayout.setVisibility(View.GONE);
                                    }
                                    // A reused row must be visible when added again.
                                    if (itemView != null && itemView.getVisibility() != View.VISIBLE) {
                                        itemView.setVisibility(View.VISIBLE);
                                    }
                                    if (delegate != null) {
                                        // The row moves from active to idle and the pause lifts
                                        // before removeView, so the flush below sees the freed
                                        // slot.
                                        delegate.activeBombItems.remove(item);
                                        delegate.idleBombItems.add(item);
                                        delegate.setPaused(false);
                                        delegate.noticeLayout.removeView(itemView);
                                        unbind();
                                        // Shows waiting notices right away instead of waiting for
                                        // the next pendingTask tick.
                                        delegate.flushPendingGifts();
                                    }
                                }
                            });
                        }
                    };
                    delegate.currentAnimator.addListener(bl);
                    // Pausing for the fade keeps canShowGift from adding rows while this one is
                    // still leaving.
                    delegate.setPaused(true);
                    delegate.currentAnimator.start();
                }
            }
        }
    }
}
