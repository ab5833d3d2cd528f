/*
 * Screen for editing the emergency message stored in a system setting. onCreate loads the stored
 * text, or a default string when it is empty, into an edit field capped at 60 characters, then
 * decides on the soft keyboard after a short delay. The action bar offers text-only Save and
 * Cancel items. Save writes the field back through softkeyLeftRun unless it is blank, while Cancel
 * and Up close the screen without writing.
 */
package com.sec.android.app.safetyassurance.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.secutil.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.safetyassurance.R;

public class SafetyAssuranceEditingEmergencyMessageActivity extends Activity {

    final private static String LOG_TAG = "SafetyAssuaranceEditingEmergencyMessageActivity";
    /**
     * Character limit given to LengthFilterWithToast for the message field.
     */
    private static final int MessageMaxLength = 60;
    /**
     * Menu item ids: each action has an icon item and a text-only item, and both ids of an action
     * are handled the same way.
     */
    private static final int SAVE = 1;
    private static final int SAVE_NO_ICON = 2;
    private static final int CANCEL = 3;
    private static final int CANCEL_NO_ICON = 4;

    private static final int MAX_LENGTH = 100;
    private static final int MAX_LENGTH_SKT = 80;

    public static final int REJECT_MESSAGE_RESULT = 3;

    boolean istoastshowing = true;
    EditText mCreateEdit;
    TextView bytesText;
    CharSequence titleString;
    int update_ID;
    String selectedMessage;
    int selectedItem;
    boolean updateMODE;
    protected InputFilter[] mInputFilter;
    private Toast mToast;
    private InputMethodManager imm;
    private String prevString;

    /**
     * This handler posts the delayed keyboard task below; its message case 0 only prints a line.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                System.out.println("DONE");
                break;
            }
        };
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "OnCreate ============== :");
        setContentView(R.layout.sa_editing_emergency_message_activity);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.edit_emergency_message));
        }

        mCreateEdit = (EditText) findViewById(R.id.sa_edit_em);

        String messageText = Settings.System.getString(getContentResolver(),
                "the_string_of_emergency_message");

        // The filter array is created once, and its single slot is replaced on each onCreate.
        if (mInputFilter == null) {
            mInputFilter = new InputFilter[1];
        }
        mInputFilter[0] = new LengthFilterWithToast(this, MessageMaxLength);

        if (mCreateEdit != null) {
            if (TextUtils.isEmpty(messageText) == false) {
                mCreateEdit.setText(messageText);
            } else {
                mCreateEdit.setText(getString(R.string.urgent_situation));
            }
            mCreateEdit.requestFocus();
            // Filters are installed after setText, so the loaded message is neither cut nor
            // toasted by the length filter. Only later edits are checked.
            mCreateEdit.setFilters(mInputFilter);
        }

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // show the soft keyboard only when no accessory keyboard is attached
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getResources().getConfiguration().hardKeyboardHidden != android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO) {
                    imm.showSoftInput(mCreateEdit, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(mCreateEdit.getWindowToken(), 0);
                }
            }
        }, 200);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // Up closes without saving, just as Cancel does.
        case android.R.id.home:
            {
                finish();
                break;
            }
        case CANCEL_NO_ICON:
        case CANCEL:
            {
                softkeyRightRun(null);
                break;
            }
        case SAVE_NO_ICON:
        case SAVE:
            // Whitespace-only text counts as empty and is not saved. The toast is built and shown
            // on the first refusal; later refusals show it again only if it is no longer on
            // screen.
            if (TextUtils.isEmpty(mCreateEdit.getText().toString().trim())) {
                if (mToast == null) {
                    mToast = com.sec.android.app.safetyassurance.common.Toast
                            .makeText(this,
                                    R.string.cannot_save_message,
                                    Toast.LENGTH_SHORT);
                    mToast.show();
                    break;
                }

                if (mToast != null && mToast.getView().isShown() == false) {
                    mToast.show();
                    break;
                }
                break;
            } else {
                // The untrimmed text is what gets saved.
                softkeyLeftRun(null);
            }
            break;

        default: break;
        }

      // The superclass result is returned even for items handled above.
      return super.onOptionsItemSelected(item);
    }

    public void softkeyLeftRun(View v) {

        Log.d(LOG_TAG, "softkeyLeftRun - softkeyLeftRun()");

        // The text is written exactly as typed, including any surrounding whitespace, before the
        // activity closes.
        Settings.System.putString(getContentResolver(),
                "the_string_of_emergency_message", mCreateEdit.getText().toString());

        finish();
        return;
    }

    public void softkeyRightRun(View v) {
       finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both Cancel variants share order 0 and both Save variants order 1. The icon items are
        // added hidden and the text-only ones visible.
        int cancelOrder = 0;
        int saveOrder = 1;

        menu.add(Menu.NONE, CANCEL_NO_ICON, cancelOrder,
        android.R.string.cancel)
        .setIcon(0)
        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        .setVisible(true);
        menu.add(
            Menu.NONE,
            CANCEL,
            cancelOrder,
            android.R.string.cancel).setIcon(
            R.drawable.header_button_icon_cancel).setShowAsActionFlags(
            MenuItem.SHOW_AS_ACTION_ALWAYS |
            MenuItem.SHOW_AS_ACTION_WITH_TEXT).setVisible(false);

        menu.add(Menu.NONE, SAVE_NO_ICON, saveOrder, R.string.save).setIcon(0)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM).setVisible(true);

        menu.add(Menu.NONE, SAVE, saveOrder, R.string.save).setIcon(
            R.drawable.header_button_icon_check).setShowAsActionFlags(
            MenuItem.SHOW_AS_ACTION_ALWAYS |
            MenuItem.SHOW_AS_ACTION_WITH_TEXT).setVisible(false);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The text-only items are made visible again on every menu preparation.
        menu.findItem(CANCEL_NO_ICON).setVisible(true);
        menu.findItem(SAVE_NO_ICON).setVisible(true);
        super.onPrepareOptionsMenu(menu);

        return true;
    }

   public void onConfigurationChanged(Configuration newConfig) {

        // Invalidating the menu rebuilds it through onCreateOptionsMenu with the same item setup.
        invalidateOptionsMenu();
        super.onConfigurationChanged(newConfig);
   }

}
