/*
 * Marker interface for authentication callbacks; it declares no methods.
 */
package com.dorvatia.love.modul.auth.provider;

public interface AuthCallback {

}
