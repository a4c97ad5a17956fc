// Stand-in for SignalA's HubConnection, written for this app because the SignalA library
// (SignalR 1.x client) is not served by any registry here. No SignalR server is contacted and the
// transport is not used: Start() moves Disconnected -> Connecting -> Connected and Stop() back to
// Disconnected, reporting each change to OnStateChanged; hub proxies keep their handlers, and
// DeliverMessage hands a hub message to them in-process while connected.
package com.zsoft.signala.Hubs;

import android.content.Context;
import android.content.OperationApplicationException;

import com.zsoft.signala.ConnectionState;
import com.zsoft.signala.Transport.ITransport;
import com.zsoft.signala.Transport.StateBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HubConnection {
    private final String url;
    private final Context context;
    private final ITransport transport;
    private final String queryString;
    private final Map<String, HubProxy> proxies = new HashMap<>();
    private StateBase state = new StateBase(ConnectionState.Disconnected);

    public HubConnection(String url, Context context, ITransport transport, String queryString) {
        this.url = url;
        this.context = context;
        this.transport = transport;
        this.queryString = queryString;
    }

    /** Called on an error. Does nothing unless overridden; the stand-in itself raises none. */
    public void OnError(Exception exception) {}

    /** Called after each state change. Does nothing unless overridden. */
    public void OnStateChanged(StateBase oldState, StateBase newState) {}

    /** Called with the text of each delivered message. Does nothing unless overridden. */
    public void OnMessage(String message) {}

    public Context getContext() {
        return context;
    }

    /**
     * Returns the proxy for the hub (names compare ignoring case), the same one on every call.
     * Throws when the connection is not disconnected: proxies are made before Start().
     */
    public synchronized IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
        if (state.getState() != ConnectionState.Disconnected) {
            throw new OperationApplicationException("Hub proxies must be created before the connection starts");
        }
        return proxies.computeIfAbsent(hubName.toLowerCase(Locale.ROOT), k -> new HubProxy());
    }

    /** Connects in-process. Does nothing unless disconnected. */
    public void Start() {
        if (state.getState() != ConnectionState.Disconnected) {
            return;
        }
        setState(ConnectionState.Connecting);
        setState(ConnectionState.Connected);
    }

    /** Disconnects. Does nothing when already disconnected. */
    public void Stop() {
        if (state.getState() != ConnectionState.Disconnected) {
            setState(ConnectionState.Disconnected);
        }
    }

    /**
     * In-process delivery of a hub message, as if the server had sent it: while connected,
     * passes the message text ({"H":hub,"M":event,"A":args}) to OnMessage, then runs the
     * handlers subscribed to that hub and event on the calling thread. Returns how many handlers
     * ran; 0 when not connected or nobody subscribed.
     */
    public int DeliverMessage(String hubName, String eventName, JSONArray args) {
        if (state.getState() != ConnectionState.Connected) {
            return 0;
        }
        JSONArray arguments = args == null ? new JSONArray() : args;
        try {
            JSONObject message = new JSONObject();
            message.put("H", hubName);
            message.put("M", eventName);
            message.put("A", arguments);
            OnMessage(message.toString());
        } catch (JSONException e) {
            OnError(e);
        }
        HubProxy proxy;
        synchronized (this) {
            proxy = proxies.get(hubName.toLowerCase(Locale.ROOT));
        }
        return proxy == null ? 0 : proxy.dispatch(eventName, arguments);
    }

    private void setState(ConnectionState next) {
        StateBase old = state;
        state = new StateBase(next);
        OnStateChanged(old, state);
    }
}
