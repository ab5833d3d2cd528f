/*
 * Routes safety-message broadcasts to SafetyAssuranceService, or to the backup/restore service.
 * onReceive takes the application wake lock first. Most branches then either release it or start a
 * service while it is still held. The trigger path only proceeds from APPSTATE_WAITTRIGGER: it
 * moves the state to APPSTATE_PRESERVICE and drops it back when the SIM, activation or contact
 * check fails. The alarm, quit, force-stop and sent-result actions reach the service only when the
 * state is above APPSTATE_WAITTRIGGER. mContext keeps the context of the latest broadcast for the
 * helpers and for runnables posted to the application handler.
 */
package com.sec.android.app.safetyassurance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.secutil.Log;

import com.sec.android.app.safetyassurance.common.Toast;
import com.sec.android.app.safetyassurance.reflector.SystemPropertiesReflector;

public class SafetyAssuranceReceiver extends BroadcastReceiver {
    private static final String TAG = "SafetyAssuranceReceiver";

    /**
     * Both trigger actions start an emergency. The media variant also skips the activation check
     * and forwards the "data" and "voice" extras.
     */
    public static final String TRIGGERACTION = "android.intent.action.SAFETY_MESSAGE_TRIGGER";
    public static final String TRIGGERACTION_WITH_MEIDA = "android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA";
    public static final String ALARMACTION = "android.intent.action.SAFETY_MESSAGE_ALARM_ACTION";
    public static final String B_ALARMACTION = "android.intent.action.SAFETY_MESSAGE_B_ALARM_ACTION";
    public static final String SENT_ACTION = "com.sec.android.app.safetyassurance.SENT_MESSAGE";
    public static final String QUITEMERGENCYSITUATION = "android.intent.action.QUIT_EMERGENCY_SITUATION";
    public static final String SHOWSETTINGACTION = "android.intent.action.SAFETY_SHOW_SETTING";
    public static final String QUITEMERGENCYSITUATION_FORCESTOP = "android.intent.action.QUIT_EMERGENCY_SITUATION_FORCESTOP";
    /**
     * Extra key: it is true only on the alarm that the trigger path posts itself. ALARMACTION and
     * B_ALARMACTION put false.
     */
    public static final String SA_FIRSTALARM = "SA_FIRSTALARM";

    private static String ACTION_REQUEST_BACKUP = "com.samsung.android.intent.action.REQUEST_BACKUP_SAFTY_SETTING";
    private static String ACTION_REQUEST_RESTORE = "com.samsung.android.intent.action.REQUEST_RESTORE_SAFTY_SETTING";


    /**
     * Overwritten on every onReceive. The delayed runnables read it when they run, so they use the
     * context of whichever broadcast set it last.
     */
    private Context mContext = null;

    static AlertDialog mSplashDialog = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        // Taken before the null check, so every path starts with the lock held; the null-intent
        // branch releases it straight away.
        SafetyAssuranceApp.setWakeLock(context, true);

