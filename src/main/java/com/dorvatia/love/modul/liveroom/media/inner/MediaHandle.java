/*
 * Empty interface; MediaCallbacks methods receive it as their player argument.
 */
package com.dorvatia.love.modul.liveroom.media.inner;

public interface MediaHandle {
}
