/*
 * Declares an empty class with no fields or methods.
 */
package com.dorvatia.love.modul.liveroom.songfriend.hot;

public class SongFriendPlaceholder {
}
