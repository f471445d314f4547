/*
 * Animates a burst of copies of a gift bitmap inside a container view. Each copy flies along a
 * quadratic Bezier curve from a given position to a random point in a region sized by the gift
 * count, stays for two seconds, then is removed. showGift creates one view and one AnimatorSet per
 * copy and counts them in activeCount. When a GiftDO is supplied, it records them as a GiftBatch
 * so later calls can evict, cancel or re-skin them. removeOverflow ends the oldest batches to keep
 * room under maxGiftCount, updateImage swaps in a new bitmap, and cancelAll ends every tracked
 * batch.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 粒子物理动画
 */
public class GiftFlyAnimator {

    /** 最大执行礼物个数 */
    private final int maxGiftCount = 90;
    /**
     * margin is 16dp, subtracted from the half-size shift of the launch position; edgeMargin is
     * the 10dp gap from the right screen edge for small bursts.
     */
    private int margin;
    private int edgeMargin;

    private Random random;

    private ViewGroup container;
    private Context context;

    /** 执行中礼物个数 */
    private int activeCount;

    /**
     * Source of batch ids, incremented once per showGift call that passes the input checks.
     */
    private long nextBatchId;

    private int screenWidth;
    private int screenHeight;
    /**
     * Region for large bursts: the full screen width, and a height of three quarters of the screen
     * width, for example 810px on a 1080px-wide screen.
     */
    private int boundWidth;
    private int boundHeight;

    /**
     * Topmost y for start points: the title bar height plus 10dp plus the status bar height, set
     * in initDimens.
     */
    private int topOffset;

    private int firstRowGap;

    /**
     * initDimens replaces the 64 defaults with 40dp; smallWidth and smallHeight hold 50dp, which
     * is used for bursts of 1 to 15 copies.
     */
    private int defaultWidth = 64;
    private int defaultHeight = 64;
    private int smallWidth;
    private int smallHeight;

    /**
     * Sizes of the random landing area for each count band; see xOffset and yOffset.
     */
    private int xOffsetLow;
    private int yOffsetLow;
    private int mediumOffset;
    private int yOffsetMid;
    private int xOffsetHigh;

    /**
     * batchId is a per-instance sequence number assigned at creation. A batch leaves the list when its last view
     * finishes fading, when it is evicted by removeOverflow, or in cancelAll.
     */
    private static class GiftBatch {
        long batchId;
        List<Animator> animators;
        String giftKey;
        List<ImageView> views;
        boolean finished;
        int repeatCount;
        String giftId;

        public GiftBatch(long batchId, List<Animator> animators, String giftKey, List<ImageView> views, int repeatCount, String giftId) {
            this.batchId = batchId;
            this.animators = animators;
            this.giftKey = giftKey;
            this.views = views;
            this.repeatCount = repeatCount;
            this.giftId = giftId;
        }
    }

    private LinkedList<GiftBatch> batches = new LinkedList<>();

    public GiftFlyAnimator(ViewGroup container, Context context) {
        this.container = container;
        this.context = context;
        random = new Random();
        initDimens(context);
    }

    private void initDimens(Context context) {
        firstRowGap = SystemUtils.dpToPx(context, 32.5f);
        edgeMargin = SystemUtils.dpToPx(context, 10);
        // 低区域计算
        xOffsetLow = SystemUtils.dpToPx(context, 170);
        yOffsetLow = SystemUtils.dpToPx(context, 175);
        margin = SystemUtils.dpToPx(context, 16);
        // 中区域计算
        mediumOffset = SystemUtils.dpToPx(context, 189);
        yOffsetMid = SystemUtils.dpToPx(context, 162);
        // 高区域计算
        xOffsetHigh = SystemUtils.dpToPx(context, 243);

        defaultWidth = SystemUtils.dpToPx(context, 40);
        defaultHeight = SystemUtils.dpToPx(context, 40);
        smallWidth = SystemUtils.dpToPx(context, 50);
        smallHeight = SystemUtils.dpToPx(context, 50);

        screenWidth = SystemUtils.getDisplayWidth(context);
        screenHeight = SystemUtils.getDisplayHeight(context);
        boundWidth = screenWidth;
        computeBoundHeight();

        // 礼物飞出顶部偏移量 = 顶部title bar 高度 + 状态栏高度 + 页边距(10dp)。
        topOffset = (int) (this.context.getResources().getDimension(R.dimen.fa_live_room_title_bar))
                    + SystemUtils.dpToPx(this.context, 10)
                    + SystemUtils.getStatusBarHeightFallback(this.context);
    }

    /** 计算底部Y坐标 */
    private void computeBoundHeight() {
        boundHeight = (int) (screenWidth * 3f / 4f);
    }

