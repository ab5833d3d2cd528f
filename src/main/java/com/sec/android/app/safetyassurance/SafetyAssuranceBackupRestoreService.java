/*
 * Answers a backup or restore request intent. onHandleIntent checks the action and the save path.
 * A backup builds a JSON tree in exportSettings, then passes it through encrypt and writeFile. A
 * restore runs readFile, then decrypt, then importSettings. A request with a known action gets a
 * response broadcast with a result, an error code and a byte size, even when the work throws an
 * exception. A request with no action or an unknown one gets no response, and the finally block
 * runs in every case.
 */
package com.sec.android.app.safetyassurance;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.secutil.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backs up and restores the emergency message settings for a backup app, one request at a time
 * on the IntentService worker thread. The file holds the app's own Settings.System keys and
 * preferences as JSON. With a session key it is AES encrypted: a random IV comes first, then, for
 * security level 1 or more, a PBKDF2 salt; a lower level derives the key with SHA-256.
 */
public class SafetyAssuranceBackupRestoreService extends IntentService {
    private static final String TAG = "SafetyAssuranceBackupRestoreService";

    /**
     * Each request action has its own response action: a backup request is answered with
     * ACTION_RESPONSE_BACKUP and a restore request with ACTION_RESPONSE_RESTORE.
     */
    private static final String ACTION_REQUEST_BACKUP = "com.samsung.android.intent.action.REQUEST_BACKUP_SAFTY_SETTING";
    private static final String ACTION_REQUEST_RESTORE = "com.samsung.android.intent.action.REQUEST_RESTORE_SAFTY_SETTING";
    private static final String ACTION_RESPONSE_BACKUP = "com.samsung.android.intent.action.RESPONSE_BACKUP_SAFTY_SETTING";
    private static final String ACTION_RESPONSE_RESTORE = "com.samsung.android.intent.action.RESPONSE_RESTORE_SAFTY_SETTING";

    /**
     * Name of the file created or read inside the SAVE_PATH directory given by the request.
     */
    private static final String BACKUP_FILE_NAME = "SafetyAssurance.bk";

    /**
     * RESULT and ERR_CODE values of the response broadcast. onHandleIntent starts at RESULT_FAIL
     * with ERR_UNKNOWN, and only a completed backup or restore moves them to RESULT_SUCCESS with
     * ERR_NONE.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    /**
     * ERR_STORAGE comes from an IOException. ERR_INVALID_DATA comes from a missing path or file, a
     * crypto failure or bad JSON. Any other RuntimeException leaves ERR_UNKNOWN.
     */
    public static final int ERR_NONE = 0;
    public static final int ERR_UNKNOWN = 1;
    public static final int ERR_STORAGE = 2;
    public static final int ERR_INVALID_DATA = 3;

    // Settings.System keys written by this app. Runtime state (sos_mode, block_emergency_message)
    // is left out.
    private static final String[] SYSTEM_KEYS = {
        "send_emergency_message", "send_b_emergency_message", "send_dual_captured_image",
        "send_vocrec", "automatic_sending_interval", "the_string_of_emergency_message",
        "emergency_buzzer", "emergency_buzzer_sound", "user_agree_to_use_location_service"
    };
    // FirstLaunch must come along, or the first settings screen overwrites the restored values.
    private static final String LAUNCH_PREF = "FirstLaunchPreference";
    /**
     * Key under "prefs" in the backup JSON for the default shared preferences. LAUNCH_PREF is both
     * a JSON key and a preferences file name.
     */
    private static final String DEFAULT_PREF = "default";

    /**
     * The IV is one AES block, as CBC needs. The salt is only present above level 0, so a level 1
     * header is 32 bytes and a level 0 header is 16.
     */
    private static final int IV_SIZE = 16;
    private static final int SALT_SIZE = 16;
    /**
     * A file can only be restored with the same iteration count, and the same 256-bit key length
     * in getCipher, that it was written with.
     */
    private static final int PBKDF2_ITERATIONS = 1000;

