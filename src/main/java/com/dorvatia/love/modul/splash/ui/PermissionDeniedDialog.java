/*
 * Builds a non-cancellable dialog through a static factory and chained setters. The setters wire
 * its two buttons to one DialogUtils.DialogListener and hide or show two items. The buttons do not
 * dismiss the dialog themselves; the listener receives the dialog and decides. Call
 * setActionListener after create, because this class sets no click handlers before then.
 */
package com.dorvatia.love.modul.splash.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.DialogUtils;

public class PermissionDeniedDialog extends Dialog {
	
	private PermissionDeniedDialog(@NonNull Context context) {
		super(context, R.style.fa_Dorvatia_Permission_Splash_Dialog);
		setContentView(R.layout.fx_splash_permission_always_denied_dialog);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	public static PermissionDeniedDialog create(Context context) {
		return new PermissionDeniedDialog(context);
	}
	
	public PermissionDeniedDialog setActionListener(final DialogUtils.DialogListener actionListener) {
		findViewById(R.id.fa_splash_permission_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener turns this button into a no-op.
				DialogUtils.DialogListener listener = actionListener;
				if (null != listener) {
					listener.onNegative(PermissionDeniedDialog.this);
				}
			}
		});
		
		findViewById(R.id.fa_splash_permission_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.DialogListener listener = actionListener;
				if (null != listener) {
					listener.onPositive(PermissionDeniedDialog.this);
				}
			}
		});
		return this;
	}
	
	public PermissionDeniedDialog setPhoneItemHidden(boolean hidden) {
		// GONE, unlike INVISIBLE, also frees the item's space, so the rest of the layout closes
		// up; setStorageItemHidden works the same way.
		findViewById(R.id.fx_splash_permission_item_phone).setVisibility(hidden ? View.GONE : View.VISIBLE);
		return this;
	}
	
	public PermissionDeniedDialog setStorageItemHidden(boolean hidden) {
		findViewById(R.id.fx_splash_permission_item_storage).setVisibility(hidden ? View.GONE : View.VISIBLE);
		return this;
	}
}