    /**
     * 飞行礼物
     *
     * @param totalCount 礼物根据count显示的个数
     */
    public void showGift(final Point position, final int totalCount, Bitmap bitmap, String key, GiftDO giftDo) {
        // Nothing is shown in playback-only rooms. Bursts of 90 or more copies, non-positive
        // counts and a null or recycled bitmap are dropped.
        if (RoomState.isPlaybackOnly()) {
            return;
        }
        // 个数超出范围时不显示
        if (bitmap == null || bitmap.isRecycled() || totalCount <= 0 || totalCount >= maxGiftCount) {
            return;
        }

        // Eviction runs before the new views are added, so the space is made with this burst
        // already counted.
        removeOverflow(totalCount);
        List<Animator> animators = new ArrayList<>();
        List<ImageView> activeViews = new ArrayList<>();
        final long batchId = nextBatchId++;

        // The caller's Point is shifted in place by half the copy size less margin; for 3 copies,
        // that is 25dp - 16dp = 9dp left and up.
        position.x -= (widthFor(totalCount) / 2 - margin);
        position.y -= (heightFor(totalCount) / 2 - margin);

        final Point startPoint = startPoint(totalCount);
        for (int i = 0; i < totalCount; i++) {
            // Only the final copy is flagged as last, so the end of its fade removes the batch.
            addGiftView(position, bitmap, i == totalCount - 1, batchId, startPoint, totalCount, animators, activeViews);
            activeCount++;
        }
        // Without a GiftDO, the views still animate and count toward activeCount, but no batch is
        // kept, so they cannot be evicted, cancelled or re-skinned.
        if (giftDo != null) {
            GiftBatch giftBatch = new GiftBatch(batchId, animators, key, activeViews, giftDo.getRpt(), giftDo.getGid());
            batches.add(giftBatch);
        }
    }


    private void removeOverflow(int count) {
        while (true) {
            if (activeCount + count <= maxGiftCount) {
                return;
            } else if (batches.size() > 0) {
                GiftBatch batch = batches.removeFirst();
                cancelBatch(batch);
            } else {
                return;
            }
        }
    }

    private void cancelBatch(GiftBatch batch) {
        if (batch != null && batch.animators.size() > 0) {
            for (Animator animator : batch.animators) {
                if (animator != null && animator.isRunning()) {
                    // Only sets that are still running are ended; finished ones have already
                    // removed their views.
                    animator.end();
                }
            }
        }
    }

    private void addGiftView(final Point position, Bitmap bitmap, boolean last, final long batchId, final Point startPoint, int totalCount, List<Animator> animators, List<ImageView> activeViews) {
        final ImageView view = createImageView(bitmap, totalCount);
        container.addView(view);
        // The tag carries the last-copy flag that the fade listener reads.
        view.setTag(last);
        final Animator flyAnimator = createFlyAnimator(view, position, startPoint, totalCount);
        Animator fadeAnimator = createFadeAnimator(view, batchId, bitmap);
        AnimatorSet animatorSet = new AnimatorSet();
        // The flight runs first, then the fade step, both in one set, so ending the set stops
        // both.
        animatorSet.play(fadeAnimator).after(flyAnimator);
        animatorSet.setTarget(view);
        animatorSet.start();
        animators.add(animatorSet);
        activeViews.add(view);
    }

