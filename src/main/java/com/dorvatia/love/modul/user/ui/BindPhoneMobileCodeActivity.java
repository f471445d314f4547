/*
 * Screen where the user enters the SMS code sent to a mobile number to bind or verify it. A custom
 * keypad feeds digits into the code field while the system keyboard is suppressed, and reaching
 * six characters submits the code through VerifyCodeProtocol. The same button shows a 30-second
 * countdown and, once it ends, resends the SMS; some send error codes open a LoadingHelper dialog,
 * and the key and code it confirms go with the next SMS request.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.auth.VerifyCodeProtocol;
import com.dorvatia.love.modul.user.event.SwitchEvent;
import com.dorvatia.love.modul.user.session.CodeInputListener;
import com.dorvatia.love.modul.user.session.KeyboardHelper;
import com.dorvatia.love.modul.user.session.LoadingHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class BindPhoneMobileCodeActivity extends
		BaseNoNotificationActivity implements View.OnClickListener,
		CodeInputListener, LoadingHelper.LoadingListener {

	private String mobileNumber;
	private Button submitButton;
	private KeyboardHelper inputPresenter;
	private FXInputEditText codeInput;
	/**
	 * Seconds left before resend is allowed; CountdownHandler shows then decrements it, and 0
	 * means the countdown has ended.
	 */
	private int countdown = 30;
	private CountdownHandler countdownHandler;
	/**
	 * Reused buffer for the countdown label, cleared before each rebuild.
	 */
	private StringBuilder textBuilder;
	private SmsApi bindCodeSender;
	private LoadingHelper verifyDialogHelper;
	/**
	 * 1 when the intent lacks KEY_VERIFY_CODE_SCENE; 1 selects the verification wording, any other
	 * value the bind wording.
	 */
	private int sceneCode;
	/**
	 * Created lazily and shown only above the LoadingHelper dialog.
	 */
	private PopupWindow loadingPopup;
    private boolean fromThirdPage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		setContentView(R.layout.fx_mobile_code_bind_phone_activity);
		setHomeAsUpVisible(true);

		Intent intent = getIntent();
		if (intent != null) {
            fromThirdPage = intent.getBooleanExtra("IS_LAUCH_FROM_THIRD_PAGE", false);
			sceneCode = intent.getIntExtra("KEY_VERIFY_CODE_SCENE", 1);
		}

        initViews();
        // Starts on entry so the button shows the countdown immediately.
        startCountdown();

        EventReporter.onEvent("qb_inputverificatecoad_phonebinding_show");
	}


	private void initViews() {
		submitButton = (Button) findViewWithClick(R.id.fx_login_button, this);
		countdownHandler = new CountdownHandler(this);
		textBuilder = new StringBuilder();
		mobileNumber = getIntent().getStringExtra("key_mobile_number");
		inputPresenter = new KeyboardHelper(findViewById(R.id.fa_root_layout), asActivity());
		inputPresenter.setListener(this);
		inputPresenter.init();
		// Numbers of 11 or more characters are grouped 3-4-rest, e.g. 12345678901 becomes 123 4567
		// 8901; shorter or empty numbers leave the label as inflated.
		if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() >= 11) {
			TextView text = (TextView) findViewById(R.id.mobile_number);
			text.setText(mobileNumber.substring(0, 3) + " "
					+ mobileNumber.substring(3, 7) + " "
					+ mobileNumber.substring(7, mobileNumber.length()));
			submitButton.setEnabled(false);

		}
		codeInput = (FXInputEditText) findViewWithClick(R.id.mobile_code_input,
				this);
		codeInput.getEditText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inputPresenter != null) {
					inputPresenter.show();
				}
			}
		});
		// The system keyboard is blocked so only the custom keypad writes into the field; focus
		// and a visible cursor keep the input looking active.
		disableSoftKeyboard(codeInput.getEditText());
		codeInput.getEditText().requestFocus();
		codeInput.getEditText().setCursorVisible(true);
		codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {

			@Override
			public void onTextChanged(String text) {
				// Only a length of exactly 6 submits, with no button press needed.
				if (!TextUtils.isEmpty(text) && text.length() == 6) {
					submitCode();
					EventReporter.onEvent("qb_confirm_phonebinding_click");
				}
			}
		});
        getTopBar().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
		// Scene 1 also sets the title; other scenes keep the empty title set in onCreate.
		if (sceneCode == 1) {
			setTopBarTitle("手机认证");
			submitButton.setText("立即认证");
		} else {
			submitButton.setText("确定");
		}
	}

	@Override
	public void onKeyInput(String s) {
		// The keypad's cancel key arrives as its label text and hides the keypad instead of being
		// typed.
		if (s.equals(getResources().getString(
				R.string.fa_fastlogin_mobile_code_cancel))) {
			if (inputPresenter != null) {
				inputPresenter.hide();
				return;
			}
		}

		if (codeInput != null) {
			if (TextUtils.isEmpty(codeInput.getText())) {
				codeInput.setText(s);
			} else {
				String text = codeInput.getText();
				codeInput.setText(text + s);
			}
			// Keeps the cursor at the end after each appended character.
			codeInput.setSelection(codeInput.getText().length());
		}
	}

	@Override
	public void onDelete() {
		if (codeInput == null || TextUtils.isEmpty(codeInput.getText())) {
			return;
		}
		// Drops the last character; an empty field is left unchanged.
		codeInput.setText(codeInput.getText().substring(0,
				codeInput.getText().length() - 1));
	}

	private void startCountdown() {
		countdown = 30;
		// Removing queued ticks first prevents two tick chains from running at once when a resend
		// restarts the countdown.
		countdownHandler.removeMessages(1);
		countdownHandler.sendEmptyMessage(1);
	}

	private void stopCountdown() {
		countdownHandler.removeMessages(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCountdown();
		if (verifyDialogHelper != null && verifyDialogHelper.isShowing()) {
			verifyDialogHelper.dismiss();
		}
		dismissLoadingPopup();
	}

	/**
	 * verifyKey and verifyCode are null for a plain resend and come from onConfirm after the
	 * LoadingHelper dialog; the SmsApi is created once and reused.
	 */
	private void sendCode(String mobile, String verifyKey, String verifyCode) {
		if (bindCodeSender == null)
			bindCodeSender = new SmsApi(this);
		bindCodeSender.sendSmsCode(mobile, 2, verifyKey, verifyCode,
				new SmsApi.SendCallback() {

					// Every callback returns early once the activity is gone, so no view is
					// touched after finish.
					private boolean isActivityGone() {
						return asActivity() == null
								|| asActivity().isFinishing();
					}

					@Override
					public void onSuccess(int count, int businessId) {
						if (isActivityGone())
							return;

						ToastUtils.showShort(R.string.fx_fastlogin_send_code_success);

						dismissLoadingPopup();
						if (verifyDialogHelper != null)
							verifyDialogHelper.dismiss();
						// A successful send locks the button again and restarts the 30-second
						// countdown.
						submitButton.setEnabled(false);
						startCountdown();
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						if (isActivityGone())
							return;

						// 30709 opens the dialog without a toast; 20021 and 20020 show the server
						// message and also open it; all other codes only toast.
						if (errorCode != 30709)
							ToastUtils.showShort(errorMsg);
						if (errorCode == 30709
								|| errorCode == 20021
								|| errorCode == 20020) {
							showVerifyDialog();
						}

						dismissLoadingPopup();
					}

					@Override
					public void onNotLoggedIn() {
						if (isActivityGone())
							return;

						dismissLoadingPopup();
						ToastUtils.showShort(R.string.fx_fastlogin_no_network);
					}
				});
	}

	private void showVerifyDialog() {
		// The dialog is created once with this activity as listener and reopened only if hidden,
		// so repeated errors never stack dialogs.
		if (verifyDialogHelper == null) {
			verifyDialogHelper = new LoadingHelper(this, this);
			verifyDialogHelper.show();
		} else if (!verifyDialogHelper.isShowing()) {
			verifyDialogHelper.show();
		}
	}

	/**
	 * Static with a weak reference so delayed messages queued for up to a second do not keep a
	 * finished activity alive.
	 */
	private static class CountdownHandler extends Handler {

		private final WeakReference<BindPhoneMobileCodeActivity> activityRef;

		public CountdownHandler(BindPhoneMobileCodeActivity activity) {
			activityRef = new WeakReference<BindPhoneMobileCodeActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BindPhoneMobileCodeActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()
					|| msg.what != 1)
				return;

			// Starting from 30, labels show 30 down to 1 one second apart; the tick at 0 switches
			// to the resend text and enables the button, and the chain ends because no new message
			// is sent.
			if (activity.countdown > 0) {
				activity.textBuilder.delete(0,
						activity.textBuilder.length());
				activity.textBuilder.append("获取验证码").append("(")
						.append(activity.countdown--).append(")");
				activity.submitButton.setText(activity.textBuilder);
				sendEmptyMessageDelayed(1, 1000);
			} else if (activity.countdown == 0) {
				activity.submitButton.setText("重新发送");
				activity.submitButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fx_login_button:// 发送验证码
			// The button only resends; submission happens automatically on six characters.
			sendCode(mobileNumber, null, null);
			EventReporter.onEvent("qb_gaincodeagain_phonebinding_click");
			break;
		case R.id.mobile_code_input:
			if (inputPresenter != null) {
				inputPresenter.show();
			}
			break;
		}

	}

	/**
	 * Submits the trimmed code for the current account and mobile number; a code failing
	 * isValidCode sends no request.
	 */
	private void submitCode() {
		showLoading();
		submitButton.setEnabled(false);
		textBuilder.delete(0, textBuilder.length());
		String verifyCode = codeInput.getText().trim();
		if (isValidCode(verifyCode)) {
			showLoadingPopup();

			// 发送绑定手机请求
			new VerifyCodeProtocol(this).requestVerifyCode(
					UserSession.getAccountId(), "",
					mobileNumber, verifyCode, new VerifyCodeProtocol.VerifyCallback() {

						@Override
						public void onData(JSONObject data) {
							if (isActivityGone()) {
								return;
							}
							hideLoading();
							if (sceneCode == 1) {
								ToastUtils.showShort("手机号认证成功");
							} else {
								ToastUtils.showShort("绑定手机号成功");
								EventReporter.onEvent("qb_mob_bind_success");
							}
							
							// Before closing, stores sex type 1 and posts SwitchEvent(true) on the
							// default EventBus.
							UserSession.setSexType(1);
							EventBus bus = EventBus.getDefault();
							bus.post(new SwitchEvent(true));
							finish();
						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							if (isActivityGone()) {
								return;
							}
							hideLoading();
							// The button is re-enabled only if the countdown has ended, so a
							// failed submit cannot skip the resend wait.
							if (countdown == 0) {
								submitButton.setEnabled(true);
							}
							// A server message takes priority; local strings are chosen by code
							// only when it is empty, with -1 mapped to the no-network text.
							if (TextUtils.isEmpty(errorMsg)) {
								if (30733 == errorCode) {
									errorMsg = getString(R.string.fx_bindmobile_already_binded);
								} else if (30730 == errorCode) {
									errorMsg = getString(R.string.fx_bindmobile_errorpassword);
								} else if (-1 == errorCode) {
									errorMsg = getString(R.string.fx_bindmobile_no_network);
								} else {
									errorMsg = "绑定失败";
								}
							}
							ToastUtils.showShort(errorMsg);
						}

					});

		}
	}

	/**
	 * 禁止使用系统键盘
	 */
	public void disableSoftKeyboard(EditText mEditText) {
		// ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		String methodName = null;
		// API 16 and up use setShowSoftInputOnFocus, 14 and 15 setSoftInputShownOnFocus, both by
		// reflection; older versions and a missing method fall back to TYPE_NULL, while other
		// reflection errors are only logged.
		if (Build.VERSION.SDK_INT >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (Build.VERSION.SDK_INT >= 14) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			mEditText.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(mEditText, false);
			} catch (NoSuchMethodException e) {
				mEditText.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfirm(String verifyKey, String verifyCode) {
		// Both values must be non-empty; otherwise the confirm is ignored and no SMS is sent.
		if (!TextUtils.isEmpty(verifyKey) && !TextUtils.isEmpty(verifyCode)) {
			sendCode(mobileNumber, verifyKey, verifyCode);
			showLoadingPopup();
		}
	}

	private void showLoadingPopup() {
		// Does nothing unless the LoadingHelper dialog is showing; the popup is placed with
		// Gravity.BOTTOM on that dialog's decor view with a y offset of minus 20 dp.
		if (verifyDialogHelper != null && verifyDialogHelper.isShowing()) {
			if (loadingPopup == null) {
				loadingPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				View view = View.inflate(this,
						R.layout.fx3_loading_toast_layout, null);
				loadingPopup.setContentView(view);
				// Not focusable or touchable, so the popup takes no input from the dialog beneath
				// it.
				loadingPopup.setFocusable(false);
				loadingPopup.setTouchable(false);
				loadingPopup.setOutsideTouchable(false);
				loadingPopup.setBackgroundDrawable(new BitmapDrawable());
			}
			Dialog dialog = verifyDialogHelper.getDialog();

			if (dialog != null)
				loadingPopup.showAtLocation(dialog.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, -SystemUtils.dpToPx(this, 20));
		}
	}

	private void dismissLoadingPopup() {
		if (loadingPopup != null && loadingPopup.isShowing())
			loadingPopup.dismiss();
	}

	private boolean isActivityGone() {
		return asActivity() == null || asActivity().isFinishing();
	}

	private boolean isValidCode(String verifyCode) {
		// Accepts any non-empty string of digits only: 123456 passes, while 12a456 or an empty
		// field shows a toast and returns false.
		if (TextUtils.isEmpty(verifyCode) || !verifyCode.matches("^[0-9]*$")) {
			ToastUtils.showShort("请输入正确验证码");
			return false;
		}

		return true;
	}

}
