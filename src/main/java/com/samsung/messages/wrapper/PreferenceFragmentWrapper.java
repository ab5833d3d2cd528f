package com.samsung.messages.wrapper;

import android.preference.PreferenceFragment;
import android.widget.ListView;

/**
 * Static pass-through to PreferenceFragment. The fragment must be non-null; the list view is the
 * one the fragment created in onCreateView.
 */
public class PreferenceFragmentWrapper {

    public static ListView getListView(PreferenceFragment fragment) {
        return fragment.getListView();
    }
}
