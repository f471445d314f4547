/*
 * Immutable event holding an int type; toString prints it under the label mType.
 */
package com.dorvatia.love.modul.user.event;

public class LoginUserInfoEvent {

	public final int type;
	
	public LoginUserInfoEvent(int type){
		this.type = type;
	}

	@Override
	public String toString() {
		return "LoginUserInfoEvent{" +
				"mType=" + type +
				'}';
	}
}
