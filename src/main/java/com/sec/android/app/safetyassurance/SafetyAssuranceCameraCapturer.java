package com.sec.android.app.safetyassurance;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.secutil.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes one silent picture with the front camera and then one with the rear camera, saves them in
 * /Emergency next to the voice recordings and hands their MediaStore URIs to the service. A shot
 * that fails hands over null. All camera work runs on one HandlerThread, because the camera
 * delivers its callbacks on the looper of the thread that opened it.
 */
public class SafetyAssuranceCameraCapturer {
    private static final String TAG = "SafetyAssuranceCameraCapturer";

    // Shots in order: SHOT_FRONT, then the rear one.
    private static final int SHOT_FRONT = 0;
    private static final int SHOT_COUNT = 2;

    private Context mContext;
    private SafetyAssuranceService mService;
    private SafetyAssuranceOrientation mOrientation;
    private boolean mFirstPicture = true;
    private volatile boolean mTakingPicturesOver = false;

    private HandlerThread mCaptureThread;
    private Handler mCaptureHandler;
    private Camera mCamera;
    private SurfaceTexture mPreviewTexture;
    // Index of the shot in progress. Touched only on the capture thread.
    private int mShot = SHOT_FRONT;

    public SafetyAssuranceCameraCapturer(Context context, SafetyAssuranceService service, SafetyAssuranceOrientation orientation) {
        mContext = context;
        mService = service;
        mOrientation = orientation;
    }

    /**
     * On the first message the service waits on isTakingPicturesOver() and sends by itself. On a
     * repeat the capturer posts WORKTHREAD_SENDMSG when both shots have ended.
     */
    public void setFirstPicture(boolean bFirst) {
        mFirstPicture = bFirst;
    }

    public boolean isTakingPicturesOver() {
        return mTakingPicturesOver;
    }

    /**
     * Returns at once. The front and then the rear picture are taken on the capture thread.
     */
    public void CaptureFrontAndRearImage() {
        Log.d(TAG, "CaptureFrontAndRearImage : first[" + mFirstPicture + "]");
        mTakingPicturesOver = false;
        mShot = SHOT_FRONT;
        mCaptureThread = new HandlerThread(TAG);
        mCaptureThread.start();
        mCaptureHandler = new Handler(mCaptureThread.getLooper());

        mCaptureHandler.post(new Runnable() {
            public void run() {
                takeNextPicture();
            }
        });
    }

    private void takeNextPicture() {
        while (mShot < SHOT_COUNT) {
            int facing = (mShot == SHOT_FRONT) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            int cameraId = findCamera(facing);
            // On success the shot ends in the picture callback or the error callback.
            if (cameraId >= 0 && startShot(cameraId, mShot)) {
                return;
            }
            releaseCamera();
            deliverPicture(mShot, null);
            mShot++;
        }
        finishCapture();
    }

    private int findCamera(int facing) {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        Log.e(TAG, "findCamera : no camera facing " + facing);
        return -1;
    }

    private boolean startShot(final int cameraId, final int shot) {
        Log.d(TAG, "startShot : camera[" + cameraId + "] shot[" + shot + "]");
        try {
            mCamera = Camera.open(cameraId);
            if (mCamera == null || !mCamera.enableShutterSound(false)) {
                Log.e(TAG, "startShot : camera is null or the shutter sound cannot be disabled");
                return false;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setRotation(mOrientation.calculateOrientationForPicture(cameraId));
            mCamera.setParameters(params);
            mCamera.setErrorCallback(new Camera.ErrorCallback() {
                public void onError(int error, Camera camera) {
                    Log.e(TAG, "onError : " + error);
                    endShot(shot, null);
                }
            });
            // takePicture needs a running preview, and the preview needs a target.
            mPreviewTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mPreviewTexture);
            mCamera.startPreview();
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                public void onPictureTaken(byte[] data, Camera camera) {
                    Uri uri = null;
                    try {
                        uri = savePicture(data, shot);
                    } catch (Exception e) {
                        Log.e(TAG, "onPictureTaken : save failed", e);
                    }
                    endShot(shot, uri);
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startShot : failed", e);
            // The callback may already have ended this shot before the exception.
            return shot != mShot;
        }
    }

    /**
     * Ends a shot once. The next shot is posted rather than started here, so the camera is never
     * reopened from inside its own callback, whether that came through the looper or not.
     */
    private void endShot(int shot, Uri uri) {
        if (shot != mShot) {
            return;
        }
        releaseCamera();
        deliverPicture(shot, uri);
        mShot++;
        mCaptureHandler.post(new Runnable() {
            public void run() {
                takeNextPicture();
            }
        });
    }

    /**
     * Saves the JPEG in /Emergency and registers the path with MediaStore, as the voice recording
     * does. Returns null when MediaStore refuses it.
     */
    private Uri savePicture(byte[] data, int shot) throws IOException {
        String title = "Emergency_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()).toString()
                + (shot == SHOT_FRONT ? "_front" : "_rear");
        String path = SafetyAssuranceVocRec.getSaveDirPathCreated() + "/" + title + ".jpg";
        File file = new File(path);
        writeData(new FileOutputStream(file), data);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.e(TAG, "savePicture : uri is null");
            file.delete();
        }
        return uri;
    }

    private static void writeData(OutputStream out, byte[] data) throws IOException {
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private void deliverPicture(int shot, Uri uri) {
        if (shot == SHOT_FRONT) {
            mService.setFrontPictureUri(uri);
        } else {
            mService.setRearPictureUri(uri);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.setErrorCallback(null);
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "releaseCamera : stopPreview failed", e);
            }
            mCamera.release();
            mCamera = null;
        }
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }
    }

    private void finishCapture() {
        Log.d(TAG, "finishCapture : first[" + mFirstPicture + "]");
        // Set only after both URIs were handed over, since the service sends as soon as it sees it.
        mTakingPicturesOver = true;
        if (!mFirstPicture) {
            Handler workHandler = mService.getWorkHanler();
            if (workHandler != null) {
                Message msg = workHandler.obtainMessage();
                msg.what = SafetyAssuranceService.WORKTHREAD_SENDMSG;
                workHandler.sendMessage(msg);
            } else {
                Log.e(TAG, "finishCapture : work handler is null");
            }
        }
        mCaptureThread.quitSafely();
    }
}
