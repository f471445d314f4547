/*
 * Profile configuration that FriendConfigHelper stores and loads: height and birth limits, a
 * location list, a job list, and code lists for hobby, marriage, education and income. Any field
 * absent from the parsed JSON stays null, so callers must check each one.
 */
package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.entity.JobConfigEntity;
import com.dorvatia.love.modul.user.entity.LimitConfigEntity;
import com.dorvatia.love.modul.user.entity.LocationConfigEntity;

import java.util.List;

/**
 * 交友资料配置文件实体类
 */

public class FriendConfigInfo implements Entity {

    public LimitConfigEntity heightLimit;
    public LimitConfigEntity birthLimit;
    public List<LocationConfigEntity> location;
    public List<CodeEntity> hobby;
    public List<CodeEntity> marriage;
    public List<CodeEntity> education;
    public List<JobConfigEntity> job;
    public List<CodeEntity> income;

}
