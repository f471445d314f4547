/*
 * Shows a dialog whose fa_ok button does nothing but close it.
 */
package com.dorvatia.love.modul.splash.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorvatia.love.R;

public class AgreementCancelDialog extends Dialog {
	
	public AgreementCancelDialog(@NonNull Context context) {
		super(context, R.style.fa_Dorvatia_Permission_Splash_Dialog);
		setContentView(R.layout.fa_agreement_cancel_dialog_layout);
		// With both set to false, back presses and outside touches do nothing, so the button is
		// the only way to close the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.fa_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
