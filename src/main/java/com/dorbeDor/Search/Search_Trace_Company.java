/*
 * One parsed record: is_on is set when its count exceeds zero, is_checked marks selection.
 */
package com.dorbeDor.Search;

public class Search_Trace_Company {
	public String p_id,co_name,work_type,record_id;
	public boolean is_on,is_checked;
	public Search_Trace_Company()
	{
		is_on=false;
		is_checked=false;
	}
}
