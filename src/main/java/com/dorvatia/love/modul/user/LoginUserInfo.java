/*
 * A read-only profile record: this class has no setters, and every value is read back unchanged
 * through a getter, except for isNew(), which turns the numeric flag into a boolean.
 */
package com.dorvatia.love.modul.user;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.user.entity.LocationEntity;
import com.dorvatia.love.modul.user.entity.UserCertificationEntity;

import java.util.List;

/**
 * The profile that the login call returns. Fields the server leaves out keep UserInfo's "not
 * supplied" sentinels, so a merge into UserInfo keeps the old values for them.
 */
public class LoginUserInfo implements Entity {
    /**
     * The long id starts from the int sentinel widened to long, so comparing it with
     * UserInfo.DEFAULT_INT_VALUE still matches.
     */
    private long kugouId = UserInfo.DEFAULT_INT_VALUE;
    private String nickName = UserInfo.DEFAULT_STRING_VALUE;
    private String userLogo = UserInfo.DEFAULT_STRING_VALUE;
    private int userLogoStatus = UserInfo.DEFAULT_INT_VALUE;
    private int sex = UserInfo.DEFAULT_INT_VALUE;
    private int age = UserInfo.DEFAULT_INT_VALUE;
    /**
     * No sentinel here: an absent location stays null, so callers of getLocation must handle null.
     */
    private LocationEntity location;
    private int height = UserInfo.DEFAULT_INT_VALUE;
    private int weight = UserInfo.DEFAULT_INT_VALUE;
    private int birthYear = UserInfo.DEFAULT_INT_VALUE;
    private String education = UserInfo.DEFAULT_STRING_VALUE;
    private String marriage = UserInfo.DEFAULT_STRING_VALUE;
    private String income = UserInfo.DEFAULT_STRING_VALUE;
    private String job = UserInfo.DEFAULT_STRING_VALUE;
    private String hobby = UserInfo.DEFAULT_STRING_VALUE;
    private String declaration = UserInfo.DEFAULT_STRING_VALUE;
    private int isMatchmaker = UserInfo.DEFAULT_INT_VALUE;
    private String userSig = UserInfo.DEFAULT_STRING_VALUE;
    private int isNeedSupply = UserInfo.DEFAULT_INT_VALUE;
    /**
     * Also left null when absent; getCertificationListEntity returns this same list reference or
     * null.
     */
    private List<UserCertificationEntity> certification;
    private int isNew = UserInfo.DEFAULT_INT_VALUE;
    private int basicInfoSource = UserInfo.DEFAULT_INT_VALUE;

    public long getKugouId() {
        return kugouId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public int getUserLogoStatus() {
        return userLogoStatus;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public String getEducation() {
        return education;
    }

    public String getMarriage() {
        return marriage;
    }

    public String getIncome() {
        return income;
    }

    public String getJob() {
        return job;
    }

    public String getHobby() {
        return hobby;
    }

    public String getDeclaration() {
        return declaration;
    }

    public int getIsMatchmaker() {
        return isMatchmaker;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getIsNeedSupply() {
        return isNeedSupply;
    }

    public List<UserCertificationEntity> getCertificationListEntity() {
        return certification;
    }

    public int getIsNew() {
        return isNew;
    }

    /**
     * True only when the server marks the account as just created.
     */
    public boolean isNew() {
        // Only the value 1 counts; 0, the sentinel or any other number gives false, while getIsNew
        // keeps the raw value.
        return isNew == 1;
    }

    public int getBasicInfoSource() {
        return basicInfoSource;
    }
}
