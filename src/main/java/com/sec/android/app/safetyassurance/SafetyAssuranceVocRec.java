/*
 * Records a voice clip from the microphone into an AMR narrowband file, moves it into an Emergency
 * folder on external storage and registers it in MediaStore. Callers run initRecording, then
 * startRecording, then saveRecording. initRecording frees the microphone from other recorders,
 * takes audio focus, starts watching for storage removal and prepares the recorder to write a
 * dot-prefixed file at the storage root. cancelRecording undoes all of it on any failure.
 * mMediaRecorderState enforces that order: start needs PREPARED and save needs RECORDING. Saving
 * also runs on its own when the recorder reports its duration or size limit. A successful save
 * hands the URI to the service and posts SAVR_ACTION_SAVED to its work handler, while recorder
 * errors post SAVR_ACTION_ERROR.
 */
package com.sec.android.app.safetyassurance;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.secutil.Log;

import com.sec.android.secmediarecorder.SecMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Serves as both listeners for the recorder it creates, so limit and error callbacks come back
 * into saveRecording and cancelRecording of the same instance.
 */
public class SafetyAssuranceVocRec implements SecMediaRecorder.OnErrorListener, SecMediaRecorder.OnInfoListener 
{
    private static final String TAG = "SafetyAssuranceVocRec";
    
    private Context mContext;
    private BroadcastReceiver mBroadcastReceiverSDCard;
    private AudioManager mAudioManager = null;
    private SAVRFormat mAudioFormat;
    private String mFileName;
    /**
     * Starts at INITIAL and changes only through setState, except in saveRecording, which resets
     * it directly before stopping.
     */
    private int mMediaRecorderState = SAMediaRecorderState.INITIAL;
    private SecMediaRecorder mMediaRecorder;
    /**
     * Full path of the temporary output file: the external storage root plus "/.voice". Every
     * session uses this same path.
     */
    private String mFileSaveHiddenPath;
    private String mFileSavePath;
    /**
     * Set to null at each initRecording so saveRecording can tell whether the MediaStore lookup or
     * insert produced a URI.
     */
    private Uri mLastSavedFileUri;
    private SafetyAssuranceService mSAService;
    /**
     * Taken from the service only when an init succeeds. While it is null, no SAVED or ERROR
     * messages are sent.
     */
    private Handler mHandler;
    /**
     * Message what codes for the service's work handler. SAVR_ACTION_SAVED is sent after a file is
     * registered; SAVR_ACTION_ERROR is sent when the recorder reports an error.
     */
    public static final int SAVR_ACTION_SAVED = 4;
    public static final int SAVR_ACTION_ERROR = 9999;
    /**
     * Poll step and poll count for waiting on other recorders in initRecording: 10 polls of 500
     * ms, about 5 seconds at most.
     */
    private static final long SLEEP_TIME = 500;
    private static final int MAX_WAIT_COUNT = 10;    
    
    /**
     * Codes stored in mMediaRecorderState. PAUSED is declared, but setState does not store it.
     */
    public static class SAMediaRecorderState
    {
        public static final int INITIAL = 1000;
        public static final int PREPARED = 1001;
        public static final int RECORDING = 1002;
		public static final int PAUSED = 1003;
		public static final int SAVED = 1004;            
    }
    
    public SafetyAssuranceVocRec(Context context)
    {
        mContext= context;
    }

    public int getMediaRecorderState()
    {
        Log.d(TAG, "getMediaRecorderState: " + mMediaRecorderState);
        return mMediaRecorderState;
    }
    
    /**
     * True when any app holds an active recording configuration, not only this recorder. Needs
     * mAudioManager, which initRecording sets.
     */
    public boolean isRecording()
    {
        Log.d(TAG, "isRecording: " + !mAudioManager.getActiveRecordingConfigurations().isEmpty());
        return !mAudioManager.getActiveRecordingConfigurations().isEmpty();
    }
    
