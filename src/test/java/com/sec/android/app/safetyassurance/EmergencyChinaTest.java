/*
 * Checks that, with the sales code overridden to CHN before the app features are read, the
 * side-key emergency sends a text whose location link points at the China map service, with the
 * coordinates printed to six decimals.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Phone;

/** On a China phone the location link is a China map's. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyChinaTest {

    @Test
    public void messageLinksToTheChinaMap() {
        // Set before init so the features that init reads see the CHN code.
        ShadowSystemProperties.override("ro.csc.sales_code", "CHN");
        Phone phone = new Phone();
        SafetyAssuranceAppFeatures.init(phone.app);
        phone.addEmergencyContact("Li", "+8613800000001");
        phone.setLocation(39.9087, 116.3975, null);
        ContentResolver resolver = phone.app.getContentResolver();
        Settings.System.putInt(resolver, "send_emergency_message", 1);
        phone.pressSideKey();
        phone.runUntil(() -> phone.appState() == SafetyAssuranceConfig.APPSTATE_WAITTRIGGER, 60000);
        // 39.9087 prints as 39.908700 and 116.3975 as 116.397500. Only the prefix up to the
        // opening parenthesis is matched, because what follows it is not fixed here.
        assertTrue(phone.messaging.sent().stream().anyMatch(s -> s.text.startsWith(
                "SOS!\nhttp://mo.amap.com/?q=39.908700,116.397500&name=Emergency_declared&dev=1 (")));
    }
}
