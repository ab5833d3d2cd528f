// The host's part of a phone under Robolectric, for the start and the tests (not part of the app). It
// grants the app its manifest permissions (a privileged install), puts cameras, a SIM, a location fix,
// the platform's definitions of the permissions the app asks about and the contacts, messaging and
// settings-search stand-ins on the device, reports the app's resumed activity as the top task, runs
// each service the app starts with the intent it gave until it stops, fires the app's alarms when due
// (advancing the clock), answers the radio's result to each message's sent-intent, and idles the
// loopers until the emergency settles.
package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

public final class Phone {
    /** The permissions the app checks that the messaging app holds. */
    public static final String[] MESSAGING_PERMISSIONS = {
        "android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
        "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS",
        "android.permission.READ_EXTERNAL_STORAGE"
    };

    /** Their labels in the platform's resources, in the same order; on Android 15 their group has none. */
    private static final String[] PERMISSION_LABELS = {
        "permlab_readSms", "permlab_sendSms", "permlab_receiveSms", "permlab_receiveWapPush", "permlab_receiveMms",
        "permlab_sdcardRead"
    };
    private static final String UNDEFINED_GROUP = "android.permission-group.UNDEFINED";

    private static final long STEP_MS = 20;

    public final Application app;
    public final Messaging messaging;
    private final ShadowApplication mShadowApp;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Map<String, Integer> mLastStartIds = new HashMap<>();
    private int mStartId;
    private int mAnsweredTexts;
    private Location mFix;
    private int mFailTexts;

    /** A phone with the messaging app holding all its permissions. */
    public Phone() {
        this(true);
    }

