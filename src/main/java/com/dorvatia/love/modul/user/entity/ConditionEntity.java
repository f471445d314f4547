/*
 * Search filter holding an age range, location and income codes, and a display string for the
 * criteria, exposed through getters and setters.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ConditionEntity implements Entity {

    /**
     * Both ages default to 0, and the setters store values as given, so minAge and maxAge are
     * never compared with each other here.
     */
    private int minAge;
    private int maxAge;
    /**
     * Location and income stay null until set.
     */
    private CodeEntity location;
    private CodeEntity income;
    private String criteriaStr;

    public String getCriteriaStr() {
        return criteriaStr;
    }

    public void setCriteriaStr(String criteriaStr) {
        this.criteriaStr = criteriaStr;
    }

    public CodeEntity getLocation() {
        return location;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public CodeEntity getIncome() {
        return income;
    }

    public void setLocation(CodeEntity location) {
        this.location = location;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public void setIncome(CodeEntity income) {
        this.income = income;
    }
}
