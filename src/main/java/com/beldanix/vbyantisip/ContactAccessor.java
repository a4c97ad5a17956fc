package com.beldanix.vbyantisip;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.beldanix.amsip.ContactInfo;

/**
 * Contact lookup: the intent that picks a contact, and the name, number and photo read back.
 */
public abstract class ContactAccessor {
	public abstract Intent getPickContactIntent();
	public abstract ContactInfo loadContact(ContentResolver cr, Uri contactData);
	public abstract ContactInfo loadContactFromNumber(ContentResolver cr, Resources res, String phoneNumber);
}
