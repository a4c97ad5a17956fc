package com.dorbeDor.Goodjob;

/**
 * One followed company of the favourite list (FavotEPList item of "myfavorep").
 */
public class GoodFavorite {
	public String favorid = "";
	public String pid = "";
	public String p_sub_id = "";
	public String sub_id = "";
	public String chat_id = "";
	public String companyname = "";
	public boolean isSave = false;
	public boolean isBlockEP = false;
	public boolean imcheck = false;
	public String jobname = "";
	public String p_people = "";
	public String email = "";
	public String tel = "";
	public String trans_type = "";
	public String typename = "";
	public String cdate = "";
}
