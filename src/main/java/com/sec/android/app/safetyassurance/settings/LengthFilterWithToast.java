/*
 * Input filter that caps text at a fixed number of characters and cuts anything beyond it. It
 * shows one reused toast whenever typed or pasted text is refused or cut.
 */
package com.sec.android.app.safetyassurance.settings;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.sec.android.app.safetyassurance.R;

public class LengthFilterWithToast extends InputFilter.LengthFilter {
    private final int mMax;
    private final Context mContext;
    private Toast mToast;

    public LengthFilterWithToast(Context context, int max) {
        super(max);
        mMax = max;
        mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // keep is how many characters of the new source fit: the limit minus what remains of dest
        // once the replaced range is removed. Example: with a limit of 60, a 58-character dest and
        // a pure insert (dstart == dend), keep = 60 - 58 = 2, so pasting 5 characters is cut to 2
        // and a toast is shown.
        int keep = mMax - (dest.length() - (dend - dstart));

        // A non-empty source with no room left is refused outright. An empty source, which is a
        // deletion, gets no toast.
        if (keep <= 0 && source.length() > 0) {
            showToast();
        }

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            if (source.length() > 0) {
                showToast();
            }
            // The parent LengthFilter returns only the first keep characters of source.
            return super.filter(source, start, end, dest, dstart, dend);
        }
    }

    /**
     * One Toast is built on first use and then reused. It is not shown again while its view is
     * still on screen, so fast typing at the limit does not stack toasts.
     */
    public void showToast() {
        boolean isAlreadyShown = (mToast != null && mToast.getView() != null
                && mToast.getView().isShown()) ? true : false;
        if (!isAlreadyShown) {
            if (mToast == null) {
                mToast = Toast
                        .makeText(mContext,
                                R.string.maximum_characters_for_mms_message,
                                Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }
}
