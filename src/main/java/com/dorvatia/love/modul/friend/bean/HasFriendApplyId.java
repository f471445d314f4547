/*
 * Lets a type expose its friend-application id as a string.
 */
package com.dorvatia.love.modul.friend.bean;

public interface HasFriendApplyId {
    String getFriendApplyId();
}
