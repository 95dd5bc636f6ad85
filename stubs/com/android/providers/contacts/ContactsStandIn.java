// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks. Tests and the start register it for that authority; the app's manifest does not declare
// it. It keeps the contacts inserted through it (ContactsContract.CommonDataKinds.Phone's
// DISPLAY_NAME and NUMBER) and answers from them: PhoneLookup.CONTENT_FILTER_URI with a number,
// matched as the phone does with PhoneNumberUtils.compare, and any other URI with every contact.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private final List<ContentValues> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        contacts.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, contacts.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        }
        String lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString()) ? uri.getLastPathSegment() : null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < contacts.size(); i++) {
            String number = contacts.get(i).getAsString(Phone.NUMBER);
            if (lookup != null && !PhoneNumberUtils.compare(number, lookup)) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int column = 0; column < projection.length; column++) {
                switch (projection[column]) {
                    case Phone._ID:
                        row[column] = i + 1;
                        break;
                    case Phone.NUMBER:
                    case PhoneLookup.NUMBER:
                        row[column] = number;
                        break;
                    default:
                        row[column] = contacts.get(i).get(projection[column]);
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
