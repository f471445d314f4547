/*
 * Wraps one ZegoLiveRoom instance to log into a live room, publish the local camera and
 * microphone, play remote streams into up to three TextureViews, and describe a 540x540 mixed
 * output built from those streams. The usual order is initSdk, which configures the shared SDK
 * through ZegoRoomManager, then setPusher and setViews, then loginRoom, which installs every SDK
 * callback before logging in; the login result arrives in onLoginCompletion, which plays the
 * streams already in the room. A remote stream whose seat from RoomState.getRole(streamId) is 0 is
 * parked in pendingStreams, and messageHandler is told; flushPendingStreams replays the parked
 * streams once seats may have changed. playingStreamIds, streamInfos, mixStreamInfos and
 * streamIdList are shared bookkeeping kept in step by the add, remove and stop paths. stopRoom
 * tears down the room session, while release drops outside references and defers SDK teardown by
 * one second on the main thread.
 */
package com.zaltatro.common.PlayerAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.StatusListener;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.media.PlayerWrapperLayout;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.HexUtils;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.zaltatro.common.player.fxplayer.pusher.PusherUtil;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;
import com.zaltatro.common.utils.AppStatus;
import com.zaltatro.common.videofilter.BeautyFilterFactory;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamCallback;
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamJNI;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoMediaSideCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Implements the login completion callback so that loginRoom can pass this object straight to
 * zegoRoom.loginRoom.
 */
public class ZegoLiveRoomPublisher implements IZegoLoginCompletionCallback
{
	/**
	 * Obtained from ZegoRoomManager in loginRoom or startPreviewWithCamera and set back to null by
	 * stopRoom; nearly every public method returns early while it is null.
	 */
	private ZegoLiveRoom zegoRoom;

	private TextureView previewView;
	private Activity activity;

	/**
	 * Created through getVideoFilter only when AppStatus reports beauty filter support; the
	 * beauty, sticker and callback setters do nothing while it is null.
	 */
	private BeautyFilterFactory videoFilter;
	private Bitmap coverBitmap;

	private final String logTag = "ZegoLiveRoomPublisher";

	/**
	 * Makes initSdk run its setup once; it is cleared only by uninitSdk, and a failed init leaves
	 * it false so a later call tries again.
	 */
	private boolean sdkInitialized;

	/**
	 * Defaults that loadConfig overwrites from the JSON config; JSONObject.optInt yields 0 for a
	 * missing key, so a config without a key sets that field to 0 rather than keeping the default.
	 */
	private int bitrate = 200000;
	private int mixBitrate = 600000;
	private int fps = 15;
	/**
	 * Used instead of bitrate and fps when initSdk sees role 2 or 3; mixFpsHigh becomes the
	 * capture frame rate for those roles, not a mix setting.
	 */
	private int bitrateHigh = 300000;
	private int mixFps = 15;
	private int mixFpsHigh = 15;
	/**
	 * Target stream of the mix request; stopRoom uses a non-null value to send one last mix
	 * request with an emptied input list.
	 */
	private String outputStreamId;
	private int audioConfig;

	/**
	 * Codes stored into publishState when init, login, publishing or the room connection fails.
	 */
	private final int stateInitFailed = 5;
	private final int stateKickedOut = 1;
	private final int stateDisconnected = 2;
	private final int stateTempBroken = 3;
	private final int stateLoginFailed = 4;
	private final int stateLoginCompletionFailed = 5;
	private final int statePublishFailed = 6;
	private PublisherListener listener;
	private ThridPusher pusher = null;
	/**
	 * Placement of each input stream inside the 540x540 mix; entries are added only when the local
	 * role is 1, and startMixStream copies a snapshot of this list into the request.
	 */
	protected CopyOnWriteArrayList<ZegoMixStreamInfo> mixStreamInfos;
	/**
	 * Binds the stream id of each remote stream played to its user id, so getUserId can translate
	 * the stream id of incoming media side info.
	 */
	private CopyOnWriteArrayList<StreamInfo> streamInfos;//流信息列表

	/**
	 * Sequence number sent with each mixStream request; it starts at 1 and grows by one after
	 * every request that reaches the SDK.
	 */
	private int mixSeq = 1;
	private boolean frontCam = true;
	private int publishState = 0;
	private boolean initialized = false;

	private int defaultLevel = 100;
	/**
	 * Role given to loginRoom; startMixStream does nothing while it is 2.
	 */
	private int liveRole = 1;


	private TextureView playViewTwo;
	private TextureView playViewThree;

	private ZegoSoundLevelInfo[] soundLevels = null;

	/**
	 * Cleared by stopRoom and pruned by onStreamsRemoved.
	 */
	private CopyOnWriteArrayList<String> streamIdList;//流 id 的列表
	/**
	 * Bound to the main looper, so cleanupTask and therefore the delayed uninitSdk run on the UI
	 * thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Posted by release with a 1000 ms delay; uninitSdk removes any pending copy, so calling it
	 * directly cancels the delayed run.
	 */
	private Runnable cleanupTask = new Runnable()
	{
		@Override
		public void run()
		{
			uninitSdk();
		}
	};

