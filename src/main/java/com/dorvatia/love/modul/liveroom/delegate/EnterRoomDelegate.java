/*
 * Loads and refreshes live-room data for entering a room or starting one as host, and copies the
 * response fields into the shared static RoomState. Room creation, room info, join refresh and
 * push-stream lookups each send a request through LiveApiRequests. Their callbacks report the
 * outcome to the host with dispatchMessage codes, and room info, join refresh and push-stream
 * lookups retry themselves on failure using separate counters. Every successful room response goes
 * through applyRoomActors, which reads the seat list to set the local user's role and seat actors.
 * It also detects when the local user has gained or lost a seat. checkLiveStatus is a single,
 * non-retrying probe that only reacts when the room has ended.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.text.TextUtils;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.PushStreamInfo;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.me.InviteJoinDialogActivity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.common.util.NetworkUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class EnterRoomDelegate extends BaseRoomPresenter {
	/**
	 * Set while a create request is in flight so that repeated taps send no second request; it is
	 * cleared when either callback runs past its isUnavailable() check.
	 */
	private boolean creating;
	/**
	 * Each request kind keeps its own counter, so retries of one request do not use up the retry
	 * budget of another.
	 */
	private int roomInfoRetryCount;
	private int updateJoinRetryCount;
	private int pushStreamRetryCount;
	/**
	 * With a limit of 3, a request that keeps failing is sent four times: counts 1, 2 and 3 pass
	 * the "> maxRetryCount" test and retry, and count 4 gives up.
	 */
	private final int maxRetryCount = 3;
	/**
	 * Passed unchanged to every queryViewerRoomInfo call as the entry-type argument.
	 */
	private int entryType;
	
	private LiveRoomActivity liveRoomActivity;
	
	public EnterRoomDelegate(LiveRoomActivity activity, LiveRoomHost host, int entryType) {
		super(activity, host);
		liveRoomActivity = activity;
		this.entryType = entryType;
	}
	
	/**
	 * 创建相亲房间
	 */
	public void createMatchMakerRoom(String sig){
		// A room counts as already created once RoomState holds an anchor actor, so the call does
		// nothing in that case.
		if(creating || RoomState.getAnchorActor() != null){
			//已经在创建了或已经创建成功
		}else{
			liveRoomActivity.showLoading();
			creating = true;
			LiveApiRequests.updateRoomName(new ResponseCallback<BaseResponseEntity<ViewerRoomInfoResponseEntity>>(){
				@Override
				public void onSuccess(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
					// Every callback in this class returns at once when isUnavailable() is true,
					// so no UI or RoomState change happens after that point.
					if (isUnavailable()) {
						return;
					}
					liveRoomActivity.hideLoading();
					creating = false;
					// The room only counts as created when the response carries data with a
					// positive roomId; an empty body or a roomId of 0 takes the error branch.
					if(response.body != null && response.body.data != null && response.body.data.roomId > 0){
						RoomState.setRoomId(response.body.data.roomName);
						RoomState.setLiveStatus(response.body.data.liveStatus);
						RoomState.setAnchorUid(UserSession.getAccountId());
						RoomState.setCursor(response.body.data.groupId);
						RoomState.setStreamId(response.body.data.roomNotice);
						RoomState.setMuted(response.body.data.useNewIm == 1);
						RoomState.setAudienceUid(response.body.data.micCoin);
						RoomState.setGuestUid(response.body.data.cutInMicPlusCoin);
						
						List<ViewerRoomInfoResponseEntity.RoomActorEntity> roomActors = response.body.data.users;
						// This runs after the setters above, so a position-1 entry's kugouId
						// replaces the account id passed to setAnchorUid. A null users list
						// is skipped.
						if (roomActors != null) {
							applyRoomActors(roomActors);
						}
						// The referer is read from the activity's intent extra KEY_REFERER and
						// falls back to 0 when the activity or its intent is null.
						EventReporter.reportRealtimeEvent("qs_room_enter", String.valueOf((liveRoomActivity != null && liveRoomActivity.getIntent() != null) ? liveRoomActivity.getIntent().getIntExtra("KEY_REFERER", 0) : 0));
						
						// The second argument is 1 here and 0 in getRoomInfo, so the receiver can
						// tell a newly created room from a joined one.
						dispatchMessage(BasePresenter.obtainMessage(1000025, 1));
					}else{
						LiveApiRequests.showRequestError(response, "开播失败，请重试");
						dispatchMessage(BasePresenter.obtainMessage(1000026, 1));
						EventReporter.reportEventWithParams("qs_show_end_live", "EnterRoomDelegate.createMatchMakerRoom", "response.body.data == null");
					}
				}
				
				@Override
				public void onFailure(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
					if (isUnavailable()) {
						return;
					}
					liveRoomActivity.hideLoading();
					creating = false;
					// When the device is offline, the create failure sends only message 1000054,
					// with no error toast and no report.
					if(!NetworkUtils.isNetworkAvailable(getActivity())){
						dispatchMessage(BasePresenter.obtainMessage(1000054));
						return;
					}
					
					LiveApiRequests.showRequestError(response, "开播失败，请重试");
					dispatchMessage(BasePresenter.obtainMessage(1000026, 1));
					EventReporter.reportEventWithThreeParams("qs_show_end_live", "EnterRoomDelegate.createMatchMakerRoom", "onFailure", (response != null && response.body != null ? response.body.msg : ""));
				}
			}, UserSession.getUserSig(), sig, UserSession.getAccountId());
		}
		
	}
	/**
	 * 直播间信息
	 */
	public void updateJoinInfo() {
		// The counter goes up before each attempt and is reset to 0 only on a successful refresh.
		// Offline failures are retried like any others, because this method has no network check.
		updateJoinRetryCount++;
		LiveApiRequests.queryViewerRoomInfo(new ResponseCallback<BaseResponseEntity<ViewerRoomInfoResponseEntity>>(){

			@Override
			public void onSuccess(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
				if (isUnavailable()) {
					return;
				}
				// The ended-room checks run before the success check, so a response with users but
				// liveStatus 0 is still treated as ended.
				if(response.body != null && response.body.code == 200017){
					//房间已结束
					dispatchMessage(BasePresenter.obtainMessage(1000045));
					EventReporter.reportEventWithParams("qs_show_end_live", "EnterRoomDelegate.updateJoinInfo", "code == 200017");
				}else if(response.body != null 
						&& response.body.data != null 
						&& (response.body.data.liveStatus == 0)){
					//房间已结束
					dispatchMessage(BasePresenter.obtainMessage(1000045));
					EventReporter.reportEventWithParams("qs_show_end_live", "EnterRoomDelegate.updateJoinInfo", "liveStatus == 0");
				}else if(response.body != null 
						&& response.body.data != null 
						&& response.body.data.users != null
						&& response.body.data.users.size() > 0){
					//成功
					updateJoinRetryCount = 0;
					ViewerRoomInfoResponseEntity body = response.body.data;
					RoomState.setRoomId(body.roomName);
					RoomState.setPendingTag(body.streamUrl);
					RoomState.setLiveStatus(body.liveStatus);
					RoomState.setMuted(body.useNewIm == 1);
					RoomState.setAudienceUid(body.micCoin);
					RoomState.setGuestUid(response.body.data.cutInMicPlusCoin);
					
					List<ViewerRoomInfoResponseEntity.RoomActorEntity> roomActors = response.body.data.users;
					// Unlike getRoomInfo, this refresh leaves the cursor and stream id unchanged.
					RoomState.setStreamInfo(body.pullStreamInfoVO);
					
					// Seats are applied after the room fields, and message 1000039 is sent only
					// after the seat messages from applyRoomActors.
					applyRoomActors(roomActors);
					dispatchMessage(BasePresenter.obtainMessage(1000039));
				}else if(updateJoinRetryCount > maxRetryCount){
					LiveApiRequests.showRequestError(response, "更新用户信息失败");
				}else{
					updateJoinInfo();
				}
			}

			@Override
			public void onFailure(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
				if (isUnavailable()) {
					return;
				}
				if(updateJoinRetryCount > maxRetryCount){
					LiveApiRequests.showRequestError(response, "更新用户信息失败");
				}else{
					updateJoinInfo();
				}
				
			}
		}, RoomState.getChatId(), entryType);
	}
	
	/**
	 * 上下麦流信息
	 */
	public void getPushStreamInfo(final int role, boolean startPlay) {
		// Each retry calls this method again with the same role and startPlay, which builds a
		// fresh callback and raises the counter again.
		pushStreamRetryCount++;
		ResponseCallback<BaseResponseEntity<PushStreamInfo>> responseCallback = new ResponseCallback<BaseResponseEntity<PushStreamInfo>>(){

			@Override
			public void onSuccess(HttpResponse<BaseResponseEntity<PushStreamInfo>> response) {
				if (isUnavailable()) {
					return;
				}
				if(response != null 
						&& response.body != null 
						&& response.body.data != null){
					//成功
					pushStreamRetryCount = 0;
					// The role is checked again when the response arrives; if
					// RoomState.resolveRole() no longer equals the requested role, the stream info
					// is not stored and 1000051 is sent instead.
					if(RoomState.resolveRole() != role){
						dispatchMessage(BasePresenter.obtainMessage(1000051));
						return;
					}
					RoomState.setPushStreamInfo(response.body.data);
					// Only role 1 with startPlay gets 1000011; every other success sends 1000027.
					if (role == 1 && startPlay) {
						dispatchMessage(BasePresenter.obtainMessage(1000011));
					}else{
						dispatchMessage(BasePresenter.obtainMessage(1000027));
					}
				}else if(pushStreamRetryCount > maxRetryCount){
					LiveApiRequests.showRequestError(response, "当前相亲太过火爆，请重新进房重试");
					EventReporter.reportEvent("zego_faile", "getPushStreamInfo");
				}else{
					getPushStreamInfo(role, startPlay);
				}
			}

			@Override
			public void onFailure(HttpResponse<BaseResponseEntity<PushStreamInfo>> response) {
				if (isUnavailable()) {
					return;
				}
				if(pushStreamRetryCount > maxRetryCount){
					LiveApiRequests.showRequestError(response, "当前相亲太过火爆，请重新进房重试");
					EventReporter.reportEvent("zego_faile", "getPushStreamInfo");
				}else{
					getPushStreamInfo(role, startPlay);
				}
			}
		};
		
		// Role 1 calls requestPushStream and any other role calls queryPushStreamInfo, with the
		// same arguments in both cases.
		if(role == 1){
			LiveApiRequests.requestPushStream(responseCallback, UserSession.getUserSig(), UserSession.getAccountId(), 1, RoomState.getChatId());
		}else{
			LiveApiRequests.queryPushStreamInfo(responseCallback, UserSession.getUserSig(), UserSession.getAccountId(), 1, RoomState.getChatId());
		}
	}
	
	/**
	 * 获取房间信息
	 */
	public void getRoomInfo(final int type) {
		// The type argument is only passed on to retries, and this counter is not reset on
		// success.
		roomInfoRetryCount++;
		LiveApiRequests.queryViewerRoomInfo(new ResponseCallback<BaseResponseEntity<ViewerRoomInfoResponseEntity>>(){

			@Override
			public void onSuccess(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
				if (isUnavailable()) {
					return;
				}
				// Response code 500003 is checked first and sends two messages in order, 1000049
				// with the server text and then 1000065.
				if(response.body != null 
						&& response.body.code == 500003){
					// An empty or null server message is replaced with the fixed text "禁止进入房间".
					dispatchMessage(BasePresenter.obtainMessage(1000049, TextUtils.isEmpty(response.body.msg) ? "禁止进入房间" : response.body.msg));
					dispatchMessage(BasePresenter.obtainMessage(1000065));
				}else if(response.body != null && response.body.code == 200017){
					//房间已结束
					if(response.body.data != null){
						// For an ended room, the host seat from the response is still stored (or
						// null when there is none), so later code can show who hosted.
						RoomState.setAnchorActor(findFirstActor(response.body.data.users));
					}
					dispatchMessage(BasePresenter.obtainMessage(1000045));
					EventReporter.reportEventWithParams("qs_show_end_live", "EnterRoomDelegate.getRoomInfo", "code == 200017");
				}else if(response.body != null && response.body.data != null && (response.body.data.liveStatus == 0)){
					//房间已结束
					RoomState.setAnchorActor(findFirstActor(response.body.data.users));
					dispatchMessage(BasePresenter.obtainMessage(1000045));
					EventReporter.reportEventWithParams("qs_show_end_live", "EnterRoomDelegate.getRoomInfo", "liveStatus == 0");
				}else if(response.body != null 
						&& response.body.data != null 
						&& response.body.data.users != null 
						&& response.body.data.users.size() > 0){
					// This success path stores the room fields and stream info first, then applies
					// the seats, reports the room entry, and finally sends 1000025.
					ViewerRoomInfoResponseEntity body = response.body.data;
					RoomState.setMuted(body.useNewIm == 1);
					RoomState.setRoomId(body.roomName);
					RoomState.setPendingTag(body.streamUrl);
					RoomState.setLiveStatus(body.liveStatus);
					RoomState.setCursor(response.body.data.groupId);
					RoomState.setAudienceUid(body.micCoin);
					RoomState.setGuestUid(response.body.data.cutInMicPlusCoin);
					//房间成员
					List<ViewerRoomInfoResponseEntity.RoomActorEntity> roomActors = response.body.data.users;
					RoomState.setStreamInfo(body.pullStreamInfoVO);
					RoomState.setStreamId(body.roomNotice);
					applyRoomActors(roomActors);
					//上报用户进房间数据
					EventReporter.reportRealtimeEvent("qs_room_enter", String.valueOf((liveRoomActivity != null && liveRoomActivity.getIntent() != null) ? liveRoomActivity.getIntent().getIntExtra("KEY_REFERER", 0) : 0));
					dispatchMessage(BasePresenter.obtainMessage(1000025, 0));
				}else if(roomInfoRetryCount > maxRetryCount){
					LiveApiRequests.showRequestError(response, "获取房间信息失败，请重新进房");
					dispatchMessage(BasePresenter.obtainMessage(1000026, 0));
					EventReporter.reportEventWithParams("qs_show_end_live", "EnterRoomDelegate.getRoomInfo", "onSuccess etRoomInfoRetryCount > sRetryMax");
				}else{
					getRoomInfo(type);
				}
			}

			@Override
			public void onFailure(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
				if (isUnavailable()) {
					return;
				}
				// Unlike the create path, offline failures here do not retry; they send 1000054
				// and stop, although the attempt was already counted.
				if(!NetworkUtils.isNetworkAvailable(getActivity())){
					dispatchMessage(BasePresenter.obtainMessage(1000054));
					return;
				}
				
				if(roomInfoRetryCount > maxRetryCount){
					LiveApiRequests.showRequestError(response, "获取房间信息失败，请重新进房");
					dispatchMessage(BasePresenter.obtainMessage(1000026, 0));
					EventReporter.reportEventWithParams("qs_show_end_live", "EnterRoomDelegate.getRoomInfo", "onFailure etRoomInfoRetryCount > sRetryMax");
				}else{
					getRoomInfo(type);
				}
			}
		}, RoomState.getChatId(), entryType);
	}
	
	/**
	 * 设置角色
	 * @param actors 房间成员
	 */
	private void applyRoomActors(List<ViewerRoomInfoResponseEntity.RoomActorEntity> actors) {
		// Seats are applied in list order. Null entries are skipped, and positions other than 1, 2
		// or 3 are ignored.
		for (ViewerRoomInfoResponseEntity.RoomActorEntity actor : actors) {
			if (actor == null) {
				continue;
			}
			// The host seat overwrites the anchor uid and actor every time a refresh runs.
			if (actor.position == 1) {
				//主播, 更新房间主人id
				RoomState.setAnchorUid(actor.kugouId);
				
				RoomState.setAnchorActor(actor);
				// The local user becomes role 1 only if their account matches the host id and the
				// room mode is not 2.
				if(actor.kugouId == UserSession.getAccountId() && RoomState.getRoomMode() != 2){
					RoomState.setRole(1);
					dispatchMessage(obtainMessage(1000030));
					// This static flag is set for other screens to read; this method never clears
					// it.
					InviteJoinDialogActivity.isAnchor = true;
				}
			} else if (actor.position == 2) {
				//助斗
				if (actor.kugouId > 0) {
					// A seat id of 0 or less means the seat is empty; that case is handled in the
					// else branch.
					if(actor.kugouId == UserSession.getAccountId()){
						RoomState.setRoomMode(2);
						RoomState.setRole(2);
						
						// 1000030 is sent only when the local user newly takes seat 2. Example: if
						// the stored guest actor already has the user's id, a repeat refresh sends
						// nothing.
						if(RoomState.getGuestActor() == null || RoomState.getGuestActor().kugouId != UserSession.getAccountId()){
							//成功获取到麦位
							dispatchMessage(obtainMessage(1000030));
						}
					} else{
						// Someone else now holds seat 2. If the local user held it before, either
						// by mode 2 with role 2 or as the stored guest actor, 1000028 is sent.
						if((RoomState.getRoomMode() == 2 && RoomState.resolveRole() == 2)
								|| (RoomState.getGuestActor() != null && RoomState.getGuestActor().kugouId == UserSession.getAccountId())){
							dispatchMessage(obtainMessage(1000028));
						}
					}
					// The stored guest actor is replaced only after the comparisons above, because
					// those checks need the previous occupant.
					RoomState.setAudienceUid(actor.kugouId);
					RoomState.addRecentFollow(actor.kugouId);
					
					RoomState.setGuestActor(actor);
				} else{
					// The seat is empty; if it was the local user's seat, 1000028 is sent before
					// the guest actor and audience uid are cleared.
					if((RoomState.getRoomMode() == 2 && RoomState.resolveRole() == 2)
								|| (RoomState.getGuestActor() != null && RoomState.getGuestActor().kugouId == UserSession.getAccountId())){
						dispatchMessage(obtainMessage(1000028));
					}
					RoomState.setGuestActor((ViewerRoomInfoResponseEntity.RoomActorEntity) null);
					RoomState.setAudienceUid(0L);
				}
				
			} else if (actor.position == 3) {
				//观众
				if (actor.kugouId > 0) {
					// Seat 3 follows the same rules as seat 2, but uses role 3, the viewer actor,
					// the guest uid and the recent-guest list.
					if(actor.kugouId == UserSession.getAccountId()){
						RoomState.setRoomMode(2);
						RoomState.setRole(3);
						
						if(RoomState.getViewerActor() == null || RoomState.getViewerActor().kugouId != UserSession.getAccountId()){
							//成功获取到麦位
							dispatchMessage(obtainMessage(1000030));
						}
					}else {
						if((RoomState.getRoomMode() == 2 && RoomState.resolveRole() == 3)
								|| (RoomState.getViewerActor() != null && RoomState.getViewerActor().kugouId == UserSession.getAccountId())){
							dispatchMessage(obtainMessage(1000028));
						}
					}
					// The viewer actor is set last for the same reason as in seat 2: the checks
					// above compare against the previous occupant.
					RoomState.setGuestUid(actor.kugouId);
					RoomState.addRecentGuest(actor.kugouId);
					
					RoomState.setViewerActor(actor);
				}else{
					// The viewer seat is empty; it is cleared after a possible 1000028 for the
					// local user who held it.
					if((RoomState.getRoomMode() == 2 && RoomState.resolveRole() == 3)
							|| (RoomState.getViewerActor() != null && RoomState.getViewerActor().kugouId == UserSession.getAccountId())){
						dispatchMessage(obtainMessage(1000028));
					}
					RoomState.setGuestUid(0);
					RoomState.setViewerActor((ViewerRoomInfoResponseEntity.RoomActorEntity) null);
				}
			}
		}
		
	}

	/**
	 * Returns the first non-null actor with position 1. It returns null for a null or empty list,
	 * or when no host seat is present.
	 */
	private ViewerRoomInfoResponseEntity.RoomActorEntity findFirstActor(List<ViewerRoomInfoResponseEntity.RoomActorEntity> actors) {
		if (actors == null || actors.size() <= 0) {
			return null;
		}
		for (ViewerRoomInfoResponseEntity.RoomActorEntity actor : actors) {
			if (actor == null) {
				continue;
			}
			if (actor.position == 1) {
				return actor;
			}
		}
		return null;
	}
	
	/**
	 * Sends one query with no retry, and acts only on the two ended-room answers. On either one, a
	 * local user in seat 2 first gets 1000028, then 1000045 is sent.
	 */
	public void checkLiveStatus(){
		LiveApiRequests.queryViewerRoomInfo(new ResponseCallback<BaseResponseEntity<ViewerRoomInfoResponseEntity>>(){

			@Override
			public void onSuccess(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
				if (isUnavailable()) {
					return;
				}
				if(response.body != null 
						&& response.body.code == 200017){
					if((RoomState.getRoomMode() == 2 && RoomState.resolveRole() == 2)
							|| (RoomState.getGuestActor() != null && RoomState.getGuestActor().kugouId == UserSession.getAccountId())){
						dispatchMessage(BasePresenter.obtainMessage(1000028));
					}
					//房间已结束
					dispatchMessage(BasePresenter.obtainMessage(1000045));
					EventReporter.reportEventWithParams("qs_show_end_live", "cmd1009 EnterRoomDelegate.checkLiveStatus", "code == 200017");
				}else if(response.body != null && response.body.data != null && (response.body.data.liveStatus == 0)){
					if((RoomState.getRoomMode() == 2 && RoomState.resolveRole() == 2)
							|| (RoomState.getGuestActor() != null && RoomState.getGuestActor().kugouId == UserSession.getAccountId())){
						dispatchMessage(BasePresenter.obtainMessage(1000028));
					}
					//房间已结束
					dispatchMessage(BasePresenter.obtainMessage(1000045));
					EventReporter.reportEventWithParams("qs_show_end_live", "cmd1009 EnterRoomDelegate.checkLiveStatus", "liveStatus == 0");
				}
			}

			// Failures are ignored, and a live room in the success callback also leads to no
			// action.
			@Override
			public void onFailure(HttpResponse<BaseResponseEntity<ViewerRoomInfoResponseEntity>> response) {
			}
		}, RoomState.getChatId(), entryType);
		
	}
	
	
}
