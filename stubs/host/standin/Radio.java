// Stand-in for the phone's radio under Robolectric (not part of the app): Robolectric's SmsManager
// keeps only the last message sent, so this keeps every text and multimedia message with its
// sent-intent, for the host to answer.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {
    /**
     * A text handed to the radio (or a multimedia message, whose destination and text are in its
     * PDU and null here), and the broadcast that reports whether it went out: a copy of the
     * sent-intent's intent as it was when the text was sent, as the system keeps it.
     */
    public static final class Text {
        public final String destination;
        public final String text;
        public final Intent sentBroadcast;

        Text(String destination, String text, PendingIntent sentIntent) {
            this.destination = destination;
            this.text = text;
            this.sentBroadcast = sentIntent == null ? null : new Intent(Shadows.shadowOf(sentIntent).getSavedIntent());
        }
    }

    private static final List<Text> sTexts = new ArrayList<>();

    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        synchronized (sTexts) {
            sTexts.add(new Text(destinationAddress, text, sentIntent));
        }
    }

    @Implementation
    @Override
    protected void sendMultimediaMessage(Context context, Uri contentUri, String locationUrl,
            Bundle configOverrides, PendingIntent sentIntent) {
        super.sendMultimediaMessage(context, contentUri, locationUrl, configOverrides, sentIntent);
        synchronized (sTexts) {
            sTexts.add(new Text(null, null, sentIntent));
        }
    }

    /** Every message sent so far, oldest first. */
    public static List<Text> texts() {
        synchronized (sTexts) {
            return new ArrayList<>(sTexts);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sTexts) {
            sTexts.clear();
        }
    }
}
