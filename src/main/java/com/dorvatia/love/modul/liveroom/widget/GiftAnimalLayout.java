/*
 * Runs a first-in, first-out queue of gifts through one fixed bar of sender text, picture and
 * count, with at most one gift current at a time. showNext takes the next gift, fills the views
 * and schedules finishCurrent after SHOW_MILLIS. finishCurrent then either reschedules the same
 * gift while repeats remain, or reports the gift finished and moves on. The paused flag only stops
 * the move to the next gift.
 */
package com.dorvatia.love.modul.liveroom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Shows the small gift animations one after the other: a bar with the sender, the gift picture and
 * the count, for {@link #SHOW_MILLIS} each (repeated rpt times). When a gift is done its callback
 * hears onFinishingRender and onFinishRender. Paused, the queue waits.
 */
public class GiftAnimalLayout extends LinearLayout {

    static final long SHOW_MILLIS = 2000L;

    /**
     * Gifts waiting behind current. current is null when nothing is on screen, and addGift and
     * resume test for that before starting a gift.
     */
    private final Queue<GiftParams> queue = new ArrayDeque<>();
    private GiftParams current;
    private boolean paused;
    private final TextView senderText;
    private final ImageView giftImage;
    private final TextView countText;

    private final Runnable finishCurrent = new Runnable() {
        @Override
        public void run() {
            GiftParams done = current;
            current = null;
            if (done != null) {
                // Repeats happen even while paused. With rpt 3 the same gift stays for three
                // periods (6000 ms) before its callback fires; rpt 1 or less means a single
                // period.
                if (done.rpt > 1) {
                    done.rpt--;
                    current = done;
                    postDelayed(this, SHOW_MILLIS);
                    return;
                }
                // Both callback methods are called back to back with the same item, and only after
                // the last repeat.
                if (done.renderListener != null) {
                    done.renderListener.onFinishingRender(done.item);
                    done.renderListener.onFinishRender(done.item);
                }
            }
            // While paused, current stays null after the finished gift, so resume can pick up the
            // queue through showNext.
            if (paused) {
                return;
            }
            showNext();
        }
    };

    public GiftAnimalLayout(Context context) {
        this(context, null);
    }

    public GiftAnimalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        senderText = new TextView(context);
        giftImage = new ImageView(context);
        countText = new TextView(context);
        addView(senderText);
        addView(giftImage);
        addView(countText);
    }

    public void addGift(GiftParams params) {
        if (params == null) {
            return;
        }
        queue.add(params);
        // A gift added while another is showing, or while paused, waits in the queue until
        // finishCurrent or resume reaches it.
        if (current == null && !paused) {
            showNext();
        }
    }

    private void showNext() {
        current = queue.poll();
        // An empty queue blanks the bar and leaves current null, so the next addGift starts at
        // once.
        if (current == null) {
            senderText.setText("");
            countText.setText("");
            giftImage.setImageBitmap(null);
            return;
        }
        senderText.setText(current.senderName);
        countText.setText(current.countText);
        giftImage.setImageBitmap(current.bitmap);
        postDelayed(finishCurrent, SHOW_MILLIS);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (current == null) {
            showNext();
        }
    }

    /**
     * Drops every waiting gift; their callbacks hear nothing more.
     */
    public void release() {
        // Removing the pending runnable stops a scheduled finishCurrent from firing callbacks or
        // showing more. The views keep whatever they last showed.
        removeCallbacks(finishCurrent);
        queue.clear();
        current = null;
    }

    public static class GiftParams {
        final int level;
        final String senderName;
        final String countText;
        final Bitmap bitmap;
        final RenderCallback renderListener;
        int rpt;
        final String giftId;
        final AnimationItem item;

        public GiftParams(int level, String senderName, String countText, Bitmap bitmap,
                          RenderCallback renderListener, int rpt, String giftId, AnimationItem item) {
            this.level = level;
            this.senderName = senderName;
            this.countText = countText;
            this.bitmap = bitmap;
            this.renderListener = renderListener;
            this.rpt = rpt;
            this.giftId = giftId;
            this.item = item;
        }
    }
}
