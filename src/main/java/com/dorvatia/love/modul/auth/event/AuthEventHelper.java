/*
 * Declares an empty helper class next to the authentication event type.
 */
package com.dorvatia.love.modul.auth.event;

public class AuthEventHelper {
}
