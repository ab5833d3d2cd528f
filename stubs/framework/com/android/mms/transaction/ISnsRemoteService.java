// Stand-in for the messaging app's AIDL interface that reports sending results (vendor code that can't
// be had here), in the form AIDL writes it; in-process binding is enough.
package com.android.mms.transaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISnsRemoteService extends IInterface {
    void registerCallback(ISnsRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(ISnsRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISnsRemoteService {
        private static final String DESCRIPTOR = "com.android.mms.transaction.ISnsRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISnsRemoteService asInterface(IBinder obj) {
            return obj == null ? null : (ISnsRemoteService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
