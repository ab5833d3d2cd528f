/*
 * Reports whether a lock state is enabled by calling isFMMLockEnabled on a LockPatternUtils
 * instance built from the Context.
 */
package com.samsung.messages.wrapper;

import android.content.Context;

import com.android.internal.widget.LockPatternUtils;
import com.sec.android.app.safetyassurance.reflector.MethodReflector;

public class LockPatternUtilsWrapper {

    LockPatternUtils mLockPatternUtils;

    public LockPatternUtilsWrapper()
    {
    }

    public LockPatternUtilsWrapper(Context context) {
        mLockPatternUtils = new LockPatternUtils(context);
    }

    public boolean isFMMLockEnabled() {
        // The method is found by name at run time; any result other than Boolean.TRUE, including
        // null, reads as false.
        return Boolean.TRUE.equals(MethodReflector.invoke(mLockPatternUtils, MethodReflector.getMethod(mLockPatternUtils.getClass(), "isFMMLockEnabled", (Class<?>[]) null)));
    }
}
