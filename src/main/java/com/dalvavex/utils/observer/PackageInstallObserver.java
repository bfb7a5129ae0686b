/*
 * Wraps a one-way Binder callback that reports a package name and an integer return code once an
 * install finishes, shaped like AIDL output. The receiving side subclasses Stub so that
 * transaction code 1 lands in onPackageInstalled. The sending side obtains a Proxy through
 * asInterface and writes the two values after the interface token. Matching descriptor, code and
 * field order on both ends is what lets the two halves talk.
 */
package com.dalvavex.utils.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageInstallObserver extends IInterface
{
    void onPackageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements PackageInstallObserver
    {
        /**
         * Any Parcel whose leading token differs from this string fails enforceInterface in
         * onTransact.
         */
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";
        static final int TRANSACTION_onPackageInstalled = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Skips parceling for a Stub in the same process, found through the attachInterface call
         * in the constructor. Otherwise it wraps obj in a Proxy, and it returns null for null.
         */
        public static PackageInstallObserver asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PackageInstallObserver) {
                return (PackageInstallObserver) iin;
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
                case TRANSACTION_onPackageInstalled:
                {
                    // Reads packageName then returnCode, exactly the order Proxy writes;
                    // returnCode is handed over without interpretation.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName;
                    packageName = data.readString();
                    int returnCode;
                    returnCode = data.readInt();
                    this.onPackageInstalled(packageName, returnCode);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements PackageInstallObserver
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
            public void onPackageInstalled(String packageName, int returnCode)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(returnCode);
                    // One-way: transact returns at once, no reply Parcel is read, and the
                    // receiver's exceptions stay on its side.
                    remote.transact(TRANSACTION_onPackageInstalled, _data, null, Stub.FLAG_ONEWAY);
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
