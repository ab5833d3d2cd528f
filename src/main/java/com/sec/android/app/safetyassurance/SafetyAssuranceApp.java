/*
 * Sets up a main-thread Handler and loads the device feature flags when the process starts, then
 * offers static helpers for other components. Three helpers look at the top activity of the most
 * recent running task by its short class name. Depending on the match, they send a resume or
 * refresh broadcast or start the settings screen, so a screen already on top is nudged rather than
 * opened again. A synchronized helper owns one process-wide partial wake lock that all callers
 * share.
 */
package com.sec.android.app.safetyassurance;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.secutil.Log;

import com.sec.android.app.safetyassurance.settings.SafetyAssuranceSetting;

import java.util.List;

public class SafetyAssuranceApp extends Application  {

    private static final String TAG = "SafetyAssuranceApp";

    /**
     * Assigned in onCreate, so it is null until the Application has been created;
     * Application.onCreate runs on the main thread, so work posted here runs on the main looper.
     */
    private static Handler sApplicatonHandler = null;
    /**
     * One wake lock shared by every setWakeLock call. It is created lazily and set back to null
     * after a release, so the next acquire builds a new one.
     */
    private static PowerManager.WakeLock mSAWakeLock = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplicatonHandler = new Handler();
        // Flags must be loaded here, before components read them; until init runs, each feature
        // getter returns its field's default.
        SafetyAssuranceAppFeatures.init(this);
    }

    public static Handler getApplicationHandler() {
        return sApplicatonHandler;
    }

    /**
     * Sends SAFRAGMENT_RESUME only when the settings screen is on top, and otherwise does nothing.
     * An empty task list makes get(0) throw; the catch logs and swallows that, as it does any
     * other failure.
     */
    public static void ifForegroundActivityIsSASettingThenItIsResumed(Context context){

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if(taskInfo == null){
                Log.secE(TAG, "ifForegroundActivityIsSASettingThenItIsResumed : RunningTasks is null");
            }else{
                ComponentName topActivity = taskInfo.get(0).topActivity;
                String topActivitySName = topActivity.getShortClassName();
                Log.d(TAG,"topActivity's name is="+topActivitySName);

                // The short class name is relative to the component's package, hence the leading
                // dot; a top activity from another package does not report this form and so never
                // matches.
                if(".settings.SafetyAssuranceSetting".equals(topActivitySName)){
                    context.sendBroadcast(new Intent("com.sec.android.app.safetyassurance.action.SAFRAGMENT_RESUME"));
                }
            }
        } catch(Exception e){
            Log.e(TAG, "unavailable to find topActivity. Message=" + e.getMessage() );
        }
    }

    /**
     * Same lookup as above, but for the message-log screen: a match sends LOG_RESUME so that
     * screen can reload, and no match sends nothing.
     */
    public static void ifForegroundActivityIsSALogThenItIsRefresh(Context context) {
        try {
            ActivityManager activityManager =(ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

            if(taskInfo == null){
                Log.secE(TAG, "ifForegroundActivityIsSALogThenItIsRefresh : RunningTasks is null");
            } else{
                ComponentName topActivity = taskInfo.get(0).topActivity;
                String topActivitySName = topActivity.getShortClassName();
                Log.d(TAG,"topActivity's name is="+topActivitySName);

                if (".settings.SafetyAssuranceMessageLogs".equals(topActivitySName)) {
                    context.sendBroadcast(new Intent("com.sec.android.app.safetyassurance.action.LOG_RESUME"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "unavailable to find topActivity. Message=" + e.getMessage());
        }
    }

    /**
     * Starts the settings activity unless it is already on top. A null task list starts nothing,
     * and any exception, including one from an empty list, also skips the start and prints the
     * stack trace.
     */
    public static void ifForegroundActivityIsSASettingThenDontStartItAgain(Context context){

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if(taskInfo == null){
                Log.secE(TAG, "ifForegroundActivityIsSASettingThenDontStartItAgain : RunningTasks is null");
            }else{
                ComponentName topActivity = taskInfo.get(0).topActivity;
                String topActivitySName = topActivity.getShortClassName();
                Log.d(TAG,"topActivity's name is="+topActivitySName);

                if(!".settings.SafetyAssuranceSetting".equals(topActivitySName)){
                    // FLAG_ACTIVITY_NEW_TASK is required because the context passed in need not be
                    // an Activity.
                    context.startActivity(new Intent(context,SafetyAssuranceSetting.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } catch(Exception e){
            Log.e(TAG, "Error! " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Acquires or releases the shared partial wake lock. Because the lock is not reference
     * counted, calling with true twice and then false once leaves it released. Calling with false
     * when the lock is not held does nothing and keeps the object. The method is synchronized so
     * concurrent callers cannot create two locks.
     */
    synchronized public static void setWakeLock(Context context, boolean bOn){

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        if(mSAWakeLock == null) {
            if(pm == null) {
                Log.e(TAG, "Gettting PM was failed");
                return;
            }

            mSAWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SafetyAssuranceApp.mSAWakeLock");
            mSAWakeLock.setReferenceCounted(false);
        }

        if(mSAWakeLock == null) {
            Log.e(TAG, "Gettting WL was failed");
            return;
        }

        if( bOn ) {
            Log.i(TAG, "Acquire WL");
            mSAWakeLock.acquire();
        } else {
            Log.i(TAG, "Release WL");
            if( mSAWakeLock.isHeld() ){
                mSAWakeLock.release();
                mSAWakeLock = null;
            }
        }
    }
}
