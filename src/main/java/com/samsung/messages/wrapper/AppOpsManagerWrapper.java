/*
 * Wraps the system AppOpsManager to query and grant the write-SMS app op for one uid and package;
 * only the Context constructor sets the manager that both methods use.
 */
package com.samsung.messages.wrapper;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsManagerWrapper {

    private static final String TAG = "Mms/AppOpsManagerWrapper";

    private AppOpsManager mAppOps;

    public AppOpsManagerWrapper()
    {
    }

    public AppOpsManagerWrapper(Context context) {
        mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    public int checkWriteSmsOp(int uId, String packageName) {
        return mAppOps.checkOp(AppOpsManager.OP_WRITE_SMS,
                uId, packageName);
    }

    /**
     * Always sets MODE_ALLOWED; no other mode can be set through this wrapper.
     */
    public void setWriteSmsOp(int uId, String packageName) {
        mAppOps.setMode(AppOpsManager.OP_WRITE_SMS, uId, packageName,
                AppOpsManager.MODE_ALLOWED);
    }
}
