/*
 * Plain data holder for a recommended user's profile fields and invite state, used as an Entity.
 */
package com.dorvatia.love.modul.liveroom.entity

class RecommendUserEntity(
    var nickName: String,
    var sex: Int,
    var location: String,
    var userLogo: String,
    var age: Int,
    var cerStatus: Int,
    var height: Int,
    var kugouId: Long,
    var inviteEndTime: Long,
    var recommendReason: String,
    var inviteStatus: Int,
    var localInviteStatus: Int)
    : Entity
