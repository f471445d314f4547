/*
 * Callback contract that hands back a loaded user's token, user type and nickname.
 */
package com.dorvatia.love.modul.user;

public interface UserCallbacks {

	public interface UserLoadCallback {
		public void onUserLoaded(String token, int usertype, String nickname);
	}
}
