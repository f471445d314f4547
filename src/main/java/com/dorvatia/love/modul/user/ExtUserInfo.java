/*
 * Holds a user's profile plus extra data such as pictures, certifications and match conditions, as
 * a plain Entity with getters and setters. Most numeric fields start at -1 and several strings at
 * UserInfo.DEFAULT_STRING_VALUE to mark values not yet filled, and object and list fields start as
 * null. A few fields have only getters, and two int flags are also read as booleans by comparing
 * them with 1.
 */
package com.dorvatia.love.modul.user;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.ConditionEntity;
import com.dorvatia.love.modul.user.entity.PicEntity;
import com.dorvatia.love.modul.user.entity.UserCertificationEntity;

import java.util.List;

/**
 * 用户信息（含附属信息）
 */
public class ExtUserInfo implements Entity {
    private String nickName = UserInfo.DEFAULT_STRING_VALUE;
    private long kugouId = -1L;
    private String userLogo = UserInfo.DEFAULT_STRING_VALUE;
    /**
     * Defaults to 1, which makes isUserLogoVerify return true until another value is stored; this
     * class has no setter for it.
     */
    private int userLogoStatus = 1;
    /**
     * Has no setter and no initializer, so getUserLogoUnchecked returns null unless something
     * outside this class's methods assigns it.
     */
    private String userLogoUnchecked;//未审核的用户头像
    private int birthDay = -1;
    private String declaration = UserInfo.DEFAULT_STRING_VALUE;
    private int age = -1;
    private int height = -1;
    private CodeEntity marriage;
    private CodeEntity education;
    private CodeEntity job;
    private CodeEntity income;
    /**
     * Null until setHobby is called, and the getter hands back the stored list itself, so callers
     * must null-check it and their edits change this object.
     */
    private List<CodeEntity> hobby;
     /**
      * -1 marks an unset rate; the same holds for conditionCompleteRate below.
      */
     private int infoCompleteRate = -1;

    private int conditionCompleteRate = -1;
    private CodeEntity location;
    private CodeEntity hometown;
    /**
     * pics and certification are null until set and are returned without copying.
     */
    private List<PicEntity> pics;

    private List<UserCertificationEntity> certification;
    private ConditionEntity condition;
    /**
     * -1 marks sex as unset.
     */
    private int sex = -1;
    /**
     * Starts at -1, so isMatchmaker() is false until a 1 is stored. getIsMatchmaker exposes the
     * raw value, which tells the unset -1 apart from other values that are not 1.
     */
    private int isMatchmaker = -1;
    /**
     * Has no initializer, so it defaults to 0 rather than -1 like the other flags.
     */
    private int isRealPersonUserLogo;
    private String weixinAccount = "";

    /**
     * Public, and also reachable through getMatchSucNum and setMatchSucNum; defaults to 0.
     */
    public int matchSucNum;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getKugouId() {
        return kugouId;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public String getUserLogo() {
        return userLogo;
    }
    public int getUserLogoStatus() {
        return userLogoStatus;
    }

    public String getUserLogoUnchecked() {
        return userLogoUnchecked;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public String getDeclaration() {
        return declaration;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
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

    public void setHeight(int height) {
        this.height = height;
    }

    public CodeEntity getMarriage() {
        return marriage;
    }

    public void setMarriage(CodeEntity marriage) {
        this.marriage = marriage;
    }

    public CodeEntity getEducation() {
        return education;
    }

    public void setEducation(CodeEntity education) {
        this.education = education;
    }

    public CodeEntity getJob() {
        return job;
    }

    public void setJob(CodeEntity job) {
        this.job = job;
    }

    public CodeEntity getIncome() {
        return income;
    }

    public void setIncome(CodeEntity income) {
        this.income = income;
    }

    public List<CodeEntity> getHobby() {
        return hobby;
    }

    public void setHobby(List<CodeEntity> hobby) {
        this.hobby = hobby;
    }

    public int getInfoCompleteRate() {
        return infoCompleteRate;
    }

    public void setInfoCompleteRate(int infoCompleteRate) {
        this.infoCompleteRate = infoCompleteRate;
    }

    public int getConditionCompleteRate() {
        return conditionCompleteRate;
    }

    public void setConditionCompleteRate(int conditionCompleteRate) {
        this.conditionCompleteRate = conditionCompleteRate;
    }

    public CodeEntity getLocation() {
        return location;
    }

    public void setLocation(CodeEntity location) {
        this.location = location;
    }

    public CodeEntity getHometown() {
        return hometown;
    }

    public void setHometown(CodeEntity hometown) {
        this.hometown = hometown;
    }

    public List<PicEntity> getPics() {
        return pics;
    }

    public void setPics(List<PicEntity> pics) {
        this.pics = pics;
    }

    public List<UserCertificationEntity> getCertification() {
        return certification;
    }

    public void setCertification(List<UserCertificationEntity> certification) {
        this.certification = certification;
    }

    public ConditionEntity getCondition() {
        return condition;
    }

    public void setCondition(ConditionEntity condition) {
        this.condition = condition;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

	public boolean isUserLogoVerify() {
		// Only the exact value 1 counts as verified, so with the default of 1 this returns true
		// for a new object.
		return userLogoStatus == 1;
	}
    public int getIsMatchmaker() {
        return isMatchmaker;
    }
    /**
     * Boolean view of the flag: 1 gives true, while -1, 0 or any other value gives false.
     */
    public boolean isMatchmaker() {
        return isMatchmaker == 1;
    }

    public void setIsMatchmaker(int isMatchmaker) {
        this.isMatchmaker = isMatchmaker;
    }

    public void setIsRealPersonUserLogo(int isRealPersonUserLogo) {
    	this.isRealPersonUserLogo = isRealPersonUserLogo;
    }
    
    public int getIsRealPersonUserLogo() {
    	return isRealPersonUserLogo;
    }

    public String getWeixinAccount() {
        return weixinAccount;
    }

    public void setWeixinAccount(String weixinAccount) {
        this.weixinAccount = weixinAccount;
    }

    public int getMatchSucNum() {
        return matchSucNum;
    }

    public void setMatchSucNum(int matchSucNum) {
        this.matchSucNum = matchSucNum;
    }
}
