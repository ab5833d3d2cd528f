// Stand-in for the messaging app's AIDL interface of its background sender (vendor code that can't be
// had here), in the form AIDL writes it; in-process binding is enough.
package com.android.mms.transaction;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMessageBackgroundSender extends IInterface {
    void startListening() throws RemoteException;

    void stopListening() throws RemoteException;

    void sendMessage(int appId, int msgType, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IMessageBackgroundSender {
        private static final String DESCRIPTOR = "com.android.mms.transaction.IMessageBackgroundSender";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageBackgroundSender asInterface(IBinder obj) {
            return obj == null ? null : (IMessageBackgroundSender) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
