package com.zaltatro.dorvatia.core.hotfix.aidl.service;

import android.os.Binder;
import android.os.RemoteException;

import com.zaltatro.dorvatia.core.hotfix.aidl.PatchCallback;

/**
 * The hot-fix service's binder: clients register and unregister their callbacks through it.
 */
public abstract class PatchCallbackStub extends Binder {

    public abstract void registerCallback(PatchCallback cb) throws RemoteException;

    public abstract void unregisterCallback(PatchCallback cb) throws RemoteException;
}
