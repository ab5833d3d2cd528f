/*
 * Forwards connectivity queries and network requests to ConnectivityManager, while turning mobile
 * data on or off goes through TelephonyManager instead. Both managers are fetched once in the
 * Context constructor, so an instance made with the no-argument constructor holds neither.
 */
package com.samsung.messages.wrapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;

public class ConnectivityManagerWrapper {

    private static final String TAG = "Mms/ConnectivityManagerWrapper";

    private ConnectivityManager mConnectivityManager;
    private TelephonyManager mTelephonyManager;

    public ConnectivityManagerWrapper()
    {
    }

    public ConnectivityManagerWrapper(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String[] getTetherableUsbRegexs() {
        return mConnectivityManager.getTetherableUsbRegexs();
    }

    public boolean getMobileDataEnabled() {
        return mConnectivityManager.getMobileDataEnabled();
    }

    public NetworkInfo getNetworkInfo(int networkType) {
        return mConnectivityManager.getNetworkInfo(networkType);
    }

    /**
     * Writes through TelephonyManager, whereas getMobileDataEnabled reads from
     * ConnectivityManager, so the read and the write are served by different system services.
     */
    public void setMobileDataEnabled(boolean enabled) {
        mTelephonyManager.setDataEnabled(enabled);
    }

    /**
     * Pass the same callback object that was given to requestNetwork, since the platform uses it
     * to find the request to release.
     */
    public void unregisterNetworkCallback(ConnectivityManager.NetworkCallback networkCallback) {
        mConnectivityManager.unregisterNetworkCallback(networkCallback);
    }

    public void requestNetwork(NetworkRequest  networkRequest, ConnectivityManager.NetworkCallback networkCallback) {
        mConnectivityManager.requestNetwork(networkRequest, networkCallback);
    }
}
