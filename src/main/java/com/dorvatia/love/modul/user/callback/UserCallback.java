package com.dorvatia.love.modul.user.callback;

/**
 * Told when a user operation (such as a logout) has been carried out.
 */
public interface UserCallback {
}
