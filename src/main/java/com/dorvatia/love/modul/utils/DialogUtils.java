/*
 * Builds a 275dp-wide dialog from one shared layout and fills in its title, message, buttons and
 * optional embedded view. It shows the dialog only when the context is an Activity that is not
 * finishing. An empty title or message hides that view, and empty button labels hide part or all
 * of the button row. Button taps go through DialogCallback, while the close view cancels without
 * calling it. The dialog is returned in every case, shown or not.
 */
package com.dorvatia.love.modul.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;

/**
 * Every showDialog variant funnels into createDialog. Unless given, cancelable defaults to true,
 * and highPrimary, showClose and isHtml default to false. The message is centered; showLeftAlignedDialog is
 * the only variant that left-aligns it.
 */
public class DialogUtils {

	/**
	 * onPositiveClick receives a dialog that is still open, and the implementation must dismiss
	 * it. onNegativeClick receives one that is already cancelled.
	 */
	public static interface DialogCallback {
		void onPositiveClick(DialogInterface dialog);
		void onNegativeClick(DialogInterface dialog);
	}

	/**
	 * Passes no negative label, so only the positive button shows.
	 */
	public static Dialog showDialog(Context context, CharSequence title, CharSequence message, 
			CharSequence positiveText, boolean cancelable, DialogCallback callback) {
		return showDialog(context, title, message, positiveText, null, cancelable, callback);
	}

	public static Dialog showDialog(Context context, CharSequence title, CharSequence message, 
			CharSequence positiveText, boolean cancelable, boolean highPrimary, DialogCallback callback) {
		return showDialog(context, title, message, positiveText, null, cancelable, highPrimary, callback);
	}

	/**
	 * Passes a null title, so the title view is hidden.
	 */
	public static Dialog showDialogWithoutTitle(Context context, 
			CharSequence message, CharSequence positiveText, CharSequence negativeText, 
			boolean cancelable, DialogCallback callback) {
		return showDialog(context, null, message, positiveText, negativeText, cancelable, callback);
	}

	/**
	 * Only contentView fills the body, since title and message are both null and therefore hidden.
	 */
	public static Dialog showDialog(Context context, View contentView, 
			CharSequence positiveText, CharSequence negativeText, DialogCallback callback) {
		return showDialog(context, contentView, positiveText, negativeText, true, callback);
	}

	public static Dialog showDialog(Context context, View contentView, 
			CharSequence positiveText, CharSequence negativeText, boolean cancelable, DialogCallback callback) {
		return showDialog(context, contentView, null, null, positiveText, negativeText, cancelable, false, callback);
	}

	public static Dialog showDialog(Context context, 
			CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton, boolean cancelable, 
			boolean highPrimary, DialogCallback callback) {
		return createDialog(context, null, title, message, positiveButton, negativeButton, cancelable, highPrimary, false, false, true, callback);
	}

	public static Dialog showDialog(Context context, CharSequence title, CharSequence message, 
			CharSequence positiveText, CharSequence negativeText, DialogCallback callback) {
		return showDialog(context, title, message, positiveText, negativeText, true, callback);
	}

	public static Dialog showDialog(Context context, CharSequence title, CharSequence message, 
			CharSequence positiveText, CharSequence negativeText, boolean cancelable, DialogCallback callback) {
		return showDialog(context, (View) null, title, message, positiveText, negativeText, cancelable, false, callback);
	}

	public static Dialog showDialog(Context context, View contentView, 
			CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton, boolean cancelable, 
			boolean highPrimary, DialogCallback callback) {
		return createDialog(context, contentView, title, message, positiveButton, negativeButton, cancelable, highPrimary, false, false, true, callback);
	}

	public static Dialog showDialog(Context context, View contentView, 
			CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton, boolean cancelable, 
			boolean highPrimary, boolean showClose, DialogCallback callback) {
		return createDialog(context, contentView, title, message, positiveButton, negativeButton, cancelable, highPrimary, showClose, false, true, callback);
	}

	public static Dialog showDialog(Context context, View contentView, 
			CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton, boolean cancelable, 
			boolean highPrimary, boolean showClose, boolean isHtml, DialogCallback callback) {
		return createDialog(context, contentView, title, message, positiveButton, negativeButton, cancelable, highPrimary, showClose, isHtml, true, callback);
	}

