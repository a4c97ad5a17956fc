/*
 * Stand-in for the native SIP engine's class ContactInfo, written for this app (the real engine is
 * not available). It holds what ContactAccessorSdk5 reads for a contact: name, number and photo.
 */
package com.beldanix.amsip;

import android.graphics.drawable.Drawable;

public class ContactInfo {

    private String mDisplayName;
    private String mPhoneNumber;
    private Drawable mContactImage;

    public ContactInfo() {
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setContactImage(Drawable contactImage) {
        mContactImage = contactImage;
    }
}
