/*
 * Runs an emergency-messaging episode. A start intent records the start time, forces data, Wi-Fi
 * and location settings on, starts location and phone-state tracking, and can begin picture
 * capture or voice recording; alarm intents then drive the send rounds. onStartCommand turns each
 * action into a Message for one looper thread (SafetyAssuranceWorkThread), whose handler checks
 * the persisted app state in SafetyAssuranceConfig before each step and binds to the background
 * message sender and its callback service. Sending threads wait for a position, build the texts
 * and hand them to the sender or to SmsManager; sender callbacks clear flags in
 * SendingListMsg/SendingListVoc and post completion messages. mRunningCounter counts open rounds:
 * at zero the state returns to waiting and the wake lock is released, and onDestroy restores the
 * settings saved when they were forced on.
 */
package com.sec.android.app.safetyassurance;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.secutil.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.transaction.IMessageBackgroundSender;
import com.android.mms.transaction.ISnsRemoteService;
import com.android.mms.transaction.ISnsRemoteServiceCallback;
import com.sec.android.app.safetyassurance.reflector.SystemPropertiesReflector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The service holds all episode state in instance fields shared by the main thread, the worker
 * looper, binder callback threads and short-lived sending threads. It coordinates them through the
 * persisted app state in SafetyAssuranceConfig and the mRunningCounter count of send rounds still
 * open.
 */
public class SafetyAssuranceService extends Service {
    private static final String TAG = "SafetyAssuranceService";

    /**
     * First line of the old-UX map-link text on builds other than China.
     */
    public static final String COMMON_APP_NAME = "Safety assistance";
    /**
     * In the new UX this is the whole user message text, and it always starts the body of the
     * no-permission SMS.
     */
    public static final String DEFAULT_HELP_MESSAGE = "SOS!";

    /**
     * Action handled by onStartCommand that calls doStopService directly, without waiting for
     * sends in flight and without removing alarms or the notification.
     */
    public static final String FORCESTOP = "android.intent.action.SAFETY_SERVICE_FORCESTOP";

    /**
     * Extra keys put on requests to the background sender: FORCEMMS marks requests that must go as
     * multimedia messages, and REQUEST_APP carries mRequestApp.
     */
    private static final String FORCEMMS = "forcemms";
    private static final String REQUEST_APP = "requestApp";

    /**
     * Actions turned into explicit intents by SafetyAssuranceUtils.getExplicitIntent. The first
     * names the background sender and the second the callback service on which mSnsCallback and
     * mVocCallback are registered.
     */
    private final String IMessageBackgroundSenderIntent = "com.samsung.mms.transaction.IMessageBackgroundSender";
    private final String ISnsRemoteServiceIntent = "com.samsung.mms.transaction.ISnsRemoteService";
    /**
     * RECIPIENTS holds the whole number array for the background sender, while RECIPIENT and
     * MESSAGE carry one number and one text in SENT_MESSAGE broadcasts and in SERVICE_RESENDMSG
     * intents.
     */
    private static final String RECIPIENTS = "recipients";
    private static final String RECIPIENT = "recipient";
    private static final String MESSAGE = "message";
    /**
     * App ids tag every request to the background sender and are echoed back in onResponse.
     * mSnsCallback accepts only APP_ID_PICMSG and mVocCallback only APP_ID_VOCMSG, so both
     * callbacks can share one remote service.
     */
    private static final int APP_ID_PICMSG = 3245;
    private static final int APP_ID_VOCMSG = 3246;
    /**
     * Message ids are echoed back in onResponse and select which SendingListMsg flag is cleared.
     * The MSG0 response clears both the MSG1 and MSG2 flags, because the no-location path sends a
     * single text in place of the two.
     */
    private static final int SEND_MSG0 = 100;   // MSG#0  - Message without a known location
    private static final int SEND_MSG1 = 101;   // MSG#1  - Contains Gmaps URL
    private static final int SEND_MSG2 = 102;   // MSG#2  - Contains address or help message
    private static final int SEND_MSG3 = 106;   // MSG#3  - sendMessageOnly - For JPN device
    private static final int SEND_PICFRONT = 103; // Camera - Front Picture
    private static final int SEND_PICREAR = 104;  // Camera - rear Picture
    private static final int SEND_VOCREC = 105;   // Voice Recording
    /**
     * Action of every Intent handed to the background sender through sendIntentToMsg.
     */
    public static final String BACK_GROUND_MSG_SENDING = "com.android.mms.transaction.Send.BACKGROUND_MSG";
    /**
     * Extra carrying a PendingIntent request code; a resend reads it back with the default NONE
     * (0).
     */
    private static final String REQUEST_CODE = "requestCode";
    /**
     * Truncation lengths used by checkMaxLength: 160 characters when the text encodes as 7-bit,
     * otherwise 70.
     */
    public static final int MESSAGE_MAX_LENGTH = 70;
    public static final int MESSAGE_MAX_GSM7_LENGTH = 160;

    /**
     * Modes for controlLocationSensor: TURNON saves the current radio and location settings and
     * forces them on, and RESTORE writes the saved values back.
     */
    public static final int LOCATIONSENSOR_RESTORE = 0;
    public static final int LOCATIONSENSOR_TURNON = 1;

    private static final int NONE = 0;
    /**
     * Actions handled in onStartCommand. SENDMSG_COMPLETE queues the sensor restore and completion
     * steps and lowers mRunningCounter; RESENDMSG resends one SMS through
     * reSendingEmergencyMessage.
     */
    public static final String SERVICE_SENDMSG_COMPLETE = "android.intent.action.SAFETY_SERVICE_SENDMSG_COMPLETE";
    public static final String SERVICE_RESENDMSG = "android.intent.action.SAFETY_SERVICE_RESENDMSG";

    /**
     * Both alarm actions lead to WORKTHREAD_ALARMACTION. The B variant also carries the SOS flag
     * and an optional picture URI, which are read again on each alarm.
     */
    public static final String SERVICEALARMACTION =  "android.intent.action.SAFETY_SERVICE_ALARM";
	public static final String B_SERVICEALARMACTION =  "android.intent.action.SAFETY_SERVICE_B_ALARM";

    public static final String SERVICESTARTACTION =  "android.intent.action.SAFETY_SERVICE_START";
    public static final String SERVICESHOWSTOPDIALOGACTION =  "android.intent.action.SAFETY_SERVICE_SHOW_STOPDIALOG";

    /**
     * SendType values for sendingEmergencyMessage, each selecting one branch there. When no
     * recipients can be loaded, every value except SENDING_VOICE maps to
     * WORKTHREAD_SENDMSG_COMPLETE.
     */
    public static final int SENDING_MESSAGE = 0;
    public static final int SENDING_PICTURE = 1;
    public static final int SENDING_VOICE = 2;
    public static final int SENDING_MESSAGE_ONLY = 3;
    public static final int SENDING_LOCATION_ONLY = 4;
    public static final int SENDING_MESSAGE_JPN = 5;
    public static final int SENDING_LOCATION_JPN = 6;
    public static final int SENDING_MESSAGE_NO_PERMISSION = 7;

    /**
     * Message codes for the worker looper. Every handled case except WORKTHREAD_SERVICESTART first
     * checks the persisted app state and skips its work once that state is APPSTATE_ONDESTROY or
     * APPSTATE_WAITTRIGGER.
     */
    public static final int WORKTHREAD_SERVICESTART = 0;
    public static final int WORKTHREAD_ALARMACTION = 1;
    public static final int WORKTHREAD_SENDMSG = 2;
    public static final int WORKTHREAD_SENDMSG_COMPLETE = 3;
    public static final int WORKTHREAD_SENDVOCMSG = 4;
    public static final int WORKTHREAD_SENDVOCMSG_COMPLETE = 5;
    public static final int WORKTHREAD_RESTORELOCATIONSENSORNOW = 8;
    public static final int WORKTHREAD_SHOWSTOPDIALOG = 9;

    /**
     * getMyLocation waits one second per pass and gives up after this many retries, so a send can
     * block for about 61 seconds when no position arrives.
     */
    private static final int MAX_RETRY_COUNT =  60;
    private static final int SLEEP_TIME = 500;

    private static final int STOP_TIMER = 2;
    /**
     * Raw siren resources. startBeepSoundPlay plays RES_SIREN_2 only when the sound type equals
     * BUZZER_TYPE_SIREN2; any other type plays RES_SIREN_1.
     */
    private static final int RES_SIREN_1 = R.raw.siren1;
    private static final int RES_SIREN_2 = R.raw.siren2;
    private static final int BUZZER_TYPE_SIREN2 = 1;
    /**
     * Buzzer type meaning no explicit choice. startBeepSoundPlay then reads the
     * emergency_buzzer_sound setting, and the buzzer dialog's dismiss releases the wake lock only
     * for this value.
     */
    private static final int DEMON_NONE = -1;
    /**
     * Compared with the default locale's language to decide where the AM/PM marker goes in time
     * strings.
     */
    private static final String LANGUAGE_KOR = "ko";
    private static final String LANGUAGE_JP = "ja";

    private Context mContext;
    private Service mService;
    /**
     * Guard flags. mIsActiveLocationListener keeps listener registration to one,
     * mIsActiveLocationSensor records that settings were forced on and still need restoring, and
     * mIsChangingLocationSensor marks a controlLocationSensor run in progress.
     */
    private boolean mIsActiveLocationListener;
    private boolean mIsActiveLocationSensor;
    private boolean mIsChangingLocationSensor;
    /**
     * Service state as last read from mPhoneState by WORKTHREAD_ALARMACTION, possibly overridden
     * on multi-SIM China builds. A round sends only when this is STATE_IN_SERVICE or mFirstMessage
     * is true.
     */
    private int mCurrentPhoneState;
    /**
     * Set from the SA_FIRSTALARM extra of each alarm intent. True makes the round send regardless
     * of service state and, when pictures are on, wait for the capture begun at service start.
     */
    private boolean mFirstMessage;
    /**
     * Settings flags where only the value 1 enables picture or voice sends; mVocRecordingTime is
     * in seconds.
     */
    private int mSendPictures;
    private int mSendVocRec;
    private int mVocRecordingTime;
    /**
     * Minutes between repeated sends. Zero or less means send once, which also enables the
     * one-shot restore in WORKTHREAD_RESTORELOCATIONSENSORNOW and the phone-state close in the
     * callbacks.
     */
    private int mIntervalTime;
    /**
     * URIs of the captured pictures and the voice clip. The sending branches read them and then
     * reset them to null, so a later round does not resend an old file.
     */
    private Uri mFrontPictureUri;
    private Uri mRearPictureUri;
    private Uri mVoiceRecordingUri;
    /**
     * Set by the first quitService call so that later calls skip the teardown. In the old UX,
     * completion cases that see it true call quitService again once a round finishes.
     */
    private boolean mNeedQuit;
    /**
     * Written by showQuitEmergencyDialog and its dismiss listener and read from onDestroy;
     * volatile makes each write visible across threads.
     */
    private volatile AlertDialog mQuitDialog;
    private boolean mRemoveCameraOption;
    private boolean mRemoveVocRecOption;
    /**
     * Static so the static buzzer helpers reach the single dialog. A new showAlertPlaySound
     * dismisses any buzzer dialog still showing.
     */
    private static AlertDialog mBuzzerDialog;
    /**
     * Time the emergency started, taken from System.currentTimeMillis at service start or from the
     * stored reminder time after a restart; the stop dialog prints it.
     */
    private Date mCurrentDate;
    private long mCurrentTime;

    /**
     * Orientation sensing is opened for picture capture and closed before sending; a new camera
     * capturer is created for each capture.
     */
    private SafetyAssuranceOrientation mOrientation;
    private SafetyAssurancePhoneState mPhoneState;
    private SafetyAssuranceCameraCapturer mCameraCapturer;
    /**
     * Default SmsManager, used by the direct SMS paths that bypass the background sender: the
     * no-permission send, the JPN message and location sends, and resends.
     */
    private static SmsManager mSMS = null;
    /**
     * Binder pairs for picture/text sends and for voice sends. Each pair has a sender interface
     * and a callback service, and the Connected flags tell the stop methods which connections to
     * unbind.
     */
    private IMessageBackgroundSender mServiceBinder;
    private ISnsRemoteService mCallbackBinder;
    private boolean mSvcConnected;
    private boolean mCallbackConnected;
    private IMessageBackgroundSender mVocServiceBinder;
    private ISnsRemoteService mVocCallbackBinder;
    boolean mVocSvcConnected;
    boolean mVocCallbackConnected;
    private LocationManager mLocationManager;
    /**
     * Latest positions reported by the GPS and network listeners. They are cleared when listening
     * starts and read by getMyLocation, which prefers GPS.
     */
    private Location mGPSLocation;
    private Location mNetworkLocation;
    /**
     * True while a force-stop alarm set by quitService is pending, so a later quitService that
     * stops at once can cancel it.
     */
    private boolean mForceStopStart;
    private String mMessageText;
    /**
     * Set to 1 before any request is built and passed to the background sender under REQUEST_APP.
     */
    private int mRequestApp;
    /**
     * Recipient numbers parsed from the emergency contact setting; null when that setting is
     * empty.
     */
    private String[] mRecipients;
    /**
     * Count of send rounds started but not yet completed. Each startMessageBindService or
     * startVocMessageBindService call raises it; sender callbacks and SERVICE_SENDMSG_COMPLETE
     * lower it. A value at or below zero lets a completion case return to APPSTATE_WAITNEXTALARM.
     */
    private int mRunningCounter;
    /**
     * Picture URI supplied with an SOS trigger. In SOS mode it becomes the front picture and
     * decides mSosMode.
     */
    private Uri mImageUri;
    private boolean mIsSosMode;
    private int mSosMode;
    /**
     * Number of sender responses that report value 0; the finish notification added by
     * quitServiceRightNow(true) shows it.
     */
    private int mcountSendingFailed;
    /**
     * Set in init and restartInit from isVZWDevice; it only chooses the wording of the new-UX stop
     * dialog.
     */
    private boolean isVZW = false;

	/**
	 * mSosMode values: LOCATIONPICTUREMODE when an SOS trigger carried a picture URI, and
	 * ONLYLOCATIONMODE otherwise or when the camera option is removed.
	 */
	private static final int LOCATIONPICTUREMODE = 1;

    private static final int ONLYLOCATIONMODE = 2;
    /**
     * Buzzer player and saved alarm-stream volume. A volume of -1 means nothing is saved, so
     * endBeepSoundPlay leaves the volume unchanged.
     */
    private static MediaPlayer mMediaPlayer = null;
    private static int mStreamVolumeBackup = -1;

    /**
     * Parses the first three digits of the registered network operator string as the country code;
     * the rest is parsed only for logging. A string of three characters or fewer, or a first parse
     * that fails, leaves mcc at 0. Example: "46001" gives 460 and true, "310260" gives 310 and
     * false, and an empty string gives false.
     */
    private boolean isCurrentNetworkChina() {
            int mcc = 0;
            TelephonyManager tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getNetworkOperator();
            if (networkOperator != null && networkOperator.length() > 3) {
                    try {
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            Log.i(TAG, "[isCurrentNetworkChina]  isTestSimCard MCC : " + mcc);
                            // If this parse fails, the mcc already parsed stays in place, so the
                            // result depends only on the first three digits.
                            int mnc = Integer.parseInt(networkOperator.substring(3));
                            Log.i(TAG, "[isCurrentNetworkChina]  isTestSimCard MNC : " + mnc);
                    } catch(NumberFormatException e) {
                            Log.e(TAG, "[isCurrentNetworkChina] " + "Exception occured! : " +e);
                    }
            }
            boolean retVal = false;
            if (460 == mcc) {
                    retVal = true;
            }

            Log.e(TAG, "[isCurrentNetworkChina] retVal : " + retVal);
            return retVal;
    }

