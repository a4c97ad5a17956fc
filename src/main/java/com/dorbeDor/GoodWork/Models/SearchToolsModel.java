/*
 * Gathers a job search's parameters in public fields: keyword, zone, lists of mode codes, salary
 * type and range, identity and a map location with range. The list fields and the salarytype and
 * workingtime strings start null, so callers must assign them before reading.
 */
package com.dorbeDor.GoodWork.Models;

import java.util.List;

public class SearchToolsModel {
    public String skeyword = "";   // 關鍵字搜尋

    public String szonetype = "";
    public List<String> szonecode;      // 類別

    public List<String> sfmode;       // 上班模式
    public List<String> swmode;       // 休假方式
    public List<String> smmode;       // 上班時段
    public List<String> hdlist;       // 福利制度
    public List<String> sjob_t;         // 工作內容
    public String salarytype;   // 薪資說明
    public int salarybegin;              // 最低薪資
    public int salaryend;                // 最高薪資
    public String sdo = "search";
    public String workingtime;      // 就業身分

    public List<String> nows;      // 學歷

    /**
     * Boxed Double, so lon and lat may be set to null, but they start at 0.0.
     */
    public Double lon = 0.0;    // 經度
    public Double lat = 0.0;    // 緯度
    public int map_range = 0;   // 搜尋範圍
    public int map_type = 0;

}
