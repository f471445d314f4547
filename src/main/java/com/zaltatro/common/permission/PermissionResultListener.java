package com.zaltatro.common.permission;

/**
 * Told the permissions granted, or denied, by a request.
 */
public interface PermissionResultListener<T> {
    void onResult(T permissions);
}
