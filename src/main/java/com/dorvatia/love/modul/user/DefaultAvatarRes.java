/*
 * Maps the session's user type, or a given sex code, to drawable resource ids for default avatars
 * and profile picture backgrounds. The first two methods read UserSession, and the rest take the
 * code as a parameter.
 */
package com.dorvatia.love.modul.user;

import com.dorvatia.love.R;

public class DefaultAvatarRes {
	public static int defaultAvatarRes = R.drawable.cp_default_female_circle;
	public static int getDefaultAvatar(){
		if (UserSession.isBigUser()) {
	        return R.drawable.cp_default_female_circle;
		}else{
	        return R.drawable.cp_default_male_circle;
		}
	}
	
	public static int getDefaultBigAvatar(){
		if (UserSession.getUserType() == 2) {
			return R.drawable.cp_default_big_male_circle;
		}else{
			return R.drawable.cp_default_big_female_circle;
		}
	}
	
	/**
	 * Only sex 1 gets the male avatar. Codes 0, 2 and any other value get the female one.
	 */
	public static int getDefaultAvatarBySex(int sex){
		if (sex == 1) {
	        // 男用户默认头像
	        return R.drawable.cp_default_male_circle;
		}else{
	        // 女用户默认头像
	        return R.drawable.cp_default_female_circle;
		}
	}
	
	public static int getPicBackgroundBySex(int sex){
		if (sex == 2) {
	        return R.drawable.cp_user_info_famale_pic_bg;
		}else{
	        return R.drawable.cp_user_info_male_pic_bg;
		}
	}

	/** The name the live room pages call getDefaultAvatarBySex by. */
	public static int forGender(int sex){
		return getDefaultAvatarBySex(sex);
	}
}
