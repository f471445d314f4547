/*
 * Holds one user's profile and merges it from two server shapes: setLoginUserInfo copies flat
 * string fields and setExtInfo copies coded entities. For most fields, a merge keeps the old value
 * when the incoming one is the absent marker, which is null for objects and -1 for numbers.
 * Getters for education, marriage, income, job and hobbies prefer the coded entity over the flat
 * string, so a profile filled by both calls shows entity names. Certification lookups scan a list
 * by type. The rate getters clamp their value into 0..100 and store it back.
 */
package com.dorvatia.love.modul.user;

import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.ConditionEntity;
import com.dorvatia.love.modul.user.entity.LocationEntity;
import com.dorvatia.love.modul.user.entity.PicEntity;
import com.dorvatia.love.modul.user.entity.UserCertificationEntity;

import java.util.List;

public class UserInfo implements Entity {
	public static final int LOGO_VERIFYED = 1;
	public static final int LOGO_UNVERIFY = 0;

	/**
	 * -1 marks an absent number during merges, so a real -1 from the server can never replace a
	 * stored int or long through those merges.
	 */
	public static final int DEFAULT_INT_VALUE = -1;
	/**
	 * null marks an absent string. setStringValue compares by reference, so only a real null keeps
	 * the old value, while an empty string overwrites it.
	 */
	public static final String DEFAULT_STRING_VALUE = null;

	// 用户昵称
	private String nickName = "";
	private long kugouId;
	private String userLogo = "";
	/**
	 * Starts verified (1). setExtInfo assigns the incoming status directly, without the -1 check
	 * used by setLoginUserInfo.
	 */
	private int userLogoStatus =LOGO_VERIFYED;

	public static final int AVATAR = 1;
	public static final int AVATAR_FRIST_VERFY = 0;
	public static final int AVATAR_SEC_VERFY = 2;

	private int basicInfoSource;

	private int sex;
	private int age;
	private LocationEntity location;
	private ConditionEntity conditionEntity;
	/**
	 * Filled by setExtInfo from the extended location. getCityName and getCode read it before the
	 * LocationEntity in location.
	 */
	private CodeEntity locationEntity;

	private int height;
	private int weight;
	private String education = "";
	private String marriage = "";
	private String income = "";
	private String job = "";
	private String hobby = "";
	private String declaration = "";
	/**
	 * Starts at -1, so isMatchmaker() is false until a merge or the server supplies 1.
	 */
	private int isMatchmaker = DEFAULT_INT_VALUE;
	private String userSig = "";
	private int isNeedSupply;

	private int birthDay;
	private int conditionCompleteRate;
	private int infoCompleteRate;
	private List<PicEntity> picsEntity;
	private CodeEntity educationEntity;
	private CodeEntity marriageEntity;
	private CodeEntity incomeEntity;
	private CodeEntity jobEntity;
	private CodeEntity hometownEntity;
	private List<CodeEntity> hobbyListEntity;
	private List<UserCertificationEntity> certificationListEntity;
	private String userLogoUnchecked;

	/**
	 * Starts at -1, so isNew() is false until a value of 1 arrives.
	 */
	private int isNew = DEFAULT_INT_VALUE;
	private int birthYear;
	private String weixinAccount = "";

	/**
	 * A null user leaves every field at its declared default.
	 */
	public UserInfo(LoginUserInfo user) {
		setLoginUserInfo(user);
	}

	/**
	 * Fills the flat string forms of education, marriage, income, job and hobby. The getters use
	 * these only while the matching entity from setExtInfo is null. The method can be called again
	 * on an existing object to merge newer login data.
	 */
	public void setLoginUserInfo(LoginUserInfo user) {
		if (user == null) {
			return;
		}

		kugouId = setLongValue(kugouId, user.getKugouId());
		nickName = setStringValue(nickName, user.getNickName());
		userLogo = setStringValue(userLogo, user.getUserLogo());
		userLogoStatus = setIntValue(userLogoStatus, user.getUserLogoStatus());

		sex = setIntValue(sex, user.getSex());
		age = setIntValue(age, user.getAge());
		location = setEntityValue(location, user.getLocation());
		height = setIntValue(height, user.getHeight());
		weight = setIntValue(weight, user.getWeight());
		birthYear = setIntValue(birthYear, user.getBirthYear());

		education = setStringValue(education, user.getEducation());
		marriage = setStringValue(marriage, user.getMarriage());
		income = setStringValue(income, user.getIncome());
		job = setStringValue(job, user.getJob());
		hobby = setStringValue(hobby, user.getHobby());
		declaration = setStringValue(declaration, user.getDeclaration());
		isMatchmaker = setIntValue(isMatchmaker, user.getIsMatchmaker());
		userSig = setStringValue(userSig, user.getUserSig());
		isNeedSupply = setIntValue(isNeedSupply, user.getIsNeedSupply());
		certificationListEntity = setEntityValue(certificationListEntity, user.getCertificationListEntity());
		isNew = setIntValue(isNew, user.getIsNew());
		basicInfoSource = setIntValue(basicInfoSource, user.getBasicInfoSource());

	}

