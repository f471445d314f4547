package com.dorvatia.love.modul.utils;

/**
 * {@link PermissionHelper.PermissionCallback} under the name the live room imports.
 */
public abstract class PermissionCallback extends PermissionHelper.PermissionCallback {
}
