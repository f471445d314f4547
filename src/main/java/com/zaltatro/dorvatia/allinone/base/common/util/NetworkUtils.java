package com.zaltatro.dorvatia.allinone.base.common.util;

/**
 * The network checks of allinone.base.util.NetworkUtils under the name some screens import.
 */
public class NetworkUtils extends com.zaltatro.dorvatia.allinone.base.util.NetworkUtils {
}
