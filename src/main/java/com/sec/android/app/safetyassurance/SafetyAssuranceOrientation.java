/*
 * Tracks device orientation, rounded to the nearest multiple of 90 degrees, and combines it with
 * camera info captured at construction to give the rotation for a taken picture. open starts an
 * OrientationEventListener, close disables and discards it, and the listener callback stores each
 * reading under the object's lock, which calculateOrientationForPicture reads through. Until a
 * reading arrives the calculation uses a fixed rotation per camera facing.
 */
package com.sec.android.app.safetyassurance;

import android.content.Context;
import android.hardware.Camera;
import android.util.secutil.Log;
import android.view.OrientationEventListener;

public class SafetyAssuranceOrientation {
    private static final String TAG = "SafetyAssuranceOrientation";

    private Context     mContext = null;
    private OrientationEventListener mOrientationListener = null;
    /**
     * Stays ORIENTATION_UNKNOWN until the first known reading, which sends
     * calculateOrientationForPicture to its fixed fallback.
     */
    private int mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private Camera.CameraInfo[] mCameraInfo;
    private int mNumberOfCameras;

    /**
     * Camera count and info are read once here, so a CameraNumber passed later must be below the
     * count found at this point.
     */
    public SafetyAssuranceOrientation(Context context) {
        mContext = context;
        mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
        mCameraInfo = new Camera.CameraInfo[mNumberOfCameras];
        for(int i = 0; i<mNumberOfCameras; i++) {
            mCameraInfo[i] = new Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i, mCameraInfo[i]);
        }
    }

    public void open(){
        Log.d(TAG, "open");
        startOrientationListener();
    }

    public void close() {
        Log.d(TAG, "close");
        stopOrientationListener();
    }

    private void startOrientationListener() {
        // The listener is built only when none exists and enabled on every call;
        // stopOrientationListener nulls it, so the next open builds a new one.
        if (mOrientationListener == null) {
            Log.d(TAG, "startOrientationListener - START!!!");
            mOrientationListener = new OrientationEventListener(mContext) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation != ORIENTATION_UNKNOWN) {
                        setLastOrientation(roundOrientation(orientation));
                    }
                }
            };
        }
        mOrientationListener.enable();
    }

    private void stopOrientationListener() {
        if (mOrientationListener != null) {
            Log.d(TAG, "stopOrientationListener - END!!!");
            mOrientationListener.disable();
            mOrientationListener = null;
        } else {
            Log.e(TAG, "stopOrientationListener is null");
        }
    }

    /**
     * Adds 45 and truncates to a multiple of 90, then wraps 360 to 0: 44 gives 0, 45 gives 90, and
     * 316 gives 360 and then 0.
     */
    private int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    private void setLastOrientation(int orientation) {
        synchronized (this) {
            mLastOrientation = orientation;
        }
    }

    private int getLastOrientation() {
        synchronized (this) {
            synchronized (this) {
                return mLastOrientation;
            }
        }
    }

    // Rotation for a picture from the given camera; falls back to a fixed
    // value per facing when the device orientation is unknown
    protected int calculateOrientationForPicture(int CameraNumber) {
        int rotation;
        int dev_orientation = getLastOrientation();
        if (dev_orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            Camera.CameraInfo info = mCameraInfo[CameraNumber];
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras subtract the device rotation and back cameras add it; sensor
                // orientation 270 with device 90 gives (270 - 90 + 360) % 360 = 180 for front, and
                // sensor 90 with device 90 gives 180 for back.
                rotation = (info.orientation - dev_orientation + 360) % 360;
            } else {
                rotation = (info.orientation + dev_orientation) % 360;
            }
        } else {
            Log.secI(TAG,"calculateOrientationForPicture : Final orientation is ORIENTATION_UNKNOWN");
            Camera.CameraInfo info = mCameraInfo[CameraNumber];
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = 270;
            } else {
                rotation = 90;
            }
        }

        Log.secI(TAG, "calculateOrientationForPicture : criteria for camera - " + rotation);
        return rotation;
    }

    /**
     * Returns the internal array itself, so changes to its entries change what
     * calculateOrientationForPicture reads.
     */
    public Camera.CameraInfo[] getCameraInfo() {
        return mCameraInfo;
    }

}
