// Stand-in for SignalA's StateBase, written for this app because the SignalA library (SignalR
// 1.x client) is not served by any registry here. A plain value naming one connection state,
// handed to HubConnection.OnStateChanged; it runs no transport logic.
package com.zsoft.signala.Transport;

import com.zsoft.signala.ConnectionState;

public class StateBase {
    private final ConnectionState state;

    public StateBase(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }

    @Override
    public String toString() {
        return state.name();
    }
}
