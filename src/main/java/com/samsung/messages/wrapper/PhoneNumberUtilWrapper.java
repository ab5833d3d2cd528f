/*
 * Normalises phone addresses with libphonenumber, parsing them against the region taken from the
 * SIM's country code, and exposes a strict number comparison from the platform. The two format
 * methods share the same steps: rewrite a leading "00" as "+", parse, then split the result into
 * national number and numeric country code. They differ only in how those two parts are joined.
 * getSimCountryCode supplies the region for both, and isPhoneNumberStartWithPlus is a helper used
 * by the first.
 */
package com.samsung.messages.wrapper;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.i18n.phonenumbers.NumberParseException;
import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.android.i18n.phonenumbers.Phonenumber;

public class PhoneNumberUtilWrapper {

    private final static String TAG = "Mms/PhoneNumberUtilWrapper";

    /**
     * Returns the number as "NationalNumber;CountryCode", with the country
     * code in numeric form.
     */
    public static String getFreeMessageFormat(Context context, String address) {
        String countryCode = null;
        String phoneNumber = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        String countryLocale = getSimCountryCode(context, phoneUtil);
        String numberToParse = address;

        // The "00" international prefix becomes "+" so the parser reads the following digits as a
        // country code whatever the SIM region; for example "00447911123456" becomes
        // "+447911123456".
        if (address.startsWith("00")) {
            numberToParse = "+" + address.substring(2);
        }

        try {
            Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(numberToParse,
                    countryLocale);
            if (parsedNumber != null) {
                // getNationalNumber returns a long, so the text is digits only; with region "GB"
                // the example above yields national number 7911123456 and country code 44.
                phoneNumber = String.valueOf(parsedNumber.getNationalNumber());
                countryCode = String.valueOf(parsedNumber.getCountryCode());

                String fullCountryCode = "+" + countryCode;
                Log.d(TAG, "convertToFreeMessageFormat() - fullCountryCode : "
                        + fullCountryCode);
            }
        } catch (NumberParseException e) {
            Log.d(TAG,
                    "convertToFreeMessageFormat() - PhoneNumberUtil can't parse address and countryInfo");
            // Reached when parse throws, so phoneNumber is still null and the method returns null.
            return phoneNumber;
        }

        if (isPhoneNumberStartWithPlus(phoneNumber)) {
            phoneNumber = phoneNumber.replace("+", "");
        }

        Log.d(TAG, "convertToFreeMessageFormat() code : " + countryCode);
        // The example gives "7911123456;44".
        phoneNumber += ";" + countryCode;

        return phoneNumber;
    }

    public static String getFreeMessageMapCapsFormat(Context context,
            String address) {
        String countryCode = null;
        String phoneNumber = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        String countryLocale = getSimCountryCode(context, phoneUtil);
        String numberToParse = address;

        if (address.startsWith("00")) {
            numberToParse = "+" + address.substring(2);
        }

        try {
            Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(numberToParse,
                    countryLocale);
            if (parsedNumber != null) {
                phoneNumber = String.valueOf(parsedNumber.getNationalNumber());
                countryCode = String.valueOf(parsedNumber.getCountryCode());

                String fullCountryCode = "+" + countryCode;
                Log.d(TAG,
                        "convertToFreeMessageMapCapsFormat() - fullCountryCode : "
                                + fullCountryCode);
            }
        } catch (NumberParseException e) {
            Log.d(TAG,
                    "convertToFreeMessageMapCapsFormat() - PhoneNumberUtil can't parse address and countryInfo");
            return phoneNumber;
        }

        Log.d(TAG, "convertToFreeMessageMapCapsFormat() code : " + countryCode);
        // The country code goes first with no separator, so the same example gives "447911123456".
        phoneNumber = countryCode + phoneNumber;

        return phoneNumber;
    }

    public static String getSimCountryCode(Context context,
            PhoneNumberUtil phoneUtil) {
        // SIM locale code
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String countryLocale = telephonyManager.getSimCountryIso();
        // String.valueOf turns a null ISO code into the text "null", which becomes "NULL"; the
        // upper-case form matches the region codes libphonenumber uses, such as "GB".
        String uCountryLocale = String.valueOf(countryLocale).toUpperCase();
        Log.d(TAG, "SIM locale = " + countryLocale + " > Upper case = "
                + uCountryLocale);
        return uCountryLocale;
    }

    public static boolean isPhoneNumberStartWithPlus(String phoneNumber) {
        boolean startsWithPlus = false;

        // Null or empty input returns false before the first character is read.
        if ((phoneNumber == null) || (phoneNumber.length() == 0)) {
            return false;
        }

        char[] phoneNumberElement = phoneNumber.toCharArray();
        if (phoneNumberElement[0] == '+') {
            startsWithPlus = true;
        }
        return startsWithPlus;
    }

    public static boolean compareStrictly(String number1, String number2,
            boolean acceptInvalidCCCPrefix) {
        return PhoneNumberUtils.compareStrictly(number1, number2,
                acceptInvalidCCCPrefix);
    }

}
