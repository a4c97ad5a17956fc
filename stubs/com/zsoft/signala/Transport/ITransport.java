// Stand-in for SignalA's ITransport, written for this app because the SignalA library (SignalR
// 1.x client) is not served by any registry here. Only a type for HubConnection's constructor:
// the stand-in connection works in-process and never uses a transport.
package com.zsoft.signala.Transport;

public interface ITransport {
}
