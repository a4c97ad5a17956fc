// Stand-in for SignalA's hub proxy, written for this app because the SignalA library (SignalR
// 1.x client) is not served by any registry here. Keeps the subscribed handlers by event name
// and runs them when its connection delivers a message; it sends nothing anywhere.
package com.zsoft.signala.Hubs;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HubProxy implements IHubProxy {
    private final Map<String, List<HubOnDataCallback>> callbacks = new HashMap<>();

    @Override
    public synchronized void On(String eventName, HubOnDataCallback callback) {
        callbacks.computeIfAbsent(key(eventName), k -> new ArrayList<>()).add(callback);
    }

    /** Runs the event's handlers in subscription order; returns how many ran. */
    int dispatch(String eventName, JSONArray args) {
        List<HubOnDataCallback> list;
        synchronized (this) {
            List<HubOnDataCallback> found = callbacks.get(key(eventName));
            list = found == null ? new ArrayList<>() : new ArrayList<>(found);
        }
        for (HubOnDataCallback callback : list) {
            callback.OnReceived(args);
        }
        return list.size();
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