	/**
	 * Fills the coded entities and the completion rates. userLogoStatus, userLogoUnchecked and
	 * picsEntity are assigned directly, so a null or -1 there overwrites the old value instead of
	 * keeping it.
	 */
	public void setExtInfo(ExtUserInfo user) {
		if (user == null) {
			return;
		}

		kugouId = setLongValue(kugouId, user.getKugouId());
		nickName = setStringValue(nickName, user.getNickName());
		userLogo = setStringValue(userLogo, user.getUserLogo());
		userLogoStatus = user.getUserLogoStatus();
		userLogoUnchecked = user.getUserLogoUnchecked();
		sex = setIntValue(sex, user.getSex());
		age = setIntValue(age, user.getAge());
		height = setIntValue(height, user.getHeight());
		declaration = setStringValue(declaration, user.getDeclaration());
		isMatchmaker = setIntValue(isMatchmaker, user.getIsMatchmaker());
		birthDay = setIntValue(birthDay, user.getBirthDay());
		marriageEntity = setEntityValue(marriageEntity, user.getMarriage());
		educationEntity = setEntityValue(educationEntity, user.getEducation());
		jobEntity = setEntityValue(jobEntity, user.getJob());
		incomeEntity = setEntityValue(incomeEntity, user.getIncome());
		hobbyListEntity = setEntityValue(hobbyListEntity, user.getHobby());
		infoCompleteRate = setIntValue(infoCompleteRate, user.getInfoCompleteRate());
		conditionCompleteRate = setIntValue(conditionCompleteRate, user.getConditionCompleteRate());
		locationEntity = setEntityValue(locationEntity, user.getLocation());
		hometownEntity = setEntityValue(hometownEntity, user.getHometown());

		picsEntity = user.getPics();
		certificationListEntity = setEntityValue(certificationListEntity, user.getCertification());
		conditionEntity = setEntityValue(conditionEntity, user.getCondition());
		weixinAccount = setEntityValue(weixinAccount, user.getWeixinAccount());
	}

	/**
	 * Returns newValue unless it is the null marker. For example, old "Anna" with new "" gives "".
	 */
	private String setStringValue(String oldValue, String newValue) {
		if (newValue == DEFAULT_STRING_VALUE) {
			return oldValue;
		} else {
			return newValue;
		}
	}

	private <T> T setEntityValue(T oldValue, T newValue) {
		if (newValue == null) {
			return oldValue;
		} else {
			return newValue;
		}
	}

	private int setIntValue(int oldValue, int newValue) {
		if (newValue == DEFAULT_INT_VALUE) {
			return oldValue;
		} else {
			return newValue;
		}
	}

	private long setLongValue(long oldValue, long newValue) {
		// The int -1 widens to -1L, so only an id of exactly -1 keeps the old value.
		if (newValue == DEFAULT_INT_VALUE) {
			return oldValue;
		} else {
			return newValue;
		}
	}

	public long getKugouId() {
		return kugouId;
	}

	public String getNickName() {
		return nickName;
	}