	public static Dialog showLeftAlignedDialog(Context context, 
			CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton, boolean cancelable, 
			boolean highPrimary, DialogCallback callback) {
		return createDialog(context, null, title, message, positiveButton, negativeButton, cancelable, highPrimary, false, false, false, callback);
	}

	private static Dialog createDialog(Context context, View contentView, 
								CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton, boolean cancelable, 
								boolean highPrimary, boolean showClose, boolean isHtml, boolean isCenter, DialogCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.fa_Dorvatia_Custom_Dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.fa_dialog_layout, null);
		final Window window = dialog.getWindow();
		// These window settings come before setContentView. Width is fixed at 275dp converted to
		// pixels, height wraps the content, and the decor padding is removed so the layout reaches
		// the window edges.
		window.setWindowAnimations(R.style.fa_dialog_show_fade);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = SystemUtils.dpToPx(context, 275.0F);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(v);
		dialog.setCancelable(cancelable);

		// The layout must use the framework ids title, message, button1 and button3. button3
		// serves as the negative button.
		TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
		TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
		Button positiveButtonCpmt = (Button) dialog.findViewById(android.R.id.button1);
		Button negativeButtonCpmt = (Button) dialog.findViewById(android.R.id.button3);
		View mCloseView = v.findViewById(R.id.fa_close);

		if (showClose) {
			mCloseView.setVisibility(View.VISIBLE);
		} else {
			mCloseView.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}

		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			// Html.fromHtml parses message.toString(), so any spans already in a CharSequence
			// message give way to the parsed markup.
			if (isHtml) {
				messageView.setText(Html.fromHtml(message.toString()));
			} else {
				messageView.setText(message);
			}
		}

		if (isCenter) {
			messageView.setGravity(Gravity.CENTER);
		} else {
			messageView.setGravity(Gravity.LEFT);
		}

		// Only recolors the positive label; otherwise it keeps the layout's color.
		if (highPrimary) {
			positiveButtonCpmt.setTextColor(context.getResources().getColor(
					R.color.fa_fx3_default_primary_color));
		}
		positiveButtonCpmt.setText(positiveButton);

		positiveButtonCpmt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a callback, the dialog stays open until the callback closes it; without
				// one, the tap cancels it.
				if (callback != null) {
					callback.onPositiveClick(dialog);
				} else {
					dialog.cancel();
				}
			}
		});

		negativeButtonCpmt.setText(negativeButton);
		negativeButtonCpmt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel runs before the callback, so the dialog is already closing when
				// onNegativeClick sees it.
				dialog.cancel();
				if (callback != null) {
					callback.onNegativeClick(dialog);
				}
			}
		});
		
		// 添加关闭按钮点击监听
		mCloseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels without telling the callback.
				dialog.cancel();
			}
		});

		// Both labels empty hides the whole bottom bar. An empty negative label alone hides that
		// button and its divider. No branch hides only the positive button.
		if (TextUtils.isEmpty(positiveButton) && TextUtils.isEmpty(negativeButton)) {
			View bottomLayout = (View) dialog.findViewById(R.id.fa_bottom_layout);
			bottomLayout.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(negativeButton)) {
			View divider = (View) dialog.findViewById(R.id.fa_button_divider);
			divider.setVisibility(View.GONE);
			negativeButtonCpmt.setVisibility(View.GONE);
		}

		if (contentView != null) {
			FrameLayout mContainer = (FrameLayout) dialog.findViewById(R.id.fa_dialog_content);
			// contentView must have either no layout params or FrameLayout ones, since other types
			// fail this cast; null params become MATCH_PARENT both ways. addView also throws if
			// the view already has a parent.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}

			mContainer.addView(contentView, params);
		}
		// A non-Activity context, or a finishing Activity, gets the dialog back unshown. If show()
		// throws, the exception is swallowed and the unshown dialog is returned as well.
		if (context instanceof Activity) {
			boolean finishing = ((Activity) context).isFinishing();
			if (!finishing) {
				try {
					dialog.show();
				} catch (Exception e) {
					return dialog;
				}
			}
		}
		return dialog;
	}
}
