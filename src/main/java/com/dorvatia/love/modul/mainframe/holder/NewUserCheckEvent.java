/*
 * Declares no fields or methods, so only its type carries meaning.
 */
package com.dorvatia.love.modul.mainframe.holder;

public class NewUserCheckEvent {

}
