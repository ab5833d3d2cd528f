package com.samsung.messages.wrapper;

import android.content.Context;

import com.android.internal.widget.LockPatternUtils;

/**
 * The no-argument constructor leaves mLockPatternUtils null, so isFMMLockEnabled then throws
 * NullPointerException.
 */
public class LockPatternUtilsWrapper {

    LockPatternUtils mLockPatternUtils;

    public LockPatternUtilsWrapper()
    {
    }

    public LockPatternUtilsWrapper(Context context) {
        mLockPatternUtils = new LockPatternUtils(context);
    }

    public boolean isFMMLockEnabled() {
        return mLockPatternUtils.isFMMLockEnabled();
    }
}
