/*
 * Contract for an object that builds a Dialog on request for a given integer id.
 */
package com.sec.android.app.safetyassurance.settings;

import android.app.Dialog;

public interface DialogCreatable {
    Dialog onCreateDialog(int id);
}
