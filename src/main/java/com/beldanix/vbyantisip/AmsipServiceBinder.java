/*
 * Wraps an IAmsipService in a Binder so a client that binds to the service can reach it through
 * getService.
 */
package com.beldanix.vbyantisip;

import android.os.Binder;

public class AmsipServiceBinder extends Binder {
	  private IAmsipService service;

	  public AmsipServiceBinder(IAmsipService service) {
		   this.service = service;
	  }

	  public IAmsipService getService() {
	   return service;
	  } 
}
