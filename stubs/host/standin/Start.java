// The start (README): runs the app on its host, Robolectric, the way a phone opens it. It is the host's
// part only, not part of the app. Run through Maven:
//   mvn -q test -Dtest=Start                      the settings screen: target/screen.png and its texts
//   mvn -q test -Dtest=Start -Dcontacts=NAME:NUMBER,... -Dlocation=LAT,LNG[,ADDRESS]
//                                                 an emergency, played by a user and the phone
// -Dprop.KEY=VALUE sets a system property of the device (a variant, see README) before the app reads it.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;
import com.sec.android.app.safetyassurance.SafetyAssuranceConfig;
import com.sec.android.app.safetyassurance.SafetyAssuranceUtils;
import com.sec.android.app.safetyassurance.settings.SafetyAssuranceSetEmergencyMessageActivity;
import com.sec.android.app.safetyassurance.settings.SafetyAssuranceSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Runs the app under Robolectric in one test: it first copies each system property whose key
 * starts with "prop." into the device's system properties, then builds a Phone and initializes the
 * app's features, and picks a mode by whether the "contacts" property is set. Without it, it sets
 * up the settings activity, draws its window into target/screen.png and prints the shown texts.
 * With it, it adds the contacts and the optional location, and turns sending on through the
 * settings switch and, when one opens, the consent screen. It then ticks two options, presses the
 * side key and runs the phone until a message has been sent and the app waits for a trigger again,
 * or waits for the next alarm when the new UX feature is off. If the emergency still runs, it
 * sends the first notification's content intent and confirms the stop dialog, then prints the app
 * state and the radio states before and after.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

    @Test
    public void run() throws Exception {
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            String key = entry.getKey().toString();
            if (key.startsWith("prop.")) {
                ShadowSystemProperties.override(key.substring(5), entry.getValue().toString());
            }
        }
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app); // the app reads the variant as at process start
        String contacts = System.getProperty("contacts");
        if (contacts == null) {
            ActivityController<SafetyAssuranceSetting> settings = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup();
            View screen = settings.get().getWindow().getDecorView();
            File png = new File("target/screen.png");
            save(screen, png);
            System.out.println("Settings screen (" + png + "):");
            printTexts(screen);
            return;
        }
        emergency(phone, contacts, System.getProperty("location"));
    }

    private static void emergency(Phone phone, String contacts, String location) throws Exception {
        for (String contact : contacts.split(",")) {
            String[] nameAndNumber = contact.split(":");
            phone.addEmergencyContact(nameAndNumber[0], nameAndNumber[1]);
        }
        if (location != null) {
            String[] place = location.split(",", 3);
            phone.setLocation(Double.parseDouble(place[0]), Double.parseDouble(place[1]), place.length > 2 ? place[2] : null);
        }
        Context context = phone.app;
        String radiosBefore = radios(context);

        // The user turns sending on: the switch, the consent screen's OK, the options.
        ActivityController<SafetyAssuranceSetting> settings = Robolectric.buildActivity(SafetyAssuranceSetting.class).setup();
        ((Switch) settings.get().getActionBar().getCustomView()).setChecked(true);
        ShadowActivity.IntentForResult consentIntent = Shadows.shadowOf(settings.get()).getNextStartedActivityForResult();
        if (consentIntent != null) {
            ActivityController<SafetyAssuranceSetEmergencyMessageActivity> consent =
                    Robolectric.buildActivity(SafetyAssuranceSetEmergencyMessageActivity.class, consentIntent.intent).setup();
            for (int id : new int[] {R.id.sa_Setting_ToSet_EM_use_location_service_checkBox,
                    R.id.sa_Setting_ToSet_EM_read_and_agree_terms_and_conditions_checkBox,
                    R.id.sa_Setting_ToSet_EM_agree_that_mobile_date_checkBox}) {
                CheckBox box = (CheckBox) consent.get().findViewById(id);
                if (box != null && box.isShown()) {
                    box.setChecked(true);
                }
            }
            consent.get().findViewById(R.id.sa_setting_description_ok_btn).performClick();
            ShadowActivity shadowConsent = Shadows.shadowOf(consent.get());
            Shadows.shadowOf(settings.get()).receiveResult(consentIntent.intent, shadowConsent.getResultCode(), shadowConsent.getResultIntent());
        }
        phone.runUntil(() -> true, 1000);
        tick(settings.get(), "send_dual_captured_image_key");
        tick(settings.get(), "send_send_sound_recording_key");
        System.out.println("Sending on: " + Settings.System.getInt(context.getContentResolver(), "send_emergency_message", 0)
                + ", pictures: " + Settings.System.getInt(context.getContentResolver(), "send_dual_captured_image", 0)
                + ", sound recording: " + Settings.System.getInt(context.getContentResolver(), "send_vocrec", 0));
        settings.pause().stop();

        // The side key: the emergency runs until all is sent.
        phone.pressSideKey();
        phone.runUntil(() -> {
            int state = SafetyAssuranceConfig.getAppState(context);
            return phone.messaging.sent().size() > 0 && (state == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER || state == SafetyAssuranceConfig.APPSTATE_WAITNEXTALARM && !SafetyAssuranceAppFeatures.featureSupportNewUX());
        }, 180000);
        System.out.println("Messages handed to the messaging app:");
        for (Messaging.Sent sent : phone.messaging.sent()) {
            System.out.println("  to " + sent.recipient + (sent.stream == null ? ": " + sent.text.replace("\n", "\n      ") : ": [" + sent.type + "]"));
        }
        printNotifications(context);

        // The user stops the emergency from its notification, if it still runs.
        if (SafetyAssuranceConfig.getAppState(context) != SafetyAssuranceConfig.APPSTATE_WAITTRIGGER) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification ongoing = Shadows.shadowOf(manager).getAllNotifications().get(0);
            ongoing.contentIntent.send();
            phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Stop dialog:");
            printTexts(stop.getWindow().getDecorView());
            stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            phone.runUntil(() -> SafetyAssuranceConfig.getAppState(context) == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 180000);
        }
        System.out.println("App state: " + SafetyAssuranceConfig.getAppState(context));
        System.out.println("Radios before: " + radiosBefore + "; after: " + radios(context));
    }

    /** Checks a check-box option of the settings screen by tapping its row, unless it is checked. */
    private static void tick(Activity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        CheckBoxPreference preference = (CheckBoxPreference) fragment.findPreference(key);
        if (preference == null || preference.isChecked()) {
            return;
        }
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String radios(Context context) {
        return "mobile data " + new SafetyAssuranceUtils(context).getMobileDataEnabled()
                + ", Wi-Fi " + ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()
                + ", location mode " + Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
    }

    private static void printNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Notifications:");
        for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Prints the texts a person sees on the view, in screen order. */
    static void printTexts(View view) {
        for (String text : texts(view)) {
            System.out.println("  " + text);
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