    public synchronized boolean initRecording(int maxRecordTime, SafetyAssuranceService saService)
    {
        Log.d(TAG, "initRecording:  maxRecordTime=" + maxRecordTime);

        // Values above 16000 are rejected before any resource is touched. An accepted value
        // becomes the recorder's maximum duration, and reaching it triggers saveRecording through
        // onInfo.
        if (maxRecordTime > 16000)
        {
            return false;
        }
                        
        if(mAudioManager == null)
        {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        // Any active recording may hold the microphone, so three rec_save broadcasts ask other
        // recorders to save and stop.
        if (!mAudioManager.getActiveRecordingConfigurations().isEmpty() == true)
        {
            Log.e(TAG, "initRecording : isRecordActive() is true");

            mContext.sendBroadcast(new Intent("com.sec.android.app.voicenote.rec_save"));
            mContext.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec_save"));
            mContext.sendBroadcast(new Intent("com.samsung.media.fmradio.rec_save"));

            /* 
             * isRecordActive() may still return true right after sending the rec_save broadcasts,
             * so wait until the other recorders have stopped.
             */
            int i = MAX_WAIT_COUNT; // Max 5sec
            // wait() releases this object's monitor while sleeping, so other synchronized methods
            // can run during the poll. i starts at 10 and drops by one after each 500 ms wait that
            // still finds a recording. After the tenth such wait it reaches 0 and init gives up,
            // about 5 seconds in total.
            do{
                try {
                    wait(SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                if (!mAudioManager.getActiveRecordingConfigurations().isEmpty() == false)
                {
                    Log.e(TAG, "initRecording : isRecordActive() is false now. Go ahead.");
                    break;
                }
                
                if (--i <= 0)
                {
                    Log.e(TAG, "initRecording : isRecordActive() is still true. Recording is skipped");
                    return false;
                }
                else
                {
                    Log.e(TAG, "initRecording : isRecordActive() is still true. [" + i + "]");                  
                }
            }while(i > 0);

        }
        mLastSavedFileUri = null;

        // The storage receiver is registered before focus is requested so an unmount or bad
        // removal during the rest of the session cancels it. The focus failure path below
        // unregisters it again.
        registerBroadcastReceiverSDCard(true);

        // Drops any focus still held by this listener before requesting it afresh.
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        if (!requestAudioFocus())
        {
            Log.e(TAG, "initRecording: requestAudioFocus() is failed");
            registerBroadcastReceiverSDCard(false);
            return false;
        }

        // Frees a recorder left from an earlier session before the field is replaced by a new one.
        releaseMediaRecorder();

        mAudioFormat = new SAVRFormat();
        // The timestamp name is chosen now and only used at save time, so it reflects when
        // recording was prepared, not when it was saved.
        mFileName = createNewFileName();
        mFileSaveHiddenPath = getSaveHiddenDirPathCreated() + "/.voice";

        Log.secD(TAG, "initRecording: mFileName is " + mFileName + " mFileSaveHiddenPath is " +  mFileSaveHiddenPath);

        // Source and output format are set before the output file, encoder settings and prepare().
        // An IllegalStateException or IOException from any step cancels the session and returns
        // false.
        mMediaRecorder = new SecMediaRecorder();

        try
        {
            mAudioManager.setParameters("samsungrecord_ns=off");
            
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(mAudioFormat.getOutputFormat());
            // 16000 × 1000 = 16,000,000 bytes. Reaching it fires the max file size info, which
            // saves the recording.
            mMediaRecorder.setMaxFileSize(mAudioFormat.getWarningSize()*1000);
            mMediaRecorder.setMaxDuration(maxRecordTime);
            mMediaRecorder.setOutputFile(mFileSaveHiddenPath);

            mMediaRecorder.setAudioEncodingBitRate(mAudioFormat.getAudioEncodingBitrate());
            mMediaRecorder.setAudioChannels(1); // Currently Mono Channel
            mMediaRecorder.setAudioSamplingRate(mAudioFormat.getAudioSamplingRate());
            mMediaRecorder.setAudioEncoder(mAudioFormat.getAudioEncoder());

            mMediaRecorder.setDurationInterval(1000); // 1sec
            mMediaRecorder.setFileSizeInterval(768);
            mMediaRecorder.setAuthor(1);
            mMediaRecorder.prepare();
            // Listeners are attached only after prepare succeeds, so a failed setup produces no
            // error or info callbacks on this object.
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnInfoListener(this);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            cancelRecording();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            cancelRecording();
            return false;
        }

        // The service and its handler are stored only once setup has succeeded.
        mSAService = saService;
        mHandler = mSAService.getWorkHanler();
        setState(SAMediaRecorderState.PREPARED);
        
        return true;
    }

    public synchronized boolean startRecording()
    {
        Log.d(TAG, "startRecording: ");

        // A second call fails, because after the first start the state is RECORDING.
        if (mMediaRecorderState != SAMediaRecorderState.PREPARED)
        {
            Log.e(TAG, "startRecording: mMediaRecorderState is " + mMediaRecorderState);
            return false;
        }

        try
        {
            // Any runtime failure here, IllegalStateException included, cancels the session: the
            // temporary file is deleted and focus and the receiver are released.
            mMediaRecorder.start();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            cancelRecording();
            return false;
        }
        catch (RuntimeException re)
        {
            re.printStackTrace();
            cancelRecording();
            return false;
        }

        setState(SAMediaRecorderState.RECORDING);

        return true;
    }

    public synchronized boolean saveRecording()
    {
        Log.d(TAG, "saveRecording: ");

        // Both limit callbacks and outside callers can reach this method, and only the first of
        // them sees RECORDING.
        if (mMediaRecorderState != SAMediaRecorderState.RECORDING)
        {
            Log.e(TAG, "saveRecording:  mMediaRecorderState is " + mMediaRecorderState );
            return false;
        }

        // Setting INITIAL before stop makes releaseMediaRecorder skip reset() and only release. It
        // also makes any later save call fail the guard above.
        mMediaRecorderState = SAMediaRecorderState.INITIAL;

        long fileDuration;

        try
        {
            mMediaRecorder.stop();
            releaseMediaRecorder();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            cancelRecording();
            return false;
        }

        // The final path is the Emergency directory plus the name chosen at init plus ".amr".
        mFileSavePath = getSaveDirPathCreated() + "/" + mFileName + mAudioFormat.getExtension();

        Log.secD(TAG, "saveRecording:  mFileSavePath is " + mFileSavePath );
        String value;

        try
        {
            // Duration is read from the temporary file before it is moved. A missing value makes
            // parseLong throw, and the outer catch turns that into a cancel.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                retriever.setDataSource(mFileSaveHiddenPath);
                value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            }
            finally
            {
                retriever.release();
            }
            fileDuration  = Long.parseLong(value);
            
            // Clips of 0 to 999 ms are discarded: cancelRecording deletes the temporary file and
            // nothing is registered.
            if(fileDuration >= 0 && fileDuration < 1000L)
            {
                Log.e(TAG, "saveRecording:  fileDuration is " + fileDuration );
                cancelRecording();
                return false;
            }

            // Called again so the Emergency directory exists right before the rename, even if it
            // was removed after the path was built.
            getSaveDirPathCreated();

            File hiddenFile = new File(mFileSaveHiddenPath);
            File saveFile = new File(mFileSavePath);

            // renameTo moves the temporary file into the Emergency directory. If that fails,
            // cancelRecording deletes the temporary file.
            if (!hiddenFile.renameTo(saveFile))
            {
                Log.e(TAG, "saveRecording:  rename is failed");
                cancelRecording();
                return false;
            }

            try
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.Media.TITLE, mFileName);
                contentValues.put(MediaStore.Audio.Media.MIME_TYPE, mAudioFormat.getMimeType());
                contentValues.put(MediaStore.Audio.Media.DATA, mFileSavePath);

                contentValues.put(MediaStore.Audio.Media.DURATION, fileDuration);
                contentValues.put(MediaStore.Audio.Media.SIZE, saveFile.length());
                // MediaStore keeps modification time in seconds, so the millisecond value from
                // lastModified() is divided by 1000.
                contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, saveFile.lastModified() / 1000);

                contentValues.put("recordingtype", 1);
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC,0);

                // Looks for an existing row with the same file path, for example when two
                // recordings get the same second-resolution name. An existing row is reused
                // instead of inserting another.
                StringBuilder where = new StringBuilder();
                where.append(MediaStore.Audio.Media.DATA).append("=\"").append(mFileSavePath).append("\"");
                String[] selection = { MediaStore.Audio.Media._ID };
                Cursor c = null;
                try
                {
                    c = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  selection, where.toString(), null, null);
                    // A null cursor or a failed query or insert leaves mLastSavedFileUri null, and
                    // the check below treats that as failure.
                    if (c != null){
                        if(c.getCount() == 0){
                            mLastSavedFileUri = mContext.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }else{
                            c.moveToFirst();
                            // Rebuilds the content URI from the external audio URI's path and the
                            // row id in column 0, the only column requested.
                            mLastSavedFileUri = Uri.parse("content://media" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/" + c.getLong(0));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (c != null)
                    {
                        c.close();
                    }
                }

                // cancelRecording only deletes the temporary path, so the moved file is deleted
                // here too, leaving no unregistered clip in the Emergency directory.
                if ( mLastSavedFileUri == null)
                {
                    Log.e(TAG, "saveRecording:  mLastSavedFileUri is null ");
                    cancelRecording();
                    if (mFileSavePath != null)
                    {
                        if (!saveFile.delete())
                            Log.w(TAG, "saveRecording: Failed to delete savefile");
                    }

                    return false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                cancelRecording();
                if (mFileSavePath != null)
                    saveFile.delete();
                return false;
            }
            setState(SAMediaRecorderState.SAVED);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            cancelRecording();
            return false;
        }

        // Success also runs the cleanup: the recorder is released, the storage receiver
        // unregistered and focus abandoned. The state is also set back to INITIAL, so the SAVED
        // state set just above does not remain.
        cancelRecording();

        try {
            mAudioManager.setParameters("samsungrecord_ns=off");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tell the working thread that the recording is saved.
        if (mHandler != null)
        {
            // The URI is handed to the service before the message is posted, so it is already set
            // when the handler processes SAVR_ACTION_SAVED.
            mSAService.setVocRecUri(mLastSavedFileUri);
            Message msg = mHandler.obtainMessage();
            msg.what = SafetyAssuranceVocRec.SAVR_ACTION_SAVED;
            mHandler.sendMessage(msg);
        }

        return true;
    }

    /**
     * Can be called at any stage and always returns true. Its steps tolerate work already undone:
     * release skips a null recorder and unregister skips a null receiver.
     */
    public synchronized boolean cancelRecording()
    {
        Log.d(TAG, "cancelRecording: ");

        try {
             mAudioManager.setParameters("samsungrecord_ns=off");
        } catch (Exception e) {
        e.printStackTrace();
        }

        releaseMediaRecorder();

        // After a successful save the temporary file has already been moved, so this delete finds
        // nothing and only logs.
        if (mFileSaveHiddenPath != null)
        {
            File f = new File(mFileSaveHiddenPath);
            if (!f.delete())
                Log.w(TAG, "cancelRecording: Failed to delete file");
        }

        setState(SAMediaRecorderState.INITIAL);

        registerBroadcastReceiverSDCard(false);

        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        return true;
    }

    /**
     * reset() runs only when the state is not INITIAL, that is after prepare or start. Clearing
     * the reference makes a second call do nothing.
     */
    public boolean releaseMediaRecorder()
    {
        Log.d(TAG, "releaseMediaRecorder: ");

        if (mMediaRecorder != null)
        {
            if (mMediaRecorderState != SAMediaRecorderState.INITIAL)
            {
                mMediaRecorder.reset();
            }

            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        return true;
    }

    /**
     * Only INITIAL, PREPARED, RECORDING and SAVED are stored. Any other value, PAUSED included,
     * leaves the state unchanged.
     */
    private void setState(int recorderStateOrCommand)
    {
        Log.d(TAG, "setState: " + recorderStateOrCommand);

        switch (recorderStateOrCommand)
        {
            case SAMediaRecorderState.INITIAL:
                mMediaRecorderState = recorderStateOrCommand;
                break;

            case SAMediaRecorderState.PREPARED:
                mMediaRecorderState = recorderStateOrCommand;
                break;

            case SAMediaRecorderState.RECORDING:
                mMediaRecorderState = recorderStateOrCommand;
                break;
            case SAMediaRecorderState.SAVED:
                mMediaRecorderState = recorderStateOrCommand;
                break;
        }
    }

    /**
     * The error message is posted before cancelling, so the handler learns of the failure even
     * though cancelRecording then ends the session.
     */
    @Override
    public void onError(SecMediaRecorder mr, int what, int extra)
    {
        Log.e(TAG, "onError:  what is " + what + " extra is " + extra);
        if (mHandler != null)
        {
            Message msg = mHandler.obtainMessage();
            msg.what = SafetyAssuranceVocRec.SAVR_ACTION_ERROR;
            mHandler.sendMessage(msg);
        }
        cancelRecording();
    }

    /**
     * Both limit events end in saveRecording, so a clip that reaches maxRecordTime or the
     * 16,000,000-byte cap is kept. Other info codes are ignored.
     */
    @Override
    public void onInfo(SecMediaRecorder mr, int what, int extra)
    {
        switch (what)
        {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            {
                Log.e(TAG, "onInfo:  what is " + what + " extra is " + extra);
                saveRecording();
                break;
            }
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
            {
                saveRecording();
                break;
            }
        }
    }

    /**
     * Every focus change is only logged; losing focus neither pauses nor stops the recording.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
            public void onAudioFocusChange(int focusChange)
            {
                Log.e(TAG, "onAudioFocusChange:  focusChange is " + focusChange + " getMediaRecorderState() is " + getMediaRecorderState());

                switch (focusChange)
                {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        break;

                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;

                    default:
                        break;
                }
            }
    };
    /**
     * Request audio focus up to 5 times.
     */
    private boolean requestAudioFocus()
    {    	
        // Any final result other than FAILED counts as success. Example: FAILED, FAILED, GRANTED
        // stops on the third try and returns true.
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        for (int i=0; i < 5; i++)
        {
        	result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        	if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
	            break;
        }
        return (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED);
    }

    /**
     * getTimeInMillis gives epoch milliseconds, which the calendar's time zone does not change.
     * DateFormat then formats them with a 24-hour kk field that runs from 1 to 24.
     */
    private String createNewFileName()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        Time time = new Time();
        TimeZone timezone = TimeZone.getTimeZone(time.timezone);
        calendar.setTimeZone(timezone);
        long lCurrentTime = calendar.getTimeInMillis();

        return "Emergency_" + DateFormat.format("yyyyMMdd_kkmmss", lCurrentTime).toString();
    }

    /**
     * A failure to create the directory is only logged and the path is returned anyway. A later
     * rename into a missing directory then fails, and saveRecording cancels.
     */
    public static String getSaveDirPathCreated()
    {
        // Make sure the Emergency directory exists.
        String dirpath = Environment.getExternalStorageDirectory().getPath() + "/Emergency";
        File dir = new File(dirpath);

        if (!dir.isDirectory() && !dir.mkdirs())
            Log.w(TAG, " getSaveDirPathCreated : mkdir() failure or if the directory already existed");

        return dirpath;
    }

    /**
     * Returns the external storage root itself; initRecording appends the temporary file name.
     */
    public static String getSaveHiddenDirPathCreated()
    {
        String dirpath = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(dirpath);

        if (!dir.isDirectory() && !dir.mkdirs())
            Log.w(TAG, "getSaveHiddenDirPathCreated : mkdir() failure or if the directory already existed");

        return dirpath;
    }

    /**
     * Each call with true creates and registers a fresh receiver. A call with false unregisters
     * the current one if present and clears it, so repeated false calls are harmless.
     */
    private void registerBroadcastReceiverSDCard(boolean register)
    {
        Log.d(TAG, "registerBroadcastReceiverSDCard: " + register);

        if (register)
        {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            // Media mount intents carry file: data URIs, so without this scheme the filter would
            // match none of these actions.
            iFilter.addDataScheme("file");

            mBroadcastReceiverSDCard = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    Log.d(TAG, "onReceive: " + intent);

                    // Only unmount and bad removal cancel the session; the other filtered actions
                    // are only logged.
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
                    	cancelRecording();
                    }
                    else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)){
                    	cancelRecording();
                    }
                }
            };

            mContext.registerReceiver(mBroadcastReceiverSDCard, iFilter);
        }
        else
        {
            if (mBroadcastReceiverSDCard != null)
            {
                mContext.unregisterReceiver(mBroadcastReceiverSDCard);
                mBroadcastReceiverSDCard = null;
            }
        }
    }

    /**
     * Fixed AMR narrowband settings: 8000 Hz sampling at 12200 bits per second, which is about
     * 1525 bytes of audio per second.
     */
    public static class SAVRFormat
    {
        public int getOutputFormat()
        {
            return MediaRecorder.OutputFormat.AMR_NB;
        }

        public int getAudioEncodingBitrate()
        {
            return 12200;
        }

        public int getAudioEncoder()
        {
            return MediaRecorder.AudioEncoder.AMR_NB;
        }

        public int getAudioSamplingRate()
        {
            return 8000;
        }

        public String getExtension()
        {
            return ".amr";
        }

        public String getMimeType()
        {
            return "audio/amr";
        }

        /**
         * initRecording multiplies this by 1000 to set the recorder's maximum file size.
         */
        public int getWarningSize()
        {
            return 16000;
        }
    }

}
