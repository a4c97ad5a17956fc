/*
 * Callbacks PostJsonApi uses for results, offline confirmation and timeout choices.
 */
package com.dorbeDor.Tool;

public interface Post_method {
	public void method_OK (String result);
	public void method_notConnection ();
	public void method_Timeout_OK ();
	public void method_Timeout_Cancel ();
	
}