    /**
     * The name passed to IntentService names its worker thread.
     */
    public SafetyAssuranceBackupRestoreService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A null intent or one without an action is dropped with no response broadcast; the
            // finally block still runs.
            if (intent == null || intent.getAction() == null) {
                Log.e(TAG, "onHandleIntent : no request");
                return;
            }
            String action = intent.getAction();
            // Anything other than the two request actions returns early, so from here a false
            // backup means restore.
            boolean backup = ACTION_REQUEST_BACKUP.equals(action);
            if (!backup && !ACTION_REQUEST_RESTORE.equals(action)) {
                Log.e(TAG, "onHandleIntent : unknown action " + action);
                return;
            }
            String savePath = intent.getStringExtra("SAVE_PATH");
            String sessionKey = intent.getStringExtra("SESSION_KEY");
            // SECURITY_LEVEL defaults to -1 when absent. headerSize and getCipher treat that like
            // 0: a 16-byte IV header and a SHA-256 key.
            int securityLevel = intent.getIntExtra("SECURITY_LEVEL", -1);
            Log.d(TAG, "onHandleIntent : " + action + " ACTION[" + intent.getIntExtra("ACTION", -1)
                    + "] SECURITY_LEVEL[" + securityLevel + "]");
            Log.secD(TAG, "onHandleIntent : SAVE_PATH[" + savePath + "] SOURCE[" + intent.getStringExtra("SOURCE") + "]");

            // Defaults for the response. They stay at RESULT_FAIL and ERR_UNKNOWN when a
            // RuntimeException interrupts the work, and size stays 0 if the failure comes before
            // the data exists.
            int result = RESULT_FAIL;
            int errCode = ERR_UNKNOWN;
            int size = 0;
            // A null or empty SAVE_PATH leaves file null. A restore also needs an existing regular
            // file; a backup creates the file, and its parent directories, in writeFile.
            File file = TextUtils.isEmpty(savePath) ? null : new File(savePath, BACKUP_FILE_NAME);
            if (file == null || (!backup && !file.isFile())) {
                Log.e(TAG, "onHandleIntent : no save path or nothing to restore");
                errCode = ERR_INVALID_DATA;
            } else {
                try {
                    if (backup) {
                        // Backup order is JSON text as UTF-8, then encrypt (which returns the
                        // input as is without a session key), then write. size is the length
                        // written, header included.
                        byte[] data = encrypt(exportSettings().toString().getBytes(StandardCharsets.UTF_8), sessionKey, securityLevel);
                        size = data.length;
                        writeFile(file, data);
                    } else {
                        // Restore reverses the backup order: read, decrypt, parse. size is the
                        // file length as read, before decryption. A wrong key or a damaged file
                        // fails either in decrypt or in JSON parsing, and both give
                        // ERR_INVALID_DATA.
                        byte[] data = readFile(file);
                        size = data.length;
                        importSettings(new JSONObject(new String(decrypt(data, sessionKey, securityLevel), StandardCharsets.UTF_8)));
                    }
                    result = RESULT_SUCCESS;
                    errCode = ERR_NONE;
                } catch (IOException e) {
                    Log.e(TAG, "onHandleIntent : storage error", e);
                    errCode = ERR_STORAGE;
                } catch (GeneralSecurityException e) {
                    Log.e(TAG, "onHandleIntent : invalid data", e);
                    errCode = ERR_INVALID_DATA;
                } catch (JSONException e) {
                    Log.e(TAG, "onHandleIntent : invalid data", e);
                    errCode = ERR_INVALID_DATA;
                } catch (RuntimeException e) {
                    Log.e(TAG, "onHandleIntent : failed", e);
                }
            }