    /** A phone with or without the messaging app installed. */
    public Phone(boolean withMessaging) {
        app = RuntimeEnvironment.getApplication();
        mShadowApp = Shadows.shadowOf(app);
        try {
            PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            mShadowApp.grantPermissions(own.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Radio.reset(); // a new phone: nothing sent or placed yet
        Geocoding.reset();
        definePlatformPermissions();
        app.registerActivityLifecycleCallbacks(new TopTask());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager telephony = Shadows.shadowOf(manager);
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowSystemProperties.override("gsm.sim.state", "READY");
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1); // the SIM's subscription
        telephony.setTelephonyManagerForSubscriptionId(1, manager);
        telephony.setNetworkOperator("310260");
        ServiceState service = new ServiceState();
        service.setState(ServiceState.STATE_IN_SERVICE);
        telephony.setServiceState(service);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(Contacts.class, Contacts.AUTHORITY);
        Robolectric.setupContentProvider(SettingsSearch.class, SettingsSearch.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // plays any sound
        messaging = new Messaging(app);
        if (withMessaging) {
            messaging.install(MESSAGING_PERMISSIONS);
        }
    }

    private void definePlatformPermissions() {
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = UNDEFINED_GROUP;
        group.packageName = "android";
        pm.addPermissionGroupInfo(group);
        for (int i = 0; i < MESSAGING_PERMISSIONS.length; i++) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = MESSAGING_PERMISSIONS[i];
            permission.packageName = "android";
            permission.labelRes = Resources.getSystem().getIdentifier(PERMISSION_LABELS[i], "string", "android");
            permission.group = UNDEFINED_GROUP;
            pm.addPermissionInfo(permission);
        }
    }

    /** Reports the app's resumed activity as the phone's top task, and no task when none is in front. */
    private final class TopTask implements Application.ActivityLifecycleCallbacks {
        private Activity mTop;

        @Override
        public void onActivityResumed(Activity activity) {
            mTop = activity;
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            setTasks(Collections.singletonList(task));
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == mTop) {
                mTop = null;
                setTasks(Collections.emptyList());
            }
        }

        private void setTasks(List<ActivityManager.RunningTaskInfo> tasks) {
            Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        info.canDisableShutterSound = true;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The app's state (SafetyAssuranceConfig): 1 idle, above 1 while an emergency runs. */
    public int appState() {
        return com.sec.android.app.safetyassurance.SafetyAssuranceConfig.getAppState(app);
    }

    /** Takes the SIM out. */
    public void removeSim() {
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ShadowSystemProperties.override("gsm.sim.state", "ABSENT");
    }

    /** Adds a contact to the emergency (ICE) group of the contacts app. */
    public void addEmergencyContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(Contacts.group("ICE"), values);
    }

    /** Puts a small file in the app's cache and registers it in this media collection; returns its uri. */
    public Uri addMediaFile(String name, Uri collection) {
        File file = new File(app.getCacheDir(), name);
        try {
            Files.write(file.toPath(), new byte[] {1, 2, 3});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        return app.getContentResolver().insert(collection, values);
    }

    /** Puts the phone at this place: GPS gives the fix, the geocoder the address (may be null). */
    public void setLocation(double latitude, double longitude, String address) {
        mFix = new Location(LocationManager.GPS_PROVIDER);
        mFix.setLatitude(latitude);
        mFix.setLongitude(longitude);
        mFix.setAccuracy(5);
        Geocoding.setAddress(address);
    }

    /** Presses the side key as set up: the trigger broadcast. */
    public void pressSideKey() {
        app.sendBroadcast(new Intent("android.intent.action.SAFETY_MESSAGE_TRIGGER"));
    }

    /**
     * Runs the phone until the condition holds, or fails after the given time of the phone's clock.
     * Each round idles the main looper, runs the services the app started or stopped, answers the
     * radio, gives a GPS fix to listening apps, fires due alarms and lets the clock run on.
     */
    public void runUntil(BooleanSupplier done, long maxMillis) {
        long end = SystemClock.uptimeMillis() + maxMillis;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                step();
                return;
            }
            if (SystemClock.uptimeMillis() > end) {
                throw new AssertionError("the phone did not settle within " + maxMillis + " ms");
            }
            try {
                Thread.sleep(STEP_MS); // the app's own threads run in real time: so does the clock here
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    private void step() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        runServices();
        answerRadio();
        if (mFix != null) {
            mFix.setTime(System.currentTimeMillis());
            mFix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            ShadowLocationManager location = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            location.simulateLocation(mFix);
        }
        fireDueAlarms(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void runServices() {
        Intent intent;
        while ((intent = mShadowApp.getNextStartedService()) != null) {
            if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue; // another program's service that the app bound
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = mServices.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(name), intent).create();
                mServices.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++mStartId);
            mLastStartIds.put(name, mStartId);
        }
        while ((intent = mShadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = mServices.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : new HashMap<>(mServices).entrySet()) {
            ShadowService service = Shadows.shadowOf(entry.getValue().get());
            // stopSelf(startId) stops the service only when startId is its latest start; a bare
            // stopSelf() leaves the id at 0 and stops it.
            if (service.isStoppedBySelf()
                    && (service.getStopSelfId() == 0 || service.getStopSelfId() == mLastStartIds.get(entry.getKey()))) {
                mServices.remove(entry.getKey()).destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running service of this class, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = mServices.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** The radio fails to send the next texts handed to it. */
    public void failTexts(int count) {
        mFailTexts = count;
    }

    /** Answers each SMS handed to the radio since the last call: sent, or failed while failTexts lasts. */
    private void answerRadio() {
        List<Radio.Text> texts = Radio.texts();
        for (; mAnsweredTexts < texts.size(); mAnsweredTexts++) {
            int resultCode = Activity.RESULT_OK;
            if (mFailTexts > 0) {
                mFailTexts--;
                resultCode = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
            }
            Intent result = texts.get(mAnsweredTexts).sentBroadcast;
            if (result != null) {
                app.sendOrderedBroadcast(result, null, null, null, resultCode, null, null);
                Shadows.shadowOf(Looper.getMainLooper()).idle(); // one at a time: the receiver is one object
            }
        }
    }

    private void fireDueAlarms(long ahead) {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            long now = alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.RTC
                    ? System.currentTimeMillis() + ahead : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Moves the phone's clock on by this much at once, as while it sleeps, then runs what is due. */
    public void jump(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        fireDueAlarms(millis); // the wall clock the app reads does not jump: alarms set on it are due by it
        step();
    }

    /** Lets the phone's clock run on by this much, running the phone meanwhile. */
    public void advance(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        runUntil(() -> SystemClock.uptimeMillis() >= end, millis + 1000);
    }
}
