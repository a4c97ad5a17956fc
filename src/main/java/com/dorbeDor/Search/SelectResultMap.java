/*
 * Plain mutable holder; numbers default to zero, address to empty.
 */
package com.dorbeDor.Search;

public class SelectResultMap {
	public Double x=0d,y=0d;
	public int cType=0,roundMin=0;
	public String address="";

	public SelectResultMap()
	{
		
	}
	
}
