/*
 * Mutable record of public strings, two ints and booleans with no behaviour; only the three
 * pay-related strings start empty rather than null.
 */
package com.dorbeDor.Search;

public class JobSearch {
    public String id, name, co_name, com_p_type, area, date, sp, sp2, sub_id,modify_date,interview_date;
    public int _index,_page;
    public boolean is_top,
            is_save = false, sort_no,big_com_str, com_class,
            is_24h, is_jobs2_step,isclose, is_exclusive, is_read,is_checked,imcheck,is_video,is_activity,Sch;

    public String pay = "", pay2 = "", WorkExperience = ""; //薪資,薪資2(V),年資
}
