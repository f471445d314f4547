/*
 * Declares an empty interface extending Android's binder IInterface.
 */
package com.heytap.a;

import android.os.IInterface;

public interface a_2 extends IInterface {
}
