/*
 * Keeps one shared live-room SDK object for the process and configures it. The static block gives
 * the SDK the application context on class load. getInstance builds the manager lazily with
 * double-checked locking. init sets up the SDK, user, AV config and latency mode, and release
 * tears it down so the next getInstance builds a fresh one.
 */
package com.zaltatro.common.PlayerAdapter;

import android.app.Application;
import android.util.Log;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.modul.user.UserSession;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import org.json.JSONObject;

public class ZegoRoomManager {

	static {
		ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContext() {
			@Override
			public String getSoFullPath() {
				return null;
			}

			@Override
			public String getLogPath() {
				return null;
			}

			@Override
			public Application getAppContext() {
				return CPApplication.getApplication();
			}
		});
	}

	/**
	 * volatile so that double-checked locking never exposes a half-built instance to another
	 * thread.
	 */
	private static volatile ZegoRoomManager instance = null;

	private ZegoLiveRoom liveRoom = null;
	private ZegoAvConfig avConfig;

	private ZegoRoomManager() {
		liveRoom = new ZegoLiveRoom();
	}

	public static ZegoRoomManager getInstance() {
		if (instance == null) {
			synchronized (ZegoRoomManager.class) {
				if (instance == null) {
					instance = new ZegoRoomManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns initSDK's result, but the later setup steps run even when that result is false.
	 */
	public boolean init(long roomId, byte[] appSign, String audioConfigJson) {
		return initSdk(roomId, appSign, audioConfigJson);
	}

	/**
	 * This object is unusable afterwards because liveRoom is null, so fetch a new one from
	 * getInstance.
	 */
	public void release() {
		liveRoom.unInitSDK();
		instance = null;
		liveRoom = null;
	}

	private boolean initSdk(long roomId, byte[] appSign, String audioConfigJson) {

		ZegoLiveRoom.enableAudioPrep(false);
		ZegoLiveRoom.setAudioDeviceMode(2);
		ZegoLiveRoom.setTestEnv(false);
		boolean ret = liveRoom.initSDK(roomId, appSign,
				CPApplication.getApplication());
		setUserId(UserSession.getAccountId());
		avConfig = new ZegoAvConfig(1);
		liveRoom.setAVConfig(avConfig);
		liveRoom.enableAEC(true);

		applyAudioMode(audioConfigJson);

		return ret;
	}

	private void applyAudioMode(String audioConfigJson) {
		int mode = 0;
		try {
		 // A missing config, a missing key or bad JSON leaves mode at 0. Only exactly 1 selects
		 // latency mode 5; for example, audioEncoderMode 2 gives 0.
		 if (audioConfigJson!=null) {
				JSONObject configJsonObject = new JSONObject(audioConfigJson);
				if (configJsonObject!=null) {
					if (configJsonObject.has("audioEncoderMode")) {
						mode = configJsonObject.getInt("audioEncoderMode");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mode= 0;
		}

		Log.i("", "use audio mode!" + (mode == 1 ? "" : ""));
		if (mode == 1) {
			liveRoom.setLatencyMode(5);
		} else {
			liveRoom.setLatencyMode(0);
		}
	}

	/**
	 * Turns off hardware encoding and decoding on every call, before handing the object out.
	 */
	public ZegoLiveRoom getLiveRoom() {

		liveRoom.requireHardwareDecoder(false);
		liveRoom.requireHardwareEncoder(false);
		return liveRoom;
	}

	public void setAvConfig(ZegoAvConfig avConfig) {
		this.avConfig = avConfig;
		liveRoom.setAVConfig(avConfig);
	}

	public void setUserId(long userId) {
		ZegoLiveRoom.setUser(String.valueOf(userId), String.valueOf(userId));
	}
	
	/**
	 * Same parsing as applyAudioMode, but without touching the SDK: a mode of 1 maps to 2, and
	 * anything else maps to 0.
	 */
	public static int parseAudioMode(String audioConfigJson){
		int mode = 0;
		try {
		 if (audioConfigJson!=null) {
				JSONObject configJsonObject = new JSONObject(audioConfigJson);
				if (configJsonObject!=null) {
					if (configJsonObject.has("audioEncoderMode")) {
						mode = configJsonObject.getInt("audioEncoderMode");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mode= 0;
		}
		if (mode==1) {
			return 2;
		}
		return 0;
	} 

}
