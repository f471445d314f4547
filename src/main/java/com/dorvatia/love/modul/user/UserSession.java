/*
 * Keeps process-wide static session state for the logged-in account: id, signature, session id,
 * nickname, profile, user type and flags. restore() fills it from the stored login record and
 * clear() resets it. Most accessors synchronize on one shared lock, so values written by one
 * thread are read whole by another. getUserId and getUserSigOrFetch fall back to the stored record
 * while the in-memory value is unset.
 */
package com.dorvatia.love.modul.user;

import android.text.TextUtils;

import com.dorvatia.love.modul.user.entity.LoginInfo;
import com.zaltatro.common.AppHelper;

public class UserSession {
	/**
	 * -1 means unknown. This field is read and written without the lock, and volatile makes each
	 * write visible to other threads.
	 */
	private static volatile int sexType = -1;

	private static long userId = 0;
	private static String userSig = "";
	private static String sessionId = "";
	private static String userNick = "";
	private static double latitude = 0;

	private static UserInfo currentUser = null;
	private static volatile boolean loading = false;

	/**
	 * The single monitor that guards the account, session, profile, type and flag fields.
	 */
	private static final Object lock = String.valueOf(1);

	private static int mode = 0;
	private static boolean guestFlag = false;

	private static int userType;
	private static int partnerId;
	private static boolean playing = false;

	/**
	 * The record's token becomes userSig, its getUserSig() value becomes sessionId, and its sex
	 * becomes userType. isLoggedIn therefore turns true only when the record holds a positive id
	 * and a non-empty signature.
	 */
	public static void restore() {
		LoginInfo login = com.dorvatia.love.modul.user.session.UserSession.loadUser(AppHelper.getApplication());
		// A logout keeps the record with auto-login off: it no longer logs in by itself.
		if (login != null && login.isAutoLogin()) {
			UserSession.setAccount(login.getKugouId(), login.getKgUserName(), login.getToken());
			UserSession.setSessionId(login.getUserSig());
			UserSession.setUserType(login.getSex());
		}
	}

	public static void setAccount(long userId, String userNick, String userSig) {
		synchronized (lock) {
			UserSession.userId = userId;
			UserSession.userSig = userSig;
			UserSession.userNick = userNick;
		}
	}

	public static void setSessionId(String sessionId) {
		synchronized (lock) {
			UserSession.sessionId = sessionId;
		}
	}

	public static void setLatitude(double latitude) {
		synchronized (lock) {
			UserSession.latitude = latitude;
		}
	}

	public static String getCurrentNickName() {
		synchronized (lock) {

			if (null != currentUser) {
				return currentUser.getNickName();
			}

			return "";
		}
	}

	public static int getBasicInfoSource() {
		synchronized (lock) {

			if (null != currentUser) {
				return currentUser.getBasicInfoSource();
			}

			return 0;
		}
	}

	public static double getLatitude() {
		synchronized (lock) {
			return latitude;
		}
	}

	/**
	 * Codes above 1 become -1. For example, 2 gives -1, so isMale is false, while 0 and 1 are
	 * kept.
	 */
	public static void setSexType(int sex) {
		sexType = sex > 1 ? -1 : sex;
	}

	public static boolean isMale() {
		return sexType == 1;
	}

	public static void setMode(int mode) {
		UserSession.mode = mode;
	}

	public static void setCurrentUser(UserInfo user) {
		synchronized (lock) {
			currentUser = user;
		}
	}

	public static String getUserNick() {
		synchronized (lock) {
			return userNick;
		}
	}

	public static long getAccountId() {
		synchronized (lock) {
			return userId;
		}
	}

	public static String getSessionId() {
		synchronized (lock) {
			return sessionId;
		}
	}

	public static UserInfo getCurrentUser() {
		synchronized (lock) {
			return currentUser;
		}
	}

	public static String getUserSig() {
		synchronized (lock) {
			return userSig;
		}
	}

	public static void setGuest(boolean bool) {
		synchronized (lock) {
			guestFlag = bool;
		}
	}

	public static int getMode() {
		return mode;
	}

	public static boolean isLoggedIn() {
		synchronized (lock) {
			// Requires userId > 0 and a non-empty sessionId. userSig is not checked.
			return userId <= 0 || sessionId == null || sessionId.isEmpty() ? false : true;
		}
	}

	public static boolean isGuest() {
		synchronized (lock) {
			return guestFlag;
		}
	}

	public static long getUserId() {
		synchronized (lock) {
			// While userId is 0 or less, each call loads the stored record under the lock. The
			// loaded id is returned but not stored.
			return userId > 0 ? userId : fetchUserId();
		}
	}

	/**
	 * A stored token is returned but not written back, so each call reloads the record until
	 * setAccount sets a signature.
	 */
	public static String getUserSigOrFetch() {
		synchronized (lock) {
			String local = userSig;
			if (TextUtils.isEmpty(local)) {
				LoginInfo login = com.dorvatia.love.modul.user.session.UserSession.loadUser(AppHelper.getApplication());
				if (login != null) {
					local = login.getToken();
				}
			}
			return local;
		}
	}

	private static long fetchUserId() {
		LoginInfo login = com.dorvatia.love.modul.user.session.UserSession.loadUser(AppHelper.getApplication());
		long userId = 0;
		if (login != null) {
			userId = login.getKugouId();
		}
		return userId;
	}

	/**
	 * partnerId, playing and guestFlag keep their values across this reset.
	 */
	public static void clear() {
		synchronized (lock) {
			userId = 0;
			userSig = "";
			userNick = "";
			sexType = -1;
			sessionId = "";
			mode = 0;
			currentUser = null;
			latitude = 0;
			loading = false;
			userType = 0;
		}
	}

	/**
	 * Calling getUserType while holding the lock works because Java monitors are reentrant.
	 */
	public static boolean isBigUser() {
		synchronized (lock) {
			return getUserType() == 2;
		}
	}

	public static int getUserType() {
		synchronized (lock) {
			return userType;
		}
	}

	public static void setUserType(int type) {
		synchronized (lock) {
			userType = type;
		}
	}

	public static int getPartnerId() {
		synchronized (lock) {
			return partnerId;
		}
	}

	public static void setPartnerId(int id) {
		synchronized (lock) {
			partnerId = id;
		}
	}

	public static void setPlaying(boolean play) {
		synchronized (lock) {
			playing = play;
		}
	}

	public static boolean isPlaying() {
		synchronized (lock) {
			return playing;
		}
	}

	public static boolean isLoading() {
		synchronized (lock) {
			return loading;
		}
	}

	public static void setLoading(boolean run) {
		synchronized (lock) {
			loading = run;
		}
	}

	/** The current user's profile: the name the live room pages call getCurrentUser() by. */
	public static UserInfo getUserInfo() {
		return getCurrentUser();
	}

	/** The logged-in account id: the name the live room pages call getAccountId() by. */
	public static long getKugouId() {
		return getAccountId();
	}

	/** Big users (user type 2) go on the mic for free. */
	public static boolean hasFreeMicPrivilege() {
		return isBigUser();
	}
}
