// Stand-in for the vendor framework's SecMediaRecorder, which stock Android lacks. The machine has no
// microphone: like a device recorder, it creates its output file when prepared, writes it (AMR, silence)
// and, once the maximum duration has passed, tells its info listener MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
package com.sec.android.secmediarecorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;

public class SecMediaRecorder extends MediaRecorder {
    public interface OnErrorListener {
        void onError(SecMediaRecorder mr, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(SecMediaRecorder mr, int what, int extra);
    }

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private static final int NO_DATA_FRAME = 0x7C; // an AMR frame that decodes to silence
    private static final int FRAMES_PER_SECOND = 50;

    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private String mPath;
    private int mMaxDuration;
    private long mStarted;
    private OnInfoListener mInfoListener;

    private final Runnable mMaxDurationReached = new Runnable() {
        public void run() {
            if (mInfoListener != null) {
                mInfoListener.onInfo(SecMediaRecorder.this, MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            }
        }
    };

    public void setDurationInterval(int interval) {
    }

    public void setFileSizeInterval(int interval) {
    }

    public void setAuthor(int author) {
    }

    @Override
    public void setOutputFile(String path) {
        super.setOutputFile(path);
        mPath = path;
    }

    @Override
    public void setMaxDuration(int maxDurationMs) {
        super.setMaxDuration(maxDurationMs);
        mMaxDuration = maxDurationMs;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void prepare() throws IOException {
        super.prepare();
        if (mPath != null) {
            new FileOutputStream(mPath).close();
        }
    }

    @Override
    public void start() {
        super.start();
        mStarted = android.os.SystemClock.uptimeMillis();
        if (mMaxDuration > 0) {
            mHandler.postDelayed(mMaxDurationReached, mMaxDuration);
        }
    }

    @Override
    public void stop() {
        super.stop();
        mHandler.removeCallbacks(mMaxDurationReached);
        long millis = android.os.SystemClock.uptimeMillis() - mStarted;
        if (mMaxDuration > 0) {
            millis = Math.min(millis, mMaxDuration);
        }
        // Where a device recorder writes what it picked up, this replaces the empty file from
        // prepare() with one silent frame per 20 ms of uptime since start(), capped at the maximum
        // duration: 2,500 ms gives 125 frames after the 6-byte header, 131 bytes, and under 20 ms
        // still gives one frame.
        writeSilence(millis);
    }

    @Override
    public void reset() {
        mHandler.removeCallbacks(mMaxDurationReached);
        super.reset();
    }

    @Override
    public void release() {
        mHandler.removeCallbacks(mMaxDurationReached);
        super.release();
    }

    private void writeSilence(long millis) {
        if (mPath == null) {
            return;
        }
        int frames = (int) Math.max(1, millis * FRAMES_PER_SECOND / 1000);
        byte[] data = new byte[AMR_HEADER.length + frames];
        System.arraycopy(AMR_HEADER, 0, data, 0, AMR_HEADER.length);
        java.util.Arrays.fill(data, AMR_HEADER.length, data.length, (byte) NO_DATA_FRAME);
        try (FileOutputStream out = new FileOutputStream(mPath)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
