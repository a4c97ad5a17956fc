// Stand-in for SignalA's connection-state enum, written for this app because the SignalA library
// (SignalR 1.x client) is not served by any registry here. These are the states that
// Transport.StateBase.getState() reports; the app switches on them.
package com.zsoft.signala;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
