/*
 * Builds a non-cancellable dialog with a title, content text, a confirm button and an optional
 * cancel button, configured through a Builder obtained from newBuilder. The Builder collects the
 * context, strings and listeners, and build passes it to the constructor, which reads its fields
 * directly. Each button runs its listener if one is set and dismisses when autoDismiss is true.
 */
package com.dorvatia.love.modul.splash.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;

public class PermissionIntroDialog extends Dialog {
	
	public PermissionIntroDialog(@NonNull final Builder builder) {
		super(builder.context, R.style.fa_Dorvatia_Permission_Splash_Dialog);
		
		setContentView(R.layout.fx_permission_dialog);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.fx_permission_intro_title_tv)).setText(builder.title);
		((TextView) findViewById(R.id.fx_permission_intro_content_tv)).setText(builder.content);
		
		findViewById(R.id.fa_splash_permission_intro_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != builder.confirmListener) {
					builder.confirmListener.onClick(v);
				}
				if (builder.autoDismiss) {
					dismiss();
				}
			}
		});
		
		// The cancel button and separator are shown and wired only when a cancel listener exists;
		// otherwise the layout's own visibility stands.
		if (null != builder.cancelListener) {
			findViewById(R.id.fa_splash_permission_separate).setVisibility(View.VISIBLE);
			findViewById(R.id.fa_splash_permission_intro_cancel_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.fa_splash_permission_intro_cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != builder.cancelListener) {
						builder.cancelListener.onClick(v);
					}
					if (builder.autoDismiss) {
						dismiss();
					}
				}
			});
		}
	}
	
	public static class Builder {
		private View.OnClickListener confirmListener;
		private View.OnClickListener cancelListener;
		private Context             context;
		/**
		 * Defaults to true and no Builder setter changes it, so both buttons dismiss after running
		 * their listeners.
		 */
		private boolean autoDismiss = true;
		private String  title;
		private String  content;
		
		/**
		 * Private, so instances come only from newBuilder.
		 */
		private Builder(@NonNull Context context) {
			this.context = context;
		}
		
		public Builder setConfirmListener(View.OnClickListener listener) {
			this.confirmListener = listener;
			return this;
		}
		
		public Builder setCancelListener(View.OnClickListener listener) {
			this.cancelListener = listener;
			return this;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setContent(String content) {
			this.content = content;
			return this;
		}
		
		/**
		 * Each call creates a new dialog from the Builder's current values.
		 */
		public PermissionIntroDialog build() {
			return new PermissionIntroDialog(this);
		}
	}
	
	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}
}
