// Stand-in for SignalA's LongPollingTransport, written for this app because the SignalA library
// (SignalR 1.x client) is not served by any registry here. It makes no HTTP requests; it only
// lets the app pass a transport to HubConnection.
package com.zsoft.signala.Transport.longpolling;

import com.zsoft.signala.Transport.ITransport;

public class LongPollingTransport implements ITransport {
    public LongPollingTransport() {}
}