	@Override
	public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
		if (listener != null) {
			Log.d(logTag, "kugouLogin ret : " + errorCode + " ,kugou id : " + UserSession.getAccountId());
			if (errorCode != 0) {
				publishState = stateLoginCompletionFailed;
				listener.onLoginFailed();
			} else {
				listener.onLoginSucceeded();
				playStreams(zegoStreamInfos);
			}
		}
	}

	/**
	 * True as soon as a room object is held, which loginRoom sets before the login completes and
	 * startPreviewWithCamera sets without any login, so this is not a check of a successful login.
	 */
	public boolean isLoggedIn() {
		return zegoRoom != null;
	}

	private LiveRoomHost messageHandler;

	/**
	 * Only creates the collections; views, activity and pusher arrive later through setViews and
	 * setPusher, and both loginRoom and the permission prompts depend on them.
	 */
	public ZegoLiveRoomPublisher(PublisherListener listener, LiveRoomHost handler) {
		pendingStreams = new ArrayList<ZegoStreamInfo>();
		mixStreamInfos = new CopyOnWriteArrayList<ZegoMixStreamInfo>();
		streamInfos = new CopyOnWriteArrayList<StreamInfo>();
		streamIdList = new CopyOnWriteArrayList<String>();
		this.messageHandler = handler;
		this.listener = listener;
	}


	/**
	 * Streams announced while their seat is 0; a plain ArrayList, unlike the copy-on-write lists,
	 * so it is only touched from the stream callbacks and flushPendingStreams.
	 */
	private List<ZegoStreamInfo> pendingStreams;

	/**
	 * Ids of the streams currently being played.
	 */
	private ArrayList<String> playingStreamIds = new ArrayList<String>(3);

	/**
	 * Clears the references first so SDK callbacks that still arrive see a null listener and skip
	 * forwarding; the SDK itself is released one second later through cleanupTask, or earlier by
	 * the mix callback when it finds no listener.
	 */
	public void release() {
		listener = null;
		activity = null;
		previewView = null;
		playViewTwo = null;
		pusher = null;
		if (mainHandler != null) {
			mainHandler.postDelayed(cleanupTask, 1000);
		}
	}

	public void setPusher(ThridPusher pusher) {
		this.pusher = pusher;
	}

	/**
	 * previewView serves channel 1 and the other two serve channels 2 and 3 in getViewByChannel;
	 * activity must be set before startCameraPublish, startPreviewWithCamera or addMixStreamInfo,
	 * which all use it.
	 */
	public void setViews(TextureView previewView, TextureView videoViewTwo, TextureView videoViewThree, Activity activity) {
		this.previewView = previewView;
		this.playViewTwo = videoViewTwo;
		this.playViewThree = videoViewThree;
		this.activity = activity;
	}

	private boolean paused = false;

	/**
	 * Returns without doing anything when no pusher was set. Every callback is installed before
	 * the login call; a false return from loginRoom is recorded as stateLoginFailed, while the
	 * real outcome arrives asynchronously in onLoginCompletion.
	 */
	public void loginRoom(String roomId, int role) {
		if (pusher == null) {
			return;
		}
		initialized = false;
		this.zegoRoom = ZegoRoomManager.getInstance().getLiveRoom();

		ZegoLiveRoom.requireHardwareDecoder(true);
		ZegoLiveRoom.requireHardwareEncoder(true);
		zegoRoom.setMediaSideFlags(true, false);
		// A static setter, so this mix callback is global rather than tied to zegoRoom; uninitSdk
		// clears it again.
		ZegoMixStreamJNI.setCallback(new IZegoMixStreamCallback() {
			@Override
			public void onMixStreamConfigUpdate(int error, String streamId, HashMap<String, Object> info) {
				// -1 marks a missing or null mixConfigSeq entry, so that update is ignored unless
				// mixConfigSeq itself holds -1.
				int seq = -1;
				if (info.size() > 0 && info.containsKey("mixConfigSeq")) {
					Object o = info.get("mixConfigSeq");
					if (o != null) {
						// Assumes the value is an Integer; any other type throws
						// ClassCastException inside the callback.
						seq = (Integer) o;
					}
				}
				Log.d(logTag, "onMixStreamConfigUpdate : " + error + " , " + streamId + " , " + info + " , " + seq);

				// Only the update for the request recorded in mixConfigSeq, which is one sent with
				// no inputs, is acted on. Example: after release, stopRoom sends mixSeq 4 with an
				// empty list, mixConfigSeq becomes 4, the callback arrives with seq 4, finds no
				// listener and releases the SDK.
				if (seq == mixConfigSeq) {
					if (listener != null) {
						listener.onMixConfigUpdated();
					} else {
						uninitSdk();
					}
				}


			}
		});
		zegoRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
			@Override
			public void onPublishStateUpdate(int stateCode, String stream,
											 HashMap<String, Object> info) {
				Log.d(logTag, "onPublishStateUpdate : " + stateCode + " , streamid : " + stream);
				// On success the own stream is first added to the mix layout by
				// onPublishSucceeded, then the listener is told; any other code is stored as
				// statePublishFailed and passed on.
				if (stateCode == 0) {
					onPublishSucceeded(stream);
					if (listener != null) {
						listener.onPublishOk();
					}
				} else {
					publishState = statePublishFailed;
					if (listener != null) {
						listener.onPublishFailed(stateCode, stream);
					}
				}
				// Reported for both outcomes, with the stream id and the state code as parameters.
				EventReporter.reportEventWithParams("qs_zego_onpublishstateupdate", stream, String.valueOf(stateCode));
			}

			@Override
			public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality zegoPublishStreamQuality) {
				FxLogger.debug(logTag, (zegoPublishStreamQuality.quality + "ZegoStreamQuality push video framerate : " + zegoPublishStreamQuality.vnetFps));
				if (listener != null) {
					listener.onPublishQuality(streamID, zegoPublishStreamQuality);
				}

			}

			@Override
			public void onCaptureVideoSizeChangedTo(int width, int height) {
				FxLogger.debug(logTag, "on capture video size changed to: width = " + width + ", height = " + height);
				if (listener != null) {
					listener.onCaptureSizeChanged(width, height);
				}
			}

			@Override
			public void onCaptureVideoFirstFrame() {
			}

			@Override
			public void onCaptureAudioFirstFrame() {
			}

			@Override
			public void onMixStreamConfigUpdate(int error, String streamId,
												HashMap<String, Object> info) {
				FxLogger.debug(logTag, "onMixStreamConfigUpdate : " + error + " , streamid : " + streamId);
			}

			@Override
			public AuxData onAuxCallback(int dataLen) {
				return null;
			}

			@Override
			public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
			}
		});
		zegoRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
			@Override
			public void onPlayStateUpdate(int stateCode, String streamID) {
				FxLogger.debug(logTag, "On play state update: state = " + stateCode + ", streamID = " + streamID);
				// Any non-zero state is treated as a play failure for that stream.
				if (stateCode != 0) {
					if (listener != null) {
						listener.onPlayFailed(streamID);
					}
				} else {
					if (listener != null) {
						listener.onPlayStarted(streamID);
					}
				}
			}

			@Override
			public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality playStreamQuality) {
				FxLogger.debug(logTag, "ZegoStreamQuality pull video framerate : " + playStreamQuality.vnetFps);
			}

			@Override
			public void onVideoSizeChangedTo(String streamID, int width, int height) {
				FxLogger.debug(logTag, "On play size change: width = " + width + " ,height : " + height + " ," +
						" streamID = " + streamID);
				if (listener != null) {
					listener.onPlaySizeChanged(width, height, streamID);
				}
			}

			@Override
			public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
			}

			@Override
			public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
			}
		});
		zegoRoom.setZegoRoomCallback(new IZegoRoomCallback() {
			@Override
			public void onKickOut(int reason, String roomID) {
				FxLogger.debug(logTag, "room onKickOut");
				publishState = stateKickedOut;
				if (listener != null) {
					listener.onKickedOut();
				}
			}

			@Override
			public void onDisconnect(int errorCode, String roomID) {
				FxLogger.debug(logTag, "room onDisconnect");
				publishState = stateDisconnected;
				if (listener != null) {
					listener.onDisconnected();
				}
			}

			@Override
			public void onReconnect(int errorCode, String roomID) {
				FxLogger.error(logTag, errorCode + "#onReconnect#" + roomID);
				if (listener != null) {
					listener.onReconnected();
				}
			}

			@Override
			public void onTempBroken(int errorCode, String roomID) {
				FxLogger.error(logTag, errorCode + "#onTempBroken#" + roomID);
				publishState = stateTempBroken;
				if (listener != null) {
					listener.onTempBroken();
				}
			}

			@Override
			public void onStreamUpdated(int type, ZegoStreamInfo[] streamInfo,
										String roomId) {
				FxLogger.debug(logTag, "On stream updated: type = " + type + ", roomId = " + roomId + " ," +
						"streaminfo : " + Arrays.toString(streamInfo) + " , size : " + streamInfo.length);
				// 2001: streams added, 2002: streams removed
				if (type == 2001) {
					// The internal bookkeeping runs before the listener hears of the change, so
					// the listener already sees the updated playing and pending lists.
					onStreamsAdded(streamInfo, roomId);
					if (listener != null) {
						listener.onStreamsAdded(streamInfo);
					}
				} else if (type == 2002) {
					onStreamsRemoved(streamInfo, roomId);
					if (listener != null) {
						listener.onStreamsRemoved(streamInfo);
					}
				}
			}

			@Override
			public void onRecvCustomCommand(String fromUserID, String fromUserName, String content, String roomID) {

			}

			@Override
			public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {
			}
		});
		zegoRoom.setZegoLiveEventCallback(new IZegoLiveEventCallback() {
			@Override
			public void onLiveEvent(int event, HashMap<String, String> info) {
				// Only these three event codes are forwarded; every other code is dropped.
				if (event == 3) {
					if (listener != null) {
						listener.onLiveStart();
					}
				} else if (event == 4) {
					if (listener != null) {
						listener.onLiveStop();
					}
				} else if (event == 6) {
					if (listener != null) {
						listener.onStreamFailed();
					}
				}
			}
		});
		zegoRoom.setZegoDeviceEventCallback(new IZegoDeviceEventCallback() {
			@Override
			public void onDeviceError(String deviceName, int errorCode) {
				FxLogger.debug(logTag, "device : " + errorCode);
				// The two checks are independent string comparisons; any other device name is only
				// logged.
				if (TextUtils.equals(deviceName, "camera")) {
					FxLogger.debug(logTag, "camera open failede");
					if (listener != null) {
						listener.onCameraError();
					}
				}
				if (TextUtils.equals(deviceName, "microphone")) {
					FxLogger.debug(logTag, "microphone open failed");
					if (listener != null) {
						listener.onMicError();
					}
				}
			}
		});

		zegoRoom.setZegoMediaSideCallback(new IZegoMediaSideCallback() {
			@Override
			public void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLen) {
				if (listener != null) {
					// The stream id is turned into a user id through streamInfos; for a stream
					// never played through playStreams or onStreamsAdded, such as the own stream,
					// null is passed.
					listener.onMediaSideInfo(getUserId(streamID), data, dataLen);
				}
			}
		});
		// Role 1 logs in with role 1 and every other value logs in with role 2.
		liveRole = role;
		if (!zegoRoom.loginRoom(roomId, role == 1 ? 1 : 2, this)) {
			publishState = stateLoginFailed;
		}
	}

	/**
	 * Teardown order: clear the mix inputs and send an empty mix request, stop the preview and
	 * every played stream, stop publishing, detach all callbacks, then log out. mixStarted and
	 * zegoRoom are reset even when no room was held.
	 */
	public void stopRoom() {
		if (zegoRoom != null) {
			ZegoLiveRoom.requireHardwareDecoder(false);
			ZegoLiveRoom.requireHardwareEncoder(false);
			streamIdList.clear();
			mixStreamInfos.clear();
			if (outputStreamId != null) {
				// mixStreamInfos was just cleared, so this request has size 0 and its seq is
				// stored in mixConfigSeq, letting its config update reach the listener or trigger
				// uninitSdk.
				startMixStream(outputStreamId, audioConfig);
			}
			zegoRoom.stopPreview();
			if (playingStreamIds.size() > 0) {
				// Iterates a clone because stopPlayingStream removes each id from playingStreamIds
				// during the loop.
				ArrayList<String> streamIs = (ArrayList<String>) playingStreamIds.clone();
				for (String stream : streamIs) {
					stopPlayingStream(stream);
				}
			}
			playingStreamIds.clear();
			streamInfos.clear();
			zegoRoom.stopPublishing();
			zegoRoom.setPreviewView(null);
			// Callbacks are detached before logoutRoom, so events caused by the logout no longer
			// reach this object.
			zegoRoom.setZegoLivePublisherCallback(null);
			zegoRoom.setZegoLivePlayerCallback(null);
			zegoRoom.setZegoDeviceEventCallback(null);
			zegoRoom.setZegoAudioPrepCallback(null);
			zegoRoom.setZegoLiveEventCallback(null);
			zegoRoom.setZegoRoomCallback(null);
			zegoRoom.setZegoMediaSideCallback(null);
			zegoRoom.logoutRoom();
		}
		mixStarted = false;
		zegoRoom = null;
	}

	/**
	 * Reads mixBitrate, mixFps and bitrate; the mixFps value also becomes the capture frame rate.
	 * Example with role 1 and {"mixBitrate":800000,"mixFps":20,"bitrate":400000}: mixBitrate
	 * 800000, mixFps 20, bitrate 400000, fps 20. A string that is not JSON throws before any
	 * assignment, leaving every field unchanged.
	 */
	private void loadConfig(String value) {
		try {
			JSONObject json = new JSONObject(value);
			mixBitrate = json.optInt("mixBitrate");
			mixFps = json.optInt("mixFps");
			int role = RoomState.getRole();
			if (role == 1) {
				bitrate = json.optInt("bitrate");
				fps = json.optInt("mixFps");
			} else if (role == 2 || role == 3)
			{
				bitrateHigh = json.optInt("bitrate");
				mixFpsHigh = json.optInt("mixFps");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The filter factory is registered before manager.init. The hex key is turned into bytes and
	 * passed through PusherUtil.zegoDecrypt to get the key for init. Init is tried twice; a second
	 * failure reports onInitFailed and returns false without setting sdkInitialized. Once
	 * initialized, later calls return true without rereading the config.
	 */
	public boolean initSdk(String key, long kugouId, String config) {
		ZegoRoomManager manager = ZegoRoomManager.getInstance();
		if (!sdkInitialized) {
			if (AppStatus.isBeautyFilterSupported()) {
				videoFilter = getVideoFilter();
				if (!ZegoLiveRoom.setVideoFilterFactory(videoFilter)) {
					if (listener != null) {
						FxLogger.error(logTag, "setVideoFilter to zego failed");
						listener.onFilterFailed();
					}
				}
			}
			byte[] aesKey = PusherUtil.zegoDecrypt(HexUtils.hexStringToBytes(key));
			if (!manager.init(kugouId, aesKey, config)) {
				if (!manager.init(kugouId, aesKey, config)) {
					Log.d(logTag, "init zego sdk failed");
					if (listener != null) {
						listener.onInitFailed();
					}
					return false;
				}
			}
			loadConfig(config);
			// Resolution and rates depend on the role: 1 uses 200x200 with bitrate and fps, 2 or 3
			// use 270x330 with bitrateHigh and mixFpsHigh, and any other role keeps the preset
			// resolution with bitrate and fps. Example: role 2 with default fields encodes 270x330
			// at 300000 bps and 15 fps.
			ZegoAvConfig avConfig = new ZegoAvConfig(2);
			int tempBitrate = bitrate;
			int tempFps = fps;
			int role = RoomState.getRole();
			if (role == 1) {
				avConfig.setVideoCaptureResolution(200, 200);
				avConfig.setVideoEncodeResolution(200, 200);
				tempBitrate = bitrate;
				tempFps = fps;
			} else if (role == 2 || role == 3)
			{
				avConfig.setVideoCaptureResolution(270, 330);
				avConfig.setVideoEncodeResolution(270, 330);
				tempBitrate = bitrateHigh;
				tempFps = mixFpsHigh;
			}
			avConfig.setVideoBitrate(tempBitrate);
			avConfig.setVideoFPS(tempFps);
			manager.setAvConfig(avConfig);
			sdkInitialized = true;

		}
		return true;
	}

	/**
	 * The pending delayed cleanup is removed first so it does not run again later; the mix
	 * callback is cleared every time, while the manager and filter are released only if initSdk
	 * had succeeded.
	 */
	public void uninitSdk() {
		if (mainHandler != null && cleanupTask != null) {
			mainHandler.removeCallbacks(cleanupTask);
		}
		ZegoMixStreamJNI.setCallback(null);
		if (sdkInitialized) {
			ZegoRoomManager.getInstance().release();
			ZegoLiveRoom.setVideoFilterFactory(null);
			videoFilter = null;
			sdkInitialized = false;
		}
	}

	/**
	 * Does nothing without a room; a null data array throws NullPointerException. Example: three
	 * data bytes with method 7 give payloadLength 4 and length 8, so the buffer holds 0,0,0,4,
	 * then 7, then the three bytes.
	 */
	public void sendMediaSideData(byte[] data, byte method) {
		if (zegoRoom == null) {
			return;
		}
		// Layout: 4-byte big-endian length of (type byte + data), the type byte, then the data
		int payloadLength = 1 + data.length;
		int length = 4 + payloadLength;
		ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(length);
		((Buffer) localByteBuffer).rewind();
		localByteBuffer.put((byte) (payloadLength >> 24 & 0xFF));
		localByteBuffer.put((byte) (payloadLength >> 16 & 0xFF));
		localByteBuffer.put((byte) (payloadLength >> 8 & 0xFF));
		localByteBuffer.put((byte) (payloadLength & 0xFF));
		localByteBuffer.put(method);
		localByteBuffer.put(data);
		((Buffer) localByteBuffer).limit(length);
		((Buffer) localByteBuffer).rewind();
		zegoRoom.sendMediaSideInfo(localByteBuffer, length, true);
	}

	/**
	 * Requires a room and a set activity, since the permission text comes from activity.
	 * Orientation and AV preset 2 are applied before the camera setup; publishing itself starts
	 * only in onAllowed, with pushUrl used as the stream id, and a refused permission only shows a
	 * toast whose text depends on the role.
	 */
	public void startCameraPublish(String pushUrl, boolean frontCamera) {

		if (zegoRoom == null) {
			return;
		}
		updateOrientation();
		applyAvConfig(2);

		frontCam = frontCamera;
		zegoRoom.enableCamera(true);
		// Front camera: the captured picture is mirrored and the preview is not; back camera:
		// capture mirroring is turned off and the preview mirror keeps its last setting.
		if (frontCam) {
			zegoRoom.enableCaptureMirror(true);
			zegoRoom.enablePreviewMirror(false);
		} else {
			zegoRoom.enableCaptureMirror(false);
		}
		zegoRoom.setFrontCam(frontCam);

		// The preview lands in the view of the local role's channel: role 1 in previewView, 2 in
		// playViewTwo, 3 in playViewThree, anything else gets null.
		zegoRoom.setPreviewView(getViewByChannel(RoomState.getRole()));
		zegoRoom.setPreviewViewMode(1);
		zegoRoom.enableMic(true);
		NecessaryPermissionHelper.requestCameraAndMicPermission(activity, activity.getString(R.string.permission_camera_audio_sing_together), new SplashCallbacks.Listener() {

			@Override
			public void onAllowed() {
				startPublish(pushUrl);
			}

			@Override
			public void onDismissed() {
				if (RoomState.getRole() == 1) {
					ToastUtils.showShort("没有开启权限，不能开播");
				} else {
					ToastUtils.showShort("没有开启权限，上麦失败");
				}

			}
		});
	}

	public void stopPublish() {
		if (zegoRoom != null) {
			zegoRoom.stopPreview();
			zegoRoom.stopPublishing();
		}
	}

	/** stopPublish under the name the room's delegate uses. */
	public void stopPublishing() {
		stopPublish();
	}

	public void stopPreview() {
		if (zegoRoom != null) zegoRoom.stopPreview();
	}

	public boolean setMicEnabled(boolean enable) {
		// Returns the SDK's own result, and false when no room is held.
		if (zegoRoom != null) return zegoRoom.enableMic(enable);
		return false;
	}

	/**
	 * Fetches the room itself, so it works before loginRoom; the hardware codec flags are set even
	 * when no room comes back. Uses AV preset 5, and the preview starts only after permission is
	 * granted; a refusal is ignored. activity must already be set.
	 */
	public void startPreviewWithCamera(TextureView previewView, boolean frontCamera) {
		this.zegoRoom = ZegoRoomManager.getInstance().getLiveRoom();
		ZegoLiveRoom.requireHardwareDecoder(true);
		ZegoLiveRoom.requireHardwareEncoder(true);
		if (zegoRoom == null) {
			return;
		}
		updateOrientation();
		applyAvConfig(5);

		frontCam = frontCamera;
		zegoRoom.enableCamera(true);
		if (frontCam) {
			zegoRoom.enableCaptureMirror(true);
			zegoRoom.enablePreviewMirror(false);
		} else {
			zegoRoom.enableCaptureMirror(false);
		}
		zegoRoom.setFrontCam(frontCam);
		zegoRoom.setPreviewView(previewView);
		zegoRoom.setPreviewViewMode(1);
		zegoRoom.enableMic(true);
		NecessaryPermissionHelper.requestCameraAndMicPermission(activity, activity.getString(R.string.permission_camera_audio_sing_together), new SplashCallbacks.Listener() {

			@Override
			public void onAllowed() {
				startPreview();
			}

			@Override
			public void onDismissed() {

			}
		});

	}

	/**
	 * Tries up to three times and tells the listener only after the third failure.
	 */
	public void startPreview() {
		if (zegoRoom == null) {
			return;
		}
		if (!zegoRoom.startPreview()) {
			if (!zegoRoom.startPreview()) {
				if (!zegoRoom.startPreview()) {
					if (listener != null) {
						listener.onPreviewStartFailed();
					}

				}
			}
		}
	}

	private void updateOrientation() {
		if (zegoRoom == null) {
			return;
		}
		if (activity != null) {
			// Display.getRotation returns one of the Surface.ROTATION_ constants, which is passed
			// on unchanged; without an activity the orientation is left as it was.
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			zegoRoom.setAppOrientation(rotation);
		}
	}

	private void applyAvConfig(int level) {
		if (zegoRoom == null) {
			return;
		}
		// Applies a preset level to the current room instance, unlike initSdk, which sets its
		// config through the manager.
		ZegoAvConfig avConfig = new ZegoAvConfig(level);
		zegoRoom.setAVConfig(avConfig);
	}

	/**
	 * The preview is retried up to three times, but publishing is attempted even if all three
	 * fail. onPublishStarted fires whatever startPublishing returned; the real outcome arrives in
	 * onPublishStateUpdate.
	 */
	private void startPublish(String streamId) {
		if (zegoRoom == null) {
			return;
		}
		if (!zegoRoom.startPreview()) {
			if (!zegoRoom.startPreview()) {
				if (!zegoRoom.startPreview()) {
					if (listener != null) {
						listener.onPreviewStartFailed();
					}

				}
			}
		}
		boolean published = zegoRoom.startPublishing(streamId, "love", 0);
		if (listener != null) {
			listener.onPublishStarted(streamId);
		}
		Log.d(logTag, "start publish : " + published + " ,stream name : " + streamId);
	}

	public void onSnapshot(Bitmap bitmap) {

	}

	public void setOutputStreamId(String stream) {
		outputStreamId = stream;
	}

	/**
	 * Seq of the last mix request sent with no inputs; the mix callback reports only updates
	 * carrying this seq.
	 */
	private int mixConfigSeq;

	/**
	 * The stream id is stored even without a room so stopRoom can use it later. Example: two
	 * inputs with mixSeq 3 send a request with seq 3, leave mixConfigSeq as it was and move mixSeq
	 * to 4; with no inputs mixConfigSeq would become 3. The output is 540x540 at mixFps and
	 * mixBitrate.
	 */
	public void startMixStream(String stream, int audioConfig) {
		outputStreamId = stream;
		if (zegoRoom == null) {
			return;
		}
		if (liveRole == 2) {
			return;
		}
		int size = this.mixStreamInfos.size();
		ZegoMixStreamInfo[] streamInfos = new ZegoMixStreamInfo[size];
		for (int i = 0; i < size; i++) {
			streamInfos[i] = this.mixStreamInfos.get(i);
			Log.d(logTag, "startMixStream : " + i + " ,streamid : " + streamInfos[i].streamID);
		}
		ZegoCompleteMixStreamInfo info = new ZegoCompleteMixStreamInfo();
		info.inputStreamList = streamInfos;
		// outputStreamId was just set from the argument, so this branch is reached only when the
		// argument is null.
		if (outputStreamId != null) {
			info.outputStreamId = outputStreamId;
		} else {
			if (listener != null) {
				listener.onMixConfigMissing();
			}
			return;
		}
		info.outputIsUrl = true;
		info.outputWidth = 540;
		info.outputHeight = 540;
		info.outputBackgroundImage = "preset-id://2089655366_20200616_1.png";
		info.outputFps = mixFps;
		info.outputBitrate = mixBitrate;
		info.outputAudioConfig = audioConfig;
		zegoRoom.mixStream(info, mixSeq);

		if (size <= 0) {
			mixConfigSeq = mixSeq;
		}
		// Early returns don't reach this line, so only requests actually sent use up a sequence
		// number.
		mixSeq++;
	}

	/**
	 * Toggles the stored side and applies the same mirror rules as startCameraPublish.
	 */
	public void switchCamera() {
		if (zegoRoom == null) {
			return;
		}
		frontCam = !frontCam;
		if (frontCam) {
			zegoRoom.enableCaptureMirror(true);
			zegoRoom.enablePreviewMirror(false);
		} else {
			zegoRoom.enableCaptureMirror(false);
		}
		if (zegoRoom != null) {
			zegoRoom.setFrontCam(frontCam);
		}
	}

	public void setTorchEnabled(boolean on) {
		if (zegoRoom != null) {
			zegoRoom.enableTorch(on);
		}
	}

	public void startHeartbeat(String streamId) {
		// Nothing is reported without a pusher, which release clears.
		if (pusher != null) {
			pusher.startReport(streamId);
			FxLogger.debug(logTag, "Heartbeat startReport");
		}
	}

	public void stopHeartbeat(boolean reverse) {
		if (pusher != null) {
			pusher.stopReport(reverse);
			FxLogger.debug(logTag, "Heartbeat stopReport");
		}
	}

	/**
	 * The parameter shadows the listener field; it goes to the filter, not to this class.
	 */
	public void applyFilter(StatusListener listener) {
		if (videoFilter != null) videoFilter.setCallback(listener);
	}

	public void setBeautyParam(String value, float param) {
		// Writes into filter table slot 0; without a filter the call is dropped.
		if (videoFilter != null) videoFilter.setFilterTable(0, value, param);
	}

	public void setFilterValue(int filter, float value) {
		if (videoFilter != null) videoFilter.setBeautyLevel(filter, value);
	}

	public void setAudioConfig(int config) {
		audioConfig = config;
	}

	/**
	 * The slot comes from RoomState.getRole(streamId); addMixStreamInfo ignores the call unless
	 * the local role is 1.
	 */
	private void onPublishSucceeded(String streamId) {
		int channel = RoomState.getRole(streamId);
		addMixStreamInfo(streamId, channel);

	}

	/**
	 * For each removed stream: stop playing it and drop it from playingStreamIds, pendingStreams,
	 * mixStreamInfos, streamIdList and streamInfos. The copy-on-write lists iterate a snapshot, so
	 * removing inside the loop is allowed, and each break removes only the first match. No new mix
	 * request is sent here.
	 */
	private void onStreamsRemoved(ZegoStreamInfo[] streamInfo, String roomID) {
		if (zegoRoom == null) {
			return;
		}
		if (streamInfo != null && streamInfo.length > 0) {

			int count = streamInfo.length;
			for (int i = 0; i < count; i++) {
				ZegoStreamInfo stream = streamInfo[i];
				zegoRoom.stopPlayingStream(stream.streamID);
				playingStreamIds.remove(stream.streamID);
				removePendingStream(stream);
				for (ZegoMixStreamInfo info : this.mixStreamInfos) {
					if (stream.streamID.equals(info.streamID)) {
						this.mixStreamInfos.remove(info);
						break;
					}
				}

				for (String str : streamIdList) {
					if (stream.streamID.equals(str)) {
						streamIdList.remove(str);
						break;
					}
				}

				for (StreamInfo info : streamInfos) {
					if (stream.streamID.equals(info.streamId)) {
						stopPlayingStream(info.streamId);
						streamInfos.remove(info);
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes every parked entry with the same id; any exception is swallowed, leaving the list as
	 * it was at that point.
	 */
	private void removePendingStream(ZegoStreamInfo stream) {
		try {
			if (pendingStreams.size() > 0) {
				Iterator<ZegoStreamInfo> iterator = pendingStreams.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().streamID.equals(stream.streamID)) {
						iterator.remove();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A stream whose seat is 0 is parked; any other is played into its seat's view, recorded in
	 * playingStreamIds and streamInfos, and added to the mix layout. If anything is parked
	 * afterwards, including streams parked earlier, the host is told once.
	 */
	private void onStreamsAdded(ZegoStreamInfo[] streamInfo, final String roomID) {
		if (zegoRoom == null) {
			return;
		}
		if (streamInfo != null && streamInfo.length > 0) {
			int length = streamInfo.length;
			for (int i = 0; i < length; i++) {
				ZegoStreamInfo stream = streamInfo[i];
				if (RoomState.getRole(stream.streamID) == 0) {
					pendingStreams.add(stream);
				} else {
					TextureView view = getViewByChannel(RoomState.getRole(stream.streamID));
					zegoRoom.startPlayingStream(stream.streamID, view);
					if (listener != null) {
						listener.onStreamPlaying(stream.streamID);
					}
					playingStreamIds.add(stream.streamID);
					StreamInfo played = new StreamInfo();
					played.userID = stream.userID;
					played.streamId = stream.streamID;
					streamInfos.add(played);
					zegoRoom.setViewMode(1, stream.streamID);
					Log.d(logTag, "user add ,start play");
					addMixStreamInfo(stream.streamID, RoomState.getRole(stream.streamID));
				}
			}
			if (pendingStreams.size() > 0) {
				// A fresh Message is passed directly to handleMessage rather than sent through a
				// queue; flushPendingStreams is the method that replays the parked streams.
				Message msg=new Message();
				msg.what=1000043;
				messageHandler.handleMessage(msg);
			}
		}
	}

	/**
	 * Example: A still has seat 0 and B now has seat 2, so A is parked again and the host is told
	 * again, while B plays in playViewTwo. The listener receives both streams, A included.
	 */
	public void flushPendingStreams() {
		if (pendingStreams.size() > 0) {
			// The pending list is copied and emptied first because the replay through
			// onStreamsAdded parks again the streams that still have no seat.
			ZegoStreamInfo[] streamInfos = new ZegoStreamInfo[pendingStreams.size()];
			for (int i = 0; i < pendingStreams.size(); i++) {
				streamInfos[i] = pendingStreams.get(i);
			}
			pendingStreams.clear();
			onStreamsAdded(streamInfos, String.valueOf(RoomState.getChatId()));
			if (listener != null) {
				listener.onStreamsAdded(streamInfos);
			}
		}
	}

	private boolean mixStarted;

	/**
	 * Handles the streams present at login the same way onStreamsAdded handles later ones, and
	 * marks mixing as started.
	 */
	private void playStreams(ZegoStreamInfo[] streamInfo) {
		if (zegoRoom == null) {
			return;
		}
		mixStarted = true;
		if (streamInfo != null && streamInfo.length > 0) {
			int count = streamInfo.length;
			for (int i = 0; i < count; i++) {
				ZegoStreamInfo info = streamInfo[i];
				if (RoomState.getRole(info.streamID) == 0) {
					pendingStreams.add(info);
				} else {
					TextureView view = getViewByChannel(RoomState.getRole(info.streamID));
					zegoRoom.startPlayingStream(info.streamID, view);
					if (listener != null) {
						listener.onStreamPlaying(info.streamID);
					}
					playingStreamIds.add(info.streamID);
					StreamInfo played = new StreamInfo();
					played.userID = info.userID;
					played.streamId = info.streamID;
					streamInfos.add(played);
					zegoRoom.setViewMode(1, info.streamID);
					addMixStreamInfo(info.streamID, RoomState.getRole(info.streamID));
				}
			}
			if (pendingStreams.size() > 0) {
				Message msg=new Message();
				msg.what=1000043;
				messageHandler.handleMessage(msg);
			}
		}
	}


	private BeautyFilterFactory getVideoFilter() {
		if (videoFilter == null) {
			videoFilter = new BeautyFilterFactory();
		}
		return videoFilter;
	}

	/**
	 * With a null id or no room nothing happens, and playingStreamIds is left as it was.
	 */
	private void stopPlayingStream(String streamID) {
		if (streamID != null) {
			if (zegoRoom != null) {
				zegoRoom.stopPlayingStream(streamID);
				playingStreamIds.remove(streamID);
			}
		}
	}

	public void pauseRoomModule() {
		if (zegoRoom != null) {
			// resumeRoomModule passes the same module value, so the two calls undo each other.
			zegoRoom.pauseModule(12);
		}
	}

	public void resumeRoomModule() {
		if (zegoRoom != null) {
			zegoRoom.resumeModule(12);
		}
	}

	public void setCameraEnabled(boolean truth) {
		if (zegoRoom != null) {
			zegoRoom.enableCamera(truth);
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** Volume (0..100) of the streams played. */
	public void setPlayVolume(int volume) {
		if (zegoRoom != null) {
			zegoRoom.setPlayVolume(volume);
		}
	}

	/** The picture shown in place of the camera while it is off. */
	public void setBitmap(Bitmap bitmap) {
		this.coverBitmap = bitmap;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	/** Plays a face sticker (a gift's 2D sticker folder) on the published camera picture. */
	public void playFaceGiftAnim(String path, int faceType) {
		if (videoFilter != null) {
			videoFilter.setSticker(path, faceType);
		}
	}

	public void onAudioState(int event) {
	}


	public void onStreamEvent(String streamID, int event) {
	}


	/**
	 * Removes only the first entry with the id; the size is checked again before removing because
	 * the list is shared.
	 */
	private void removeMixStreamInfo(String streamId) {
		if (this.mixStreamInfos.size() > 0) {
			int i = 0;
			int foundIndex = -1;
			int count = this.mixStreamInfos.size();
			for (; i < count; i++) {
				if (streamId.equals(mixStreamInfos.get(i).streamID)) {
					foundIndex = i;
					break;
				}
			}
			if (foundIndex >= 0 && mixStreamInfos.size() > foundIndex) mixStreamInfos.remove(foundIndex);
		}
	}

	/**
	 * Only when the local role is 1. The seat rect is scaled into the 540x540 mix, multiplying
	 * before the integer division. Example: a full rect of 1080x1920 and a seat of left 540, top
	 * 960, right 1080, bottom 1920 give 270, 270, 540, 540. A zero full width or height throws
	 * ArithmeticException. An older entry for the same stream is replaced.
	 */
	private void addMixStreamInfo(String streamId, int streamIndex) {
		if (RoomState.getRole() != 1) return;
		Rect currentRect = PlayerWrapperLayout.getFullRect(activity);
		Rect addRect = PlayerWrapperLayout.getRectForMode(activity, streamIndex);
		int currentWidth = currentRect.width();
		int currentHeight = currentRect.height();
		removeMixStreamInfo(streamId);
		ZegoMixStreamInfo info = new ZegoMixStreamInfo();
		info.streamID = streamId;
		info.top = 540 * addRect.top / (currentHeight);
		info.bottom = 540 * addRect.bottom / (currentHeight);
		info.left = 540 * addRect.left / currentWidth;
		info.right = 540 * addRect.right / currentWidth;
		FxLogger.info(logTag, "streamID:" + streamId + " ( " + info.left + "," + info.top + " ) ; ( " + info.right +
				"," + info.bottom + " ) ");
		mixStreamInfos.add(info);
	}

	/**
	 * Each SDK event this class handles is forwarded here, with a null check on every call, so
	 * nothing is forwarded once release has run.
	 */
	public interface PublisherListener {
		void onInitFailed();

		void onCaptureSizeChanged(int width, int height);

		void onPlaySizeChanged(int width, int height, String streamID);

		void onPublishFailed(int error, String stream);

		void onPlayStarted(String streamID);

		void onPublishQuality(String streamID, ZegoPublishStreamQuality zegoPublishStreamQuality);

		void onMediaSideInfo(String zegoID, ByteBuffer data, int dataLen);

		void onStreamsAdded(ZegoStreamInfo[] streamInfo);

		void onFilterFailed();

		void onPlayFailed(String streamID);

		void onStreamsRemoved(ZegoStreamInfo[] streamInfo);

		void onLoginSucceeded();

		void onStreamPlaying(String streamId);

		void onLoginFailed();

		void onPublishStarted(String stream);


		void onPublishOk();

		void onStreamFailed();

		void onLiveStart();

		void onLiveStop();

		void onKickedOut();

		void onDisconnected();

		void onReconnected();

		void onMixConfigMissing();

		void onMixConfigUpdated();

		void onCameraError();

		void onMicError();

		void onPreviewStartFailed();

		void onTempBroken();
	}

	/**
	 * Returns the user id bound to the given stream, or null if none is known.
	 */
	private String getUserId(String streamId) {
		if (streamInfos != null && streamInfos.size() > 0) {
			for (StreamInfo info : streamInfos) {
				if (info.streamId.equals(streamId)) {
					return info.userID;
				}
			}
		}
		return null;
	}


	/**
	 * Channels 1, 2 and 3 map to the three views and any other channel gives null; seat 0 streams
	 * never reach here because they are parked first.
	 */
	private TextureView getViewByChannel(int channel) {
		if (channel == 2) {
			return playViewTwo;
		}
		if (channel == 3) {
			return playViewThree;
		}
		if (channel == 1) {
			return previewView;
		}

		return null;
	}
}
