// Stand-in for the messaging app's AIDL callback of sending results (vendor code that can't be had
// here), in the form AIDL writes it; in-process binding is enough.
package com.android.mms.transaction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISnsRemoteServiceCallback extends IInterface {
    void onResponse(int appId, int msgId, int value) throws RemoteException;

    abstract class Stub extends Binder implements ISnsRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.android.mms.transaction.ISnsRemoteServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISnsRemoteServiceCallback asInterface(IBinder obj) {
            return obj == null ? null : (ISnsRemoteServiceCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
