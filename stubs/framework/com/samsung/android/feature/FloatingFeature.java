// Stand-in for the vendor framework's feature table, which stock Android lacks. A key's value is the
// system property of the same name (android.os.SystemProperties), else the caller's default.
package com.samsung.android.feature;

import android.os.SystemProperties;

public final class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    private FloatingFeature() {
    }

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public String getString(String key, String def) {
        String value = SystemProperties.get(key);
        return value == null || value.isEmpty() ? def : value;
    }

    public boolean getEnableStatus(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
