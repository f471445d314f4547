/*
 * Shows a non-cancellable confirmation dialog with a confirm button and an optional cancel button.
 * Confirm runs its listener, if one is set, and then dismisses. The cancel button and its
 * separator are shown and wired only when a cancel listener is passed.
 */
package com.dorvatia.love.modul.splash.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorvatia.love.R;

public class PermissionConfirmDialog extends Dialog {
	
	public PermissionConfirmDialog(@NonNull Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		super(context, R.style.fa_Dorvatia_Permission_Splash_Dialog);
		setContentView(R.layout.fx_splash_permission_dialog);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		findViewById(R.id.fa_splash_permission_intro_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != confirmListener) {
					confirmListener.onClick(v);
				}
				dismiss();
			}
		});
		
		// With a null cancelListener, the separator and cancel button keep whatever visibility the
		// layout gives them, and no click handler is set on them here.
		if (null != cancelListener) {
			findViewById(R.id.fa_splash_permission_separate).setVisibility(View.VISIBLE);
			findViewById(R.id.fa_splash_permission_intro_cancel_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.fa_splash_permission_intro_cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelListener.onClick(v);
					dismiss();
				}
			});
		}
		
	}
}
