/*
 * Drives the device vibrator through the platform SystemVibrator, reaching its extended vibrate,
 * vibrateImmVibe and getMaxMagnitude methods by name at run time, while cancel is called directly.
 */
package com.samsung.messages.wrapper;

import android.content.Context;
import android.os.SystemVibrator;

import com.sec.android.app.safetyassurance.reflector.MethodReflector;

public class SystemVibratorWrapper {

    private static final String TAG = "Mms/SystemVibratorWrapper";

    private SystemVibrator mSystemVibrator;

    public SystemVibratorWrapper() throws RuntimeException {

    }

    public SystemVibratorWrapper(Context context) {
        // The cast requires the vibrator service to be a SystemVibrator; otherwise construction
        // throws ClassCastException.
        mSystemVibrator = (SystemVibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(final long[] pattern, final int repeat, final int magnitude) {
        MethodReflector.invoke(mSystemVibrator, MethodReflector.getMethod(mSystemVibrator.getClass(), "vibrate", long[].class, int.class, int.class), pattern, repeat, magnitude);
    }

    public void vibrateImmVibe(int type, Object magnitudeType) {
        // The parameter type is looked up by its binary name, where "$" marks MagnitudeType as a
        // nested class of SystemVibrator.
        MethodReflector.invoke(mSystemVibrator, MethodReflector.getMethod(mSystemVibrator.getClass(), "vibrateImmVibe", int.class, MethodReflector.getClass("android.os.SystemVibrator$MagnitudeType")), type, magnitudeType);
    }

    public int getMaxMagnitude() {
        Object maxMagnitude = MethodReflector.invoke(mSystemVibrator, MethodReflector.getMethod(mSystemVibrator.getClass(), "getMaxMagnitude", (Class<?>[]) null));
        // A null result gives 0 instead of failing on unboxing.
        return maxMagnitude != null ? (Integer) maxMagnitude : 0;
    }

    public void cancel() {
        mSystemVibrator.cancel();
    }
}