        if (intent == null) {
            Log.secE(TAG, "onReceive - intent is null");
            SafetyAssuranceApp.setWakeLock(context, false);
        } else {
            String action = intent.getAction();
            // Read once. Every branch below compares against this snapshot, even after setAppState
            // changes the stored value.
            int currentAppState = SafetyAssuranceConfig.getAppState(context);

            Log.d(TAG, "onReceive - action:" + action + ", currentAppState:" + currentAppState);

            mContext = context;
            if (action.equals(TRIGGERACTION) || action.equals(TRIGGERACTION_WITH_MEIDA)) {
                // Any state other than wait-trigger ignores the trigger. The lock is released only
                // when isWorkingAppState says no emergency is running; otherwise it stays held.
                if (currentAppState != SafetyAssuranceConfig.APPSTATE_WAITTRIGGER) {
                    Log.e(TAG, "App state is already ON. Ignore trigger event");
                    if (SafetyAssuranceConfig.isWorkingAppState(currentAppState) == false) {
                        SafetyAssuranceApp.setWakeLock(mContext, false);
                    }
                } else {
                    // Set before the checks so that later triggers fail the test above until the
                    // state returns to APPSTATE_WAITTRIGGER. Each failing check below restores
                    // APPSTATE_WAITTRIGGER and releases the lock.
                    SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_PRESERVICE);

                    if (checkUSIMAbsent()) {
                        Log.e(TAG, "USIM is absent");
                        // Only the exact value "CTC" selects the nouim text. Any other value,
                        // including null, shows nosim, because equals is called on the literal.
                        String sales_code = SystemPropertiesReflector.get("ro.csc.sales_code");
                        if("CTC".equals(sales_code)){
                            Toast.makeText(mContext, R.string.nouim, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, R.string.nosim, Toast.LENGTH_LONG).show();
                        }

                        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITTRIGGER);
                        SafetyAssuranceApp.setWakeLock(mContext, false);

                    } else if (Settings.System.getInt(mContext.getContentResolver(), "send_emergency_message", 0) == 0 &&
                               !action.equals(TRIGGERACTION_WITH_MEIDA)) {
                        Log.e(TAG, "SafeyAssurance is not activated");

                        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITTRIGGER);

                        SafetyAssuranceApp.setWakeLock(mContext, false);

                    } else if (checkEmergencyContactIsEmpty()) {
                        Log.e(TAG, "Emergency Contact is empty. Ignore trigger event");

                        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITTRIGGER);
                        SafetyAssuranceApp.setWakeLock(mContext, false);
                    } else {
                        // Reached only after all three checks pass. The state stays
                        // APPSTATE_PRESERVICE and the wake lock stays held for the service.
                        runVibrator();

                        Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                        startIntent.setAction("android.intent.action.SAFETY_SERVICE_START");
                        // Only the media trigger forwards the "data" string and sos_mode=true; a
                        // plain trigger starts the service with neither.
                        if(action.equals(TRIGGERACTION_WITH_MEIDA)) {
                            Log.d(TAG, "image file uri : " + intent.getStringExtra("data"));
                            startIntent.putExtra("data", intent.getStringExtra("data"));
                            startIntent.putExtra("sos_mode", true);
                        }
                        mContext.startService(startIntent);

                        // Copied into a final local so the delayed runnable can use it after
                        // onReceive returns. A null voice extra skips the second send.
                        final String voiceStr = intent.getStringExtra("voice");
                        Log.d(TAG, "voice file uri : " + intent.getStringExtra("voice"));

                        if(action.equals(TRIGGERACTION_WITH_MEIDA) && voiceStr != null) {
                        	// Send the voice recording 6 seconds later
	                        SafetyAssuranceApp.getApplicationHandler().postDelayed(new Runnable(){
	                                public void run() {
		                            	Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
					        startIntent.setAction("android.intent.action.SAFETY_SERVICE_START");
					        startIntent.putExtra("data", voiceStr);
					        startIntent.putExtra("voice", true);
					        startIntent.putExtra("sos_mode", true);
					        mContext.startService(startIntent);
	                                }
		                        }, 6000);
                        }

                        // Timeline for a media trigger at t=0: the service starts at once, the
                        // first alarm (SA_FIRSTALARM=true) fires at 5000 ms, and the voice send
                        // follows at 6000 ms.
                        SafetyAssuranceApp.getApplicationHandler().postDelayed(new Runnable(){
                                public void run() {
                                    Log.d(TAG, "Start SERVICEALARMACTION");
                                    Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                                    startIntent.setAction("android.intent.action.SAFETY_SERVICE_ALARM");
                                    startIntent.putExtra(SA_FIRSTALARM, true);
                                    mContext.startService(startIntent);
                                }
                        }, 5000);
                    }
                }
            } else if (action.equals(ALARMACTION)) {
                // Any state numerically above APPSTATE_WAITTRIGGER counts as an active emergency
                // here and in the branches that follow. Otherwise the broadcast is stale and only
                // the lock is released.
                if (SafetyAssuranceConfig.APPSTATE_WAITTRIGGER < currentAppState) {
                    Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                    startIntent.setAction("android.intent.action.SAFETY_SERVICE_ALARM");
                    startIntent.putExtra(SA_FIRSTALARM, false);
                    mContext.startService(startIntent);
                } else {
                    SafetyAssuranceApp.setWakeLock(context, false);
                }
            } else if (action.equals(B_ALARMACTION)) {
                // Same gate as ALARMACTION, but it uses the B alarm service action and adds
                // sos_mode=true.
                if (SafetyAssuranceConfig.APPSTATE_WAITTRIGGER < currentAppState) {
                    Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                    startIntent.setAction("android.intent.action.SAFETY_SERVICE_B_ALARM");
                    startIntent.putExtra(SA_FIRSTALARM, false);
                    startIntent.putExtra("sos_mode", true);
                    mContext.startService(startIntent);
                } else {
                    SafetyAssuranceApp.setWakeLock(context, false);
                }
            } else if (action.equals(QUITEMERGENCYSITUATION)) {
                // Quitting goes through the service's stop dialog rather than ending the emergency
                // here.
                if (SafetyAssuranceConfig.APPSTATE_WAITTRIGGER < currentAppState) {
                    Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                    startIntent.setAction("android.intent.action.SAFETY_SERVICE_SHOW_STOPDIALOG");
                    mContext.startService(startIntent);
                } else {
                    SafetyAssuranceApp.setWakeLock(context, false);
                }
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.d(TAG, "Init App state");
                // Reset regardless of the stored value, so triggers are accepted again after a
                // reboot.
                SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITTRIGGER);

                //if the settings screen is in the foreground then it is resumed again.
                SafetyAssuranceApp.ifForegroundActivityIsSASettingThenItIsResumed(mContext);

                // The wake-up key is re-enabled only when the activation setting is non-zero.
                if (Settings.System.getInt(mContext.getContentResolver(), "send_emergency_message", 0) != 0) {
                    SafetyAssuranceUtils.setWakeupKey(mContext, true);
                }

                SafetyAssuranceApp.setWakeLock(mContext, false);
             } else if (action.equals(QUITEMERGENCYSITUATION_FORCESTOP)) {
                 if (SafetyAssuranceConfig.APPSTATE_WAITTRIGGER < currentAppState) {
                     Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                     startIntent.setAction("android.intent.action.SAFETY_SERVICE_FORCESTOP");
                     mContext.startService(startIntent);
                 } else {
                     SafetyAssuranceApp.setWakeLock(context, false);
                 }
             } else if(action.equals(SHOWSETTINGACTION)) {

                 //If setting is already launched then do  not show it again
                 SafetyAssuranceApp.ifForegroundActivityIsSASettingThenDontStartItAgain(mContext);
                 SafetyAssuranceApp.setWakeLock(mContext, false);

             } else if (action.equals(SENT_ACTION)) {
                 // Missing extras fall back to null strings, requestCode 0 and false flags.
                 String recipient = intent.getStringExtra("recipient");
                 String message = intent.getStringExtra("message");
                 int requestCode = intent.getIntExtra("requestCode", 0);
                 boolean lastSent = intent.getBooleanExtra("lastsent", false);
                 boolean lastFailed = intent.getBooleanExtra("failed", false);
                 boolean isSMSException = intent.getBooleanExtra("smsException", false);

                 // getResultCode is the result the sending side attached to this broadcast. Only
                 // Activity.RESULT_OK is treated as delivered.
                 if (getResultCode() == Activity.RESULT_OK) {

                     // An OK result flagged smsException is logged with status 0, the same status
                     // as the final-failure path. It ends the sequence through SENDMSG_COMPLETE,
                     // like lastFailed does.
                     if (isSMSException) {
                         SafetyAssuranceUtils.saveEmergencyLog(mContext, recipient, message,
                                 0);

                         if (SafetyAssuranceConfig.APPSTATE_WAITTRIGGER < currentAppState) {
                             SafetyAssuranceApp.ifForegroundActivityIsSALogThenItIsRefresh(mContext);

                             Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                             startIntent.setAction("android.intent.action.SAFETY_SERVICE_SENDMSG_COMPLETE");
                             mContext.startService(startIntent);
                         } else {
                             SafetyAssuranceApp.setWakeLock(context, false);
                         }
                     } else {
                         // A plain success logs status 1. Completion is signalled only when
                         // lastSent is true, so earlier sends neither finish the sequence nor
                         // release the lock here.
                         SafetyAssuranceUtils.saveEmergencyLog(mContext, recipient, message,
                                     1);
                         SafetyAssuranceApp.ifForegroundActivityIsSALogThenItIsRefresh(mContext);

                         if (lastSent) {
                             Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                             startIntent.setAction("android.intent.action.SAFETY_SERVICE_SENDMSG_COMPLETE");
                             mContext.startService(startIntent);
                        }
                        Log.d(TAG, "onReceive - action: " + action + " recipient = "
                                + recipient + " message = " + message);
                     }

                 } else {

                     // On a non-OK result, a lastFailed send is logged with status 0 and finishes
                     // the sequence. Any other failure is sent back to the service with the same
                     // recipient, message and requestCode for another attempt.
                     if (lastFailed)
                     {
                         SafetyAssuranceUtils.saveEmergencyLog(mContext, recipient, message,
                                    0);

                         if (SafetyAssuranceConfig.APPSTATE_WAITTRIGGER < currentAppState) {
                             SafetyAssuranceApp.ifForegroundActivityIsSALogThenItIsRefresh(mContext);

                             Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                             startIntent.setAction("android.intent.action.SAFETY_SERVICE_SENDMSG_COMPLETE");
                             mContext.startService(startIntent);
                         } else {
                             SafetyAssuranceApp.setWakeLock(context, false);
                         }
                     }
                     else
                         {
                             Intent startIntent = new Intent (mContext, SafetyAssuranceService.class);
                             startIntent.setAction("android.intent.action.SAFETY_SERVICE_RESENDMSG");
                             startIntent.putExtra("recipient", recipient);
                             startIntent.putExtra("message", message);
                             startIntent.putExtra("requestCode", requestCode);
                             mContext.startService(startIntent);
                         }

                     Log.d(TAG, "resultCode = " + getResultCode());
                }
            } else if ( (ACTION_REQUEST_BACKUP.equals(action)
											|| ACTION_REQUEST_RESTORE.equals(action)) ){
				// With the feature off, nothing is started. The lock is released unless an
				// emergency is running.
				if (!SafetyAssuranceAppFeatures.featureEnableSmartSwichBnr()) {
					Log.d(TAG, "onReceive - action: " + action + "feature is disabled");
					// As in the backup service: a running emergency holds the same lock.
					if (!SafetyAssuranceConfig.isWorkingAppState(currentAppState)) {
						SafetyAssuranceApp.setWakeLock(mContext, false);
					}
					return;
				}
				Log.w(TAG,
						"start service : SafetyAssuranceBackupRestoreService");
				// Six extras are copied from the request. The integer extras ACTION and
				// SECURITY_LEVEL default to -1 when absent.
				Intent intentBnr = new Intent(mContext, SafetyAssuranceBackupRestoreService.class);
				intentBnr.setAction(action);
				intentBnr.putExtra("SAVE_PATH", intent.getStringExtra("SAVE_PATH"));
				intentBnr.putExtra("SOURCE", intent.getStringExtra("SOURCE"));
				intentBnr.putExtra("ACTION", intent.getIntExtra("ACTION", -1));
				intentBnr.putExtra("SESSION_KEY", intent.getStringExtra("SESSION_KEY"));
				intentBnr.putExtra("EXPORT_SESSION_TIME", intent.getStringExtra("EXPORT_SESSION_TIME"));
				intentBnr.putExtra("SECURITY_LEVEL", intent.getIntExtra("SECURITY_LEVEL", -1));

				mContext.startService(intentBnr);
			}
        }
    }

    /**
     * Returns true for any size not above zero, so a negative count also counts as empty. For
     * example, 0 gives true and 2 gives false.
     */
    private boolean checkEmergencyContactIsEmpty() {
        int emergencyContactSize = SafetyAssuranceUtils.queryEmergencyContactSize(mContext);
        Log.secE(TAG, "checkEmergencyContactIsEmpty : EmergencyContactSize is " + emergencyContactSize);
        if (0 < emergencyContactSize) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wraps SafetyAssuranceUtils.isUSIMAbsent and adds a log line when the SIM is absent.
     */
    private boolean checkUSIMAbsent() {
        boolean result = SafetyAssuranceUtils.isUSIMAbsent();
        if (result) {
            Log.d(TAG, "checkUSIMAbsent : USIM is absent");
        }

        return result;
    }

    /**
     * Posted to the application handler, so the vibration runs after onReceive has moved on. The
     * pattern {0, 100} with repeat -1 means no initial delay, one 100 ms pulse and no repeat.
     * Nothing happens on devices without a vibrator.
     */
    private void runVibrator() {
        SafetyAssuranceApp.getApplicationHandler().post(new Runnable() {
            public void run() {
                synchronized (this) {
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator.hasVibrator()) {
                        Log.secI(TAG, "Run vibrator");
                        vibrator.vibrate(new long[] {0, 100}, -1, null);
                    }
                }
            }
        });
    }
}