            // SOURCE and EXPORT_SESSION_TIME are copied from the request unchanged; either is null
            // if the request lacked it.
            Intent response = new Intent(backup ? ACTION_RESPONSE_BACKUP : ACTION_RESPONSE_RESTORE);
            response.putExtra("RESULT", result);
            response.putExtra("ERR_CODE", errCode);
            response.putExtra("REQ_SIZE", size);
            response.putExtra("SOURCE", intent.getStringExtra("SOURCE"));
            response.putExtra("EXPORT_SESSION_TIME", intent.getStringExtra("EXPORT_SESSION_TIME"));
            sendBroadcast(response);
            Log.d(TAG, "onHandleIntent : RESULT[" + result + "] ERR_CODE[" + errCode + "] REQ_SIZE[" + size + "]");
        } finally {
            // The receiver took the wake lock for this request and left it to this service; a
            // running emergency holds the same lock.
            if (!SafetyAssuranceConfig.isWorkingAppState(SafetyAssuranceConfig.getAppState(this))) {
                SafetyAssuranceApp.setWakeLock(this, false);
            }
        }
    }

    /**
     * Builds {"system": {...}, "prefs": {"default": {...}, "FirstLaunchPreference": {...}}}. A
     * system key with no stored value is left out, so a restore leaves that key untouched on the
     * target device instead of clearing it.
     */
    private JSONObject exportSettings() throws JSONException {
        JSONObject system = new JSONObject();
        ContentResolver cr = getContentResolver();
        for (String key : SYSTEM_KEYS) {
            String value = Settings.System.getString(cr, key);
            if (value != null) {
                system.put(key, value);
            }
        }
        JSONObject prefs = new JSONObject();
        prefs.put(DEFAULT_PREF, exportPrefs(PreferenceManager.getDefaultSharedPreferences(this)));
        prefs.put(LAUNCH_PREF, exportPrefs(getSharedPreferences(LAUNCH_PREF, Context.MODE_PRIVATE)));
        JSONObject root = new JSONObject();
        root.put("system", system);
        root.put("prefs", prefs);
        return root;
    }

    /**
     * Copies only the keys that isBackupPrefKey accepts. Values keep their SharedPreferences types
     * as JSON values, and importPrefs maps them back by type.
     */
    private JSONObject exportPrefs(SharedPreferences sp) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (isBackupPrefKey(entry.getKey()) && entry.getValue() != null) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    /**
     * The disclaimer, the first-launch flag and the message log. The pref_state_ keys and the
     * trigger time describe a running emergency on this device and are never carried over.
     */
    private static boolean isBackupPrefKey(String key) {
        // Every match is exact except the log prefix: any key starting with pref_key_log is
        // carried, whatever its suffix.
        return "pref_agreed_disclaimer".equals(key) || "FirstLaunch".equals(key)
                || "index_number".equals(key) || key.startsWith("pref_key_log");
    }

    /**
     * Only keys listed in SYSTEM_KEYS are written, so extra keys in a file are ignored.
     * getJSONObject throws when a section is missing; "system" is read first, and "prefs" only
     * after the system values are written.
     */
    private void importSettings(JSONObject root) throws JSONException {
        JSONObject system = root.getJSONObject("system");
        ContentResolver cr = getContentResolver();
        for (String key : SYSTEM_KEYS) {
            if (system.has(key)) {
                Settings.System.putString(cr, key, system.getString(key));
            }
        }
        JSONObject prefs = root.getJSONObject("prefs");
        // optJSONObject gives null for a missing preferences section. importPrefs then returns at
        // once and leaves that preferences file untouched.
        importPrefs(PreferenceManager.getDefaultSharedPreferences(this), prefs.optJSONObject(DEFAULT_PREF));
        importPrefs(getSharedPreferences(LAUNCH_PREF, Context.MODE_PRIVATE), prefs.optJSONObject(LAUNCH_PREF));

        // Same follow-ups as turning the feature on or off in the settings screen.
        SafetyAssuranceUtils.setWakeupKey(this, Settings.System.getInt(cr, "send_emergency_message", 0) != 0);
        SafetyAssuranceApp.ifForegroundActivityIsSASettingThenItIsResumed(this);
    }

    private void importPrefs(SharedPreferences sp, JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // The backed-up log replaces the current one rather than mixing with it.
        for (String key : sp.getAll().keySet()) {
            if (isBackupPrefKey(key)) {
                editor.remove(key);
            }
        }
        // Removes and puts share one editor, which keeps only the last change for each key. A key
        // in both ends with the backed-up value, and a backup key found only on this device is
        // removed.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Keys that isBackupPrefKey rejects are skipped even when present in the file, so a
            // file cannot write other preferences.
            if (!isBackupPrefKey(key)) {
                continue;
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else {
                // Strings, and any other JSON value such as a nested object, are stored as their
                // text.
                editor.putString(key, value.toString());
            }
        }
        // commit writes synchronously, so the restored values are on disk before the response is
        // broadcast.
        editor.commit();
    }

    /**
     * Without a session key the plain bytes are stored as is, and decrypt returns them the same
     * way. Otherwise the output is the header followed by the ciphertext. For example, level 1
     * with 100 plain bytes gives 32 + 112 = 144 bytes, since PKCS5 pads to the next multiple of
     * 16.
     */
    private static byte[] encrypt(byte[] plain, String sessionKey, int securityLevel) throws GeneralSecurityException {
        if (TextUtils.isEmpty(sessionKey)) {
            return plain;
        }
        SecureRandom random = new SecureRandom();
        // One random draw fills both the IV and, above level 0, the salt. getCipher reads the IV
        // from the first 16 bytes and the salt from the next 16.
        byte[] header = new byte[headerSize(securityLevel)];
        random.nextBytes(header);
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, sessionKey, securityLevel, header);
        byte[] body = cipher.doFinal(plain);
        // copyOf grows the header into the output buffer with zeros at the end, and arraycopy then
        // fills those zeros with the ciphertext.
        byte[] out = Arrays.copyOf(header, header.length + body.length);
        System.arraycopy(body, 0, out, header.length, body.length);
        return out;
    }

    private static byte[] decrypt(byte[] data, String sessionKey, int securityLevel) throws GeneralSecurityException {
        if (TextUtils.isEmpty(sessionKey)) {
            return data;
        }
        int headerSize = headerSize(securityLevel);
        // A file shorter than the header cannot hold an IV. doFinal also fails on a ciphertext
        // that is not a multiple of 16 bytes, and both cases reach onHandleIntent as
        // ERR_INVALID_DATA.
        if (data.length < headerSize) {
            throw new GeneralSecurityException("backup is too short");
        }
        // Only the header is copied out for getCipher; the ciphertext is read straight from data,
        // starting at headerSize.
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, sessionKey, securityLevel, Arrays.copyOf(data, headerSize));
        return cipher.doFinal(data, headerSize, data.length - headerSize);
    }

    /** The IV, then for security level 1 or more the PBKDF2 salt. */
    private static int headerSize(int securityLevel) {
        // Any level of 0 or below, including the -1 default, takes the 16-byte header that holds
        // only the IV.
        return securityLevel > 0 ? IV_SIZE + SALT_SIZE : IV_SIZE;
    }

    private static Cipher getCipher(int mode, String sessionKey, int securityLevel, byte[] header) throws GeneralSecurityException {
        byte[] key;
        if (securityLevel > 0) {
            // Above level 0 the key comes from PBKDF2 over the session key with the salt stored in
            // the header, 256 bits long, so AES-256.
            PBEKeySpec spec = new PBEKeySpec(sessionKey.toCharArray(), Arrays.copyOfRange(header, IV_SIZE, IV_SIZE + SALT_SIZE), PBKDF2_ITERATIONS, 256);
            key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } else {
            // Otherwise the SHA-256 digest of the UTF-8 session key is the 32-byte AES key, so the
            // same session key always gives the same key.
            key = MessageDigest.getInstance("SHA-256").digest(sessionKey.getBytes(StandardCharsets.UTF_8));
        }
        // Both modes take the IV from the first IV_SIZE bytes of header, so decryption needs the
        // same header that encryption wrote.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(header, 0, IV_SIZE));
        return cipher;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        // mkdirs returns false for a directory that already exists, so isDirectory is checked
        // first. A missing directory that cannot be made gives ERR_STORAGE.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // FileOutputStream truncates an existing file, so a new backup replaces the old one.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length up front. The loop keeps reading until the
            // buffer is full, because one read may return fewer bytes. A file that shrinks during
            // reading ends in the IOException below.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("unexpected end of " + file);
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
