/*
 * Defines a two-method callback for tag operations that can be called across processes through
 * Android Binder. asInterface returns the local object when the binder lives in the same process,
 * and otherwise wraps it in Proxy. Proxy writes the interface token and the arguments into a
 * Parcel and calls transact. Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the implementation. It then writes the empty exception header that Proxy's
 * readException consumes.
 */
package com.zaltatro.dorvatia.push.websocket.entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//标签回调
public interface ITagOperationCallBack extends IInterface {
    public static abstract class Stub extends Binder implements ITagOperationCallBack {
        /**
         * Both sides must use this same token, because enforceInterface rejects a Parcel that
         * carries a different one.
         */
        private static final String DESCRIPTOR = "com.zaltatro.common.push.ITagOperationCallBack";
        private static class Proxy implements ITagOperationCallBack {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onCancelled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onCancelled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTagResponsed(boolean ret, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The flag travels as an int, 1 for true and 0 for false, and onTransact reads
                    // any non-zero value as true.
                    data.writeInt(ret?1:0);
                    data.writeString(msg);
                    mRemote.transact(TRANSACTION_onTagResponsed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        /**
         * These codes are shared by Proxy and onTransact, so changing one without the other sends
         * calls to the wrong method.
         */
        static final int TRANSACTION_onCancelled = 2;
        static final int TRANSACTION_onTagResponsed = 1;
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null rather than a Proxy.
         */
        public static ITagOperationCallBack asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ITagOperationCallBack)) ? new Proxy(iBinder) : (ITagOperationCallBack) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onTagResponsed:
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = data.readInt() != 0;
                    onTagResponsed(ret,data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCancelled:
                    data.enforceInterface(DESCRIPTOR);
                    onCancelled();
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query with DESCRIPTOR so callers can identify
                // the interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    /**
     * 操作回调
     */
    void onTagResponsed(boolean ret, String response) throws RemoteException;
    void onCancelled() throws RemoteException;
}
