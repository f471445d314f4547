/*
 * Data carried by a room-entry IM message: the entering user's profile, the group and entry
 * platform.
 */
package com.dorvatia.love.modul.liveroom.immessage

import com.dorvatia.love.modul.liveroom.entity.Entity

class EnterRoomMsg(
        var kugouId: Long,
        var userLogo: String,
        var notice: String,
        var nickName: String,
        var gender: Int,
        var groupId: String,
        var firstLogin: Int,
        var enterRoomPlatform: Int
) : Entity
