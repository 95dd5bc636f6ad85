package com.ixmeto.incomingcallername.announcer;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

/**
 * Tells whether a number belongs to one of the phone's contacts, read through the contacts
 * provider. No contacts, or contacts that can't be read, match nothing.
 */
public class ContactLookup {
    private final Context context;

    public ContactLookup(Context context) {
        this.context = context;
    }

    /**
     * True when a stored contact's number is exactly this one, as stored (the caller tries the
     * raw and the formatted form).
     */
    public boolean matches(String number) {
        return findNumber(number, false);
    }

    /**
     * True when a stored contact's number, less its separators, ends with these digits, so a
     * number stored without its country prefix still matches.
     */
    public boolean matchesSuffix(String digits) {
        return findNumber(digits, true);
    }

    private boolean findNumber(String number, boolean suffix) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String stored = cursor.getString(0);
                if (stored != null && (suffix ? PhoneNumberUtils.stripSeparators(stored).endsWith(number) : stored.equals(number))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
