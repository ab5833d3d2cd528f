// Stand-in for the vendor framework's android.util.GeneralUtil, which stock Android lacks.
package android.util;

import android.content.Context;

public final class GeneralUtil {
    private GeneralUtil() {
    }

    public static boolean hasSystemFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }
}
