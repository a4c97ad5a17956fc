/*
 * Holds one chat conversation entry as a plain data object; its public fields start at 0, empty
 * strings or false, and other classes fill them and read them.
 */
package com.dorbeDor.imData;

import com.dorbeDor.Gson.Take_sub;

import java.util.ArrayList;

public class IM_List {
    public int id = 0;
    public int group = 0;
    public String prefix = "";
    public String trans_id = "";
    public int trans_type = 0;
    public String p_name = "";
    public String chat_id = "";
    public String job_mode3 = "";
    public String p_id = "";
    public String sub_id ="";
    public String name = "";
    public String p_sub_id ="";
    public int talk_message_id=0;
    public String talk_text = "";
    public long create_timestamp  = 0;
    public boolean isService = false;
    public boolean isClose = false;
    public int unread = 0;

    public boolean IsBlockEP = false;
    public boolean IsSave = false; //false:未收藏 , true:已收藏
    public boolean is_favor_chat = false;

    /**
     * Starts as an empty list, so it is not null on a new instance.
     */
    public ArrayList<Take_sub> lists = new ArrayList<Take_sub>();
}
