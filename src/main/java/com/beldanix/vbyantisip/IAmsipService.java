/*
 * Operations that clients reach through AmsipServiceBinder: starting and stopping the amsip layer,
 * outgoing calls, listener registration, messaging, network detection restarts, and audio routing
 * such as speaker mode and Bluetooth.
 */
package com.beldanix.vbyantisip;

import android.content.Context;

import com.beldanix.amsip.AmsipTask;

public interface IAmsipService {
	public int StartAmsipLayer(String myip, String server, Class<?> activity);
	public int StopAmsipLayer();
	public int initiateOutgoingCall(String proxy);
	public void addListener(IAmsipServiceListener listener) ;
	public void removeListener(IAmsipServiceListener listener);
	public void stopPlayer();
	public void sendMessage(String aor, String msg);
	public void restartNetworkDetection();
	public void setSpeakerModeOn();
	public void setSpeakerModeOff();
	public void dondon(Context context, int resource);
	public void setAudioInCallMode();
	public void setAudioNormalMode();
	public AmsipTask getAmsipTask();
	public void toggleBluetoothSupport();
}