	public int getBasicInfoSource() {
		return basicInfoSource;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * The entity name wins even when it is null or empty. The flat string is used only when no
	 * entity was merged; marriage, income and job follow the same rule.
	 */
	public String getEducation() {
		if (educationEntity != null) {
			return educationEntity.getName();
		}

		return education;
	}

	public String getMarriage() {
		if (marriageEntity != null) {
			return marriageEntity.getName();
		}
		return marriage;
	}

	public String getIncome() {
		if (incomeEntity != null) {
			return incomeEntity.getName();
		}
		return income;
	}

	public String getJob() {
		if (jobEntity != null) {
			return jobEntity.getName();
		}
		return job;
	}

	/**
	 * A non-null but empty hobby list yields "" rather than the flat hobby string.
	 */
	public String getHobby() {
		if (hobbyListEntity != null) {
			return getHobbyNameStr(hobbyListEntity);
		}
		return hobby;
	}

	/**
	 * Joins the non-empty names with commas. For example, names Music, "" and Travel give
	 * "Music,Travel", and a null or empty list gives "".
	 */
	public static String getHobbyNameStr(List<CodeEntity> hobbyList) {
		if (hobbyList == null || hobbyList.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (CodeEntity entity : hobbyList) {
			if (TextUtils.isEmpty(entity.getName())) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(entity.getName());
		}

		return sb.toString();
	}

	/**
	 * Skips codes of 0 or less. For example, codes 3, 0 and 7 give "3,7".
	 */
	public static String getHobbyCodeStr(List<CodeEntity> hobbyList) {
		if (hobbyList == null || hobbyList.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (CodeEntity entity : hobbyList) {
			if (entity.getCode() <= 0) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(entity.getCode());
		}

		return sb.toString();
	}

	public String getDeclaration() {
		return declaration;
	}

	public int getIsMatchmaker() {
		return isMatchmaker;
	}

	public boolean isMatchmaker() {
		return isMatchmaker == 1;
	}

	public String getUserSig() {
		return userSig;
	}

	public boolean isNeedSupply() {
		return isNeedSupply == 1;
	}

	/**
	 * Formats an eight-digit yyyymmdd number, so 19900521 becomes "1990-05-21". birthYear is tried
	 * only when birthDay is not positive. A positive birthDay of another length returns "" without
	 * trying birthYear.
	 */
	public String getBirthDay() {
		if (birthDay > 0) {
			char[] arryDay = String.valueOf(birthDay).toCharArray();
			if (arryDay.length == 8) {
				return "" + arryDay[0] + arryDay[1] + arryDay[2] + arryDay[3] + "-" + arryDay[4] + arryDay[5] + "-" + arryDay[6] + arryDay[7];
			}
		} else if (birthYear > 0) {
			char[] arryYear = String.valueOf(birthYear).toCharArray();
			if (arryYear.length == 8) {
				return "" + arryYear[0] + arryYear[1] + arryYear[2] + arryYear[3] + "-" + arryYear[4] + arryYear[5] + "-" + arryYear[6] + arryYear[7];
			}
		}

		return "";
	}

	public void setBirthDay(int serverBirthday) {
		this.birthDay = serverBirthday;
	}

	/**
	 * Clamps the value and writes it back, so 130 becomes 100 and -5 becomes 0 from then on.
	 */
	public int getInfoCompleteRate() {
		if (infoCompleteRate < 0) {
			infoCompleteRate = 0;
		}

		if (infoCompleteRate > 100) {
			infoCompleteRate = 100;
		}

		return infoCompleteRate;
	}

	public int getConditionCompleteRate() {
		if (conditionCompleteRate < 0) {
			conditionCompleteRate = 0;
		}

		if (conditionCompleteRate > 100) {
			conditionCompleteRate = 100;
		}

		return conditionCompleteRate;
	}

	public ConditionEntity getConditionEntity() {
		return conditionEntity;
	}

	/**
	 * Prefers the coded city name, then the LocationEntity city name, and returns "" when neither
	 * has text.
	 */
	public String getCityName() {
		if (locationEntity != null && !TextUtils.isEmpty(locationEntity.getName())) {
			return locationEntity.getName();
		}

		if (location != null && !TextUtils.isEmpty(location.getCityName())) {
			return location.getCityName();
		}

		return "";
	}

	/**
	 * Reads only the coded location and never falls back to location. A code of 310 gives "310",
	 * and a code of 0 or less gives "".
	 */
	public String getCode() {
		if (locationEntity != null && locationEntity.getCode() > 0) {
			return locationEntity.getCode() + "";
		}

		return "";
	}

	public String getProvinceName() {
		if (location != null && !TextUtils.isEmpty(location.getProvinceName())) {
			return location.getProvinceName();
		}

		return "";
	}

	/**
	 * Returns 0 both when location is null and when its province code is not positive.
	 */
	public int getProvinceCode() {
		if (location != null && location.getProvinceCode() > 0) {
			return location.getProvinceCode();
		}

		return 0;
	}

	/**
	 * Returns the entity's name as is, which may be null or empty when the entity lacks a name.
	 */
	public String getHomeTown() {
		if (hometownEntity != null) {
			return hometownEntity.getName();
		}

		return "";
	}

	public String getHomeTownCode() {
		if (hometownEntity != null && hometownEntity.getCode() > 0) {
			return hometownEntity.getCode() + "";
		}

		return "";
	}

	public List<PicEntity> getPicsEntity() {
		return picsEntity;
	}

	public List<UserCertificationEntity> getCertificationListEntity() {
		return certificationListEntity;
	}

	public void setCertificationListEntity(List<UserCertificationEntity> certificationListEntity) {
		this.certificationListEntity = certificationListEntity;
	}

	/**
	 * True when any entry of this type has status 1. Null entries are skipped, and further entries
	 * are checked after a non-matching status.
	 */
	public boolean isUserCertification(int type) {
		if (certificationListEntity == null || certificationListEntity.isEmpty()) {
			return false;
		}

		for (int i = 0; i < certificationListEntity.size(); i++) {
			UserCertificationEntity entity = certificationListEntity.get(i);
			if (entity == null) {
				continue;
			}

			if (entity.getCerType() == type && entity.getCerStatus() == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Updates only the first entry of this type. No entry is added when the list is null, empty or
	 * has no entry of that type.
	 */
	public void setUserCertificationEntity(int type, int status) {
		if (certificationListEntity == null || certificationListEntity.isEmpty()) {
			return;
		}

		for (int i = 0; i < certificationListEntity.size(); i++) {
			UserCertificationEntity entity = certificationListEntity.get(i);

			if (entity == null) {
				continue;
			}

			if (entity.getCerType() == type) {
				// Changes the entity inside the list held by this object, which is the same list
				// getCertificationListEntity returns.
				entity.setCerStatus(status);
				break;
			}
		}
	}

	/**
	 * Returns the first entry of this type, or null when there is none.
	 */
	public UserCertificationEntity getUserCertificationEntity(int type) {
		if (certificationListEntity == null || certificationListEntity.isEmpty()) {
			return null;
		}

		for (int i = 0; i < certificationListEntity.size(); i++) {
			UserCertificationEntity entity = certificationListEntity.get(i);
			if (entity == null) {
				continue;
			}

			if (entity.getCerType() == type) {
				return entity;
			}
		}

		return null;
	}

	/**
	 * Returns 0 when there is no list or no entry of this type, so callers cannot tell that case
	 * apart from a stored status of 0.
	 */
	public int getUserCertificationStatus(int type) {
		if (certificationListEntity == null || certificationListEntity.isEmpty()) {
			return 0;
		}

		for (int i = 0; i < certificationListEntity.size(); i++) {
			UserCertificationEntity entity = certificationListEntity.get(i);
			if (entity == null) {
				continue;
			}

			if (entity.getCerType() == type) {
				return entity.getCerStatus();
			}
		}

		return 0;
	}

	public boolean isUserLogoVerify() {
		return userLogoStatus == 1;
	}

	public String getUserLogoUnchecked() {
		return userLogoUnchecked;
	}

	/**
	 * Unlike the merges, this assigns even a null logo.
	 */
	public void setUserLogo(String logo) {
		userLogo = logo;
	}

	public void setUserLogoStatusVerify() {
		userLogoStatus = 1;
	}

	public int getUserLogoStatus() {
		return userLogoStatus;
	}

	public void unSetUserLogoStatusVerify() {
		userLogoStatus = 0;
	}

	public int getIsNew() {
		return isNew;
	}

	public boolean isNew() {
		return isNew == 1;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getWeixinAccount() {
		return weixinAccount;
	}

	public void setWeixinAccount(String weixinAccount) {
		this.weixinAccount = weixinAccount;
	}

	public CodeEntity getLocationEntity() {
		return locationEntity;
	}

	public void setLocationEntity(CodeEntity locationEntity) {
		this.locationEntity = locationEntity;
	}
}
