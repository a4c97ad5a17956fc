package com.beldanix.vbyantisip;

/**
 * What AmsipService tells the screens that add themselves with addListener. onNewAmsipCallEvent
 * may be given null (an engine event with no call).
 */
public interface IAmsipServiceListener {
	public void onNewAmsipCallEvent(AmsipCall call);
	public void onRemoveAmsipCallEvent(AmsipCall call);
	public void onStatusAmsipCallEvent(AmsipCall call);
	public void onRegistrationEvent(int rid, String from, int statusCode, String reason);
}
