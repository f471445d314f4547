/*
 * Shows a non-cancellable agreement dialog with styled, clickable text and two buttons that report
 * to listeners the caller supplies. The OK button runs its listener and then closes the dialog,
 * while the cancel button only runs its listener and leaves the dialog open.
 */
package com.dorvatia.love.modul.splash.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;

public class AgreementDialog extends Dialog {
	
	public AgreementDialog(@NonNull Context context, View.OnClickListener okListener, View.OnClickListener cancelListener, Spanned msg) {
		super(context, R.style.fa_Dorvatia_Permission_Splash_Dialog);
		setContentView(R.layout.fa_agreement_dialog_layout);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.fa_agreement_msg)).setText(msg);
		((TextView) findViewById(R.id.fa_agreement_msg)).setHighlightColor(Color.TRANSPARENT);
		((TextView) findViewById(R.id.fa_agreement_msg)).setMovementMethod(LinkMovementMethod.getInstance());
		findViewById(R.id.fa_agreement_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either listener may be null; OK still dismisses, and cancel then does nothing.
				if (null != okListener) {
					okListener.onClick(v);
				}
				dismiss();
			}
		});
		findViewById(R.id.fa_agreement_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != cancelListener) {
					cancelListener.onClick(v);
				}
			}
		});
	}
}
