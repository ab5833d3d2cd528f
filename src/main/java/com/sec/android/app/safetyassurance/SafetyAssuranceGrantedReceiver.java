/*
 * Answers a broadcast by writing two debug log lines and nothing more; it reads nothing from the
 * intent and changes no state, so receiving it has no other effect.
 */
package com.sec.android.app.safetyassurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.secutil.Log;

public class SafetyAssuranceGrantedReceiver extends BroadcastReceiver {

    private static final String TAG = "SafetyAssuranceGrantedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        Log.d(TAG, "Granted receiver do nothing");
    }
}
