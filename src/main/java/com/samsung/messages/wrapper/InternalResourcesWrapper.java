/*
 * Collects resource identifiers as public static, non-final int fields grouped by resource kind,
 * some taken from android.R, some from internal styleable arrays and some given as fixed integer
 * literals.
 */
package com.samsung.messages.wrapper;

public class InternalResourcesWrapper {

    public static class StringWrapper {

        public static int ringtone_silent = 17040281;

        public static int ok = android.R.string.ok;

        public static int defaultVoiceMailAlphaTag = android.R.string.defaultVoiceMailAlphaTag;
    }

    public static class StyleWrapper {

        public static int Theme_Dialog_Alert = 16974962;
    }

    /**
     * Each index constant gives the position of an attribute within its matching styleable array,
     * for reading values from a TypedArray obtained with that array.
     */
    public static class StyleableWrapper {
        public static int[] ResolverDrawerLayout = com.android.internal.R.styleable.ResolverDrawerLayout;

        public static int ResolverDrawerLayout_maxWidth = 0;
        public static int ResolverDrawerLayout_maxCollapsedHeightSmall = 2;
        public static int[] ResolverDrawerLayout_LayoutParams = com.android.internal.R.styleable.ResolverDrawerLayout_LayoutParams;
        public static int ResolverDrawerLayout_LayoutParams_layout_alwaysShow = 1;
        public static int ResolverDrawerLayout_LayoutParams_layout_ignoreOffset = 2;
    }

    public static class DimenWrapper {

        public static int status_bar_height = 17104919;
    }

    public static class BoolWrapper {
        public static int config_showNavigationBar = 17956965;
        public static int config_voice_capable = 17956952;
    }
}
