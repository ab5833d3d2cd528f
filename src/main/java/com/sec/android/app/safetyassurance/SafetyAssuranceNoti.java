/*
 * Builds the notifications shown while emergency messages are being sent and after sending ends.
 * addNotification makes the given Service foreground with an ongoing notification that cannot be
 * swiped away, hideNotification drops it by leaving foreground, and addFinishNotification posts a
 * dismissable result through NotificationManager under the same id. Tapping the ongoing one
 * broadcasts the quit action, tapping the result broadcasts the show-setting action, and ticker,
 * title and text change with featureSupportNewUX.
 */
package com.sec.android.app.safetyassurance;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SafetyAssuranceNoti {

    private static final String TAG = "SafetyAssuranceNoti";

    /**
     * Shared by the foreground notification and the finish notification, so the result replaces
     * the ongoing entry instead of appearing beside it.
     */
    public static final int SAFETY_NOTI_ID = 8282;

    private static boolean mNotiState = false; //false: hide, true: show

    public static void addNotification(Context context, Service service, long startTime, int nInterval) {
        // Request code 0 and no flags: if a matching PendingIntent already exists it is reused
        // unchanged.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, new Intent("android.intent.action.QUIT_EMERGENCY_SITUATION"), 0 );

        // setWhen with setShowWhen displays startTime, the moment sending began, rather than the
        // time this notification was rebuilt.
        Notification.Builder notiBuilder = new Notification.Builder( context )
                .setContentIntent( pintent )
                .setAutoCancel( false )
                .setOngoing( true )
                .setPriority( Notification.PRIORITY_MAX )
                .setTicker(SafetyAssuranceAppFeatures.featureSupportNewUX()?
                        context.getString(R.string.sending_emergency_message):
                        context.getString(R.string.emergency_situation))
                .setSmallIcon(R.drawable.sa_noti_icon)
                .setContentTitle(SafetyAssuranceAppFeatures.featureSupportNewUX()?
                        context.getString(R.string.sendhelpmessage):
                        context.getString(R.string.emergency_situation))
                .setShowWhen( true )
                .setWhen(startTime)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

                if(SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                    notiBuilder.setContentText(context.getString(R.string.sending_emergency_message));
                } else {
                    // Under the old UX, the stop text is added only when messages repeat (nInterval
                    // above 0); otherwise only the title shows.
                    if(nInterval > 0)
                        notiBuilder.setContentText(context.getString(R.string.stop_emergency_situation));
                }

        // Leaving foreground with removal first means every call replaces the shown notification
        // with this rebuilt one under SAFETY_NOTI_ID.
        service.stopForeground(true);
        service.startForeground( SAFETY_NOTI_ID, notiBuilder.build() );
    }

    public static void hideNotification(Context context, Service service){
        service.stopForeground(true);
    }

    /**
     * Any nonzero countSendingFailed, negative values included, selects the failed text; 0 gives
     * emergency_message_sent and 2 gives emergency_message_send_failed.
     */
    public static void addFinishNotification(Context context, long startTime, int countSendingFailed) {
        int resID = R.string.emergency_message_sent;

        if( countSendingFailed == 0 ) {
            resID = R.string.emergency_message_sent;
            Log.v( TAG , "addFinishNotification " + countSendingFailed + " >> sent success");
        } else {
            resID = R.string.emergency_message_send_failed;
            Log.v( TAG , "addFinishNotification " + countSendingFailed + " >> sent failed");
        }

        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, new Intent("android.intent.action.SAFETY_SHOW_SETTING"), 0 );

        Notification.Builder notiBuilder = new Notification.Builder( context )
            .setContentIntent( pintent )
                .setAutoCancel( true )
                .setOngoing( false )
                .setPriority( Notification.PRIORITY_MAX )
                .setTicker(context.getString(resID))
                .setSmallIcon(R.drawable.sa_noti_icon)
                .setContentTitle(context.getString(R.string.sendhelpmessage))
                .setContentText(context.getString(resID))
                .setShowWhen( true )
                .setWhen(startTime)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager mgr = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // Cancelling first removes any notification still posted under the shared id before the
        // auto-cancelling result is shown.
        mgr.cancel(SAFETY_NOTI_ID);
        mgr.notify( SAFETY_NOTI_ID, notiBuilder.build() );
    }
}
