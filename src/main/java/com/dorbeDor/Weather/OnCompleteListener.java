/*
 * Receives the text result of a finished request, such as HttpGetHelper's.
 */
package com.dorbeDor.Weather;

public interface OnCompleteListener {
	void onComplete(String data);
}
