/*
 * Plain holder for an entry keyed by ind_zone_code, with names, city, selection flags and title.
 */
package com.dorbeDor.Search;

public class SelectResultInndo{
	public String ind_zone_code;
	public String ind_zone_name;
	public String cityname;
	public boolean isSelected = false;
	public boolean isAllSelected = false;
	public String Title = "";
}
