/*
 * Two forms: type, user id and a raw data string with the profile fields null; or user id,
 * nickname, avatar and signature, with type fixed at 1 and data left null.
 */
package com.dorvatia.love.modul.user.event;

public class UserInfoEvent {

	public final int type;
	public final int userId;
	public final String nickname;
	public final String avatar;
	public final String signature;
	
	public String data;

	public UserInfoEvent(int type, int userid, String data) {
		this.type = type;
		this.userId = userid;
		this.nickname = null;
		this.avatar = null;
		this.signature = null;
		
		this.data = data;
	}
	
	public UserInfoEvent(int userId, String nickname, String avatar, String signature) {
		this.type = 1;
		this.userId = userId;
		this.nickname = nickname;
		this.avatar = avatar;
		this.signature = signature;
	}
}
