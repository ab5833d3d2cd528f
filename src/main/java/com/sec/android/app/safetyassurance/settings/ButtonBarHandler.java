/*
 * Contract for a screen that may have a Next button: hasNextButton reports whether one exists and
 * getNextButton returns it.
 */
package com.sec.android.app.safetyassurance.settings;

import android.widget.Button;

public interface ButtonBarHandler {
    boolean hasNextButton();
    Button getNextButton();
}
