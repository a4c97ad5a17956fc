package com.beldanix.vbyantisip;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.beldanix.amsip.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SipSettingsAndContactsTest {

    /** J7: a server typed into the settings screen is saved, and closing the screen registers there. */
    @Test
    public void settingsScreenSavesTheServerAndReRegistersThere() {
        ServiceController<AmsipService> running = Robolectric.buildService(AmsipService.class).create().startCommand(0, 1);
        AmsipService service = AmsipService.getService();
        service.StartAmsipLayer("8001", "yes123", Activity.class);
        List<String> registered = new ArrayList<>();
        service.addListener(new AmsipServiceTest.Recorder() {
            @Override public void onRegistrationEvent(int rid, String from, int code, String reason) { registered.add(code + " " + from); }
        });
        ActivityController<AmsipConfigurationActivity> c = Robolectric.buildActivity(AmsipConfigurationActivity.class).setup();
        EditTextPreference domain = (EditTextPreference) c.get().findPreference("key_domain");
        domain.setText("sip2.jobsite.example");
        assertEquals("sip2.jobsite.example", domain.getSummary());
        assertEquals("sip2.jobsite.example", PreferenceManager.getDefaultSharedPreferences(service).getString("key_domain", null));
        registered.clear();
        c.get().finish();
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of("200 sip:8001@sip2.jobsite.example"), registered);
        running.destroy();
    }

    /** The phone's contacts as the contacts provider answers (one contact, 林經理, +886 912-345-678). */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (!uri.getPath().contains("phone_lookup") || uri.getLastPathSegment().equals("+886912345678"))
                c.addRow(new Object[]{7, "林經理", 0, "+886 912-345-678"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** J9: a picked contact gives its name and bare number; a number gives its contact's name, an unknown one none (ContactInfo read by its fields). */
    @Test
    public void contactLookupByPickAndByNumber() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContactAccessor contacts = new ContactAccessorSdk5();
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts.getPickContactIntent().getData());
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContactInfo picked = contacts.loadContact(cr, Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7"));
        assertEquals("林經理", (String) getField(picked, "mDisplayName"));
        assertEquals("+886912345678", (String) getField(picked, "mPhoneNumber"));
        assertEquals("林經理", (String) getField(contacts.loadContactFromNumber(cr, null, "+886912345678"), "mDisplayName"));
        assertNull((String) getField(contacts.loadContactFromNumber(cr, null, "0800"), "mDisplayName"));
    }
}
