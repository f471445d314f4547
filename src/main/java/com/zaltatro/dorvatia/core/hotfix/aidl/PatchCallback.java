package com.zaltatro.dorvatia.core.hotfix.aidl;

import android.os.IInterface;

/**
 * A client of the hot-fix service, registered to hear about patch work (the callback side of the
 * service's binder).
 */
public interface PatchCallback extends IInterface {
}
