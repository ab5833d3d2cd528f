// Stand-in for the phone's messaging app (package com.android.mms, another program, not part of the
// app): its background sender, bound by the actions com.samsung.mms.transaction.IMessageBackgroundSender
// and ...ISnsRemoteService. Each message is handed to SmsManager: the text to each recipient, a message
// with a stream as a multimedia message. It keeps what it handed on, and answers onResponse(appId,
// msgType, 1 sent / 0 failed) to the registered callbacks from the radio's results for the message.
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.android.mms.transaction.IMessageBackgroundSender;
import com.android.mms.transaction.ISnsRemoteService;
import com.android.mms.transaction.ISnsRemoteServiceCallback;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

public class Messaging {
    public static final String PACKAGE = "com.android.mms";
    /** How long the network takes to send a message, on the phone's clock. */
    static final long SEND_TIME_MS = 3000;
    static final String SENDER_ACTION = "com.samsung.mms.transaction.IMessageBackgroundSender";
    static final String CALLBACK_ACTION = "com.samsung.mms.transaction.ISnsRemoteService";
    static final String SENT_ACTION = PACKAGE + ".transaction.MESSAGE_SENT";

    /** One message handed on to one recipient. */
    public static final class Sent {
        public final int appId;
        public final int msgType;
        public final String recipient;
        public final String text;
        public final String type; // the stream's type, null for a text
        public final Uri stream;

        Sent(int appId, int msgType, String recipient, String text, String type, Uri stream) {
            this.appId = appId;
            this.msgType = msgType;
            this.recipient = recipient;
            this.text = text;
            this.type = type;
            this.stream = stream;
        }

        @Override
        public String toString() {
            return recipient + (stream == null ? " text: " + text : " " + type + ": " + stream);
        }
    }

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<Sent> mSent = new ArrayList<>();
    private final List<ISnsRemoteServiceCallback> mCallbacks = new ArrayList<>();
    private int mMmsCount;

    private final IMessageBackgroundSender.Stub mSender = new IMessageBackgroundSender.Stub() {
        @Override
        public void startListening() {
        }

        @Override
        public void stopListening() {
        }

        @Override
        public void sendMessage(int appId, int msgType, Intent intent) {
            send(appId, msgType, intent);
        }
    };

    /** A message handed on: the radio's results it still waits for, and whether one failed. */
    private static final class Waiting {
        final int appId;
        final int msgType;
        int results;
        boolean failed;

        Waiting(int appId, int msgType, int results) {
            this.appId = appId;
            this.msgType = msgType;
            this.results = results;
        }
    }

    private final List<Waiting> mWaiting = new ArrayList<>(); // a message's sent-intents carry its index

    /** The radio's result for one part of a message. */
    private final BroadcastReceiver mSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            result(intent.getIntExtra("message", -1), getResultCode() == Activity.RESULT_OK);
        }
    };

    private final ISnsRemoteService.Stub mCallbackService = new ISnsRemoteService.Stub() {
        @Override
        public void registerCallback(ISnsRemoteServiceCallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(ISnsRemoteServiceCallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }
    };

    Messaging(Context context) {
        mContext = context;
    }

    /**
     * Installs the messaging app with the given permissions granted, and its two services.
     */
    void install(String... grantedPermissions) {
        ShadowPackageManager pm = Shadows.shadowOf(mContext.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.requestedPermissions = grantedPermissions;
        info.requestedPermissionsFlags = new int[grantedPermissions.length];
        for (int i = 0; i < grantedPermissions.length; i++) {
            info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        pm.installPackage(info);
        mContext.registerReceiver(mSentReceiver, new IntentFilter(SENT_ACTION));
        ShadowApplication app = Shadows.shadowOf((android.app.Application) mContext.getApplicationContext());
        offer(pm, app, SENDER_ACTION, "MessageBackgroundSenderService", mSender);
        offer(pm, app, CALLBACK_ACTION, "SnsRemoteService", mCallbackService);
    }

    private void offer(ShadowPackageManager pm, ShadowApplication app, String action, String service,
            android.os.IBinder binder) {
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".transaction." + service);
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(action));
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component).setAction(action), component, binder);
    }

    private List<ISnsRemoteServiceCallback> callbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    /** What was handed on so far, oldest first. */
    public List<Sent> sent() {
        synchronized (mSent) {
            return new ArrayList<>(mSent);
        }
    }

    /** Hands the message to the radio for each recipient; a part it cannot hand on has failed. */
    private void send(int appId, int msgType, Intent intent) {
        String[] recipients = intent.getStringArrayExtra("recipients");
        String text = intent.getStringExtra("message");
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        int message;
        synchronized (mWaiting) {
            message = mWaiting.size();
            mWaiting.add(new Waiting(appId, msgType, recipients == null ? 0 : recipients.length));
        }
        if (recipients == null || recipients.length == 0) {
            result(message, false);
        }
        SmsManager sms = SmsManager.getDefault();
        for (int i = 0; recipients != null && i < recipients.length; i++) {
            PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, message * 1000 + i,
                    new Intent(SENT_ACTION).putExtra("message", message), 0);
            try {
                if (stream != null) {
                    sms.sendMultimediaMessage(mContext, compose(recipients[i], text, intent.getType(), stream), null, null, sentIntent);
                } else {
                    sms.sendTextMessage(recipients[i], null, text, sentIntent, null);
                }
                synchronized (mSent) {
                    mSent.add(new Sent(appId, msgType, recipients[i], text, stream == null ? null : intent.getType(), stream));
                }
            } catch (IllegalArgumentException | IOException e) {
                result(message, false);
            }
        }
    }

    /** Counts one result of the message; after the last, answers the app SEND_TIME_MS later. */
    private void result(int message, boolean sent) {
        final Waiting waiting;
        synchronized (mWaiting) {
            waiting = mWaiting.get(message);
            waiting.failed |= !sent;
            if (--waiting.results > 0) {
                return;
            }
        }
        mMain.postDelayed(new Runnable() {
            public void run() {
                for (ISnsRemoteServiceCallback callback : callbacks()) {
                    try {
                        callback.onResponse(waiting.appId, waiting.msgType, waiting.failed ? 0 : 1);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }, SEND_TIME_MS);
    }

    /** Writes the multimedia message's PDU to a file and gives its Uri. */
    private synchronized Uri compose(String recipient, String text, String type, Uri stream) throws IOException {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setContentLocation(stream.getLastPathSegment().getBytes());
        part.setData(read(stream));
        PduBody body = new PduBody();
        body.addPart(part);
        SendReq req = new SendReq();
        req.addTo(new EncodedStringValue(recipient));
        if (text != null && !text.isEmpty()) {
            req.setSubject(new EncodedStringValue(text));
        }
        req.setBody(body);
        byte[] pdu = new PduComposer(mContext, req).make();
        File file = new File(mContext.getCacheDir(), "mms" + (++mMmsCount) + ".pdu");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdu);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        return mContext.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
