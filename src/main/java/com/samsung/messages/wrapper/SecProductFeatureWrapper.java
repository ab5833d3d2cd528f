/*
 * Holds product feature switches as public static fields in a nested RIL class, each boolean
 * starting as false, plus one String field for the modem type setting.
 */
package com.samsung.messages.wrapper;

public class SecProductFeatureWrapper {

    private static final String TAG = "Mms/SecProductFeatureWrapper";

    /**
     * The fields are not final, so code elsewhere may reassign them at run time; readers see
     * whatever value was last stored, and the literals here are only the initial values.
     */
    public static class SecProductFeatureRilWrapper {
        public static boolean SEC_PRODUCT_FEATURE_RIL_SMS_SAFE_MESSAGE_INDICATION = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SMS_ADDRESS_SEPARATOR = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SMS_SUPPORT_REPLY_ADDRESS = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SMS_TID_MESSAGE = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SMS_READ_CONFIRM = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SMS_CDMA_SENT_FAIL_DISPLAY = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SUPPORT_USIM_MOBILITY_EPS_ONLY_SUPPORT = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SUPPORT_USIM_MOBILITY = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_GLOBALMODE_SMS_ADDRESS_RULE = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_SMS_ERROR_CLASS_RETRY = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_CALL_LTE_SINGLEMODE_SUPPORT = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_MMS_UAP_BUILDID = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_CSC_SPRINT_CHAMELEON = false;

        public static boolean SEC_PRODUCT_FEATURE_RIL_ENABLE_PST_SUPPORT = false;

        public static String SEC_PRODUCT_FEATURE_RIL_CONFIG_MODEM_TYPE = "";
    }
}
