/*
 * Provides a one-way Binder callback with two methods: one delivers an Intent when a deletion
 * needs the user's action, and the other reports the deleted package, a result code and a message.
 * The layout follows AIDL-generated code. A receiver extends Stub, whose onTransact routes codes 1
 * and 2 to the matching method, while asInterface returns either the local Stub or a Proxy that
 * serializes calls into Parcels. Each method's code, the descriptor and the field order must match
 * on both ends.
 */
package com.dalvavex.utils.observer;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageDeleteObserver2 extends IInterface
{
    void onUserActionRequired(Intent intent) throws RemoteException;

    void onPackageDeleted(String packageName, int returnCode, String msg) throws RemoteException;

    abstract class Stub extends Binder implements PackageDeleteObserver2
    {
        /**
         * Written as the first item of every Proxy Parcel and verified by enforceInterface in
         * onTransact.
         */
        private static final String DESCRIPTOR = "android.content.pm.IPackageDeleteObserver2";
        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION (1) and follow method order; swapping them
         * would route each call to the other method.
         */
        static final int TRANSACTION_onUserActionRequired = 1;
        static final int TRANSACTION_onPackageDeleted = 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, this process's own Stub directly, and a Proxy for a binder living
         * elsewhere.
         */
        public static PackageDeleteObserver2 asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PackageDeleteObserver2) {
                return (PackageDeleteObserver2) iin;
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
                case TRANSACTION_onUserActionRequired:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent;
                    // A leading int says whether an Intent follows: non-zero means Intent.CREATOR
                    // reads it, and 0 means null, mirroring what Proxy writes.
                    if (0 != data.readInt())
                    {
                        intent = Intent.CREATOR.createFromParcel(data);
                    } else
                    {
                        intent = null;
                    }
                    this.onUserActionRequired(intent);
                    return true;
                }
                case TRANSACTION_onPackageDeleted:
                {
                    // Reads package name, returnCode and msg in the order Proxy writes them; msg
                    // may be null, since readString allows it.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName;
                    packageName = data.readString();
                    int returnCode;
                    returnCode = data.readInt();
                    String msg;
                    msg = data.readString();
                    this.onPackageDeleted(packageName, returnCode, msg);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements PackageDeleteObserver2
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
            public void onUserActionRequired(Intent intent)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 presence flag must come before the Intent's own fields, because the
                    // Stub reads the flag first to decide whether to parse one.
                    if (intent != null)
                    {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onUserActionRequired, _data, null, Stub.FLAG_ONEWAY);
                } finally
                {
                    _data.recycle();
                }
            }

            @Override
            public void onPackageDeleted(String packageName, int returnCode, String msg)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(returnCode);
                    _data.writeString(msg);
                    // Both Proxy methods send one-way with a null reply, so they return without
                    // waiting for the receiver's method.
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
