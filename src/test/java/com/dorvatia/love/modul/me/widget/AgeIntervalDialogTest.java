package com.dorvatia.love.modul.me.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.common.pair.Pair;
import com.dorvatia.love.modul.me.widget.wheel.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The age range of the partner conditions: the user drags the wheels, a minimum pulls the
 * maximum above it, and confirm hands the range on; a range set the wrong way round is put right.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeIntervalDialogTest {

    /** Drags the picker up by whole rows (a row is a fifth of its height) and lets go. */
    public static void dragUp(PickerView picker, int rows) {
        float row = picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= rows; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * row - 1, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + rows * 10 + 10, MotionEvent.ACTION_UP, x, y - rows * row - 1, 0));
    }

    @Test
    public void draggedMinimumLiftsTheMaximumAndConfirmHandsTheRangeOn() {
        Application app = RuntimeEnvironment.getApplication();
        AgeIntervalDialog dialog = new AgeIntervalDialog(app, R.style.Dorvatia_Custom_Dialog);
        final boolean[] confirmed = {false};
        dialog.setCancelListener(new AgeIntervalDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }
        });
        dialog.setRange("20", "30");
        dialog.show();
        MainThread.idle();

        PickerView min = (PickerView) dialog.findViewById(R.id.min);
        PickerView max = (PickerView) dialog.findViewById(R.id.max);
        assertEquals("20", min.getSelected());
        assertEquals("30", max.getSelected());

        // "不限", 18, 19, 20 ... : three rows down from 20 is 23; the maximum follows to 24.
        dragUp(min, 3);
        assertEquals("23", min.getSelected());
        assertEquals("24", max.getSelected());

        dialog.findViewById(android.R.id.button1).performClick();
        Pair<Integer, Integer> range = dialog.getRange();
        assertEquals(Integer.valueOf(23), range.getFirst());
        assertEquals(Integer.valueOf(24), range.getSecond());
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rangeGivenTheWrongWayRoundOrUnlimitedIsPutRight() {
        AgeIntervalDialog dialog = new AgeIntervalDialog(RuntimeEnvironment.getApplication(), R.style.Dorvatia_Custom_Dialog);
        dialog.setRange("40", "30");
        assertEquals(Integer.valueOf(40), dialog.getRange().getFirst());
        assertEquals(Integer.valueOf(40), dialog.getRange().getSecond());

        // Text that is no age means no limit; ages past the bounds are held to 18..75.
        dialog.setRange("不限", "99");
        assertEquals(Integer.valueOf(0), dialog.getRange().getFirst());
        assertEquals(Integer.valueOf(75), dialog.getRange().getSecond());
        View minView = dialog.findViewById(R.id.min);
        assertEquals("不限", ((PickerView) minView).getSelected());
    }
}
