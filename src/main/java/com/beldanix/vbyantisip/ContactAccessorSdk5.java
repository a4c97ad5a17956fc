/*
 * Reads contact details from the Android ContactsContract provider: a picker intent over phone
 * entries, a lookup by a contact URI, and a reverse lookup by phone number. Each loader builds a
 * fresh ContactInfo and fills only what it finds, so a failed or empty query yields a partly or
 * fully empty object rather than null. loadContactFromNumber finds the contact through
 * PhoneLookup, then calls loadPhoto to open the contact's photo stream and decode it into a
 * drawable.
 */
package com.beldanix.vbyantisip;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.beldanix.amsip.ContactInfo;

import java.io.InputStream;

public class ContactAccessorSdk5 extends ContactAccessor {
	@Override
	public Intent getPickContactIntent() {
		Intent intent;
		// ACTION_PICK on the phone data URI lets the user choose a specific number rather than a
		// whole contact.
		intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		return intent;
	}

    // find contact using ContactsContract
    @Override
    public ContactInfo loadContact(ContentResolver cr, Uri contactData)
    {
    	ContactInfo contact = new ContactInfo();
    	String[] projection = {
                  ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME

          };
    	 Cursor cursor = null;
        
        // query display name
        try
        {
	        cursor = cr.query(contactData, projection, null, null, null);
        }
        catch (Exception e)
        {
        	Log.i("AmsipService", "Cannot query for display name & phone number");
        	e.printStackTrace();
        	return contact;
        }
        try
        {
	        // Column 1 is DISPLAY_NAME by the projection order above; only the first row is read.
	        if (cursor.moveToFirst())
	        {
	        	contact.setDisplayName(cursor.getString(1));
	        }
        }
        catch (Exception e)
        {
        	Log.i("AmsipService", "Cannot retreive display name");
        	e.printStackTrace();
        }
        finally
        {
        	cursor.close();
        }

        
        // query phone number
        cursor = cr.query(contactData, null, null, null, null);
        try
        {
	        if(cursor.moveToFirst())
	        {
	        	int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	        	String number = cursor.getString(index);
	        	// Only spaces and dashes are stripped, so "+1 555-0100" becomes "+15550100" while
	        	// parentheses or dots stay.
	        	number = number.replace(" ", "");
	        	number = number.replace("-", "");
	        	contact.setPhoneNumber(number);
	        }
        }
        catch (Exception e)
        {
        	Log.i("AmsipService", "Cannot retreive phone number");
        	e.printStackTrace();
        }
        finally
        {
        	cursor.close();
        }
        
        return contact;
    }	

    
    protected InputStream loadPhoto(ContentResolver cr, long contactId)
    {
    	// The provider returns null for a contact without a photo, which the caller checks before
    	// decoding.
    	Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    	return ContactsContract.Contacts.openContactPhotoInputStream(cr, person);
    }
        
	@Override
	public ContactInfo loadContactFromNumber(ContentResolver cr, Resources res, String phoneNumber) {
		
		ContactInfo contact = new ContactInfo();
		
		Cursor cursor = null;
		
		String[] projection = new String[] {
			    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID
		};
		Uri baseUri = null;

		try
		{
	    	// Uri.encode escapes the number so characters such as "+" or "#" stay inside one path
	    	// segment of the lookup URI.
	    	baseUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	    			Uri.encode(phoneNumber));
		}
        catch (Exception e)
        {
        	Log.i("AmsipService", "Cannot query for contact & photo");
        	e.printStackTrace();
        	return contact;
        }

        cursor = cr.query(baseUri, projection, null, null, null);

        // When several contacts share the number, only the first row is used.
        if ((cursor != null) && cursor.moveToFirst())
		{
			// retrieve name
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			contact.setDisplayName(name);

			// retrieve photo
			int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
	        // Index 1 is DISPLAY_NAME in this projection, so the photo is loaded only when a photo
	        // id is set and the name is not null.
	        if (photoId > 0 && !cursor.isNull(1))
	        {
	        	InputStream input = null;
	        	try
	        	{
	        		// Decoding errors are logged and leave the contact without an image; the
	        		// finally block closes the stream whether decoding worked or not.
	        		input = loadPhoto(cr, (long) contactId);
	        		if (input != null)
	        		{
	        			contact.setContactImage(new BitmapDrawable(res, input));
	        		}
	        	}
	        	catch (Exception e)
	        	{
	        		Log.e("AmsipService", "Exception for loading bitmap");
	        		e.printStackTrace();
	        	}
	        	finally
	        	{
	        		if (input != null)
	        		{
	        			try
	        			{
	        				input.close();
	        			}
	        			catch (Exception e)
	        			{
	        				e.printStackTrace();
	        			}
	        		}
	        	}
	        }
		}
		// The cursor is closed on this path also when no row matched.
		if (cursor != null)
		{
			cursor.close();
		}
		return contact;
	}
}
