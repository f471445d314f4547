package com.zaltatro.common.permission;

/**
 * Told the permissions granted, or denied, by a request.
 */
public interface PermissionAction<T> {
    void onAction(T permissions);
}
