/*
 * Shows a numeric keypad dialog for typing a count of up to nine digits and hands a positive
 * result to a NumInputCallback. show() inflates the keypad view and builds the Dialog only once,
 * then reuses both on later calls. Each key tap must pass ClickThrottle before it edits a shared
 * StringBuilder, which is mirrored into the input TextView. Showing and dismissing post
 * SwitchEvent on the EventBus. Dismissal also posts a ToggleEvent whose flag tells whether the
 * dialog closed without going through dismiss().
 */
package com.dorvatia.love.modul.liveroom.gift.numinput;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.guard.DialogWindowHelper;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.ToggleEvent;
import com.dorvatia.love.modul.liveroom.event.SwitchEvent;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class NumInputDialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, View.OnClickListener {
    private Activity activity;

    private boolean inRoom;

    private NumInputEventRelay.NumInputCallback callback;

    private View inputView;

    private boolean viewCreated;

    private TextView inputText;

    private View backspaceButton;

    /**
     * Digits typed so far. It stays null until the first digit is tapped, and clearInput() empties
     * it rather than discarding it.
     */
    private StringBuilder inputBuffer;

    private Dialog dialog;

    private String emptyHint;

    /**
     * Reset to true on every show, and only dismiss() turns it false. A close by touching outside
     * or by Back therefore reports true in the ToggleEvent.
     */
    private boolean confirmOnDismiss = true;

    Handler handler;

    public NumInputDialog(Activity activity, boolean inRoom) {
        this.activity = activity;
        this.inRoom = inRoom;
        // Bound to the main looper, so the deferred SwitchEvent posts always run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private void buildView() {
        // Set first so later show() calls skip rebuilding. The layout is inflated with no parent
        // because the Dialog takes it as its content view.
        viewCreated = true;
        inputView = LayoutInflater
                .from(activity)
                .inflate(R.layout.fa_liveroom_giftstore_input_num_layout, null);
        inputText = (TextView) inputView.findViewById(R.id.fa_input);
        inputView.findViewById(R.id.fa_digit_0).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_1).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_2).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_3).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_4).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_5).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_6).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_7).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_8).setOnClickListener(this);
        inputView.findViewById(R.id.fa_digit_9).setOnClickListener(this);

        inputView.findViewById(R.id.fa_cancel).setOnClickListener(this);
        backspaceButton = inputView.findViewById(R.id.fa_backspace);
        backspaceButton.setOnClickListener(this);
        inputView.findViewById(R.id.fa_confirm_btn).setOnClickListener(this);

        // Holding backspace starts repeated deletion after one second.
        backspaceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so a tap still reaches onClick and
                // deletes one digit. Holding past 1000 ms starts backspaceRepeater, which runs
                // until the finger lifts or the gesture is cancelled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backspaceButton.postDelayed(backspaceRepeater, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        backspaceButton.removeCallbacks(backspaceRepeater);
                        break;
                }
                return false;
            }
        });
    }

    public void show(int width, int height, int gravity) {
        // The view and the Dialog are each built once and reused. Text typed before an
        // outside-touch close is still there on the next show().
        if (!viewCreated || null == inputView) {
            buildView();
        }
        if (null == dialog) {
            dialog = new Dialog(activity, R.style.fa_Dorvatia_LiveRoom_Dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(inputView);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
        }
        Window window = dialog.getWindow();
        // The window is sized at 375 dp converted to pixels, uses the caller's gravity, and takes
        // its mode from RoomState.isPlaybackOnly().
        DialogWindowHelper.applyDialogWindow(RoomState.isPlaybackOnly(),
                SystemUtils.dpToPx(AppHelper.getApplication(), 375.0F), gravity, window);
        dialog.show();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        confirmOnDismiss = true;
        postShowEvent(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This event is posted at once, while the SwitchEvent(false) that follows is deferred
        // through the handler.
        EventBus.getDefault().post(new ToggleEvent(confirmOnDismiss));

        postShowEvent(false);
    }

    private void postShowEvent(final boolean show) {
        // A zero delay still defers the post to a later pass of the main loop, so subscribers see
        // it only after the show or dismiss callback returns.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new SwitchEvent(show));
                                }
                            },
                0);
    }

    public void dismiss() {
        if (null != dialog) {
            // Marks the close as coming from code, so onDismiss reports false. If no dialog has
            // been built yet, nothing happens.
            confirmOnDismiss = false;
            dialog.dismiss();
        }
    }

    private void clearInput() {
        if (null != inputBuffer) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        if (null != inputText) {
            inputText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that the throttle rejects are dropped entirely, not queued.
        if (!ClickThrottle.acceptClick300ms()) {
            return;
        }
        int viewid = v.getId();
        if (viewid == R.id.fa_digit_0) {
            appendDigit(0);
        } else if (viewid == R.id.fa_digit_1) {
            appendDigit(1);
        } else if (viewid == R.id.fa_digit_2) {
            appendDigit(2);
        } else if (viewid == R.id.fa_digit_3) {
            appendDigit(3);
        } else if (viewid == R.id.fa_digit_4) {
            appendDigit(4);
        } else if (viewid == R.id.fa_digit_5) {
            appendDigit(5);
        } else if (viewid == R.id.fa_digit_6) {
            appendDigit(6);
        } else if (viewid == R.id.fa_digit_7) {
            appendDigit(7);
        } else if (viewid == R.id.fa_digit_8) {
            appendDigit(8);
        } else if (viewid == R.id.fa_digit_9) {
            appendDigit(9);
        } else if (viewid == R.id.fa_cancel) {
            cancel();
        } else if (viewid == R.id.fa_backspace) {
            deleteDigit();
        } else if (viewid == R.id.fa_confirm_btn) {
            confirm();
        }
    }

    private void appendDigit(int digit) {
        if (null == inputBuffer) {
            inputBuffer = new StringBuilder();
        }
        // Caps input at nine digits, so the largest value, 999999999, still fits an int when
        // confirm() parses it. A tenth tap is ignored.
        if (null != inputText && inputBuffer.length() < 9) {
            inputBuffer.append(digit);
            inputText.setText(inputBuffer.toString());
        }
    }

    private void cancel() {
        dismiss();
        // Closes first, then wipes the buffer and the shown text so the next show() starts empty.
        clearInput();
    }

    private void deleteDigit() {
        if (null != inputBuffer && null != inputText
                && inputBuffer.length() > 0) {
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            inputText.setText(inputBuffer.toString());
        }
    }

    private void confirm() {
        // An empty buffer makes confirm do nothing, with no toast. Leading zeros parse away: "007"
        // sends 7, while "000" gives 0 and shows the hint instead of closing.
        if (null != inputBuffer && inputBuffer.length() > 0) {
            int num = 0;

            try {
                num = Integer.valueOf(inputBuffer.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (num <= 0) {
                // With no emptyHint set, a built-in message is shown.
                if (TextUtils.isEmpty(emptyHint)) {
                    ToastUtils.showShort(activity, "数量不能为0哦");
                }else{
                    ToastUtils.showShort(activity,emptyHint);
                }

            } else {
                if (null != callback) {
                    // The callback runs before dismiss(), so the dialog is still showing while it
                    // runs; afterwards the ToggleEvent carries false.
                    callback.onNumberConfirmed(num);
                }
                dismiss();
                clearInput();
            }
        }
    }

    /**
     * Deletes one digit, then reschedules itself every 100 ms. Only the touch listener's
     * removeCallbacks stops it; on an empty buffer, deleteDigit() does nothing.
     */
    private Runnable backspaceRepeater = new Runnable() {
        @Override
        public void run() {
            deleteDigit();
            if (null != backspaceButton) {
                backspaceButton.postDelayed(this, 100);
            }
        }
    };

    public void setCallback(NumInputEventRelay.NumInputCallback callback) {
        this.callback = callback;
    }

}