    private Animator createFadeAnimator(final View target, final long batchId, final Bitmap bitmap) {

        // Animates no view property: it is a 2-second pause after the flight, and its end listener
        // then detaches the view, drops the whole batch if this is the last copy, and decrements
        // activeCount.
        ValueAnimator animator = ValueAnimator.ofInt(1);
        animator.setDuration(2000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (target != null) {
                    ((ViewGroup) (target.getParent())).removeView(target);
                    if (target.getTag() != null && (boolean) target.getTag()) {
                        // last animation is finished.
                        removeBatch(batchId);
                    }
                    activeCount--;
                }
            }
        });
        return animator;
    }

    private void removeBatch(long batchId) {
        Iterator<GiftBatch> iterator = batches.iterator();
        while (iterator.hasNext()) {
            GiftBatch giftBatch = iterator.next();
            if (batchId == giftBatch.batchId) {
                iterator.remove();
            }
        }
    }

    private Animator createFlyAnimator(final View view, Point position, Point point, int giftCount) {
        final Point targetPoint = randomTarget(point, giftCount);
        // The control point sits at the start x, two thirds of the way down to the target y, so
        // copies drop almost vertically and curve sideways near the end. For example, from y 200
        // to y 500 the control y is 400.
        Point controlPoint = new Point(position.x, position.y + (targetPoint.y - position.y) * 2 / 3);
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(controlPoint),
                position, targetPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final Point point = (Point) valueAnimator.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);
            }
        });
        // The decelerate interpolator slows the 1000 ms flight as it lands.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        return animator;
    }

    /** 根据礼物个数确定随机点 */
    private Point randomTarget(Point point, int giftCount) {
        // Each copy lands at a random point in a box that starts at the burst's start point and
        // extends by xOffset and yOffset. For counts above 49 both offsets are 0, so every copy
        // lands on the start point.
        return new Point(randomBetween(point.x, point.x + xOffset(giftCount)),
                randomBetween(point.y, point.y + yOffset(giftCount)));
    }

    private int yOffset(int giftCount) {
        // Counts 1 to 10 give yOffsetLow (175dp), 11 to 30 give yOffsetMid (162dp), and 31 to 49
        // give mediumOffset (189dp); anything else gives 0.
        if (giftCount > 0 && giftCount <= 5) {
            return yOffsetLow;
        } else if (giftCount > 5 && giftCount <= 10) {
            return yOffsetLow;
        } else if (giftCount > 10 && giftCount <= 30) {
            return yOffsetMid;
        } else if (giftCount > 30 && giftCount <= 49) {
            return mediumOffset;
        }
        return 0;

    }

    /** 飞行区域横向范围：按礼物个数 (1-5,6-10,11-30,31-49) */
    private int xOffset(int giftCount) {
        // Counts 1 to 10 give 170dp, 11 to 30 give 189dp, and 31 to 49 give 243dp; anything else
        // gives 0.
        if (giftCount > 0 && giftCount <= 5) {
            return xOffsetLow;
        } else if (giftCount > 5 && giftCount <= 10) {
            return xOffsetLow;
        } else if (giftCount > 10 && giftCount <= 30) {
            return mediumOffset;
        } else if (giftCount > 30 && giftCount <= 49) {
            return xOffsetHigh;
        }
        return 0;
    }

    private int widthFor(int giftCount) {
        // Bursts of 1 to 15 copies use the 50dp size, and larger ones use the 40dp size.
        if (giftCount > 0 && giftCount <= 15) {
            return smallWidth;
        }
        return defaultWidth;
    }

    private int heightFor(int giftCount) {
        if (giftCount > 0 && giftCount <= 15) {
            return smallHeight;
        }
        return defaultHeight;
    }

    private Point startPoint(int giftCount) {
        // Up to 10 copies start from a fixed point on the right, with x equal to the screen width
        // less 10dp, 50dp and 170dp, which is 230dp from the right edge. Larger bursts start at a
        // random point, bounded so the landing box fits in boundWidth and boundHeight when those
        // leave room.
        if (giftCount <= 10) {
            Point point = new Point();
            // 屏幕内右侧 排列
            point.x = screenWidth - edgeMargin - smallWidth - xOffset(giftCount);
            // 顶部偏移量下方 firstRowGap 处
            point.y = topOffset + firstRowGap;
            return point;
        } else {
            Point point = new Point();
            point.x = randomBetween(0, boundWidth - smallWidth - xOffset(giftCount));
            point.y = randomBetween(topOffset, boundHeight - smallHeight - yOffset(giftCount));
            return point;
        }
    }

    /** 返回 min 到 max(min, max) 之间的随机数 */
    private int randomBetween(int min, int max) {
        // When min exceeds max, the range collapses and min is returned; for example, (5, 3) gives
        // 5. Otherwise both ends are included; for example, (2, 4) gives 2, 3 or 4.
        int upper = min > max ? min : max;
        return (min + random.nextInt(upper - min + 1));
    }

    private Context getContext() {
        return context;
    }

    private ImageView createImageView(Bitmap bitmap, int totalCount) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(widthFor(totalCount),
                heightFor(totalCount)));
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    public void cancelAll() {
        if (batches.size() > 0) {
            // The batches are copied and the list cleared before they are ended, so fade listeners
            // that call removeBatch do not change the list being iterated.
            LinkedList<GiftBatch> giftBatches = new LinkedList<>();
            giftBatches.addAll(batches);
            batches.clear();
            for (GiftBatch batch : giftBatches) {
                cancelBatch(batch);
            }
        }
    }

    public void updateImage(String key, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Iterator<GiftBatch> iterator = batches.iterator();
            while (iterator.hasNext()) {
                GiftBatch giftBatch = iterator.next();
                // The finished flag makes the swap happen once per batch, and views already
                // removed from the container are skipped.
                if (giftBatch.giftKey.equals(key) && !giftBatch.finished) {
                    List<ImageView> views = giftBatch.views;
                    giftBatch.finished = true;
                    for (ImageView view : views) {
                        if (view.getParent() != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * 贝塞尔差值器
     */
    private static class BezierEvaluator implements TypeEvaluator {

        private Point controlPoint;

        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            return interpolate(t, (Point) startValue, (Point) endValue);
        }

        private BezierEvaluator(Point point) {
            this.controlPoint = point;
        }

        private Point interpolate(float t, Point from, Point to) {
            // Quadratic Bezier: (1-t)² times start, plus 2t(1-t) times control, plus t² times end,
            // truncated to int, where t is the interpolated fraction.
            int x = (int) ((1 - t) * (1 - t) * from.x + 2 * t * (1 - t) * controlPoint.x + t * t * to.x);
            int y = (int) ((1 - t) * (1 - t) * from.y + 2 * t * (1 - t) * controlPoint.y + t * t * to.y);
            return new Point(x, y);
        }

    }
}
