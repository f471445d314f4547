/*
 * Shows a dialog-style screen whose title, message and button count come from intent extras. Both
 * buttons simply close it, and a tap outside the dialog or the back key does nothing.
 */
package com.dorvatia.love.modul.user.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatia.love.R;

public class LogoutDialogActivity extends FragmentActivity {
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	
	private String title;
	private String tip;
	/**
	 * A value of 2 shows the cancel button, and any other value hides it.
	 */
	private int buttonCount = 2;
	private int buttonAction = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cp_logout_dialog);
		setFinishOnTouchOutside(false);
		
		//获取数据
		if(getIntent() != null){
			title = getIntent().getStringExtra("KEY_TITLE");
			tip = getIntent().getStringExtra("KEY_TIP");
			buttonCount = getIntent().getIntExtra("KEY_BTN_NUM", 2);
			buttonAction = getIntent().getIntExtra("KEY_BTN_ACTION", 0);
		}
		okButton = (Button) findViewById(R.id.cp_btn_ok);	
		cancelButton = (Button) findViewById(R.id.cp_btn_cancle);	
		titleView = (TextView) findViewById(R.id.cp_tv_title);
		messageView = (TextView) findViewById(R.id.cp_tv_message);
		setupViews();
	}

	private void setupViews() {
		// A missing or empty title hides the title view completely.
		if(TextUtils.isEmpty(title)){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		
		cancelButton.setVisibility(buttonCount == 2 ? View.VISIBLE : View.GONE);
		// With no tip, the message view keeps the text set in the layout.
		if(!TextUtils.isEmpty(tip)){
			messageView.setText(tip);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// back is ignored; the dialog closes only through its buttons
	}
	

}
