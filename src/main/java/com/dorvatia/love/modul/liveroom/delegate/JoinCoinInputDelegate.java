/*
 * Shows a bottom dialog with its own numeric keypad for entering a coin amount. Typed digits build
 * up in amountBuilder and are mirrored into an EditText whose soft keyboard is suppressed. A value
 * above 100000 locks input, turns the tip red, disables confirm and shakes the field until a
 * backspace unlocks it. Confirm posts an IndexEvent with the amount and clears the input, while
 * cancel clears and dismisses. show builds the views and dialog once and prefills the amount from
 * RoomState's scene count.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.IndexEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

public class JoinCoinInputDelegate extends DialogDelegate implements View.OnClickListener
{

	/**
	 * Built by initViews. show runs initViews before showDialog, so this is already set when the
	 * dialog is created.
	 */
	private View contentView;
	
	private EditText inputField;
	
	private TextView tipsText;
	
	private View backspaceButton;
	
	private Button confirmButton;
	
	private Animation shakeAnimation;
	
	private String emptyAmountMessage;
	
	/**
	 * Source of truth for the typed digits; the EditText only mirrors it.
	 */
	private StringBuilder amountBuilder;
	
	/**
	 * False once the value passes 100000. While false, digits are ignored, and only backspace or
	 * clearInput sets it back to true.
	 */
	private boolean inputEnabled = true;

	// Repeats backspace while the key is held down
	private Runnable backspaceRepeater = new Runnable() {
		@Override
		public void run() {
			deleteLastDigit();
			if (backspaceButton != null) {
				// Reposts itself every 100 ms until the touch listener removes it on release.
				backspaceButton.postDelayed(this, 100);
			}
		}
	};

	public JoinCoinInputDelegate(Activity activity, LiveRoomHost host)
	{
		super(activity, host);
	}

	@Override
	protected View createContentView()
	{
		return contentView;
	}

	public void show()
	{
		// The dialog and its views are built once and reused on later calls.
		if (dialog == null)
		{
			initViews();
			dialog = showDialog(-1, SystemUtils.dpToPx(getHostActivity(), 360.0F), 80, true, true);
		}
		if (RoomState.getSceneCount() > 0)
		{
			// A fresh builder replaces earlier digits, and the whole count is appended at once, so
			// 30 becomes "30" and still goes through the limit check.
			amountBuilder = new StringBuilder();
			appendDigit(RoomState.getSceneCount());
		}
		dialog.show();
	}

	private void initViews()
	{
		contentView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_join_coin_customize_layout, null);
		inputField = ((EditText)contentView.findViewById(R.id.fa_input));
		// API 21 and later have the public setter; older levels use the reflective fallback.
		if (Build.VERSION.SDK_INT >= 21) {
			inputField.setShowSoftInputOnFocus(false);
		} else {
			disableSoftInput(inputField);
		}

		tipsText = ((TextView)contentView.findViewById(R.id.cp_join_coin_tips));
		confirmButton = ((Button)contentView.findViewById(R.id.fa_confirm_btn));
		contentView.findViewById(R.id.fa_digit_0).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_1).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_2).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_3).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_4).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_5).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_6).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_7).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_8).setOnClickListener(this);
		contentView.findViewById(R.id.fa_digit_9).setOnClickListener(this);
		contentView.findViewById(R.id.fa_cancel).setOnClickListener(this);
		backspaceButton = contentView.findViewById(R.id.fa_backspace);
		backspaceButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		backspaceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Holding for one second starts the 100 ms repeat. A shorter tap deletes a
						// single digit through onClick, because returning false lets the click
						// still fire.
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

	// Hides the soft keyboard on focus for API levels without the public setter
	public void disableSoftInput(EditText editText) {
		// Any reflection failure is swallowed, in which case the soft keyboard may still appear.
		try {
			Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(editText, false);
		} catch (Exception e) {
		}
	}

	private void deleteLastDigit()
	{
		if ((amountBuilder != null) && (inputField != null) && (amountBuilder.length() > 0))
		{
			// Input and confirm are always re-enabled, so removing the extra digit from "100001"
			// leaves "10000" usable.
			amountBuilder.deleteCharAt(amountBuilder.length() - 1);
			inputField.setText(amountBuilder.toString());
			inputField.setSelection(amountBuilder.toString().length());
			inputEnabled = true;
			this.tipsText.setTextColor(getHostResources().getColor(R.color.fa_c_999999));
			this.confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.fa_digit_0)
		{
			// A zero is accepted only after another digit, which prevents leading zeros.
			if ((amountBuilder != null) && (!TextUtils.isEmpty(amountBuilder.toString())))
			{
				appendDigit(0);
			}
		}
		else if (id == R.id.fa_digit_1)
			appendDigit(1);
		else if (id == R.id.fa_digit_2)
			appendDigit(2);
		else if (id == R.id.fa_digit_3)
			appendDigit(3);
		else if (id == R.id.fa_digit_4)
			appendDigit(4);
		else if (id == R.id.fa_digit_5)
			appendDigit(5);
		else if (id == R.id.fa_digit_6)
			appendDigit(6);
		else if (id == R.id.fa_digit_7)
			appendDigit(7);
		else if (id == R.id.fa_digit_8)
			appendDigit(8);
		else if (id == R.id.fa_digit_9)
			appendDigit(9);
		else if (id == R.id.fa_cancel)
			cancel();
		else if (id == R.id.fa_backspace)
			deleteLastDigit();
		else if (id == R.id.fa_confirm_btn)
		{
			// The 300 ms throttle keeps a double tap from posting the amount twice.
			if (!ClickThrottle.acceptClick300ms())
				return;
			submitAmount();
		}
	}

	private void appendDigit(int i)
	{
		if (amountBuilder == null)
			amountBuilder = new StringBuilder();
		if (inputField != null && inputEnabled)
		{
			amountBuilder.append(i);
			inputField.setText(amountBuilder.toString());
			inputField.setSelection(amountBuilder.toString().length());
			// Locking right after the first value over the limit keeps typed input to at most
			// seven digits, which parseInt handles within int range.
			if (Integer.parseInt(amountBuilder.toString()) > 100000)
			{
				inputEnabled = false;
				this.tipsText.setTextColor(getHostResources().getColor(R.color.fa_c_FF3322));
				this.confirmButton.setEnabled(false);
				shakeInput();
			}
		}
	}

	public void shakeInput()
	{
		if (shakeAnimation == null)
			shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.cp_input_shake_anim);
		inputField.startAnimation(shakeAnimation);
	}

	private void cancel()
	{
		dismissDialog();
		clearInput();
		if (shakeAnimation != null)
			shakeAnimation.cancel();
	}

	private void submitAmount()
	{
		// An empty amount does nothing and shows no message.
		if ((amountBuilder != null) && (amountBuilder.length() > 0))
		{
			int amount = 0;
			try
			{
				// A parse failure leaves amount at 0, which then takes the zero-amount message
				// path.
				amount = Integer.valueOf(amountBuilder.toString()).intValue();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			if (amount <= 0)
			{
				// emptyAmountMessage replaces the default zero-amount toast text when it is not
				// empty.
				if (TextUtils.isEmpty(emptyAmountMessage))
					ToastUtils.showShort(activity, "金额不能为0哦");
				else
					ToastUtils.showShort(activity, emptyAmountMessage);
				return;
			}
			// Other components receive the amount through EventBus and never read this dialog
			// directly.
			EventBus.getDefault().post(new IndexEvent(amount));
			dismissDialog();
			clearInput();
		}
	}

	private void clearInput()
	{
		// Empties the existing builder instead of discarding it and returns the keypad to its
		// unlocked state.
		if (amountBuilder != null)
			amountBuilder.delete(0, amountBuilder.length());
		if (inputField != null)
			inputField.setText("");
		inputEnabled = true;
		this.tipsText.setTextColor(getHostResources().getColor(R.color.fa_c_999999));
		this.confirmButton.setEnabled(true);
	}
}
