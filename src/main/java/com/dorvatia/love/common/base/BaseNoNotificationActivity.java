/*
 * Adds nothing to BaseUIActivity; subclasses get its top bar and sliding behavior unchanged.
 */
package com.dorvatia.love.common.base;

public class BaseNoNotificationActivity extends BaseUIActivity {
}
