// Stand-in for SignalA's HubOnDataCallback, written for this app because the SignalA library
// (SignalR 1.x client) is not served by any registry here. The handler the app subscribes with
// IHubProxy.On; it receives the arguments of one hub message.
package com.zsoft.signala.Hubs;

import org.json.JSONArray;

public interface HubOnDataCallback {
    void OnReceived(JSONArray args);
}
