/*
 * Checks two number formats of PhoneNumberUtilWrapper under Robolectric, with the SIM country set
 * to "gb" through the TelephonyManager shadow.
 */
package com.samsung.messages.wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberUtilWrapperTest {

    @Test
    public void formatsNumbersUsingSimCountry() {
        Context context = RuntimeEnvironment.getApplication();
        // The SIM country is set before formatting, since it decides how the national number in
        // the first assertion is read.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");

        // A national number is parsed with the SIM region; "00" is read as an international prefix.
        assertEquals("2079460000;44", PhoneNumberUtilWrapper.getFreeMessageFormat(context, "020 7946 0000"));
        // This format drops the international prefix and joins the country code and the national
        // number with no separator.
        assertEquals("442079460000", PhoneNumberUtilWrapper.getFreeMessageMapCapsFormat(context, "0044 20 7946 0000"));
    }
}
