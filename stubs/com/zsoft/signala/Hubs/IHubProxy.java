// Stand-in for SignalA's IHubProxy, written for this app because the SignalA library (SignalR
// 1.x client) is not served by any registry here. Subscribes handlers to a hub's events; the
// handlers run when HubConnection.DeliverMessage hands that event to the connection.
package com.zsoft.signala.Hubs;

public interface IHubProxy {
    /** Adds a handler for the event (names compare ignoring case); earlier handlers are kept. */
    void On(String eventName, HubOnDataCallback callback);
}
