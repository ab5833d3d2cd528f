/*
 * Watches the telephony service state on behalf of SafetyAssuranceService and turns transitions
 * into alarm actions. start registers the listener for service and data-connection changes,
 * restart unregisters and registers again, and close unregisters. Each service-state callback
 * moves the current reading into the previous one and, on multi-SIM devices, may raise a
 * not-in-service reading to in service from system properties. The first reading restores the
 * alarm only when in service; after that, regaining service restores the alarm and restarts the
 * service with a retry intent, while losing it removes the alarm.
 */
package com.sec.android.app.safetyassurance;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.secutil.Log;

import com.sec.android.app.safetyassurance.reflector.SystemPropertiesReflector;

// Tracks the service state reported by the PhoneStateListener and
// restores or removes the service alarm on service changes.
public class SafetyAssurancePhoneState {
    private static final String TAG = "SafetyAssurancePhoneState";

    private Context      mContext;
    private TelephonyManager mTelephonyManager;

    /**
     * Both sentinels lie outside the ServiceState codes 0 to 3, so they never match a real
     * reading; STATE_INIT marks that no callback has arrived yet.
     */
    public static final int         STATE_ERROR              = -1;
    public static final int         STATE_INIT               = -99;

    /**
     * Written only by the listener callback; mPreviousState holds the reading before the latest
     * one.
     */
    private int mCurrentState;
    private int mPreviousState;

    //add for SOS Message
    private boolean mSosMode = false;

