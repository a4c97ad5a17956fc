package com.dorbeDor.Goodjob;

/**
 * One application record of the record list (recordList item of "recruitedrecord").
 */
public class GoodRecord {
	public String p_id = "";
	public String p_sub_id = "";
	public String sub_id = "";
	public String trans_id = "";
	public String TransType = "";
	public String chat_id = "";
	public boolean isClose = false;
	public boolean isSave = false;
	public boolean isBlockEP = false;
	public boolean isFavorEP = false;
	public String job_mode3 = "";
	public String co_name = "";
	public String contact = "";
	public boolean imcheck = false;
	public String trans_date = "";
}
