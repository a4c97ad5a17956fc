// Stand-in for Firebase Cloud Messaging's RemoteMessage, written for this app because the
// Firebase libraries are not served by any registry here. A plain value with a sender and a
// string data map, built by the app's host with the public constructor; it is not Parcelable.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /** Copies the data map; a null map becomes an empty one. */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The sender, or null when none was given. */
    public String getFrom() {
        return from;
    }

    /** The data payload, never null and not modifiable. */
    public Map<String, String> getData() {
        return data;
    }
}