    // constructor
    public SafetyAssurancePhoneState(Context context, SafetyAssuranceService service) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mCurrentState = STATE_INIT;
        mPreviousState = STATE_INIT;
        mService = service;
    }

    public void start() {
        Log.d(TAG, "start");
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
                                                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }
    /**
     * Unregistering first means the listener is added once, not twice; the stored states are not
     * reset, so the next reading is compared with the last one seen.
     */
    public void restart() {
        Log.d(TAG, "restart");
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

    }
    public void close() {
        Log.d(TAG, "close");
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Queries the telephony service directly, apart from the listener; any exception while
     * reading, such as a null service state, yields STATE_ERROR (-1).
     */
    public int getPhoneState() {
        int state = STATE_ERROR;
        try {
            state = mTelephonyManager.getServiceState().getState();
        } catch (Exception ex) {
            Log.e(TAG, "Unavailable to get telephony");
            ex.printStackTrace();
        }

        Log.d(TAG, "getPhoneState result [" + state + "]");

        return state;
    }

    private SafetyAssuranceService mService;
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onServiceStateChanged(ServiceState serviceState) {
            mPreviousState = mCurrentState;
            mCurrentState = serviceState.getState();
            Log.d(TAG, "onServiceStateChanged  Service state[" + mCurrentState + "]");

            // Only a reading other than in service is overridden, and only upward: another slot
            // seen in service replaces it with STATE_IN_SERVICE, never the reverse.
            if (SafetyAssuranceAppFeatures.featureEnableMultiSim()
                    && mCurrentState != ServiceState.STATE_IN_SERVICE) {
                int slot2Service = ServiceState.STATE_OUT_OF_SERVICE;
                String SimState2 = SystemPropertiesReflector.get("ril.ICC_TYPE_1", "0");
                Log.d(TAG, "SimState2(ril.ICC_TYPE_1)=" + SimState2);
                // Any property value other than "0" counts as the second slot being in service;
                // "0", which is also the default passed, leaves the reading as it was.
                if (!"0".equals(SimState2)) {
                    slot2Service = ServiceState.STATE_IN_SERVICE;
                }
                if (slot2Service == ServiceState.STATE_IN_SERVICE) {
                    mCurrentState = slot2Service;
                }
                Log.d(TAG, "onServiceStateChanged  Service state (MultiSim) ["
                                + mCurrentState + "]");

                if (SafetyAssuranceAppFeatures.featureEnableDualMode()) {
                    int slot3Service;
                    if (SafetyAssuranceAppFeatures.featureEnableDualModeGsmGsm()) {
                        //GSM+GSM
                        // If the property is missing, it counts as in service.
                        slot3Service = SystemPropertiesReflector.getInt("service.ServiceState.gsmSecond", ServiceState.STATE_IN_SERVICE);
                    } else {
                        //CDMA+GSM
                        slot3Service = SystemPropertiesReflector.getInt("service.ServiceState.gsm", ServiceState.STATE_IN_SERVICE);
                    }
                    if (slot3Service == ServiceState.STATE_IN_SERVICE) {
                        mCurrentState = slot3Service;
                    }
                    Log.d(TAG, "onServiceStateChanged  Service state (DUALMODE)["
                                    + mCurrentState + "]");
                }
            }

            // Nothing happens unless the reading changed; because of the overrides above, a drop
            // on one slot while another is in service produces no transition.
            if(mCurrentState != mPreviousState ) {
                // The first callback after construction is judged on its own: in service restores
                // the alarm, anything else only logs, and no retry is sent.
                if( mPreviousState == STATE_INIT ) {
                    if( mCurrentState == ServiceState.STATE_IN_SERVICE ) {
                        Log.d(TAG, "onServiceStateChanged  [First state] In Service");
                        //Restore alarm
                        mService.setAlarm();
                    }
                    else {
                        Log.d(TAG, "onServiceStateChanged  [First state] No Service");
                    }
                }

                else {
                        Log.d(TAG, "mPreviousState = " + mPreviousState);
                    Log.d(TAG, "mCurrentState = " + mCurrentState);
                    // A move from out of service or power off to in service restores the alarm
                    // and retries.
                    if((mPreviousState == ServiceState.STATE_OUT_OF_SERVICE || mPreviousState == ServiceState.STATE_POWER_OFF) && mCurrentState == ServiceState.STATE_IN_SERVICE ) {
                        Log.d(TAG, "onServiceStateChanged  [On going state] In Service");

                        //Restore alarm
                        mService.setAlarm();

                        retrySendAlarmAndMessage();

                    } else if( mPreviousState == ServiceState.STATE_IN_SERVICE && mCurrentState == ServiceState.STATE_OUT_OF_SERVICE ||
                            mPreviousState == ServiceState.STATE_IN_SERVICE && mCurrentState == ServiceState.STATE_POWER_OFF) {
                        // This branch matches only in service to out of service or in service to
                        // power off, since && binds tighter than ||; other changes, such as out of
                        // service to power off or into emergency only, take no action.
                        Log.d(TAG, "onServiceStateChanged  [On going state] No Service");
                        mService.removeAlarm();
                    }
                }
            }
        }

        public void onDataConnectionStateChanged(int state, int networkType) {
            Log.d(TAG, "onDataConnectionStateChanged  state[" + mCurrentState + "]  networkType[" + networkType +"]");
        }
    };

    /**
     * Chooses the intent by whether the system setting sos_mode is 1: if so, the B_ALARM action
     * with a sos_mode extra of true, otherwise the plain alarm action. Both pass SA_FIRSTALARM as
     * false.
     */
    private void retrySendAlarmAndMessage() {
        Log.d(TAG, "retrySendAlarmAndMessage");
        if(Settings.System.getInt(mContext.getContentResolver(), "sos_mode", 0) == 1) {
            Log.d(TAG, "SOS MODE ON");
            Intent startService = new Intent(mContext, SafetyAssuranceService.class);
            startService.setAction("android.intent.action.SAFETY_SERVICE_B_ALARM");
            startService.putExtra("SA_FIRSTALARM", false);
            startService.putExtra("sos_mode", true);
            mContext.startService(startService);
        } else {
            Log.d(TAG, "SOS MODE OFF");
            Intent startService = new Intent(mContext, SafetyAssuranceService.class);
            startService.setAction("android.intent.action.SAFETY_SERVICE_ALARM");
            startService.putExtra("SA_FIRSTALARM", false);
            mContext.startService(startService);
        }
    }

    public void setSosMode(boolean isSosMode) {
        mSosMode = isSosMode;
    }
}
