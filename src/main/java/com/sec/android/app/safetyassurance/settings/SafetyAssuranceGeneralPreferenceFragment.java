package com.sec.android.app.safetyassurance.settings;

import android.content.ContentResolver;
import android.preference.PreferenceFragment;

/**
 * Base of the settings fragments: reaches the hosting activity's content resolver and finishes it.
 */
public abstract class SafetyAssuranceGeneralPreferenceFragment extends PreferenceFragment {

    protected ContentResolver getContentResolver() {
        return getActivity().getContentResolver();
    }

    protected void finish() {
        getActivity().finish();
    }
}
