package com.sec.android.app.safetyassurance.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sec.android.app.safetyassurance.R;

/**
 * Builds platform toasts that use this app's own notification layout instead of the default view.
 */
public class Toast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    public static final int LENGTH_LONG_DOUBLE = 1000;

    /**
     * Make a standard toast that just contains a text view.
     * 
     * @param context
     *            The context to use.  Usually your {@link android.app.Application}
     *            or {@link android.app.Activity} object.
     * @param text
     *            The text to show.  Can be formatted text.
     * @param duration
     *            How long to display the message.  Either {@link #LENGTH_SHORT} or
     *            {@link #LENGTH_LONG}
     *
     */
    public static android.widget.Toast makeText(Context context, CharSequence text, 
            int duration) {
        // The layout must contain R.id.msg_toast, or the setText call below fails on a null view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View background = inflater.inflate(R.layout.transient_notification, null);

        TextView tv = (TextView) background.findViewById(R.id.msg_toast);
        tv.setText(text);
        
        // The toast is only built here; the caller still has to call show().
        android.widget.Toast result = new android.widget.Toast(context);

        result.setView(background);
        // The duration is passed through unchanged, with no check against the constants above.
        result.setDuration(duration);
        
        return result;
    }

    /**
     * Make a standard toast that just contains a text view with the text from a resource.
     * 
     * @param context
     *            The context to use.  Usually your {@link android.app.Application}
     *            or {@link android.app.Activity} object.
     * @param resId
     *            The resource id of the string resource to use.  Can be formatted text.
     * @param duration
     *            How long to display the message.  Either {@link #LENGTH_SHORT} or
     *            {@link #LENGTH_LONG}
     */
    public static android.widget.Toast makeText(Context context, int resId, int duration) {
        // getString returns a plain String, so any styling in the resource is dropped.
        return makeText(context, context.getString(resId), duration); 
    }
}
