/*
 * Declares a one-way Binder callback carrying a package name and an integer result code after a
 * package deletion, in the layout of an AIDL-generated interface. Stub is extended by whoever
 * receives the callback and turns transaction code 1 into onPackageDeleted. Proxy, handed out by
 * asInterface for binders in other processes, packs the arguments and sends them. The descriptor,
 * code and field order are the contract both ends share.
 */
package com.dalvavex.utils.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageDeleteObserver extends IInterface
{
    void onPackageDeleted(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements PackageDeleteObserver
    {
        /**
         * Checked by enforceInterface against the token that Proxy writes first.
         */
        private static final String DESCRIPTOR = "android.content.pm.IPackageDeleteObserver";
        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION, the first code available to interface methods.
         */
        static final int TRANSACTION_onPackageDeleted = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static PackageDeleteObserver asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds this object only in the process that constructed it, since
            // the constructor called attachInterface; the call then skips parceling.
            if (iin != null && iin instanceof PackageDeleteObserver) {
                return (PackageDeleteObserver) iin;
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
                case TRANSACTION_onPackageDeleted:
                {
                    // Field order mirrors Proxy: token, package name, then returnCode, which is
                    // passed through unchanged.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName;
                    packageName = data.readString();
                    int returnCode;
                    returnCode = data.readInt();
                    this.onPackageDeleted(packageName, returnCode);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements PackageDeleteObserver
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
            public void onPackageDeleted(String packageName, int returnCode)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(returnCode);
                    // Sent one-way with a null reply, so the caller does not block and the Stub
                    // writes nothing back.
                    remote.transact(TRANSACTION_onPackageDeleted, _data, null, Stub.FLAG_ONEWAY);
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
