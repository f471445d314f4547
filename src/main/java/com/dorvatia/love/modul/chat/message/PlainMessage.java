/*
 * Empty class with no fields, methods or constructors of its own.
 */
package com.dorvatia.love.modul.chat.message;

public class PlainMessage {
}
