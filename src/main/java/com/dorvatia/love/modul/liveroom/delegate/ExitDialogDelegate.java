/*
 * Shows the live room's exit, finish and network dialogs; each dialog's positive button finishes
 * the activity, and the exit and network-unavailable dialogs also dismiss on their negative
 * button. The exit confirm text depends on the role and room mode held in RoomState. The finish
 * dialog and the network-error dialog each keep a reference, so calling them again while they are
 * shown does nothing.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.NetworkUtils;

public class ExitDialogDelegate extends BaseRoomPresenter {
	
	/**
	 * Kept so that showFinishDialog can ignore calls while its dialog is shown.
	 */
	private Dialog exitDialog;
	/**
	 * Set by showFinishDialog and cleared only in its positive click after finishing the activity,
	 * so every later call returns early until then.
	 */
	private boolean exiting;
	/**
	 * Cleared by dismissNetworkErrorDialog so that a later call can build a new dialog.
	 */
	private Dialog networkDialog = null;
	
	public ExitDialogDelegate(Activity activity, LiveRoomHost host) {
		super(activity, host);
	}
	
	public void showExitConfirmDialog() {
		String[] content = buildExitDialogTexts();
		DialogUtils.showDialog(activity, 
				content[0], 
				content[1], 
				content[2], 
				content[3], // cancel text
				true, true,
				new DialogUtils.DialogCallback() {
					@Override
					public void onPositiveClick(DialogInterface dialog) {
						dialog.dismiss();
						activity.finish();
					}

					@Override
					public void onNegativeClick(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * ["title", "content","confirm text", "cancel text"]
	 */
	private String[] buildExitDialogTexts() {
		String[] result = new String[4];
		result[0] = "";
		
		// Role 1 gets end-session texts. Other roles get exit texts, with the on-mic wording used
		// when the room mode is 2.
		int role = RoomState.resolveRole();
		String content = role == 1 ? "确认结束本场相亲吗？" : (RoomState.getRoomMode() == 2 ? "上麦中，确定退出本直播间吗？" : "确定退出本直播间吗？");
		String confirmText = role == 1 ? "立即结束" : "立即退出";
		result[1] = content;
		result[2] = confirmText;
		result[3] = "取消";
		
		return result;
	}
	
	public void showFinishDialog(String message) {
		if (exitDialog != null && exitDialog.isShowing()) {
			return;
		}
		
		if(exiting){
			return;
		}
		exiting = true;
		
		// The dialog cannot be cancelled and has only a confirm button, so the only way out is to
		// finish the activity.
		Dialog dialog = DialogUtils.showDialog(getActivity(), (CharSequence) null, message, activity.getString(R.string.fa_common_ok), false, new DialogUtils.DialogCallback(){

			@Override
			public void onPositiveClick(DialogInterface dialog) {
				dialog.dismiss();
				getActivity().finish();
				exiting = false;
			}

			@Override
			public void onNegativeClick(DialogInterface dialog) {
			}
			
		});
		exitDialog = dialog;
		// The reset flag is set as soon as the dialog is shown, not when the user confirms.
		RoomState.setResetFlag(true);
		
	}

	public void showNetworkErrorDialog() {
		if (networkDialog != null && networkDialog.isShowing()) {
			return;
		}
		// The dialog is only shown while the network is really down, so a late call after
		// reconnecting shows nothing.
		if(NetworkUtils.isNetworkAvailable(activity)){
			return;
		}
		
		Dialog dialog = DialogUtils.showDialog(activity, 
				"", "无法连接网络", "重新开播", false,
				new DialogUtils.DialogCallback() {
					@Override 
					public void onPositiveClick(DialogInterface dialog) {
						dialog.dismiss();
						activity.finish(); // 主动关闭当前直播间
					}
	
					@Override
					public void onNegativeClick(DialogInterface dialog) {
						dialog.dismiss();
					}
		});
		networkDialog = dialog;
	}

	public void dismissNetworkErrorDialog() {
		if (networkDialog != null && networkDialog.isShowing()) {
			networkDialog.dismiss();
		}
		networkDialog = null;
	}

	public void showNetworkUnavailableDialog() {
		// This dialog keeps no reference, so repeated calls stack separate dialogs.
		DialogUtils.showDialog(activity, "", "网络不可用，请检查！", "我知道了", false, new DialogUtils.DialogCallback() {
			@Override
			public void onPositiveClick(DialogInterface dialog) {
				dialog.dismiss();
				activity.finish();
			}

			@Override
			public void onNegativeClick(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

}
