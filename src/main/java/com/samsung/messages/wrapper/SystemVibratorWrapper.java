package com.samsung.messages.wrapper;

import android.content.Context;
import android.os.SystemVibrator;
import android.os.SystemVibrator.MagnitudeType;

public class SystemVibratorWrapper {

    private static final String TAG = "Mms/SystemVibratorWrapper";

    private SystemVibrator mSystemVibrator;

    /**
     * Declares RuntimeException but throws nothing. mSystemVibrator stays null, so the other
     * methods then throw NullPointerException.
     */
    public SystemVibratorWrapper() throws RuntimeException {

    }

    public SystemVibratorWrapper(Context context) {
        // The cast fails with ClassCastException if the vibrator service is not a SystemVibrator.
        mSystemVibrator = (SystemVibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(final long[] pattern, final int repeat, final int magnitude) {
        mSystemVibrator.vibrate(pattern, repeat, magnitude);
    }

    public void vibrateImmVibe(int type, MagnitudeType magnitudeType) {
        mSystemVibrator.vibrateImmVibe(type, magnitudeType);
    }

    public int getMaxMagnitude() {
        return mSystemVibrator.getMaxMagnitude();
    }

    public void cancel() {
        mSystemVibrator.cancel();
    }
}
