/*
 * Carries a one-way Binder callback delivering a package's storage statistics and a success flag,
 * in the wire format of an AIDL-generated interface. A receiver extends Stub, whose onTransact
 * rebuilds the PackageStats and boolean and calls onGetStatsCompleted. asInterface gives senders
 * either that local Stub or a Proxy that writes the same data into a Parcel. Descriptor,
 * transaction code and field order must agree across both halves.
 */
package com.dalvavex.utils.observer;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageStatsObserver extends IInterface
{
    void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements PackageStatsObserver
    {
        /**
         * Proxy writes this token first; onTransact rejects a Parcel without it through
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "android.content.pm.IPackageStatsObserver";
        static final int TRANSACTION_onGetStatsCompleted = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static PackageStatsObserver asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            // Found only when the Stub was constructed in this process, thanks to attachInterface;
            // in that case the call goes straight to the object.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PackageStatsObserver) {
                return (PackageStatsObserver) iin;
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
                case TRANSACTION_onGetStatsCompleted:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PackageStats stats;
                    // A presence int precedes the stats: non-zero means PackageStats.CREATOR
                    // parses them, and 0 means null. succeeded is read only afterwards, so the
                    // order must match Proxy.
                    if (0 != data.readInt())
                    {
                        stats = PackageStats.CREATOR.createFromParcel(data);
                    } else
                    {
                        stats = null;
                    }
                    boolean succeeded;
                    succeeded = 0 != data.readInt();
                    this.onGetStatsCompleted(stats, succeeded);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements PackageStatsObserver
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
            public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writing 1 then the stats, or just 0 for null, keeps the Stub's
                    // flag-then-object read in step.
                    if (stats != null)
                    {
                        _data.writeInt(1);
                        stats.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    _data.writeInt(succeeded ? 1 : 0);
                    // One-way with a null reply: the sender does not wait for onGetStatsCompleted
                    // to run.
                    remote.transact(TRANSACTION_onGetStatsCompleted, _data, null, Stub.FLAG_ONEWAY);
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