    /**
     * Latitude/longitude pair in degrees, built by getMyLocation and used by getURL and
     * getAddress.
     */
    private class LatLng {
        double mLatitude;
        double mLongitude;
        public LatLng(double lat, double lng) {
            mLatitude = lat;
            mLongitude = lng;
        }
    }

    /**
     * All state is reset in init, which also starts the worker thread that onStartCommand waits
     * for.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");
        init();
    }

    /**
     * Runs once per service instance. It resets every field, loads settings and the message text,
     * starts the worker looper thread and creates the phone-state tracker. The worker's handler is
     * published asynchronously, which is why onStartCommand and onDestroy poll for it.
     */
    private void init()
    {
        Log.i(TAG, "init - START");
        mContext = getApplicationContext();
        mService = this;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mIsActiveLocationListener = false;
        mIsActiveLocationSensor = false;
        mIsChangingLocationSensor = false;
        mFrontPictureUri = null;
        mRearPictureUri = null;
        mNeedQuit = false;
        mQuitDialog = null;
        mOrientation = null;
        mServiceBinder = null;
        mCallbackBinder = null;
        mSvcConnected = false;
        mCallbackConnected = false;
        mVocServiceBinder = null;
        mVocCallbackBinder = null;
        mVocSvcConnected = false;
        mVocCallbackConnected = false;
        mGPSLocation = null;
        mNetworkLocation = null;
        mForceStopStart = false;
        mImageUri = null;
        mIsSosMode = false;
        mSosMode = 0;
        mcountSendingFailed = 0;
        // Kept in a static field shared by every instance and by the direct SMS paths.
        mSMS = SmsManager.getDefault();
        mRequestApp  = 0;

        // Only the value 1 turns on picture capture; the buzzer flag is loaded only on DCM builds.
        mSendPictures = Settings.System.getInt(mContext.getContentResolver(),
                "send_dual_captured_image", 0);
        if(SafetyAssuranceAppFeatures.isDCMDevice()) {
            SafetyAssuranceUtils.setEnableAlertBuzzer(Settings.System.getInt(mContext.getContentResolver(),
                    "emergency_buzzer", 0));
        }

        // The old UX uses the user's stored emergency text, or the built-in string when that
        // setting is empty; the new UX always uses DEFAULT_HELP_MESSAGE.
        String messageText;
        if(!SafetyAssuranceAppFeatures.featureSupportNewUX())
        {
            messageText = Settings.System.getString(mContext.getContentResolver(), "the_string_of_emergency_message");
            if (TextUtils.isEmpty(messageText)) {
                messageText = mContext.getString(R.string.urgent_situation);
            }
        }
        else
        {
            messageText = DEFAULT_HELP_MESSAGE;
        }
        setMessageText(messageText);

        // The new UX writes 0 into the interval setting before it is read, so mIntervalTime is
        // always 0 there and every trigger sends once.
        if(SafetyAssuranceAppFeatures.featureSupportNewUX())
        {
            Settings.System.putInt(mContext.getContentResolver(), "automatic_sending_interval", 0);
        }

        mIntervalTime = Settings.System.getInt(mContext.getContentResolver(), "automatic_sending_interval", 0);

        // A daemon thread does not keep the process alive. Its handler appears in mWorkHandler
        // only after Looper.prepare and handler creation finish on that thread.
        mWorkThread = new SafetyAssuranceWorkThread();
        mWorkThread.setDaemon(true);
        mWorkThread.start();

        mPhoneState = new SafetyAssurancePhoneState(mContext, this);
        // Starts as out of service; the real state is read from mPhoneState on each alarm.
        mCurrentPhoneState = ServiceState.STATE_OUT_OF_SERVICE;
        mFirstMessage = false;

        SafetyAssuranceUtils saUtils = new SafetyAssuranceUtils(mContext);
        mRemoveCameraOption = saUtils.isDisableCameraOption();
        mRemoveVocRecOption = saUtils.isVocRecHide();

        // If getMissingBGSenderPermission returns any entry, both picture and voice sends are
        // disabled and sendEmergencyMessage falls back to direct SMS.
        mRemoveCameraOption = (mRemoveCameraOption || (SafetyAssuranceUtils.getMissingBGSenderPermission(mContext)).size()>0)?true:false;
        mRemoveVocRecOption = (mRemoveVocRecOption || (SafetyAssuranceUtils.getMissingBGSenderPermission(mContext)).size()>0)?true:false;

        mSendVocRec = Settings.System.getInt(mContext.getContentResolver(), "send_vocrec", 0);
        // Seconds of voice to record; initRecording receives 5 * 1000 + 500 = 5500 ms.
        mVocRecordingTime = 5;
        // A null send list means no round of that kind is running, which the callbacks treat as
        // complete.
        mSendingListMsg =  null;
        mSendingListVoc =  null;
        mRunningCounter = 0;

        if (SafetyAssuranceAppFeatures.isVZWDevice()) {
            Log.d(TAG,"onCreate() : usa-vzw");
            isVZW = true;
        }

        Log.d(TAG, "init - END");
    }

    /**
     * Rebuilds runtime state when the system restarts the sticky service with a null intent. It
     * marks APPSTATE_RESTARTSERVICE and takes the start time from the stored reminder time, so the
     * notification and dialog keep the original moment. It also reloads the interval and buzzer
     * setting, and restarts the listeners only in repeating mode.
     */
    private void restartInit()
    {
        Log.d(TAG, "restartInit - START");

        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_RESTARTSERVICE);
        mCurrentTime = SafetyAssuranceConfig.getReminderStartedTime(mContext);
        mCurrentDate = new Date(mCurrentTime);
        mIntervalTime = Settings.System.getInt(mContext.getContentResolver(), "automatic_sending_interval", 0);

        SafetyAssuranceNoti.addNotification(mContext, this, mCurrentTime, mIntervalTime);

        if(SafetyAssuranceAppFeatures.isDCMDevice()) {
            SafetyAssuranceUtils.setEnableAlertBuzzer(Settings.System.getInt(mContext.getContentResolver(),
                    "emergency_buzzer", 0));
        }

        // Stopping first clears the active flag, so startLocationListener registers again and
        // drops any old position.
        stopLocationListener();
        if(mIntervalTime > 0) {
            startLocationListener();
        }

        // Phone-state tracking resumes so later alarms can read the service state.
        mPhoneState.restart();

        if (SafetyAssuranceAppFeatures.isVZWDevice()) {
            Log.d(TAG,"onCreate() : usa-vzw");
            isVZW = true;
        }

