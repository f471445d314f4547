/*
 * Builds and shows the app's fixed-width dialogs. The DialogListener overloads of showDialog fill
 * in defaults (no title, cancelable, normal positive color, no custom view) and pass everything to
 * showCustomDialog. showCustomDialog inflates the layout, sizes the window, hides empty parts,
 * wires the buttons to the listener, and shows the dialog only for a live Activity.
 * showQuestionDialog repeats these steps over a different layout. showDialogWithoutTitle and every
 * overload not declared here come from the superclass reached through UtilsBase.
 */
package com.dorvatia.love.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.utils.DialogUtils.DialogCallback;

public class DialogUtils extends UtilsBase {
    private static Boolean flag;
    private static Dialog dialog = null;

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence buttonText, DialogCallback callback) {
        // Passes true as the boolean argument.
        return showDialogWithoutTitle(context, title, message, buttonText, true, callback);
    }

    /**
     * Same as showConfirmDialogWithFlag with cancelable set to true.
     */
    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence confirmText, DialogCallback callback) {
        return showConfirmDialogWithFlag(context, title, message, confirmText, true, callback);
    }

    /**
     * @param cancelable  主动点击到外面弹窗是否Dismiss
     */
    public static Dialog showConfirmDialogWithFlag(Context context, CharSequence title, CharSequence message, CharSequence confirmText, boolean cancelable, DialogCallback callback) {
        // Passes null as the negative text, so only the confirm text is supplied.
        return showDialog(context, title, message, confirmText, null, cancelable, callback);
    }

    public static Dialog showLoginDialog(Context context, final DialogCallback callback) {
        // No title; the message and both button texts come from string resources.
        return showDialog(context, null, context.getResources().getString(R.string.fa_common_login_message),
                context.getResources().getString(R.string.fa_login_btn_login),
                context.getResources().getString(R.string.fa_common_login_cancel),
                callback);

    }

	
	/**
	 * Defaulting chain: this form adds cancelable true, the next adds a null title, and the last
	 * plain form adds normal positive color and no custom view.
	 */
	public static Dialog showDialog(Context context, CharSequence message, 
			CharSequence positive, CharSequence negative, DialogListener listener) {
		return showDialog(context, message, positive, negative, true, listener);
	}
	
	public static Dialog showDialog(Context context, CharSequence message, 
			CharSequence positive, CharSequence negative, boolean isCancel, DialogListener listener) {
		return showDialog(context, null, message, positive, negative, isCancel, listener);
	}
	
	/**
	 * Lets callers ask for the highlighted positive text color without a custom view.
	 */
	public static Dialog showDialog(Context context, CharSequence title, CharSequence message, 
			CharSequence positive, CharSequence negative, boolean isCancel, boolean isReverseColor, DialogListener listener) {
		return showCustomDialog(context, null, title, message, positive, negative, isCancel, isReverseColor, listener);
	}
	
	public static Dialog showDialog(Context context, CharSequence title, CharSequence message, 
			CharSequence positive, CharSequence negative, DialogListener listener) {
		return showDialog(context, title, message, positive, negative, true, listener);
	}
	
	public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
			CharSequence positive, CharSequence negative, boolean isCancel, DialogListener listener) {
		return showCustomDialog(context, null, title, message, positive, negative, isCancel, false, listener);
	}
	
	public static Dialog showQuestionDialog(Context context, CharSequence title, CharSequence message,
										  CharSequence positive, CharSequence negative, boolean isCancel, boolean isReverseColor, DialogListener listener) {
		// This local shadows the static dialog field, and the click listeners below capture the
		// local.
		final Dialog dialog = new Dialog(context, R.style.fa_Dorvatia_Custom_Dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.cp_login_question_dialog_layout, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.fa_dialog_show_fade);

		{
			View decorView = dialogWindow.getDecorView();
			// Zero decor padding makes the 275 dp width set below the dialog's real width, while
			// the height wraps the content.
			decorView.setPadding(0, 0, 0, 0);

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = SystemUtils.dpToPx(context, 275);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
		}
		// The content must be set before the findViewById calls below, which search the dialog's
		// content.
		dialog.setContentView(content);
		dialog.setCancelable(isCancel);
		
		TextView layoutTitle    = (TextView) dialog.findViewById(android.R.id.title);
		TextView layoutMessage  = (TextView) dialog.findViewById(android.R.id.message);
		Button   btnPositive    = (Button)   dialog.findViewById(android.R.id.button1);
		Button   btnNegative    = (Button)   dialog.findViewById(android.R.id.button3);
		// The close button is always hidden here, though it still gets a cancel listener.
		View     btnClose       = content.findViewById(R.id.fa_close);
		btnClose.setVisibility(View.GONE);
		
		// An empty or null title or message hides that view rather than leaving blank space.
		if ( TextUtils.isEmpty(title) )
			layoutTitle.setVisibility(View.GONE);
		else
			layoutTitle.setText(title);
		
		if ( TextUtils.isEmpty(message) )
			layoutMessage.setVisibility(View.GONE);
		else
			layoutMessage.setText(message);
		
		// Only the positive text gets the primary color; otherwise the layout's color stays.
		if ( isReverseColor )    
			btnPositive.setTextColor(context.getResources().getColor(R.color.fa_fx3_default_primary_color));
		btnPositive.setText(positive);  
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener, the listener decides whether to dismiss; without one, the
				// dialog is just cancelled.
				if ( listener != null )
					listener.onPositive(dialog);
				else
					dialog.cancel();
			}
		});
		
		btnNegative.setText(negative);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Negative cancels first and then notifies, so onNegative gets an already
				// cancelled dialog.
				dialog.cancel();
				if ( listener != null )
					listener.onNegative(dialog);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// 按钮栏
		if ( TextUtils.isEmpty(positive) && TextUtils.isEmpty(negative) ) {
			// 隐藏按钮栏
			dialog.findViewById(R.id.fa_bottom_layout).setVisibility(View.GONE);
		} else if ( TextUtils.isEmpty(negative) ) {
			// 只有一个按钮
			dialog.findViewById(R.id.fa_button_divider).setVisibility(View.GONE);
			// If only the positive text is empty, neither branch runs, so both buttons stay
			// visible and the positive one is blank.
			btnNegative.setVisibility(View.GONE);
		}
		
		// Shown only for an Activity that is not finishing. Any other context, such as an
		// application context, gets the dialog back unshown, and an exception from show is
		// ignored.
		if(context instanceof Activity && !((Activity)context).isFinishing()){
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}

		// Returned whether or not it was shown, so the caller can show or dismiss it later.
		return dialog;
	}
	
	/**
	 * showClose defaults to false.
	 */
	public static Dialog showCustomDialog(Context context, View customDialog, CharSequence title, CharSequence message,
			CharSequence positive, CharSequence negative, boolean isCancel, boolean isReverseColor, DialogListener listener) {
		return showCustomDialog(context, customDialog, title, message, positive, negative, isCancel, isReverseColor, false, listener);
	}
	
	public static Dialog showCustomDialog(Context context, View customDialog, CharSequence title, CharSequence message,
			CharSequence positive, CharSequence negative, boolean isCancel, boolean isReverseColor, boolean showClose, DialogListener listener) {
		final Dialog dialog = new Dialog(context, R.style.fa_Dorvatia_Custom_Dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.fa_dialog_layout, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.fa_dialog_show_fade);

		{
			View decorView = dialogWindow.getDecorView();
			decorView.setPadding(0, 0, 0, 0);

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = SystemUtils.dpToPx(context, 275);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
		}
		dialog.setContentView(content);
		dialog.setCancelable(isCancel);
		
		TextView layoutTitle    = (TextView) dialog.findViewById(android.R.id.title);
		TextView layoutMessage  = (TextView) dialog.findViewById(android.R.id.message);
		Button   btnPositive    = (Button)   dialog.findViewById(android.R.id.button1);
		Button   btnNegative    = (Button)   dialog.findViewById(android.R.id.button3);
		View     btnClose       = content.findViewById(R.id.fa_close);
		// When shown, the close button only cancels the dialog and never calls the listener.
		if ( showClose )
			btnClose.setVisibility(View.VISIBLE);
		else
			btnClose.setVisibility(View.GONE);
		
		if ( TextUtils.isEmpty(title) )
			layoutTitle.setVisibility(View.GONE);
		else
			layoutTitle.setText(title);
		
		if ( TextUtils.isEmpty(message) )
			layoutMessage.setVisibility(View.GONE);
		else
			layoutMessage.setText(message);
		
		if ( isReverseColor )    
			btnPositive.setTextColor(context.getResources().getColor(R.color.fa_fx3_default_primary_color));
		btnPositive.setText(positive);  
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( listener != null )
					listener.onPositive(dialog);
				else
					dialog.cancel();
			}
		});
		
		btnNegative.setText(negative);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if ( listener != null )
					listener.onNegative(dialog);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// 按钮栏
		if ( TextUtils.isEmpty(positive) && TextUtils.isEmpty(negative) ) {
			// 隐藏按钮栏
			dialog.findViewById(R.id.fa_bottom_layout).setVisibility(View.GONE);
		} else if ( TextUtils.isEmpty(negative) ) {
			// 只有一个按钮
			dialog.findViewById(R.id.fa_button_divider).setVisibility(View.GONE);
			btnNegative.setVisibility(View.GONE);
		}
		
		// A custom view goes into fa_dialog_content; title, message and buttons are still handled
		// by the steps above.
		if ( customDialog != null ) {
			FrameLayout contentLayout = (FrameLayout) dialog.findViewById(R.id.fa_dialog_content);
			// Existing layout params must be FrameLayout.LayoutParams or the cast throws; a view
			// with none fills the frame both ways.
			FrameLayout.LayoutParams layoutParms = (FrameLayout.LayoutParams) customDialog.getLayoutParams();
			if ( layoutParms == null ) {
				layoutParms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			
			// The view must not already have a parent, because addView throws
			// IllegalStateException for such a child.
			contentLayout.addView(customDialog, layoutParms);
		}
		
		if(context instanceof Activity && !((Activity)context).isFinishing()){
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}

		return dialog;
	}
	
	/**
	 *  对话框监听器
	 * 
	 */
	public static interface DialogListener {
		/**
		 * Both get the dialog: onPositive runs while the dialog is still open, and onNegative runs
		 * after it is cancelled.
		 */
		void onPositive(DialogInterface dialog);
		void onNegative(DialogInterface dialog);
	}
}
