/*
 * Plain holder for one selectable option: description, code, selection flags and title.
 */
package com.dorbeDor.Search;

public class SelectResultCharms {
	public String Descript;
	public String code;
	public boolean isSelected = false;
	public boolean isAllSelected = false;
	public String Title = "";
}
