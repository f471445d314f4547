/*
 * Sends touches on a TextView to the span under the finger. A standard ClickableSpan gets onClick,
 * and a ClickableImageSpan gets its listener. Press-down highlights the span's range as a
 * selection, and lift-up fires the click. One lazily created instance is shared through
 * sharedInstance().
 */
package com.dorvatia.love.modul.liveroom.publichat.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovementMethod extends LinkMovementMethod {

    private static ClickableLinkMovementMethod instance;

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static ClickableLinkMovementMethod sharedInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean flag = false;

        int action = event.getAction();

        // Only ACTION_UP and ACTION_DOWN are examined; moves, cancels and other actions return
        // false without any span lookup.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates, so the line and character offset match the text actually under the
            // finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // ClickableImageSpan is not a ClickableSpan, so it has to be queried separately.
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            ClickableImageSpan[] imageSpans = buffer.getSpans(off, off, ClickableImageSpan.class);

            // When both kinds of span cover the offset, the ClickableSpan wins; only the first
            // span of each array is used.
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(spans[0]),
                            buffer.getSpanEnd(spans[0]));
                }
                flag = true;
            } else if (imageSpans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    ClickableImageSpan.OnSpanClickListener listener = imageSpans[0].listener;
                    if (listener != null) {
                        listener.onSpanClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(imageSpans[0]),
                            buffer.getSpanEnd(imageSpans[0]));
                }
                flag = true;
            } else {
                // A touch on plain text clears any earlier selection and returns false.
                Selection.removeSelection(buffer);
            }
        }

        // true means a span handled the event; super.onTouchEvent is never called.
        return flag;
    }
}
