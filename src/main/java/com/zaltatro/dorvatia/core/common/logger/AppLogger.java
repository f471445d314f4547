package com.zaltatro.dorvatia.core.common.logger;

/**
 * The app's logger: FxLogger under the name some modules use.
 */
public class AppLogger extends FxLogger {
}
