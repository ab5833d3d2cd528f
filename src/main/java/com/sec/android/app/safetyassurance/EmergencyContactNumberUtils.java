/*
 * Collects up to ten distinct contacts from the contacts provider in one of three groups (members
 * of the ICE group, starred contacts, or contacts used at least once) and turns them into a
 * comma-separated string of phone numbers. getLastUsedContactIds builds its query from
 * getSelection and getSortOrder and keeps the contact ids in ranked order. getContactNumbers then
 * runs a second query for each id through getDefaultOrLastUsedNumber to choose one number per
 * contact. getContactNumbersSize runs the same id query only to count the contacts.
 */
package com.sec.android.app.safetyassurance;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactNumberUtils {
    /**
     * Caps the number of distinct contact ids collected; cursor rows after the tenth distinct id
     * are never read.
     */
    private static final int MAX_PERSON = 10;

    public static final int TYPE_EMERGENCY_CONTACT = 0x01;
    public static final int TYPE_FAVORITE_CONTACT = 0x02;
    public static final int TYPE_FREQUENT_CONTACT = 0x03;

    public static String getContactNumbers(Context context, int type) {
        StringBuilder sb = new StringBuilder("");

        List<Long> contactIdList = getLastUsedContactIds(context, type);
        // An empty id list gives null. If ids were found but none had a non-empty number, the
        // result is an empty string instead.
        if (contactIdList != null && contactIdList.size() > 0) {
            for (long contactId : contactIdList) {
                String number = getDefaultOrLastUsedNumber(context, contactId);
                if (!TextUtils.isEmpty(number)) {
                    // Numbers "111" and "222" build "111,222," and the trailing comma is removed
                    // to give "111,222".
                    sb.append(number).append(',');
                }
            }
            // drop the trailing separator
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else
            return null;
    }

    public static int getContactNumbersSize(Context context, int type) {
        List<Long> contactIdList = getLastUsedContactIds(context, type);
        // Counts distinct contacts, capped at MAX_PERSON, not numbers, so a contact whose number
        // lookup returns nothing still counts.
        return (contactIdList == null) ? -1 : contactIdList.size();
    }

    private static List<Long> getLastUsedContactIds(Context context, int type) {
        String projection[] = { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LAST_TIME_USED,
                ContactsContract.Data.DISPLAY_NAME };

        String selection = getSelection(type);

        String sortOrder = getSortOrder(type);

        Cursor cursor = null;
        List<Long> keyList = new ArrayList<Long>();
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection,
                    null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is CONTACT_ID by projection order. A contact with several phone
                    // rows appears more than once, so the contains check keeps only its first,
                    // highest-ranked position.
                    long key = cursor.getLong(0);
                    if (!keyList.contains(key))
                        keyList.add(key);
                    if (keyList.size() >= MAX_PERSON)
                        break;
                }
            }
        } catch (IllegalArgumentException e) {
            // Ids gathered before the exception are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return keyList;
    }

    private static String getSelection(int type) {
        String selection = null;
        // The subquery selects ids of contacts that have a group-membership data row whose title
        // is ICE.
        String iceContactIds = "( SELECT contact_id FROM view_data_restricted WHERE mimetype='vnd.android.cursor.item/group_membership' AND title='ICE')";
        String restrictedSelection = "contact_id in " + iceContactIds;
        switch (type) {
        case TYPE_EMERGENCY_CONTACT:
            selection = restrictedSelection;
            // Each branch adds the phone_v2 mimetype, so only phone-number rows take part in the
            // ranking.
            selection += " AND mimetype='vnd.android.cursor.item/phone_v2'";
            break;
        case TYPE_FAVORITE_CONTACT:
            selection = "starred!=0";
            selection += " AND mimetype='vnd.android.cursor.item/phone_v2'";
            break;
        case TYPE_FREQUENT_CONTACT:
            selection = "times_used>0";
            selection += " AND mimetype='vnd.android.cursor.item/phone_v2'";
            break;
        }
        return selection;
    }

    private static String getSortOrder(int type) {
        String sortOrder = null;
        switch (type) {
        case TYPE_EMERGENCY_CONTACT:
        case TYPE_FAVORITE_CONTACT:
            // Most recently used comes first, and ties are ordered by the primary sort key.
            sortOrder = ContactsContract.Data.LAST_TIME_USED + " DESC, " + ContactsContract.Data.SORT_KEY_PRIMARY;
            break;
        case TYPE_FREQUENT_CONTACT:
            // Frequent contacts rank by usage count first, then by recency, then by sort key.
            sortOrder = ContactsContract.Data.TIMES_USED + " DESC, " + ContactsContract.Data.LAST_TIME_USED
                    + " DESC, " + ContactsContract.Data.SORT_KEY_PRIMARY;
            break;
        }
        return sortOrder;
    }

    private static String getDefaultOrLastUsedNumber(Context context, long contactId) {
        String number = null;
        String projection[] = { ContactsContract.Data.DATA1, ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.LAST_TIME_USED };
        String selection = "mimetype='vnd.android.cursor.item/phone_v2' AND contact_id=" + contactId;
        // The contact's super-primary (default) number sorts first. Otherwise the most recently
        // used phone row wins, and only the first row's DATA1 is taken.
        String sortOrder = ContactsContract.Data.IS_SUPER_PRIMARY + " DESC, "
                + ContactsContract.Data.LAST_TIME_USED + " DESC";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection,
                    null, sortOrder);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Stays null when the contact has no phone row.
                    number = cursor.getString(0);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return number;
    }
}
