/*
 * Defines a one-way Binder callback that reports whether clearing a package's data succeeded, laid
 * out like an AIDL-generated interface. A receiver subclasses Stub, whose onTransact decodes each
 * incoming Parcel and calls onDataCleared. A sender gets a Proxy from asInterface, which writes
 * the same fields into a Parcel and transacts. Both sides must agree on DESCRIPTOR, the
 * transaction code and the field order.
 */
package com.dalvavex.utils.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageDataObserver extends IInterface
{
    void onDataCleared(String packageName, boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements PackageDataObserver
    {
        /**
         * Proxy writes this token and enforceInterface checks it, so a Parcel carrying another
         * token is rejected.
         */
        private static final String DESCRIPTOR = "android.content.pm.IPackageDataObserver";
        /**
         * Same value as IBinder.FIRST_CALL_TRANSACTION; a sender must use this code for
         * onDataCleared.
         */
        static final int TRANSACTION_onDataCleared = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null. An object in this process is returned as itself because the
         * constructor's attachInterface registered it, and any other binder is wrapped in a Proxy.
         */
        public static PackageDataObserver asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PackageDataObserver) {
                return (PackageDataObserver) iin;
            }
            return new Proxy(obj);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDataCleared:
                {
                    // Reads the token, the package name, then the flag as an int where any
                    // non-zero value is true, matching the 1 or 0 that Proxy writes.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName;
                    packageName = data.readString();
                    boolean succeeded;
                    succeeded = 0 != data.readInt();
                    this.onDataCleared(packageName, succeeded);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements PackageDataObserver
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onDataCleared(String packageName, boolean succeeded)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(succeeded ? 1 : 0);
                    // FLAG_ONEWAY with no reply Parcel returns without waiting for the receiver,
                    // which writes no reply and sends back no exception.
                    remote.transact(TRANSACTION_onDataCleared, _data, null, Stub.FLAG_ONEWAY);
                } finally
                {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
        }
    }
}
