// Stand-in for the vendor framework's carrier feature table, which stock Android lacks. A key is
// enabled when the system property of the same name is true.
package com.sec.android.app;

import android.os.SystemProperties;

public final class CscFeature {
    private static final CscFeature sInstance = new CscFeature();

    private CscFeature() {
    }

    public static CscFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String key) {
        return SystemProperties.getBoolean(key, false);
    }
}
