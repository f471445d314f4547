/*
 * Single-text system message wrapped as an Entity.
 */
package com.dorvatia.love.modul.liveroom.immessage

import com.dorvatia.love.modul.liveroom.entity.Entity

class SystemMsg(var message: String) : Entity