        Log.d(TAG, "restartInit - END");
    }

    /**
     * Returns null, so clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(TAG, "onBind");
        return null;
    }

    /**
     * Turns each start intent into work for the looper thread; the main thread only records extras
     * and settings. It must wait, polling every 100 ms, until init's worker thread has published
     * mWorkHandler. Returns START_STICKY, so a killed service comes back with a null intent and
     * runs restartInit.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startid)
    {
        super.onStartCommand(intent, flags, startid);

        while(mWorkHandler == null){
            synchronized(this) {
                try {
                    Log.i(TAG, "Wait! System is making WorkThread ...");
                    wait(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException!");
                    e.printStackTrace();
                }
            }
        }

        // A null intent means a system restart: the state goes straight to waiting for the next
        // alarm, and the wake lock is released because no work is queued.
        if (intent == null) {
            Log.e(TAG, "onStartCommand [intent is null] RESTART!!!");
            restartInit();
            SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM);
            SafetyAssuranceApp.setWakeLock(mContext, false);
        } else {
            // The wake lock taken here is released by the completion cases once mRunningCounter
            // reaches zero, or in onDestroy.
            SafetyAssuranceApp.setWakeLock(mContext, true);
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand [" + action + "]");
            Message msg = mWorkHandler.obtainMessage();
            Log.d(TAG, "action = " + action);
            Log.d(TAG, "interval = "+mIntervalTime  );
            // With the voice extra, the data extra holds a finished recording and the intent goes
            // straight to a voice send. Otherwise data holds an optional picture URI and the full
            // start sequence runs.
            if(SERVICESTARTACTION.equals(action)) {
                boolean isVoice = intent.getBooleanExtra("voice", false);

                String dataUri = intent.getStringExtra("data");
                mIsSosMode = intent.getBooleanExtra("sos_mode", false);


                if(!isVoice){
                    if (null != dataUri)
                        mImageUri = Uri.parse(dataUri);

                    // A picture URI makes an SOS round use LOCATIONPICTUREMODE (location texts
                    // plus that picture); without one only location texts go out.
                    if (null != mImageUri)
                        mSosMode = LOCATIONPICTUREMODE;
                    else
                        mSosMode = ONLYLOCATIONMODE;
                    Log.d(TAG, "mIsSosMode = "+mIsSosMode+" mSosMode = "+mSosMode );
                    Log.d(TAG, "mIntervalTime = "+mIntervalTime  );
                    msg.what = WORKTHREAD_SERVICESTART;
                    mWorkHandler.sendMessage(msg);
                }else{
                    if (null != dataUri)
                        mVoiceRecordingUri = Uri.parse(dataUri);

                    msg.what = WORKTHREAD_SENDVOCMSG;
                    mWorkHandler.sendMessage(msg);


                }

                // setAlarm later reads the persisted sos_mode value to choose the B alarm action
                // for repeating alarms.
                if(mIsSosMode){
                    Settings.System.putInt(getContentResolver(),"sos_mode", 1);
                } else {
                    Settings.System.putInt(getContentResolver(),"sos_mode", 0);
                }
                if(mPhoneState != null) mPhoneState.setSosMode(mIsSosMode);
            } else if (SERVICEALARMACTION.equals(action))
            {
                // Plain alarm: only the first-alarm flag is read, and the SOS fields keep their
                // earlier values.
                mFirstMessage = intent.getBooleanExtra("SA_FIRSTALARM", false);
                msg.what = WORKTHREAD_ALARMACTION;
                mWorkHandler.sendMessage(msg);

			} else if (B_SERVICEALARMACTION.equals(action))
            {
                // The B alarm clears both URIs and reads the SOS flag and picture from its own
                // extras, so each repeat is described by its own intent.
                mImageUri = null;
                mVoiceRecordingUri = null;
                mFirstMessage = intent.getBooleanExtra("SA_FIRSTALARM", false);
                String dataUri = intent.getStringExtra("data");
                mIsSosMode = intent.getBooleanExtra("sos_mode", false);
                if (null != dataUri)
                    mImageUri = Uri.parse(dataUri);
                if (null != mImageUri)
                    mSosMode = LOCATIONPICTUREMODE;
                else
                    mSosMode = ONLYLOCATIONMODE;
                if(mPhoneState != null) mPhoneState.setSosMode(mIsSosMode);

                msg.what = WORKTHREAD_ALARMACTION;
                mWorkHandler.sendMessage(msg);

            } else if(SERVICESHOWSTOPDIALOGACTION.equals(action))
            {
                // The dialog's own buttons start the quit paths.
                showQuitEmergencyDialog();
            } else if(FORCESTOP.equals(action))
            {
                // Stops without waiting for sends in flight and without removing alarms or the
                // notification.
                doStopService();
            } else if(SERVICE_SENDMSG_COMPLETE.equals(action))
            {
                // The restore is queued before the completion step, so in one-shot mode the
                // settings are put back before that step may stop the service. The counter is
                // lowered before the completion message is queued, so that step sees the new
                // count.
                Message newMsg;
                newMsg = mWorkHandler.obtainMessage();
                newMsg.what = WORKTHREAD_RESTORELOCATIONSENSORNOW;
                mWorkHandler.sendMessage(newMsg);

                if(mRunningCounter > 0)
                    mRunningCounter--;
                newMsg = mWorkHandler.obtainMessage();
                newMsg.what = WORKTHREAD_SENDMSG_COMPLETE;
                mWorkHandler.sendMessage(newMsg);

            } else if(SERVICE_RESENDMSG.equals(action)){
                // Resends a single failed SMS; requestCode falls back to NONE (0) when the extra
                // is absent.
                String recipient = intent.getStringExtra(RECIPIENT);
                String message = intent.getStringExtra(MESSAGE);
                int requestCode = intent.getIntExtra(REQUEST_CODE,NONE);
                reSendingEmergencyMessage(recipient, message, requestCode);
            } else
            {
                Log.e(TAG, "ERROR!!! Unknown action["+action+"]");
            }
        }
        return START_STICKY;
    }


    /**
     * Waits for the worker looper to exist, then queues its shutdown, unbinds both sender pairs,
     * clears the stored start time, dismisses the stop dialog and stops orientation and location
     * updates. It also restores the settings saved at start. Setting APPSTATE_WAITTRIGGER near the
     * end makes any handler case or sending thread that checks the state afterwards skip its step.
     */
    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy - START");
        while(mWorkLooper == null){
            synchronized(this) {
                try {
                    Log.i(TAG, "onDestroy - Wait until thread has started");
                    wait(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException!");
                    e.printStackTrace();
                }
            }
        }
        // The siren's dialog belongs to the worker thread: it is dismissed there, and the thread
        // ends after its dismiss listener has run. The work still queued is dropped.
        mWorkHandler.postAtFrontOfQueue(new Runnable() {
            public void run() {
                mWorkHandler.removeCallbacksAndMessages(null);
                if(mBuzzerDialog != null){
                    mBuzzerDialog.dismiss();
                    mBuzzerDialog = null;
                }
                mWorkLooper.quitSafely();
            }
        });

        // The stop methods check the Connected flags, so connections that never came up are
        // skipped.
        stopMessageBindService();
        stopVocMessageBindService();

        // Resets the stored start time to 0, the value that restartInit and the stop dialog would
        // otherwise read.
        SafetyAssuranceConfig.setReminderStartedTime(mContext, 0L);

        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }

        if(mOrientation != null) {
            mOrientation.close();
            mOrientation = null;
        }

        stopLocationListener();
        // Writes back only the settings that TURNON changed, and does nothing if they were never
        // forced on.
        controlLocationSensor(SafetyAssuranceService.LOCATIONSENSOR_RESTORE);

        SafetyAssuranceApp.ifForegroundActivityIsSASettingThenItIsResumed(mContext);
        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITTRIGGER);

        super.onDestroy();
        SafetyAssuranceApp.setWakeLock(mContext, false);
        Log.d(TAG, "onDestroy - END");
    }

    /**
     * Shows one stop dialog at a time from the service context. While it is up, a receiver for
     * ACTION_CLOSE_SYSTEM_DIALOGS dismisses it, and the dismiss listener clears mQuitDialog and
     * unregisters that receiver, pairing each register with one unregister. Repeating mode asks
     * the user to confirm stopping; one-shot mode offers a single close button.
     */
    private void showQuitEmergencyDialog()
    {
        Log.d(TAG, "showQuitEmergencyDialog");
        // Create and show the dialog.
        if (null != mQuitDialog) {
                Log.d(TAG, "There is already Quit Dialog");
        } else {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);

            int theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
            // A system property selects the light theme when it reads "white", which is also its
            // default, and the dark theme otherwise.
            String cream_value = SystemPropertiesReflector.get("ro.build.scafe.cream", "white");
            if("white".equals(cream_value)){
                theme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
            }

            AlertDialog.Builder quitDialogBuilder = new AlertDialog.Builder(mContext,theme);

            StringBuilder dlgBody = new StringBuilder();

            SimpleDateFormat sdf;

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.stop_emergency_dialog, null);
            TextView textView = (TextView) layout.findViewById(R.id.emergency_popup_text);

            ImageView imageView = (ImageView) layout.findViewById(R.id.emergency_popup_img);
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.emergency_popup_image);
            }
            Chronometer timerView = (Chronometer) layout.findViewById(R.id.chronometer);
            // The chronometer base is moved back by the time since the stored start, so it shows
            // elapsed emergency time: for a start 90 s ago the base is now - 90000 and the display
            // reads 01:30.
            timerView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - SafetyAssuranceConfig.getReminderStartedTime(mContext)));
            timerView.start();

            // In 24-hour mode, China builds use HH (0-23) and other builds kk (1-24). In 12-hour
            // mode, Korean and Japanese locales put the AM/PM marker first.
            if (DateFormat.is24HourFormat(mContext)) {
                if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                    sdf = new SimpleDateFormat("HH:mm");
                } else {
                    sdf = new SimpleDateFormat("kk:mm");
                }
            } else {
                if (LANGUAGE_KOR.startsWith(Locale.getDefault().getLanguage())) {
                    sdf = new SimpleDateFormat("a h:mm");
                } else if (LANGUAGE_JP.startsWith(Locale.getDefault().getLanguage())) {
                    sdf = new SimpleDateFormat("a h:mm");
                } else {
                    sdf = new SimpleDateFormat("h:mm a");
                }
            }

            // After a restart mCurrentDate may still be null, so it is rebuilt from the stored
            // start time.
            if(null == mCurrentDate) {
                mCurrentTime = SafetyAssuranceConfig.getReminderStartedTime(mContext);
                mCurrentDate = new Date(mCurrentTime);
            }

            dlgBody.append("\n").append(mContext.getString(R.string.emergency_situation)).append(" : "+sdf.format(mCurrentDate));

            // Repeating mode: Cancel only closes the dialog, and OK runs quitService on a new
            // thread, which either stops now or schedules a force stop while a send is running.
            if(mIntervalTime > 0) {
                quitDialogBuilder.setTitle(R.string.stop_emergency_situation)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "quitDialog NegativeButton");
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "quitDialog PositiveButton - START");
                        new Thread(new Runnable() {
                            public void run() {
                                quitService();
                            }
                        }).start();
                        Log.d(TAG, "quitDialog PositiveButton - END");
                    }
                });
                // Appends the interval in minutes through a formatted string resource.
                dlgBody.append("\n").append(mContext.getString(R.string.send_to_msg_in_time, mIntervalTime));
            }
            else
            {
                // One-shot mode: the new UX hides the timer and replaces the whole body with a
                // sending notice, whose wording isVZW chooses.
                if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                    quitDialogBuilder.setTitle(R.string.emergency_situation);
                } else {
                    quitDialogBuilder.setTitle(R.string.sendhelpmessage);
                    timerView.stop();
                    timerView.setVisibility(View.GONE);
                    if(isVZW) {
                                dlgBody = new StringBuilder(mContext.getString(R.string.messages_are_being_sent_emergency_contacts));
                    } else {
                                dlgBody = new StringBuilder(mContext.getString(R.string.messages_are_being_sent_primary_contacts));
                    }
                }

                quitDialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "quitDialog CloseButton - START");

                         // In the old UX, closing goes through quitService; in the new UX it stops
                         // at once through quitServiceRightNow, with no finish notification.
                         new Thread(new Runnable() {
                            public void run() {
                                if(!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                                    quitService();
                                } else {
                                    quitServiceRightNow(false);
                                }
                            }
                       }).start();

                       Log.d(TAG, "quitDialog CloseButton - END");
                    }
                });
            }

            textView.setText(dlgBody.toString());
            textView.setTextColor(mContext.getResources().getColor(R.color.description_color));

            timerView.setTextColor(mContext.getResources().getColor(R.color.description_color));

            quitDialogBuilder.setView(layout);

            quitDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "quitDialog onDismiss");
                        mQuitDialog = null;
                        if(mBroadcastReceiver != null){
                            mContext.unregisterReceiver(mBroadcastReceiver);
                        }
                }
            });
            mQuitDialog = quitDialogBuilder.create();

            // The system dialog window type lets the dialog show from a service context over other
            // apps.
            mQuitDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            mQuitDialog.show();
        }
	}

    /**
     * Only dismisses; the dismiss listener clears mQuitDialog and unregisters the receiver.
     */
    private void dismissQuitEmergencyDialog()
    {
        if (null != mQuitDialog) {
            if(mQuitDialog.isShowing()) {
                Log.d(TAG, "dismissQuitEmergencyDialog was called");
                mQuitDialog.dismiss();
            }
        }
    }

    /**
     * Two-phase stop. The first call removes phone-state tracking, both alarms, the sos_mode
     * setting and the notification, and mNeedQuit keeps later calls from repeating that. If no
     * send is running (state APPSTATE_WAITNEXTALARM), the service stops now and any pending
     * force-stop alarm is cancelled. Otherwise a force-stop alarm is set, and the old-UX
     * completion cases call this method again when a round ends.
     */
    private void quitService()
    {
        Log.d(TAG, "quitService");
        SafetyAssuranceApp.setWakeLock(mContext, true);
        if (!mNeedQuit) {
            if (mPhoneState != null) {
                mPhoneState.setSosMode(false);
                mPhoneState.close();
            }
            removeAlarm();
            Settings.System.putInt(getContentResolver(), "sos_mode", 0);
            SafetyAssuranceNoti.hideNotification(mContext, this);
        }
        // The buzzer is silenced on every call, not only the first.
        if (SafetyAssuranceAppFeatures.isDCMDevice()) {
            endBeepSoundPlay(mContext);
        }
        mNeedQuit = true;

        // Held on the service monitor, the same one startMessageBindService holds while it moves
        // the state to APPSTATE_ONALARM.
        synchronized (this) {
            if (SafetyAssuranceConfig.getAppState(mContext) == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM) {
                SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_ONDESTROY);
                if (mForceStopStart) {
                    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmintent = new Intent(mContext, SafetyAssuranceReceiver.class);
                    alarmintent.setAction("android.intent.action.QUIT_EMERGENCY_SITUATION_FORCESTOP");
                    PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, alarmintent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    am.cancel(sender);
                    mForceStopStart = false;
                }
                doStopService();
            } else {
                // Messages are still being sent; force the stop two minutes later
                Log.d(TAG, "quitService - Make alarm for force stop");
                AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Intent alarmintent = new Intent(mContext, SafetyAssuranceReceiver.class);
                alarmintent.setAction("android.intent.action.QUIT_EMERGENCY_SITUATION_FORCESTOP");
                PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, alarmintent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC_WAKEUP fires even while the device sleeps; mForceStopStart remembers the
                // alarm so that a later immediate stop can cancel it.
                long startTime = System.currentTimeMillis() + 120000L;
                am.set(AlarmManager.RTC_WAKEUP, startTime, sender);
                mForceStopStart = true;
            }
        }
    }

    /**
     * Immediate stop used by the new UX. Under the class lock that the worker cases use for their
     * state checks, it returns if the state is already APPSTATE_ONDESTROY or APPSTATE_WAITTRIGGER,
     * so only the first of several callers proceeds. It then marks APPSTATE_ONDESTROY and removes
     * queued messages. When makeNotification is true it adds a finish notification carrying
     * mcountSendingFailed.
     */
    private void quitServiceRightNow(boolean makeNotification)
    {
        synchronized (SafetyAssuranceService.class) {
            int curState = SafetyAssuranceConfig.getAppState(mContext);
            Log.i(TAG, "quitServiceRightNow curState[" + curState + "]");
            if ((curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) || (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER)) {
                return;
            }
            SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_ONDESTROY);
            SafetyAssuranceApp.setWakeLock(mContext, true);
            // WORKTHREAD_SERVICESTART stays in the queue; every other code the handler acts on is
            // removed.
            mWorkHandler.removeMessages(WORKTHREAD_ALARMACTION);
            mWorkHandler.removeMessages(WORKTHREAD_SENDMSG);
            mWorkHandler.removeMessages(WORKTHREAD_SENDMSG_COMPLETE);
            mWorkHandler.removeMessages(WORKTHREAD_SENDVOCMSG);
            mWorkHandler.removeMessages(WORKTHREAD_SENDVOCMSG_COMPLETE);
            mWorkHandler.removeMessages(WORKTHREAD_RESTORELOCATIONSENSORNOW);
        }

        if (mPhoneState != null) {
            mPhoneState.setSosMode(false);
            mPhoneState.close();
        }
        removeAlarm();
        Settings.System.putInt(getContentResolver(), "sos_mode", 0);
        SafetyAssuranceNoti.hideNotification(mContext, this);

        if (makeNotification) {
            SafetyAssuranceNoti.addFinishNotification(mContext, System.currentTimeMillis(), mcountSendingFailed);
        }

        synchronized (this) {
            doStopService();
        }
    }

    /**
     * Marks APPSTATE_ONDESTROY, cancels any voice recording that has not reached SAVED, and asks
     * the system to stop this service, which leads to onDestroy.
     */
    private void doStopService()
    {
        Log.d(TAG, "doStopService");
        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_ONDESTROY);
        if (mVoiceRecording != null && mVoiceRecording.getMediaRecorderState() != SafetyAssuranceVocRec.SAMediaRecorderState.SAVED) {
            Log.d(TAG, "quitService - Stop Recording");
            mVoiceRecording.cancelRecording();
            mVoiceRecording = null;
        }
        Intent saService = new Intent(mContext, SafetyAssuranceService.class);
        mContext.stopService(saService);
    }

    /**
     * Cancels both alarm kinds. Each PendingIntent must match what setAlarm creates (same
     * receiver, action and request code 0), so each action needs its own cancel.
     */
    public void removeAlarm()
    {
        Log.d(TAG, "remove B Alarm");
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmintent = new Intent(mContext, SafetyAssuranceReceiver.class);
        alarmintent.setAction("android.intent.action.SAFETY_MESSAGE_B_ALARM_ACTION");
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);

        Log.d(TAG, "remove Phone Alarm");
        AlarmManager am1 = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmintent1 = new Intent(mContext, SafetyAssuranceReceiver.class);
        alarmintent1.setAction("android.intent.action.SAFETY_MESSAGE_ALARM_ACTION");
        sender = PendingIntent.getBroadcast(mContext, 0, alarmintent1, PendingIntent.FLAG_UPDATE_CURRENT);
        am1.cancel(sender);
    }

    /**
     * Schedules the repeating send alarm when mIntervalTime is positive, choosing the B action
     * while the sos_mode setting is 1. Example: an interval of 5 gives 5 * 60 * 1000 = 300000 ms,
     * so the first alarm fires five minutes from now and then every five minutes.
     */
    public void setAlarm()
    {
        Log.d(TAG, "setAlarm");
        if (mIntervalTime <= 0) {
            Log.e(TAG, "Send once. Just ignore remind");
        } else {
            Log.e(TAG, "Send message every [" + mIntervalTime + "] min");
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent alarmintent = new Intent(mContext, SafetyAssuranceReceiver.class);
            if (1 == Settings.System.getInt(getContentResolver(), "sos_mode", 0)) {
                alarmintent.setAction("android.intent.action.SAFETY_MESSAGE_B_ALARM_ACTION");
            } else {
                alarmintent.setAction("android.intent.action.SAFETY_MESSAGE_ALARM_ACTION");
            }
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
            long startTime = System.currentTimeMillis() + mIntervalTime * 60L * 1000L;
            long cycleTime = mIntervalTime * 60L * 1000L;
            am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, cycleTime, sender);
        }
    }

    /**
     * Registers both providers once; further calls do nothing while the flag is set. GPS reports
     * every 1000 ms and network every 10 s (20 s on China builds), with no distance threshold.
     * Each request has its own try, so one failing provider does not block the other; the flag is
     * set even if both fail.
     */
    private synchronized void startLocationListener()
    {
        Log.d(TAG, "startLocationListener");
        if (!mIsActiveLocationListener) {
            // Clearing the old position makes getMyLocation wait for a new one.
            mGPSLocation = null;
            try {
                Log.d(TAG, "mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) = "
                        + mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, mGPSLocationListener);
            } catch (Exception e) {
                Log.d(TAG, "locationProvider request e : " + e);
            }

            mNetworkLocation = null;
            try {
                Log.d(TAG, "mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) = "
                        + mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                long minTime = SafetyAssuranceAppFeatures.isChinaDevice() ? 20000L : 10000L;
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0.0F, mNetworkLocationListener);
            } catch (Exception e) {
                Log.d(TAG, "locationProvider request e : " + e);
            }
            mIsActiveLocationListener = true;
        }
    }

    /**
     * Removes both listeners only when they are registered; the last positions stay in their
     * fields.
     */
    private synchronized void stopLocationListener()
    {
        Log.d(TAG, "stopLocationListener");
        if (mIsActiveLocationListener) {
            mLocationManager.removeUpdates(mGPSLocationListener);
            mLocationManager.removeUpdates(mNetworkLocationListener);
            mIsActiveLocationListener = false;
        }
    }

    /**
     * Registered only while the stop dialog is showing; a close-system-dialogs broadcast dismisses
     * that dialog.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.secV(TAG, "onReceive action=" + action);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                dismissQuitEmergencyDialog();
            }
        }
    };

    /**
     * Volatile so the main-thread loops in onStartCommand and onDestroy see the handler and looper
     * once the worker thread publishes them.
     */
    private volatile Handler mWorkHandler;
    private volatile Looper mWorkLooper;
    private volatile SafetyAssuranceWorkThread mWorkThread;
    /**
     * Runs the worker steps one at a time, in arrival order, on its own looper. The actual sends
     * happen on threads started by the service connections, and their results come back as new
     * messages posted to this handler.
     */
    class SafetyAssuranceWorkThread extends Thread
    {
        private static final String TAG = "SafetyAssuranceWorkThread";
        public Handler mMyWorkHandler;

        public void run()
        {
            // The handler must be created after Looper.prepare so that it is tied to this thread's
            // looper.
            Looper.prepare();
            mMyWorkHandler = new Handler() {
                public void handleMessage(Message msg) {
                    Log.d(TAG, "handleMessage:" + msg.what);
                    switch(msg.what) {
                    // Starts the episode. It stores the start time for the notification and
                    // dialog, opens orientation sensing for the camera, forces settings on before
                    // registering location listeners, and starts phone-state tracking. This case
                    // posts no send itself; sends begin from WORKTHREAD_ALARMACTION.
                    case WORKTHREAD_SERVICESTART:
                        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_STARTSERVICE);

                        mCurrentTime = System.currentTimeMillis();
                        SafetyAssuranceConfig.setReminderStartedTime(mContext, mCurrentTime);
                        mCurrentDate = new Date(mCurrentTime);
                        SafetyAssuranceNoti.addNotification(mContext, mService, mCurrentTime,mIntervalTime);

                        mOrientation = new SafetyAssuranceOrientation(mContext);
                        mOrientation.open();

                        // Settings and location mode are switched on before the listeners
                        // register, so the providers are enabled at registration.
                        controlLocationSensor(SafetyAssuranceService.LOCATIONSENSOR_TURNON);
                        startLocationListener();
                        mPhoneState.start();

                        // The buzzer runs only on DCM builds with it enabled, and the wake lock is
                        // held until its dialog is stopped.
                        if ((SafetyAssuranceAppFeatures.isDCMDevice()) && (SafetyAssuranceUtils.getEnableAlertBuzzer() == 1)) {
                            SafetyAssuranceApp.setWakeLock(mContext, true);
                            showAlertPlaySound(mContext, DEMON_NONE);
                        }

                        SafetyAssuranceApp.ifForegroundActivityIsSASettingThenItIsResumed(mContext);

                        mVoiceRecordingUri = null;
                        // Voice recording starts here only when the option exists, the setting is
                        // 1 and this is not SOS. initRecording runs on a new thread, and a failed
                        // init drops the recorder.
                        if (mRemoveVocRecOption || mSendVocRec != 1 || mIsSosMode) {
                        } else {
                            mVoiceRecording = new SafetyAssuranceVocRec(mContext);
                            new Thread(new Runnable() {
                                public void run() {

                                    boolean bResult  = mVoiceRecording.initRecording(mVocRecordingTime*1000+500, (SafetyAssuranceService)mService);
                                    if(true == bResult){
                                        Log.d(TAG, "Voice Recording : Start");
                                        mVoiceRecording.startRecording();
                                    }else{
                                        Log.e(TAG, "Voice Recording : Init is failed");
                                        mVoiceRecording = null;
                                    }
                                }
                            }).start();
                        }

                        // Pictures are captured only outside SOS; in SOS the trigger's image
                        // becomes the front picture.
                        mFrontPictureUri = null;
                        mRearPictureUri = null;
                        if (!mIsSosMode) {
                            if (!mRemoveCameraOption && mSendPictures == 1) {
                                takePictures(true);
                            }
                        } else {
                            mFrontPictureUri = mImageUri;
                        }
                        break;

                    // One send round. It skips when stopping, parks in APPSTATE_WAITNEXTALARM when
                    // there are no recipients, then decides from the service state whether to
                    // send. The first alarm sends even out of service and waits here for the
                    // start-time pictures. Later alarms reset mRunningCounter, may record voice,
                    // and start a new capture in place of posting the send.
                    case WORKTHREAD_ALARMACTION:
                        synchronized (SafetyAssuranceService.class) {
                            int curState = SafetyAssuranceConfig.getAppState(mContext);
                            if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) || (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER)) {
                                Log.w(TAG, "curState is [" + curState + "] skip WT_ALARMACTION");
                                break; // break at switch
                            }
                        }

                        // Contacts are reloaded every round, so edits made during an emergency
                        // take effect at the next alarm.
                        if(!updateRecipient()) {
                            Log.e(TAG, "recieverList is empty!!!");
                            SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM);
                            break; // break at switch
                        }
                        SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_ONALARM);
                        Log.d(TAG, "First message ["+mFirstMessage+"]");

                        mCurrentPhoneState = mPhoneState.getPhoneState();

                        // China multi-SIM override: an out-of-service reading becomes
                        // STATE_IN_SERVICE when the ril.ICC_TYPE_1 property is anything other than
                        // "0". On dual-mode builds it also becomes STATE_IN_SERVICE when the
                        // selected service.ServiceState property reads 0.
                        if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                              if (SafetyAssuranceAppFeatures.featureEnableMultiSim()) {
                                      if (mCurrentPhoneState != ServiceState.STATE_IN_SERVICE) {
                                              int informIdleState = mCurrentPhoneState;
                                              String SimState2 = SystemPropertiesReflector.get("ril.ICC_TYPE_1", "0");
                                              Log.d(TAG, "SimState2(ril.ICC_TYPE_1)="+SimState2);
                                                      if (!SimState2.equals("0")) {
                                                              informIdleState = ServiceState.STATE_IN_SERVICE;
                                                      }
                                                      if (informIdleState == ServiceState.STATE_IN_SERVICE) {
                                                              mCurrentPhoneState = informIdleState;
                                                      }

                                                      if(SafetyAssuranceAppFeatures.featureEnableDualMode()) {
                                                              int service = 0;
                                                              if(SafetyAssuranceAppFeatures.featureEnableDualModeGsmGsm()) {
                                                                      service = SystemPropertiesReflector.getInt("service.ServiceState.gsmSecond", 0);
                                                              } else {
                                                                      service = SystemPropertiesReflector.getInt("service.ServiceState.gsm", 0);
                                                              }
                                                              if (service == 0) {
                                                                      mCurrentPhoneState = ServiceState.STATE_IN_SERVICE;
                                                              }
                                                      }
                                              }
                                      }
                        }

                        if(   (mCurrentPhoneState == ServiceState.STATE_IN_SERVICE) ||  (mFirstMessage == true) )
                        {
                            // Later alarms reset the count to zero before this round opens its
                            // binds; the first alarm keeps whatever count is already there.
                            if (mFirstMessage == false) {
                                mRunningCounter = 0;
                                Log.d(TAG, "mFirstMessage is false set mRunningCounter to " + mRunningCounter);
                            }

                            // Later rounds record a new voice clip under the same conditions as at
                            // start; the first round does not start one here.
                            if ((mFirstMessage) || (mRemoveVocRecOption || mSendVocRec != 1 || mIsSosMode)) {
                            } else {
                                mVoiceRecording = new SafetyAssuranceVocRec(mContext);
                                new Thread(new Runnable() {
                                   public void run() {

                                       boolean bResult = mVoiceRecording.initRecording(mVocRecordingTime*1000+500, (SafetyAssuranceService)mService);
                                       if(true == bResult){
                                           Log.d(TAG, "Voice Recording : Start");
                                           mVoiceRecording.startRecording();
                                       }else{
                                           Log.e(TAG, "Voice Recording : Init is failed");
                                           mVoiceRecording = null;
                                       }
                                   }
                                }).start();
                            }

                            Log.d(TAG, "First Message? : " + mFirstMessage);
                            Message newMsg;
                            // Without picture sending, or in SOS where the trigger picture is
                            // used, the send is posted at once.
                            if (mRemoveCameraOption || mSendPictures != 1 || mIsSosMode) {
                                if (mIsSosMode) {
                                    mFrontPictureUri = mImageUri;
                                }
                                newMsg = mMyWorkHandler.obtainMessage();
                                newMsg.what = WORKTHREAD_SENDMSG;
                                mWorkHandler.sendMessage(newMsg);
                            } else {
                                if (mFirstMessage) {
                                    // First round only: polls every 100 ms until the start-time
                                    // capture finishes, holding this looper meanwhile. The wait
                                    // uses the handler object's monitor, not the service's.
                                    while (!mCameraCapturer.isTakingPicturesOver()) {
                                        try {
                                            Log.d(TAG, "WORKTHREAD_ALARMACTION - Wait until all pictures are taken");
                                            synchronized (this) {
                                                wait(100);
                                            }
                                        } catch (InterruptedException e) {
                                            Log.e(TAG, "InterruptedException!");
                                            e.printStackTrace();
                                        }
                                    }
                                    newMsg = mMyWorkHandler.obtainMessage();
                                    newMsg.what = WORKTHREAD_SENDMSG;
                                    mWorkHandler.sendMessage(newMsg);
                                } else {
                                    if (mOrientation == null) {
                                        mOrientation = new SafetyAssuranceOrientation(mContext);
                                        mOrientation.open();
                                    }

                                    // A new capture is started and no WORKTHREAD_SENDMSG is queued
                                    // on this path here.
                                    takePictures(false);
                                }
                            }
                        }
                        else
                        {
                            Log.e(TAG, "Sending messages is skipped");
                        }
                        break;

                    // Orientation sensing is closed because capture is over, then both sender
                    // services are bound; the send itself starts in mServiceConn once the
                    // connection is up.
                    case WORKTHREAD_SENDMSG:
                        synchronized (SafetyAssuranceService.class) {
                            int curState = SafetyAssuranceConfig.getAppState(mContext);
                            if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                                    (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                                Log.w(TAG, "curState is [" + curState + "] skip WT_SENDMSG");
                                break;
                            }
                        }

                        if(mOrientation != null) {
                            mOrientation.close();
                            mOrientation = null;
                        }
                        startMessageBindService();
                        break;

                    // Posted after each finished text/picture round. It unbinds and, when no round
                    // remains open, returns to APPSTATE_WAITNEXTALARM and releases the wake lock.
                    // The old UX then completes a pending quit; the new UX stops right away with a
                    // finish notification. Example: with two rounds open, the first completion
                    // sees 1 and keeps the wake lock, and the second sees 0.
                    case WORKTHREAD_SENDMSG_COMPLETE: {
                        synchronized (SafetyAssuranceService.class) {
                            int curState = SafetyAssuranceConfig.getAppState(mContext);
                            if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                                    (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                                Log.w(TAG, "curState is [" + curState + "] skip WT_SENDMSG_COMPLETE");
                                break;
                            }
                        }
                        stopMessageBindService();

                        synchronized (this) {
                            Log.e(TAG, "SENDMSG_COMPLETE mRunningCounter["+mRunningCounter+"]");
                            if(mRunningCounter <= 0) {
                                SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM);
                                SafetyAssuranceApp.setWakeLock(mContext, false);
                            }
                        }

                        if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                            if (mNeedQuit) {
                                quitService();
                            }
                        } else {
                            if(mRunningCounter <= 0) {
                                quitServiceRightNow(true);
                            }
                        }
                    }
                        break;

                    // In one-shot mode only, stops listening and restores the settings once a
                    // round is over. It skips a first message while mCurrentPhoneState is not
                    // STATE_IN_SERVICE. Repeating mode keeps the settings forced on until
                    // onDestroy.
                    case WORKTHREAD_RESTORELOCATIONSENSORNOW: {
                        synchronized (SafetyAssuranceService.class) {
                            int curState = SafetyAssuranceConfig.getAppState(mContext);
                            if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                                    (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                                Log.w(TAG, "curState is [" + curState + "] skip WT_RESTORELOCATIONSENSORNOW");
                                break;
                            }
                        }
                        if ((mIntervalTime <= 0) && ((mFirstMessage == false) || (mFirstMessage == true && (mCurrentPhoneState == ServiceState.STATE_IN_SERVICE)))) {
                            stopLocationListener();
                            controlLocationSensor(SafetyAssuranceService.LOCATIONSENSOR_RESTORE);
                        }
                    }
                        break;

                    // Voice delivery from a start intent. Dropping the recorder reference keeps
                    // doStopService from cancelling this clip; the voice sender pair is then
                    // bound.
                    case WORKTHREAD_SENDVOCMSG:

                        synchronized (SafetyAssuranceService.class) {
                            int curState = SafetyAssuranceConfig.getAppState(mContext);
                            if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                                    (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                                Log.w(TAG, "curState is [" + curState + "] skip WT_SENDVOCMSG");
                                break;
                            }
                        }
                        mVoiceRecording = null;
                        startVocMessageBindService();
                         break;

                    // The same completion logic as the text round, applied to the voice sender
                    // pair.
                    case WORKTHREAD_SENDVOCMSG_COMPLETE: {
                        synchronized (SafetyAssuranceService.class) {
                            int curState = SafetyAssuranceConfig.getAppState(mContext);
                            if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                                    (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                                Log.w(TAG, "curState is [" + curState + "] skip WT_SENDVOCMSG_COMPLETE");
                                break;
                            }
                        }
                        stopVocMessageBindService();
                        synchronized (this) {
                            Log.e(TAG, "SENDVOCMSG_COMPLETE mRunningCounter["+mRunningCounter+"]");
                            if(mRunningCounter <= 0) {
                                SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM);
                                SafetyAssuranceApp.setWakeLock(mContext, false);
                            }
                        }
                        if (!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                            if (mNeedQuit) {
                                quitService();
                            }
                        } else {
                            if(mRunningCounter <= 0) {
                                quitServiceRightNow(true);
                            }
                        }
                        }
                         break;
                    }
                }
            };
            // Publishing the handler ends the wait loops in onStartCommand, and the looper is kept
            // so that onDestroy can quit it.
            mWorkHandler = mMyWorkHandler;
            mWorkLooper = Looper.myLooper();
            Looper.loop();
        }

    }

    /**
     * On connection it builds the voice pending list, then on a new thread takes the binder,
     * starts listening and sends.
     */
    ServiceConnection mVocServiceConn = new ServiceConnection () {
        public void onServiceConnected(ComponentName className, IBinder service) {
             Log.e(TAG, "VOC MSG service onServiceConnected Called !!!! ===");
             if(mIsSosMode){
                 // SOS always expects a voice response; otherwise the expectation depends on the
                 // option and the setting.
                 mSendingListVoc = new SendingListVoc(true);
             }else{
                 mSendingListVoc = new SendingListVoc(mRemoveVocRecOption || mSendVocRec != 1 ? false : true );
             }

            // Without a clip no voice request goes out, so the flag is cleared at once and
            // mSnsCallback finds the voice list complete.
            if(mVoiceRecordingUri == null) {
                mSendingListVoc.setVocRec(false);
            }

            new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "Send VOC Message - START");
                    mVocServiceBinder = IMessageBackgroundSender.Stub.asInterface(service);
                    mVocSvcConnected = true;
                    try {
                        if(mVocServiceBinder != null)
                            mVocServiceBinder.startListening();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    sendVocMessage();
                    Log.d(TAG, "Send VOC Message - END");
                }
            }).start();
            Log.secE(TAG, "VOC MSG service onServiceConnected Called END ===");
        }

        // Runs only when the connection is lost unexpectedly; a normal unbind does not call it.
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VOC MSG service onServiceDisconnected Called !!!!");
            try {
                mVocServiceBinder.stopListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mVocServiceBinder = null;
            mVocSvcConnected = false;
       }
    };

    /**
     * Builds the pending-response list that mSnsCallback counts down, then sends on a new thread,
     * because sendEmergencyMessage may wait up to about a minute for a position.
     */
    ServiceConnection mServiceConn = new ServiceConnection () {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e(TAG, "MSG service onServiceConnected Called !!!! ===");
            // Without the camera option, an SOS round sends only location.
            if(mRemoveCameraOption){
                mSosMode = ONLYLOCATIONMODE;
            }
            if (mIsSosMode == false) {
                // Outside SOS both text flags are set, and the picture flags are set only when
                // pictures are enabled. An SOS round with a picture expects the front picture
                // only.
                mSendingListMsg = new SendingListMsg(true, (mRemoveCameraOption || mSendPictures != 1 ? false : true));
            } else {
                if (LOCATIONPICTUREMODE == mSosMode) {
                    mSendingListMsg = new SendingListMsg(true, true, false);
                } else if (ONLYLOCATIONMODE == mSosMode) {
                    mSendingListMsg = new SendingListMsg(true, false, false);
                } else {
                    mSendingListMsg = new SendingListMsg(true, false, false);
                }
            }

            // Pictures that never arrived are not sent, so their flags are cleared to avoid
            // waiting for them. Example: front captured, rear null, so the list waits for MSG1,
            // MSG2 and PICFRONT only.
            if (!mIsSosMode) {
                if (mFrontPictureUri == null) {
                    mSendingListMsg.setPicFront(false);
                }
                if (mRearPictureUri == null) {
                    mSendingListMsg.setPicRear(false);
                }
            }

            new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "Send Emergency Message - START");
                    mServiceBinder = IMessageBackgroundSender.Stub.asInterface(service);
                    mSvcConnected = true;
                    try {
                        if(mServiceBinder != null)
                            mServiceBinder.startListening();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    sendEmergencyMessage();
                    Log.d(TAG, "Send Emergency Message - END");
                }
            }).start();
            Log.secE(TAG, "MSG service onServiceConnected Called END ===");
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "MSG service onServiceDisconnected Called !!!!");
            try {
                mServiceBinder.stopListening();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mServiceBinder = null;
            mSvcConnected = false;
        }
    };

    /**
     * Registers mSnsCallback on the callback service so that send results come back; the Connected
     * flag lets stopMessageBindService unbind it.
     */
    public ServiceConnection mCallbackConn = new ServiceConnection () {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e(TAG, "callback onServiceConnected Called !!!!");
            mCallbackBinder = ISnsRemoteService.Stub.asInterface(service);
            mCallbackConnected = true;
            try {
                mCallbackBinder.registerCallback(mSnsCallback);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "callback onServiceDisconnected Called !!!!");

            try {
                mCallbackBinder.unregisterCallback(mSnsCallback);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            mCallbackBinder = null;
            mCallbackConnected = false;
        }
    };

    /**
     * Voice counterpart of mCallbackConn, registering mVocCallback.
     */
    public ServiceConnection mVocCallbackConn = new ServiceConnection () {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e(TAG, "Voc callback onServiceConnected Called !!!!");
            mVocCallbackBinder = ISnsRemoteService.Stub.asInterface(service);
            mVocCallbackConnected = true;
            try {
                mVocCallbackBinder.registerCallback(mVocCallback);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "Voc callback onServiceDisconnected Called !!!!");

            try {
                mVocCallbackBinder.unregisterCallback(mVocCallback);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            mVocCallbackBinder = null;
            mVocCallbackConnected = false;
        }
    };

    /**
     * Runs on a binder thread for each text/picture result. It clears the flag for the reported
     * message id and counts value 0 as a failure. Once every flag is clear, it may queue the
     * sensor restore, then lowers mRunningCounter and queues WORKTHREAD_SENDMSG_COMPLETE. Example:
     * with pictures off and no position, the single MSG0 response clears MSG1 and MSG2 and
     * completes the round.
     */
    private ISnsRemoteServiceCallback mSnsCallback = new ISnsRemoteServiceCallback.Stub() {
        public void onResponse(int appID, int msgID, int value) {
            if (appID == APP_ID_PICMSG)
                                {
                Log.secE(TAG, "onResponse from PIC Message service: appid["+appID+"] msgID["+msgID+"]   valuse["+value+"]");

                    switch (msgID) {
                        case SEND_MSG0:
                            mSendingListMsg.setMsg0(false);
                            break;

                        case SEND_MSG1:
                            mSendingListMsg.setMsg1(false);
                            break;
                        case SEND_MSG2:
                            mSendingListMsg.setMsg2(false);
                            break;
                        case SEND_PICFRONT:
                            mSendingListMsg.setPicFront(false);
                            break;
                        case SEND_PICREAR:
                            mSendingListMsg.setPicRear(false);
                            break;
                        case SEND_MSG3:
                            mSendingListMsg.setMsg3(false);
                            break;
                    }
                    if(value == 0)
                        mcountSendingFailed = mcountSendingFailed+1;

                    Log.e(TAG,"message onResponse mcountSendingFailed = "+mcountSendingFailed);

                // Completion is checked on every response, so only the last expected response of a
                // round enters this block.
                if(mSendingListMsg.isSendingMsgComplete()) {
                        if((mSendingListVoc == null) || ((mSendingListVoc != null) && (mSendingListVoc.isSendingVocComplete()))) {
                            Message newMsg;
                            newMsg = mWorkHandler.obtainMessage();
                            newMsg.what = WORKTHREAD_RESTORELOCATIONSENSORNOW;
                            mWorkHandler.sendMessage(newMsg);

                        if((mIntervalTime <= 0) && (mPhoneState != null))
                        {
                            mPhoneState.close();
                        }
                    }

                    // JPN builds never let the count fall below zero; other builds decrement
                    // without that check.
                    synchronized (SafetyAssuranceService.this) {
                        if (SafetyAssuranceAppFeatures.isJPNDevice()) {
                            if (mRunningCounter > 0) {
                                mRunningCounter--;
                            }
                        } else {
                            mRunningCounter--;
                        }
                    }

                    Log.d(TAG,"message onResponse mRunningCounter = "+mRunningCounter);

                    Message newMsg;
                    newMsg = mWorkHandler.obtainMessage();
                    newMsg.what = WORKTHREAD_SENDMSG_COMPLETE;
                    mWorkHandler.sendMessage(newMsg);
                }
            }
        }
    };


    /**
     * Voice counterpart. The SEND_VOCREC response clears the voice flag; once the list is complete
     * it queues the restore when the text list is also done or absent, lowers mRunningCounter and
     * queues WORKTHREAD_SENDVOCMSG_COMPLETE.
     */
    private ISnsRemoteServiceCallback mVocCallback = new ISnsRemoteServiceCallback.Stub() {
        public void onResponse(int appID, int msgID, int value) {
            if (appID == APP_ID_VOCMSG)
                                {
                Log.secE(TAG, "onResponse from VOC Message service: appid["+appID+"] msgID["+msgID+"]   valuse["+value+"]");

                switch (msgID) {
                        case SEND_VOCREC:
                            mSendingListVoc.setVocRec(false);
                            break;
                    }

                    if(mSendingListVoc.isSendingVocComplete()) {

                        if((mSendingListMsg == null) || ((mSendingListMsg != null)&&(mSendingListMsg.isSendingMsgComplete()))) {
                            Message newMsg;
                            newMsg = mWorkHandler.obtainMessage();
                            newMsg.what = WORKTHREAD_RESTORELOCATIONSENSORNOW;
                            mWorkHandler.sendMessage(newMsg);

                        if((mIntervalTime <= 0) && (mPhoneState != null))
                            {
                            mPhoneState.close();
                                                                    }
                    }

                    synchronized (SafetyAssuranceService.this) {
                        mRunningCounter--;
                    }

                    Log.d(TAG,"voccallback onResponse mRunningCounter = "+mRunningCounter);

                    Message newMsg;
                    newMsg = mWorkHandler.obtainMessage();
                    newMsg.what = WORKTHREAD_SENDVOCMSG_COMPLETE;
                    mWorkHandler.sendMessage(newMsg);
                }
            }
        }
    };

    /**
     * Keeps only the newest GPS position; getMyLocation uses it as soon as it is non-null.
     */
    LocationListener mGPSLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                if (mGPSLocation == null) {
                    Log.d(TAG, "onLocationChanged GPS");
                }
                mGPSLocation = location;
            }
            else {
                Log.e(TAG, "onLocationChanged GPS [Location is null]");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled GPS");
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Keeps the newest network position, which getMyLocation accepts only after five one-second
     * waits without GPS.
     */
    LocationListener mNetworkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.d(TAG, "onLocationChanged Network");
                mNetworkLocation = location;
            }
            else {
                Log.e(TAG, "onLocationChanged Network [Location is null]");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled Network");
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Forces mobile data, data roaming, Wi-Fi, assisted GPS and a location mode on after saving
     * each current value in SafetyAssuranceConfig, or writes the saved values back. The method is
     * synchronized, but RESTORE pauses with wait(500), which releases the monitor.
     * mIsChangingLocationSensor makes any call that enters meanwhile wait until the change
     * finishes.
     */
    private  synchronized void controlLocationSensor(int nMode)
    {
        Log.d(TAG, "controlLocationSensor");
        SafetyAssuranceUtils saUtils = new SafetyAssuranceUtils(mContext);

        if(nMode == LOCATIONSENSOR_TURNON) {
            Log.d(TAG, "LOCATIONSENSOR_TURNON : START");
            while(mIsChangingLocationSensor)
            {
                try {
                    Log.i(TAG,"controlLocationSensor is already being changed. Wait...");
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(mIsActiveLocationSensor) {
                Log.d(TAG, "LOCATIONSENSOR_TURNON : Already activated. so END");
            } else {
                mIsChangingLocationSensor = true;
                // On JPN builds with toddler_mode_switch at 1, mobile data and roaming are left
                // alone, and the skip is recorded so that RESTORE leaves them alone too.
                if (SafetyAssuranceAppFeatures.isJPNDevice() && Settings.System.getInt(mContext.getContentResolver(),
                        "toddler_mode_switch", 0) == 1) {
                    Log.d(TAG, "Network restriction. skip to turn on data");
                    SafetyAssuranceConfig.setStateNetworkRestriction(mContext, true);
                } else {
                // A value is saved even when it is already on; RESTORE then sees no difference for
                // that item and changes nothing.
                boolean currentStateMobile = saUtils.getMobileDataEnabled();
                Log.d(TAG, "[Mobile] Current state["+currentStateMobile+"]");
                SafetyAssuranceConfig.setStateMobile(mContext, currentStateMobile);
                if(currentStateMobile == false) {
                    saUtils.setMobile(true);
                }

                boolean currentStateMobileInRoaming = saUtils.getMobileDataInRoamingEnabled();
                Log.d(TAG, "[MobileInRomaing] Current state["+currentStateMobileInRoaming+"]");
                SafetyAssuranceConfig.setStateMobileInRoaming(mContext, currentStateMobileInRoaming);
                if(currentStateMobileInRoaming == false) {
                    saUtils.setMobileInRoaming(true);
                    }
                }

                boolean currentStateWIFI = saUtils.getStateOfWifi();
                Log.d(TAG, "[WIFI] Current state["+currentStateWIFI+"]");
                SafetyAssuranceConfig.setStateWIFI(mContext, currentStateWIFI);
                if(currentStateWIFI == false) {
                    // China builds set wlan_permission_available to 0 (when it is 1) around the
                    // Wi-Fi switch, then write the original value back; the getter defaults to 1.
                    if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                        int originalValue = getWlanPermissionAvailable();
                        if (originalValue == 1) {
                            Log.d(TAG, "[WIFI] setWlanPermissionAvailable()");
                            setWlanPermissionAvailable(0);
                        }
                        saUtils.setWifi(true);
                        setWlanPermissionAvailable(originalValue);
                    } else {
                        saUtils.setWifi(true);
                    }
                }

                boolean currentStateAGPS = saUtils.getStateOfAgps();
                Log.d(TAG, "[AGPS] Current state["+currentStateAGPS+"]");
                SafetyAssuranceConfig.setStateAGPS(mContext, currentStateAGPS);
                if(currentStateAGPS == false) {
                    saUtils.setAgps(true);
                }

                int currrntStateLocationMode = saUtils.getStateOfLocationMode();
                Log.d(TAG, "[Location Mode] Current state["+currrntStateLocationMode+"]");
                SafetyAssuranceConfig.setStateLocationMode(mContext, currrntStateLocationMode);
                // The mapping keeps the user's accuracy class: off or sensors-only becomes
                // sensors-only, and battery-saving or high-accuracy becomes high-accuracy. China
                // builds always use high-accuracy.
                if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                    saUtils.setLocationMode(android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                } else {
                    if ((currrntStateLocationMode == android.provider.Settings.Secure.LOCATION_MODE_OFF) ||
                            (currrntStateLocationMode == android.provider.Settings.Secure.LOCATION_MODE_SENSORS_ONLY)) {
                            saUtils.setLocationMode(android.provider.Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                    } else if ((currrntStateLocationMode == android.provider.Settings.Secure.LOCATION_MODE_BATTERY_SAVING) ||
                                    (currrntStateLocationMode == android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)) {
                            saUtils.setLocationMode(android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                    }
                }

                mIsActiveLocationSensor = true;
                mIsChangingLocationSensor = false;
                Log.d(TAG, "LOCATIONSENSOR_TURNON : END");
            }

        } else if(nMode == LOCATIONSENSOR_RESTORE) {
            Log.d(TAG, "LOCATIONSENSOR_RESTORE : START");
            while(mIsChangingLocationSensor)
            {
                try {
                    Log.i(TAG,"controlLocationSensor is already being changed. Wait...");
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // There is nothing to restore unless TURNON has run since the last restore.
            if(mIsActiveLocationSensor == false) {
                Log.d(TAG, "LOCATIONSENSOR_RESTORE : Sensor is not force activated. So END");
            } else {
                mIsChangingLocationSensor = true;

                // All saved and current values are read first. Each setting is then written back
                // only where the two differ, in the reverse of TURNON's order, with 500 ms pauses
                // between steps.
                boolean savedStateMobile = SafetyAssuranceConfig.getStateMobile(mContext);
                boolean currentStateMobile = saUtils.getMobileDataEnabled();
                boolean savedStateMobileInRoaming = SafetyAssuranceConfig.getStateMobileInRoaming(mContext);
                boolean currentStateMobileInRoaming = saUtils.getMobileDataInRoamingEnabled();
                boolean savedStateWIFI = SafetyAssuranceConfig.getStateWIFI(mContext);
                boolean currentStateWIFI = saUtils.getStateOfWifi();
                boolean savedStateAGPS = SafetyAssuranceConfig.getStateAGPS(mContext);
                boolean currentStateAGPS = saUtils.getStateOfAgps();
                int savedStateLocationMode = SafetyAssuranceConfig.getStateLocationMode(mContext);
                int currentStateLocationMode = saUtils.getStateOfLocationMode();

                Log.d(TAG, "[Location Mode] Saved state["+savedStateLocationMode+"] Current State["+currentStateLocationMode+"]");
                if(savedStateLocationMode != currentStateLocationMode) {
                    saUtils.setLocationMode(savedStateLocationMode);
                }
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "[AGPS] Saved state["+savedStateAGPS+"] Current State["+currentStateAGPS+"]");
                if(savedStateAGPS != currentStateAGPS) {
                    saUtils.setAgps(savedStateAGPS);
                }
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "[WIFI] Saved state["+savedStateWIFI+"] Current State["+currentStateWIFI+"]");
                if(savedStateWIFI != currentStateWIFI) {
                    if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                        int originalValue = getWlanPermissionAvailable();
                        if (originalValue == 1) {
                            Log.d(TAG, "[WIFI] setWlanPermissionAvailable(), savedStateWIFI = " + savedStateWIFI);
                            setWlanPermissionAvailable(0);
                        }
                        saUtils.setWifi(savedStateWIFI);
                        setWlanPermissionAvailable(originalValue);
                    } else {
                        saUtils.setWifi(savedStateWIFI);
                    }
                }
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The JPN restriction flag is cleared so the next episode decides again; mobile
                // data and roaming keep their current values.
                if (SafetyAssuranceAppFeatures.isJPNDevice() && SafetyAssuranceConfig.getStateNetworkRestriction(mContext) == true) {
                    Log.d(TAG, "Network restriction. skip to restore data");
                    SafetyAssuranceConfig.setStateNetworkRestriction(mContext, false);
                } else {
                Log.d(TAG, "[MobileInRoaming] Saved state["+savedStateMobileInRoaming+"] Current State["+currentStateMobileInRoaming+"]");
                if(savedStateMobileInRoaming != currentStateMobileInRoaming) {
                    saUtils.setMobileInRoaming(savedStateMobileInRoaming);
                }
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                    Log.d(TAG, "[Mobile] Saved state[" + savedStateMobile + "] Current State[" + currentStateMobile + "]");
                    if (savedStateMobile != currentStateMobile) {
                        saUtils.setMobile(savedStateMobile);
                    }
                    }
                mIsActiveLocationSensor = false;
                mIsChangingLocationSensor = false;
                Log.d(TAG, "LOCATIONSENSOR_RESTORE : END");
            }
        } else {
            Log.e(TAG, "controlLocationSensor : invalid mode");
        }
    }

    /**
     * Starts a front and rear capture through a new SafetyAssuranceCameraCapturer, given this
     * service and the orientation sensor, and tells it whether this is the start-time capture.
     * Does nothing when pictures are disabled.
     */
    private void takePictures(boolean bFirstPicture)
    {
        if (!mRemoveCameraOption && mSendPictures == 1) {
            Log.d(TAG, "takePicturesOnstart");
            mCameraCapturer = new SafetyAssuranceCameraCapturer(mContext, this, mOrientation);
            mCameraCapturer.setFirstPicture(bFirstPicture);
            mCameraCapturer.CaptureFrontAndRearImage();
        }
    }

    /**
     * Public setters store picture URIs that SENDING_PICTURE reads and then clears.
     */
    public void setFrontPictureUri(Uri fileUri) {
        Log.secD(TAG, "setFrontPictureUri : " + fileUri);
        mFrontPictureUri = fileUri;
    }

    public void setRearPictureUri(Uri fileUri) {
        Log.secD(TAG, "setRearPictureUri : " + fileUri);
        mRearPictureUri = fileUri;
    }

    /**
     * Recorder for the current round; doStopService cancels it unless its state is SAVED.
     */
    private SafetyAssuranceVocRec mVoiceRecording;
    /**
     * Stores the finished clip's URI; the voice connection checks it to decide whether a response
     * is expected.
     */
    public void setVocRecUri(Uri fileUri) {
        Log.secD(TAG, "setVocRecUri : " + fileUri);
        mVoiceRecordingUri = fileUri;
    }

    /**
     * Formats a time as a parenthesised suffix with a leading space, for message bodies. setLocale
     * false forces Locale.US so AM/PM is in English; true uses the device locale. Example at
     * 14:05:09: " (14:05:09)" in 24-hour mode and " (2:05:09 PM)" in 12-hour English. China
     * 24-hour uses kk, so 00:30:00 shows as " (24:30:00)".
     */
    private String getCurrentTime(long currentTime, boolean setLocale) {
        SimpleDateFormat sdf;
        if (DateFormat.is24HourFormat(mContext)) {
            if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                if (setLocale) {
                        sdf = new SimpleDateFormat(" (kk:mm:ss)");
                } else {
                        sdf = new SimpleDateFormat(" (kk:mm:ss)", Locale.US);
                }
            } else {
                if (setLocale) {
                    sdf = new SimpleDateFormat(" (HH:mm:ss)");
                } else {
                    sdf = new SimpleDateFormat(" (HH:mm:ss)", Locale.US);
                }
            }
        } else {
            // Here only Korean moves the marker to the front; the stop dialog does this for
            // Japanese as well.
            if (LANGUAGE_KOR.equals(Locale.getDefault().getLanguage())) {
                if (setLocale) {
                    sdf = new SimpleDateFormat(" (a h:mm:ss)");
                } else {
                    sdf = new SimpleDateFormat(" (a h:mm:ss)", Locale.US);
                }
            } else {
                if (setLocale) {
                    sdf = new SimpleDateFormat(" (h:mm:ss a)");
                } else {
                    sdf = new SimpleDateFormat(" (h:mm:ss a)", Locale.US);
                }
            }
        }
        return sdf.format(currentTime);
    }

    /**
     * Pending list for the current text/picture round; it is replaced on each connection and read
     * by both callbacks.
     */
    private SendingListMsg mSendingListMsg;
    /**
     * Set of responses still expected for one text/picture round. A flag stays true until its
     * response arrives, and the round is complete when every flag is false. Every setter and the
     * check lock the object, because responses arrive on binder threads.
     */
    public static class SendingListMsg {
        public static final String TAG = "SendingListMsg";
        private boolean mMsg1;
        private boolean mMsg2;
        private boolean mMsg3;
        private boolean mPictureFront;
        private boolean mPictureRear;

        public SendingListMsg(boolean bMsg,boolean bPic)
        {
            Log.d(TAG, "Init Msg[" + bMsg + "] Pic[" + bPic + "]");
            mMsg1 = bMsg;
            mMsg2 = bMsg;
            // The third text is expected only on JPN builds whose own message path is not
            // disabled; there SENDING_MESSAGE_ONLY sends it.
            mMsg3 = (SafetyAssuranceAppFeatures.isJPNDevice() && !SafetyAssuranceAppFeatures.isJPNSecMessageDisable()) ? bMsg : false;
            mPictureFront = bPic;
            mPictureRear = bPic;
        }

        /**
         * SOS form: mMsg3 is not assigned, so it keeps its default of false.
         */
        public SendingListMsg(boolean bMsg,boolean bPicFront, boolean bPicRear)
        {
            Log.d(TAG, "Init Msg for SOS message [" + bMsg + "] Picfront[" + bPicFront + "] PicRear ["+ bPicRear + "]");
            mMsg1 = bMsg;
            mMsg2 = bMsg;
            mPictureFront = bPicFront;
            mPictureRear = bPicRear;
        }

        public SendingListMsg()
        {
            Log.d(TAG, "Init - All false");
            mMsg1 = false;
            mMsg2 = false;
            mMsg3 = false;
            mPictureFront = false;
            mPictureRear = false;
        }

        /**
         * The MSG0 text takes the place of both location texts, so its response clears both flags.
         */
        public void setMsg0(boolean bMsg) {
            synchronized (this) {
                mMsg1 = bMsg;
                mMsg2 = bMsg;
            }
        }

        public void setMsg1(boolean bMsg) {
            synchronized (this) {
                mMsg1 = bMsg;
            }
        }

        public void setMsg2(boolean bMsg) {
            synchronized (this) {
                mMsg2 = bMsg;
            }
        }

        public void setMsg3(boolean bMsg) {
            synchronized (this) {
                mMsg3 = bMsg;
            }
        }

        public void setPicFront(boolean bPic) {
            synchronized (this) {
                mPictureFront = bPic;
            }
        }

        public void setPicRear(boolean bPic) {
            synchronized (this) {
                mPictureRear = bPic;
            }
        }

        public boolean isSendingMsgComplete() {
            synchronized (this) {
                if ((mMsg1 == false) && (mMsg2 == false) && (mMsg3 == false) && (mPictureFront == false) && (mPictureRear == false)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

    }

    /**
     * Pending list for the current voice round; null until the voice connection builds it.
     */
    private SendingListVoc mSendingListVoc;
    /**
     * Single-flag counterpart for the voice round, complete once mVocRec is false.
     */
    protected static class SendingListVoc {
        private static final String TAG = "SendingListVoc";

        private boolean mVocRec;

        public SendingListVoc(boolean bRec) {
            Log.d(TAG, "Init VocRec[" + bRec + "]");
            mVocRec = bRec;
        }

        public void setVocRec(boolean bRec) {
            synchronized (this) {
                mVocRec = bRec;
            }
        }

        public boolean isSendingVocComplete() {
            synchronized (this) {
                if ((mVocRec == false)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Exposes the worker handler; null until the worker thread has started.
     */
    public Handler getWorkHanler() {
        return mWorkHandler;
    }

    /**
     * Reports the SOS flag from the latest start or B-alarm intent.
     */
    public boolean getSosModeOn() {
        return mIsSosMode;
    }

    /**
     * Secure setting switched around Wi-Fi changes on China builds; read with a default of 1 when
     * absent.
     */
    public void setWlanPermissionAvailable(int setValue) {
        Settings.Secure.putInt(mContext.getContentResolver(), "wlan_permission_available", setValue);
    }

    public int getWlanPermissionAvailable() {
        return Settings.Secure.getInt(mContext.getContentResolver(), "wlan_permission_available", 1);
    }

    /**
     * Routes a request to the binder matching the app id. When that binder is null or the remote
     * call throws, nothing is sent and no response will come back for that message id.
     */
    private void sendIntentToMsg(Intent intent, int nAppId , int nMsgType)
    {
        switch(nAppId)
        {
            case APP_ID_PICMSG:
                try {
                    if(mServiceBinder != null)
                        mServiceBinder.sendMessage(nAppId,nMsgType,intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case APP_ID_VOCMSG:
                try {
                    if(mVocServiceBinder != null)
                        mVocServiceBinder.sendMessage(nAppId,nMsgType,intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Static so it works from any context. It replaces any buzzer dialog still showing, shows a
     * non-cancelable keyguard-type dialog, blocks status bar expansion and starts the siren. Stop
     * clears the static reference. Dismissal, from Stop or from onDestroy's worker task, ends the
     * sound and re-enables the status bar; for DEMON_NONE it also releases the wake lock.
     */
    public static void showAlertPlaySound(final Context context, final int demonType) {
        final StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if((mBuzzerDialog != null) && (mBuzzerDialog.isShowing())) {
            mBuzzerDialog.dismiss();
            mBuzzerDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = inflater.inflate(R.layout.emergency_alertsound_dialog, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.emergency_alert_image);
        imageView.setBackgroundResource(R.drawable.emergency_buzzer_on);
        TextView textView = (TextView) layout.findViewById(R.id.emergency_alert_text);
        // Any demonType other than DEMON_NONE shows alert_sound_demon_message and is also used
        // directly as the sound type.
        if(demonType != DEMON_NONE)
            textView.setText(R.string.alert_sound_demon_message);
        else
            textView.setText(R.string.alert_sound_message);

        builder.setTitle(R.string.alert_sound_title)
                .setPositiveButton(R.string.alert_sound_stop, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SafetyAssuranceApp.setWakeLock(context, false);
                        mBuzzerDialog = null;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        endBeepSoundPlay(context);
                        if(demonType == DEMON_NONE)
                            SafetyAssuranceApp.setWakeLock(context, false);
                        statusBarManager.disable(StatusBarManager.DISABLE_NONE);
                    }
                });
        mBuzzerDialog = builder.create();
        mBuzzerDialog.setView(layout);
        mBuzzerDialog.setCancelable(false);
        mBuzzerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mBuzzerDialog.show();

        statusBarManager.disable(StatusBarManager.DISABLE_EXPAND);

        startBeepSoundPlay(context, demonType);
    }

    /**
     * Dismisses the buzzer only once the app state is back at APPSTATE_WAITTRIGGER, so a buzzer
     * during an active episode stays up.
     */
    public static void forceStopBuzzerDialog(final Context context) {
        if((mBuzzerDialog != null) && (mBuzzerDialog.isShowing()) && (SafetyAssuranceConfig.getAppState(context) == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER)) {
            mBuzzerDialog.dismiss();
            mBuzzerDialog = null;
        }

    }

    /**
     * Returns at once when no player exists, so audio settings are restored only once per siren.
     * Otherwise it releases the player, unmutes the system and music streams and restores the
     * saved alarm volume.
     */
    private static void endBeepSoundPlay(Context context) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        } else {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        if (mStreamVolumeBackup != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mStreamVolumeBackup, 0);
            mStreamVolumeBackup = -1;
        }
    }

    /**
     * Plays the chosen siren in a loop on the alarm stream at full volume. A failure while
     * preparing returns false before any volume is changed, and the resource descriptor is closed
     * in every case. Example: an alarm volume of 4 out of a maximum of 7 is saved as 4, raised to
     * 7, and set back to 4 by endBeepSoundPlay.
     */
    private static boolean startBeepSoundPlay(Context context,int type) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        int sound_type = type;

        mMediaPlayer = new MediaPlayer();

        final Context temp_context = context;
        // A playback error ends the siren and restores audio the same way dismissal does.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                endBeepSoundPlay(temp_context);
                return true;
            }
        });

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        mMediaPlayer.setLooping(true);

        // DEMON_NONE reads the user's sound choice: 1 selects the second siren and any other value
        // the first.
        if(sound_type == DEMON_NONE)
            sound_type = Settings.System.getInt(context.getContentResolver(),
                    "emergency_buzzer_sound", 0);

        int sound_id = RES_SIREN_1;
        if(sound_type == BUZZER_TYPE_SIREN2) {
            sound_id = RES_SIREN_2;
        }

        AssetFileDescriptor afd = context.getResources().openRawResourceFd(sound_id);
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            Log.secE(TAG,"SafetyAssuranceService.startBeepSoundPlay:IllegalStateException!", e);
            return false;
        } catch (IOException e) {
            Log.secE(TAG,"SafetyAssuranceService.startBeepSoundPlay:printStackTrace!", e);
            return false;
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        mStreamVolumeBackup = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0); // Set alarm volume to max
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

        if( mMediaPlayer != null ) {
            mMediaPlayer.start();
        }
        return true;
    }

    /**
     * Opens a text/picture round. Under the service monitor it refuses once APPSTATE_ONDESTROY is
     * set; otherwise it counts the round in mRunningCounter and marks APPSTATE_ONALARM. JPN builds
     * with their own message path disabled send directly on a new thread; other builds rebind both
     * sender services, and the send starts from mServiceConn.
     */
    private void startMessageBindService()
    {
        synchronized (this) {
            int nAppState = SafetyAssuranceConfig.getAppState(mContext);
            if(nAppState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) {
                Log.e(TAG, "startMessageBindService is skipped. Already ONEDESTORY mode");
                return;
            }
            mRunningCounter++;
            Log.d(TAG,"startMessageBindService mRunningCounter = "+mRunningCounter);

            SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_ONALARM);
        }

        Log.d(TAG, "startMessageBindService");

        // No binding happens on this path, so no sender response arrives; onStartCommand's
        // SERVICE_SENDMSG_COMPLETE handling is the other place where mRunningCounter goes down.
        if (SafetyAssuranceAppFeatures.isJPNSecMessageDisable()) {

            new Thread(new Runnable() {
                    public void run() {
                        sendEmergencyMessage();
                    }
            }).start();
        } else {
            // Unbinding any earlier connection first keeps a single binding per connection object.
            stopMessageBindService();
            mContext.bindService(SafetyAssuranceUtils.getExplicitIntent(IMessageBackgroundSenderIntent,mContext), mServiceConn, Context.BIND_AUTO_CREATE);
            mContext.bindService(SafetyAssuranceUtils.getExplicitIntent(ISnsRemoteServiceIntent,mContext), mCallbackConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only the connections whose flags say connected; the connection callbacks set those
     * flags.
     */
    private void stopMessageBindService()
    {
        if(mCallbackConnected)
        {
            Log.d(TAG, "stopMessageCallback");
            mContext.unbindService(mCallbackConn);
            mCallbackConnected = false;
        }

        if(mSvcConnected)
        {
            Log.d(TAG, "stopMessageBind");
            mContext.unbindService(mServiceConn);
            mSvcConnected = false;
        }
    }

    /**
     * Voice counterpart of startMessageBindService: the same state check and counting, then it
     * rebinds the voice sender pair.
     */
    private void startVocMessageBindService()
    {
        synchronized (this) {
            int nAppState = SafetyAssuranceConfig.getAppState(mContext);
            if(nAppState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) {
                Log.e(TAG, "startVocMessageBindService is skipped. Already ONEDESTORY mode");
                return;
            }
            mRunningCounter++;
            Log.d(TAG,"startVocMessageBindService mRunningCounter = "+mRunningCounter);

            SafetyAssuranceConfig.setAppState(mContext, SafetyAssuranceConfig.APPSTATE_ONALARM);
        }

        Log.d(TAG, "startVocMessageBindService");
        stopVocMessageBindService();
        mContext.bindService(SafetyAssuranceUtils.getExplicitIntent(IMessageBackgroundSenderIntent,mContext), mVocServiceConn, Context.BIND_AUTO_CREATE);
        mContext.bindService(SafetyAssuranceUtils.getExplicitIntent(ISnsRemoteServiceIntent,mContext), mVocCallbackConn, Context.BIND_AUTO_CREATE);
    }

    private void stopVocMessageBindService()
    {
        if(mVocCallbackConnected)
        {
            Log.d(TAG, "stopVocCallback");
            mContext.unbindService(mVocCallbackConn);
            mVocCallbackConnected = false;
        }

        if(mVocSvcConnected)
        {
            Log.d(TAG, "stopVocMessageBind");
            mContext.unbindService(mVocServiceConn);
            mVocSvcConnected = false;
        }
    }

    private void setMessageText(String messagetext)
    {
        mMessageText = messagetext;
    }

    /**
     * Chooses the sequence of sends for a text/picture round. JPN builds send the plain text and
     * then the location through the sender; JPN builds with that path disabled send both as direct
     * SMS. A non-empty permission list from getMissingBGSenderPermission falls back to one direct
     * SMS. Otherwise pictures go first, then the location texts.
     */
    private void sendEmergencyMessage()
    {
        Log.d(TAG, "sendEmergencyMessage");
        if (SafetyAssuranceAppFeatures.isJPNDevice() && !SafetyAssuranceAppFeatures.isJPNSecMessageDisable()){
            sendingEmergencyMessage(SENDING_MESSAGE_ONLY);
            sendingEmergencyMessage(SENDING_LOCATION_ONLY);
        } else if(SafetyAssuranceAppFeatures.isJPNSecMessageDisable()){
            sendingEmergencyMessage(SENDING_MESSAGE_JPN);
            sendingEmergencyMessage(SENDING_LOCATION_JPN);
        }
        else if((SafetyAssuranceUtils.getMissingBGSenderPermission(mContext)).size()>0){
            Log.d(TAG, "sendEmergencyMessage. Skip SENDING_PICTURE");
            sendingEmergencyMessage(SENDING_MESSAGE_NO_PERMISSION);
        }else {
            sendingEmergencyMessage(SENDING_PICTURE);
            sendingEmergencyMessage(SENDING_MESSAGE);
        }
    }

    /**
     * Runs the voice branch of sendingEmergencyMessage.
     */
    private void sendVocMessage()
    {
        Log.d(TAG, "sendVocMessage");
        sendingEmergencyMessage(SENDING_VOICE);
    }

    /**
     * Splits a comma-separated list without trimming. "111,222" gives ["111", "222"], "111,,222"
     * keeps an empty middle entry, and a trailing comma adds an empty last entry. Empty or null
     * input returns null.
     */
    private String[] parseRecipient(String recipient)
    {
        int parIndex;
        int arrCount = 0;
        parIndex = 0;
        ArrayList<String> recipientList = new ArrayList<String>();
        if(TextUtils.isEmpty(recipient)) return null;
        while(parIndex != -1) {
            parIndex = recipient.indexOf(',');
            if(parIndex == -1) {
                recipientList.add(recipient);
                arrCount++;
                break;
            }

            String recs = recipient.substring(0, parIndex);
            recipient = recipient.substring(parIndex+1);
            recipientList.add(recs);
            arrCount++;
        }

        String[] recipients = new String[arrCount];

        for(int i=0;i < arrCount;i++) {
            recipients[i] = recipientList.get(i);
        }

        return recipients;
    }

    /**
     * Reloads mRecipients from the emergency contact setting; returns false and leaves the field
     * null when the setting is empty.
     */
    private synchronized boolean updateRecipient()
    {
        boolean updateResult = true;

        String receiverList = getEmergencyContact();
        if(TextUtils.isEmpty(receiverList)) {
            mRecipients = null;
            updateResult = false;
        } else {
            mRecipients = parseRecipient(receiverList);
            updateResult = true;
        }
        return updateResult;
    }

    /**
     * Waits for a position, checking once per second and first checking the app state each pass,
     * returning null when stopping. GPS is used as soon as it exists; a network position only once
     * cnt reaches 5. cnt rises after each one-second wait and the loop breaks when it reaches 60
     * after a wait, so with no position it gives up after 61 waits.
     */
    private synchronized LatLng getMyLocation()
    {
        Location location = null;
        int cnt = 0;
        Log.d(TAG, "getMyLocation");

        while(true) {
            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
                if ((curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) || (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER)) {
                    Log.w(TAG, "curState is [" + curState + "] skip getMyLocation");
                    return null;
                }
            }

            if(mGPSLocation != null) {
                Log.d(TAG, "GPS location is used");
                location = mGPSLocation;
            } else if (mNetworkLocation != null) {
                if(cnt>=5) {
                    Log.d(TAG, "Network location is used");
                    location = mNetworkLocation;
                }
            }

            if(location != null) break;

            try {
                // wait releases the service monitor, so other synchronized methods of the service
                // can run during the pause.
                wait(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if(cnt >= MAX_RETRY_COUNT) {
                Log.e(TAG, "getMyLocation retry timeout");
                break;
            }
            cnt++;
            Log.e(TAG, "getMyLocation retry ["+cnt+"]");
        }

        LatLng myLocation = null;
        if(location != null){
            Log.d(TAG, "I got my location");
            myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }else{
            Log.e(TAG, "I couldn't get my location");
        }

        return myLocation;
    }

    /**
     * Builds a map link with six decimals per coordinate; China builds use a different host, and
     * JPN builds add zoom level 15. Only the last branch pins Locale.ENGLISH, which keeps '.' as
     * the decimal separator. Example: 37.5665, 126.978 gives q=(37.566500,126.978000).
     */
    private String getURL(LatLng point)
    {
        String returnURL;

        if (SafetyAssuranceAppFeatures.isChinaDevice()) {
            returnURL = String.format("http://mo.amap.com/?q=%.6f,%.6f&name=Emergency_declared&dev=1",point.mLatitude, point.mLongitude);
        } else if (SafetyAssuranceAppFeatures.isJPNDevice() && !SafetyAssuranceAppFeatures.isJPNSecMessageDisable()){
            returnURL = String.format("http://maps.google.com/maps?f=q&q=(%.6f,%.6f)&z=15",point.mLatitude, point.mLongitude);
        } else {
            returnURL = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=q&q=(%.6f,%.6f)",point.mLatitude, point.mLongitude);
        }
        return returnURL;
    }

    /**
     * Reverse-geocodes one result and joins its non-null address lines with spaces, then trims. No
     * result, or an IOException, gives an empty string, which the callers replace with the
     * cannot_find_location text.
     */
    private String getAddress(LatLng point)
    {
        Log.d(TAG, "getAddress");

        String returnAddress = "";

        StringBuilder sb = new StringBuilder();

        Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());

        try {
            List<Address> data = geoCoder.getFromLocation(point.mLatitude, point.mLongitude,1);
            if((data != null) && (data.isEmpty() == false)) {
                Address address = data.get(0);
                for(int i=0;i<address.getMaxAddressLineIndex()+1;i++) {
                    if(address.getAddressLine(i) != null) {
                        sb.append(address.getAddressLine(i)).append(' ');
                    }
                }
            }
            returnAddress = sb.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
            returnAddress = "";
        }

        return returnAddress;
    }

    /**
     * Converts microdegrees to degrees: 37566500 becomes 37.5665.
     */
    private double convToDouble(int i) {
        return ((double)i)/(double)1000000;
    }

    /**
     * Returns the raw comma-separated contact string that parseRecipient splits.
     */
    private String getEmergencyContact()
    {
        SafetyAssuranceUtils saUtils = new SafetyAssuranceUtils(mContext);
        return saUtils.getEmergencyContact();
    }

    /**
     * Sends one SMS again through SmsManager with a SENT_MESSAGE PendingIntent marked failed=true.
     * Reusing the same request code with FLAG_UPDATE_CURRENT replaces the extras of the earlier
     * PendingIntent for that code.
     */
    private void reSendingEmergencyMessage(String recipient, String message, int requestCode) {
        Intent intent = new Intent("com.sec.android.app.safetyassurance.SENT_MESSAGE", null, mContext, SafetyAssuranceReceiver.class);
        intent.putExtra(SafetyAssuranceService.MESSAGE, message);
        intent.putExtra(SafetyAssuranceService.RECIPIENT, recipient);
        intent.putExtra("failed", true);
        Log.d(TAG , "reSendingEmergencyMessage  recipient = " + recipient + " message = " + message +" requestCode="+requestCode);
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mSMS.sendTextMessage(recipient, null, message, sentPI, null);
    }

    /**
     * Sends one part of a round, chosen by SendType. Requests through the background sender carry
     * the whole recipient array and are answered through the callbacks. The no-permission and JPN
     * message/location types send one SMS per recipient through SmsManager, with SENT_MESSAGE
     * PendingIntents to SafetyAssuranceReceiver. Each branch checks the app state again and
     * returns when stopping.
     */
    private void sendingEmergencyMessage(int SendType)
    {
        Log.d(TAG, "sendingEmergencyMessage SendType:" + SendType);
        // When no recipients can be loaded, the round is closed by hand: the counter is zeroed and
        // the restore plus the completion message matching the type are queued, so the state still
        // reaches APPSTATE_WAITNEXTALARM.
        if(mRecipients == null)
        {
            Log.e(TAG, "Error!!! sendingEmergencyMessage mRecipients is empty!!! Update again");
            if(!updateRecipient())
            {
                Log.e(TAG, "Error!!! sendingEmergencyMessage mRecipients is still empty!!!");
                mRunningCounter = 0;
                if(mWorkHandler != null) {
                    Message newMsg;
                    newMsg = mWorkHandler.obtainMessage();
                    newMsg.what = WORKTHREAD_RESTORELOCATIONSENSORNOW;
                    mWorkHandler.sendMessage(newMsg);
                    newMsg = mWorkHandler.obtainMessage();

                    switch(SendType) {
                        case SENDING_MESSAGE:
                        case SENDING_PICTURE:
                        case SENDING_MESSAGE_ONLY:
                        case SENDING_LOCATION_ONLY:
                        case SENDING_MESSAGE_JPN:
                        case SENDING_LOCATION_JPN:
                        case SENDING_MESSAGE_NO_PERMISSION:
                            newMsg.what = WORKTHREAD_SENDMSG_COMPLETE;
                            mWorkHandler.sendMessage(newMsg);
                            break;

                        case SENDING_VOICE:
                            newMsg.what = WORKTHREAD_SENDVOCMSG_COMPLETE;
                            mWorkHandler.sendMessage(newMsg);
                    }
                }
                return;
            }
        }

        mRequestApp = 1;

        if(SendType == SENDING_MESSAGE) {
            // The position is fetched before the state check, because fetching can take about a
            // minute, during which a stop may have happened.
            LatLng location = getMyLocation();
            long cTime = System.currentTimeMillis();
            String cTimeStringWithLocale = getCurrentTime(cTime, true);
            String cTimeString = getCurrentTime(cTime, false);
            StringBuilder msgBuilder;

            synchronized (SafetyAssuranceService.class) {
               int curState = SafetyAssuranceConfig.getAppState(mContext);
               if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                       (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                   Log.w(TAG, "curState is [" + curState + "] skip SENDING_MESSAGE");
                   return;
               }
            }
            // China builds retry up to six more times, sleeping 1.5 s before each further
            // getMyLocation call.
            if (SafetyAssuranceAppFeatures.isChinaDevice() && (null == location)) {
                int MAX_LOOP = 6;
                int WAIT_INTERVAL = 1500;
                for (int loopCount = 0; loopCount < MAX_LOOP; loopCount++) {
                    if (null == location) {
                        Log.secD(TAG, "location is null, retry for getting location loopCount # : " + loopCount);
                    } else {
                        break;
                    }
                    try {
                        Thread.sleep(WAIT_INTERVAL);
                        location = getMyLocation();
                    } catch (InterruptedException ie) {
                    }
                }
            }
            // Without a position, one forced-MMS text goes out as MSG0, carrying the message, the
            // cannot_find_location line and the localized time.
            if(location == null) {
                Intent intent = new Intent(BACK_GROUND_MSG_SENDING);
                synchronized (intent) {
                    if(!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                        msgBuilder = new StringBuilder(mMessageText);
                    } else {
                        msgBuilder = new StringBuilder(mContext.getString(R.string.ineedhelp));
                    }
                    msgBuilder.append("\n").append(mContext.getString(R.string.cannot_find_location))
                    .append("\n").append(cTimeStringWithLocale);
                    intent.putExtra(RECIPIENTS, mRecipients);
                    intent.putExtra(REQUEST_APP, mRequestApp);
                    intent.putExtra(MESSAGE, msgBuilder.toString());
                    intent.putExtra(FORCEMMS, true);
                    sendIntentToMsg(intent, APP_ID_PICMSG, SEND_MSG0);
                }
                Log.d(TAG, "SENDING_SMS 0 (CFL)");
            } else {
                // The old UX sends two texts. MSG1 holds the app name, map link and US-locale
                // time; MSG2, forced to MMS, holds the user text, link, address (or
                // cannot_find_location) and localized time.
                if(!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                    Intent intent01 = new Intent(BACK_GROUND_MSG_SENDING);
                    synchronized (intent01) {
                        msgBuilder = new StringBuilder();
                        if (SafetyAssuranceAppFeatures.isChinaDevice()) {
                            msgBuilder.append(mContext.getString(R.string.app_name));
                        } else {
                            msgBuilder.append(COMMON_APP_NAME);
                        }
                        msgBuilder.append("\n").append(getURL(location)).append(cTimeString);
                        intent01.putExtra(RECIPIENTS, mRecipients);
                        intent01.putExtra(REQUEST_APP, mRequestApp);
                        intent01.putExtra(MESSAGE, msgBuilder.toString());
                        sendIntentToMsg(intent01, APP_ID_PICMSG, SEND_MSG1);
                    }
                    Log.d(TAG, "SENDING_SMS 1");

                    Intent intent02 = new Intent(BACK_GROUND_MSG_SENDING);
                    synchronized (intent02) {
                        msgBuilder = new StringBuilder(mMessageText);
                        msgBuilder.append("\n").append(getURL(location)).append(" \n");
                        String locationAddress = getAddress(location);
                        if (TextUtils.isEmpty(locationAddress)) {
                            locationAddress = mContext.getString(R.string.cannot_find_location);
                        }
                        msgBuilder.append(locationAddress).append(cTimeStringWithLocale);
                        intent02.putExtra(RECIPIENTS, mRecipients);
                        intent02.putExtra(REQUEST_APP, mRequestApp);
                        intent02.putExtra(MESSAGE, msgBuilder.toString());
                        intent02.putExtra(FORCEMMS, true);
                        sendIntentToMsg(intent02, APP_ID_PICMSG, SEND_MSG2);
                    }
                    Log.d(TAG, "SENDING_SMS 2");
                } else {
                    // The new UX sends MSG1 with mMessageText (DEFAULT_HELP_MESSAGE) and the link,
                    // and MSG2, forced to MMS, with the ineedhelp string, the link and the
                    // localized time.
                    Intent intent03 = new Intent(BACK_GROUND_MSG_SENDING);
                    synchronized (intent03) {
                        msgBuilder = new StringBuilder(mMessageText);
                        msgBuilder.append("\n").append(getURL(location)).append(cTimeString);
                        intent03.putExtra(RECIPIENTS, mRecipients);
                        intent03.putExtra(REQUEST_APP, mRequestApp);
                        intent03.putExtra(MESSAGE, msgBuilder.toString());
                        sendIntentToMsg(intent03, APP_ID_PICMSG, SEND_MSG1);
                    }
                    Log.d(TAG, "SENDING_SMS 1");

                    Intent intent04 = new Intent(BACK_GROUND_MSG_SENDING);
                    synchronized (intent04) {
                        msgBuilder = new StringBuilder(mContext.getString(R.string.ineedhelp));
                        msgBuilder.append("\n").append(getURL(location)).append(cTimeStringWithLocale);
                        intent04.putExtra(RECIPIENTS, mRecipients);
                        intent04.putExtra(REQUEST_APP, mRequestApp);
                        intent04.putExtra(MESSAGE, msgBuilder.toString());
                        intent04.putExtra(FORCEMMS, true);
                        sendIntentToMsg(intent04, APP_ID_PICMSG, SEND_MSG2);
                    }
                    Log.d(TAG, "SENDING_SMS 2");
                }
            }
        }
        else if(SendType == SENDING_MESSAGE_NO_PERMISSION) {
            // Direct SMS fallback: one text per recipient containing DEFAULT_HELP_MESSAGE plus
            // either the link or cannot_find_location; listening is stopped afterwards.
            LatLng location = getMyLocation();
            long cTime = System.currentTimeMillis();
            String cTimeStringWithLocale = getCurrentTime(cTime, true);
            String cTimeString = getCurrentTime(cTime, false);
            String message;

            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
                if ((curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) || (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER)) {
                    Log.w(TAG, "curState is [" + curState + "] skip SENDING_MESSAGE");
                    return;
                }
            }

            if (null == location) {
                message = DEFAULT_HELP_MESSAGE + "\n" + mContext.getString(R.string.cannot_find_location) + "\n" + cTimeStringWithLocale;
                Log.d(TAG, "SENDING_SMS 1 (CFL)");
            } else {
                message = DEFAULT_HELP_MESSAGE + '\n' + getURL(location) + cTimeString;
                Log.d(TAG, "SENDING_SMS 1");
            }

            Intent intent = new Intent("com.sec.android.app.safetyassurance.SENT_MESSAGE", null, mContext, SafetyAssuranceReceiver.class);
            intent.putExtra(SafetyAssuranceService.MESSAGE, message);

            // Request codes start at 4 and rise per recipient, and "lastsent" is added when length
            // == requestCode - 3, which is the last recipient. Example: three recipients use codes
            // 4, 5 and 6, and only the third gets lastsent.
            int requestCode = 4;
            for (String recipient : mRecipients) {
                intent.putExtra(SafetyAssuranceService.RECIPIENT, recipient);
                intent.putExtra(SafetyAssuranceService.REQUEST_CODE, requestCode);
                if (mRecipients.length == requestCode - 3) {
                    intent.putExtra("lastsent", true);
                }
                PendingIntent sentPI = PendingIntent.getBroadcast(mContext, requestCode++, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    mSMS.sendTextMessage(recipient, null, message, sentPI, null);
                } catch (IllegalArgumentException Ex) {
                    // When SmsManager rejects an argument, the failure is reported at once by
                    // broadcasting the same intent with smsException=true.
                    Log.d(TAG, "fail to send message");
                    intent.setAction("com.sec.android.app.safetyassurance.SENT_MESSAGE");
                    intent.putExtra("smsException", true);
                    sendBroadcast(intent);
                }
            }

            stopLocationListener();

        }
        else if(SendType == SENDING_MESSAGE_ONLY)
        {
            // Sends only the user text as MSG3, with no position.
            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
               if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                       (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                   Log.w(TAG, "curState is [" + curState + "] skip SENDING_MESSAGE_ONLY");
                   return;
               }
            }
            Intent intent07 = new Intent(BACK_GROUND_MSG_SENDING);
            StringBuilder msgBuilder;
            if(!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                msgBuilder = new StringBuilder(mMessageText);
            } else {
                msgBuilder = new StringBuilder(mContext.getString(R.string.ineedhelp));
            }
            intent07.putExtra(RECIPIENTS, mRecipients);
            intent07.putExtra(REQUEST_APP, mRequestApp);
            intent07.putExtra(MESSAGE, msgBuilder.toString());
            sendIntentToMsg(intent07, APP_ID_PICMSG, SEND_MSG3);
            Log.d(TAG, "SENDING_SMS 3");
        }
        else if(SendType == SENDING_LOCATION_ONLY)
        {
            // Sends the link as MSG1 and the address as MSG2, reusing one intent with its MESSAGE
            // replaced, or sends cannot_find_location as MSG0.
            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
               if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                       (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                   Log.w(TAG, "curState is [" + curState + "] skip SENDING_LOCATION_ONLY");
                   return;
               }
            }
            Intent intent10 = new Intent(BACK_GROUND_MSG_SENDING);
            LatLng location = getMyLocation();
            intent10.putExtra(RECIPIENTS, mRecipients);
            intent10.putExtra(REQUEST_APP, mRequestApp);
            if(location == null) { // Cannot Find Location
                StringBuilder msgBuilder = new StringBuilder(mContext.getString(R.string.cannot_find_location));
                intent10.putExtra(MESSAGE, msgBuilder.toString());
                sendIntentToMsg(intent10, APP_ID_PICMSG, SEND_MSG0);
                Log.secD(TAG,"SENDING_SMS 0 ["+msgBuilder.toString()+"]");
            }
            else {
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append(getURL(location));
                intent10.putExtra(MESSAGE, msgBuilder.toString());
                sendIntentToMsg(intent10, APP_ID_PICMSG, SEND_MSG1);
                Log.d(TAG, "SENDING_SMS 1");
                msgBuilder = new StringBuilder();
                String locationAddress = getAddress(location);
                if (TextUtils.isEmpty(locationAddress))
                    locationAddress = mContext.getString(R.string.cannot_find_location);
                msgBuilder.append(locationAddress);
                intent10.putExtra(MESSAGE, msgBuilder.toString());
                sendIntentToMsg(intent10, APP_ID_PICMSG, SEND_MSG2);
                Log.d(TAG, "SENDING_SMS 2");
            }
        } else if (SendType == SENDING_PICTURE)
        {
            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
               if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                       (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                   Log.w(TAG, "curState is [" + curState + "] skip SENDING_PICTURE");
                   return;
               }
            }
            // Pictures go out when enabled, or in SOS picture mode, where only the front picture
            // is sent. Null URIs are skipped, in line with the flags cleared in mServiceConn.
            if ((!mRemoveCameraOption && mSendPictures== 1) || (mIsSosMode && (LOCATIONPICTUREMODE == mSosMode))) {
                Log.d(TAG, "SENDING_PICTURE");

                Log.secE(TAG, "FrontPicture URI is : " + mFrontPictureUri);
                Intent intent05 = new Intent(BACK_GROUND_MSG_SENDING);
                synchronized (intent05) {
                    intent05.putExtra(RECIPIENTS, mRecipients);
                    intent05.putExtra(REQUEST_APP, mRequestApp);
                    intent05.putExtra(MESSAGE, "");
                    intent05.putExtra(FORCEMMS, true);
                    intent05.putExtra(Intent.EXTRA_STREAM, mFrontPictureUri);
                    intent05.setType("image/jpeg");
                    if (mFrontPictureUri != null) {
                        sendIntentToMsg(intent05, APP_ID_PICMSG, SEND_PICFRONT);
                    }
                    else {
                        Log.e(TAG, "FrontPicture URI is null");
                    }
                }
                if (!mIsSosMode) {
                    Log.secE(TAG, "RearPicture URI is : " + mRearPictureUri);
                    Intent intent06 = new Intent(BACK_GROUND_MSG_SENDING);
                    synchronized (intent06) {
                        intent06.putExtra(RECIPIENTS, mRecipients);
                        intent06.putExtra(REQUEST_APP, mRequestApp);
                        intent06.putExtra(MESSAGE, "");
                        intent06.putExtra(FORCEMMS, true);
                        intent06.putExtra(Intent.EXTRA_STREAM, mRearPictureUri);
                        intent06.setType("image/jpeg");
                        if (mRearPictureUri != null) {
                            sendIntentToMsg(intent06, APP_ID_PICMSG, SEND_PICREAR);
                        } else {
                            Log.e(TAG, "RearPicture URI is null");
                        }
                    }
                }
                // Cleared so that the next round sends only pictures taken for it.
                mFrontPictureUri = null;
                mRearPictureUri = null;
            }
        }
        else if (SendType == SENDING_MESSAGE_JPN)
            {
            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
                   if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                           (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                       Log.w(TAG, "curState is [" + curState + "] skip SENDING_MESSAGE_JPN");
                       return;
                   }
                }
            // Send Message
            StringBuilder msgBuilder;
            if(!SafetyAssuranceAppFeatures.featureSupportNewUX()) {
                msgBuilder = new StringBuilder(mMessageText);
            } else {
                msgBuilder = new StringBuilder(mContext.getString(R.string.ineedhelp));
            }
            // Direct SMS of the plain text to each recipient, with request codes counting up from
            // 0.
            Intent intent08 = new Intent("com.sec.android.app.safetyassurance.SENT_MESSAGE", null, mContext, SafetyAssuranceReceiver.class);
            intent08.putExtra(SafetyAssuranceService.MESSAGE, msgBuilder.toString());
            int requestCode = 0;
            for(String recipient : mRecipients){
                intent08.putExtra(SafetyAssuranceService.RECIPIENT,recipient);
                intent08.putExtra(SafetyAssuranceService.REQUEST_CODE, requestCode);
                PendingIntent sentPI = PendingIntent.getBroadcast(mContext, requestCode++, intent08, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    mSMS.sendTextMessage(recipient, null, msgBuilder.toString(), sentPI, null);
                } catch (IllegalArgumentException Ex) {
                    Log.d(TAG, "fail to send message");
                    intent08.setAction("com.sec.android.app.safetyassurance.SENT_MESSAGE");
                    intent08.putExtra("smsException", true);
                    sendBroadcast(intent08);
                }
            }
            }
        else if (SendType == SENDING_LOCATION_JPN)
            {
            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
                   if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                           (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                       Log.w(TAG, "curState is [" + curState + "] skip SENDING_LOCATION_JPN");
                       return;
                   }
                }
            // Direct SMS of either cannot_find_location (codes from 4) or the address cut by
            // checkMaxLength (codes from 12). The starting values keep the code ranges apart:
            // three recipients use 0-2 for the text and 12-14 for the address. "lastsent" marks
            // the last recipient in each range.
            LatLng location = getMyLocation();
            int requestCode = 0;
            Intent intent09 = new Intent("com.sec.android.app.safetyassurance.SENT_MESSAGE", null, mContext, SafetyAssuranceReceiver.class);
            if(location == null) { // Cannot Find Location
                StringBuilder msgBuilder = new StringBuilder(mContext.getString(R.string.cannot_find_location));
                requestCode = 4;
                intent09.putExtra(SafetyAssuranceService.MESSAGE, msgBuilder.toString());
                for(String recipient : mRecipients){
                    intent09.putExtra(SafetyAssuranceService.RECIPIENT,recipient);
                    intent09.putExtra(SafetyAssuranceService.REQUEST_CODE, requestCode);
                    if(mRecipients.length == requestCode-3) {
                        intent09.putExtra("lastsent", true);
                    }
                    PendingIntent sentPI = PendingIntent.getBroadcast(mContext, requestCode++, intent09, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        mSMS.sendTextMessage(recipient, null, msgBuilder.toString(), sentPI, null);
                    } catch (Exception e) {
                        Log.d(TAG, "fail to send message");
                        intent09.setAction("com.sec.android.app.safetyassurance.SENT_MESSAGE");
                        intent09.putExtra("smsException", true);
                        sendBroadcast(intent09);
                    }
                }
            }
            else {
                StringBuilder msgBuilder = new StringBuilder();
                requestCode = 12;

                String locationAddress = checkMaxLength(getAddress(location));
                if (TextUtils.isEmpty(locationAddress))
                    locationAddress = mContext.getString(R.string.cannot_find_location);
                msgBuilder.append(locationAddress);
                intent09.putExtra(SafetyAssuranceService.MESSAGE, msgBuilder.toString());
                for(String recipient : mRecipients){
                    intent09.putExtra(SafetyAssuranceService.RECIPIENT,recipient);
                    intent09.putExtra(SafetyAssuranceService.REQUEST_CODE, requestCode);
                    if(mRecipients.length == requestCode-11) {
                        intent09.putExtra("lastsent", true);
                    }
                    PendingIntent sentPI = PendingIntent.getBroadcast(mContext, requestCode++, intent09, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        mSMS.sendTextMessage(recipient, null, msgBuilder.toString(), sentPI, null);
                    } catch (Exception e) {
                        Log.d(TAG, "fail to send message");
                        intent09.setAction("com.sec.android.app.safetyassurance.SENT_MESSAGE");
                        intent09.putExtra("smsException", true);
                        sendBroadcast(intent09);
                    }
                    Log.d(TAG, "Send Address recipinet = " + recipient );
                }
            }
        }
        else if (SendType == SENDING_VOICE)
        {
            synchronized (SafetyAssuranceService.class) {
                int curState = SafetyAssuranceConfig.getAppState(mContext);
               if( (curState == SafetyAssuranceConfig.APPSTATE_ONDESTROY) ||
                       (curState == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER))  {
                   Log.w(TAG, "curState is [" + curState + "] skip SENDING_VOICE");
                   return;
               }
            }
            // Sends the clip as forced-MMS audio when SOS or the voice setting allows it; the URI
            // is cleared afterwards in every case.
            if ((mIsSosMode) || (!(mRemoveVocRecOption || mSendVocRec != 1 ))) {
                Log.secE(TAG, "Voice URI is : " + mVoiceRecordingUri);
                Intent intent07 = new Intent(BACK_GROUND_MSG_SENDING);
                synchronized (intent07) {
                    intent07.putExtra(RECIPIENTS, mRecipients);
                    intent07.putExtra(REQUEST_APP, mRequestApp);
                    intent07.putExtra(MESSAGE, "");
                    intent07.putExtra(FORCEMMS, true);
                    intent07.putExtra(Intent.EXTRA_STREAM, mVoiceRecordingUri);
                    intent07.setType("audio/amr");
                    if (mVoiceRecordingUri != null)
                        sendIntentToMsg(intent07, APP_ID_VOCMSG, SEND_VOCREC);
                    else
                        Log.e(TAG, "FrontPicture URI is null");
                }
            }
            mVoiceRecordingUri = null;
        }else{
            Log.e(TAG, "sendingEmergencyMessage : Unknown SendType");
        }

        // Reached only with non-null recipients, because the empty case returned earlier.
        int nSize = mRecipients.length;
        for(int i = 0; i< nSize; i++)
            Log.secE(TAG,"mRecipients["+i+"] = "+mRecipients[i]);
    }

    /**
     * Keeps text within one SMS part. SmsMessage.calculateLength returns the part count first and
     * the encoding type fourth. For more than one part, the text is cut to 160 characters when the
     * encoding is 7-bit (1) and to 70 otherwise. Example: a 200-character ASCII address needs 2
     * parts, so it becomes its first 160 characters. Null passes through unchanged.
     */
    public static String checkMaxLength(String text) {
        if(text != null) {
            int[] params = SmsMessage.calculateLength(text, false);
            if(params != null) {
                if (params[0] > 1) {
                    if (params[3] == 1) {
                        text = text.substring(0, MESSAGE_MAX_GSM7_LENGTH);
                    } else {
                        text = text.substring(0, MESSAGE_MAX_LENGTH);
                    }
                }
            }
        }
        return text;
    }
}
