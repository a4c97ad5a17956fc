/*
 * Plain mutable record of six strings and two flags; toString joins the six strings, separated by
 * " - ".
 */
package com.dorbeDor.Search;

public class Select_Result {

	public String level_1_name = "";
	public String level_2_name = "";
	public String level_3_name = "";
	public String code = "";
	public String Title = "";
	public String menu_code = "";
	public boolean isSelected = false;
	public boolean isAllSelected = false;

	public Select_Result() {

	}

	@Override
	public String toString() {
		return (level_1_name + " - " + level_2_name + " - " + level_3_name + " - " + code
				+ " - " + Title + " - " + menu_code);
	}

}
