/*
 * Adds nothing; it lets common DialogUtils inherit the other package's DialogUtils.
 */
package com.dorvatia.love.common.utils;

public class UtilsBase extends com.dorvatia.love.modul.utils.DialogUtils {
}
