// Stand-in calls of the job detail side (Search/Dialog_Search_Result_Deatil and what it opens): the job and company
// pages, the company's job lists, similar jobs, the resume picker, applying (and its "application sent" activity),
// and following a company. Answers are worked out from Backend's held jobs, companies
// and members and from the company profiles, job details and resumes held here.
package com.mitevio.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobDetailArea implements Backend.Area {
    final Backend b;
    public final Map<String, JSONObject> corps = new LinkedHashMap<>();   // p_id -> profile fields (CorpDetail)
    public final Map<String, JSONObject> details = new LinkedHashMap<>(); // sub_id -> job fields beyond Backend.Job
    public final Map<Backend.Member, JSONArray> resumes = new LinkedHashMap<>(); // biog_info {bv_name, bv_no, bv_status (Y: the one in use), recommendation}
    public String activityUrl = "https://api.jobsite.example/webapi/api/activity/sendjob";
    public final List<String> activityJoined = new ArrayList<>();         // "member p_id" who pressed the activity button

    JobDetailArea(Backend b) { this.b = b; }

    /** More jobs for Seed's two companies (13 for E1001, 3 for E1002), their profiles, and two resumes for a@example.com. */
    static JobDetailArea seed(Backend b) throws Exception {
        JobDetailArea a = new JobDetailArea(b);
        a.corp("E1001", "林經理", "台北市中正區重慶南路一段10號", 25.0418, 121.5126, "國際貿易、進出口代理", "員工旅遊{{br}}年終獎金");
        a.corp("E1002", "張店長", "台北市大安區復興南路二段20號", 25.0300, 121.5436, "連鎖餐飲", "員工餐{{br}}三節禮金");
        b.job("E1001", "晨光貿易股份有限公司", "J2101", "國貿專員", "月薪 34,000~40,000元", "台北市中正區");
        b.job("E1001", "晨光貿易股份有限公司", "J2102", "會計助理", "月薪 31,000~34,000元", "台北市中正區");
        b.job("E1002", "海風餐飲有限公司", "J2103", "廚房助手", "時薪 200元", "台北市大安區");
        b.job("E1002", "海風餐飲有限公司", "J2104", "門市儲備幹部", "月薪 38,000元以上", "台北市大安區");
        String[] more = {"採購專員", "倉管人員", "船務專員", "報關人員", "行銷企劃", "客服專員", "資訊工程師", "司機", "總機人員"};
        for (int i = 0; i < more.length; i++) // E1001 then has 13 jobs: two pages of its job list
            b.job("E1001", "晨光貿易股份有限公司", "J22" + (10 + i), more[i], "月薪 33,000元以上", "台北市中正區");
        a.details.put("J2001", new JSONObject().put("work_note", "處理進出口文件、接聽電話{{br}}協助主管安排行程")
                .put("need_p_num_str", "2人").put("job_kind", "貿易業").put("h_d", "行政助理").put("working_time", "日班 09:00~18:00"));
        Backend.Member m = b.members.get("a@example.com");
        a.resumes.put(m, new JSONArray().put(new JSONObject().put("bv_name", "中文履歷").put("bv_no", 1).put("bv_status", "Y")
                .put("recommendation", "我做事細心，願意學習。")).put(new JSONObject().put("bv_name", "英文履歷").put("bv_no", 2).put("bv_status", "N")
                .put("recommendation", "I am careful and eager to learn.")));
        return a;
    }

    void corp(String pId, String contact, String address, double lat, double lng, String intro, String welfare) throws Exception {
        String[] keys = {"show_p_name", "ext_name", "p_workdetail", "p_people1_noshow", "p_people1", "p_num_str",
                "p_m_noshow", "p_m_str", "p_tel1", "p_fax_noshow", "p_fax", "address1_noshow", "p_href", "drive_route",
                "pts", "cyear", "headp", "oper_str", "sale_str", "busc", "futh", "cul", "honl", "winl", "note_arr0_str",
                "note_arr1_str", "note_arr3_str", "note_arr4_str", "note_arr5_str", "note_arr6_str", "note_arr7_str",
                "note_arr8_str", "note_arr65_str", "check_note_arr8_str", "pfeature", "ser1", "p_worktype2", "EP_Image",
                "EP_ImageLogo", "com_class", "modify_date", "city_name", "zone_name", "join_interview", "address1_str", "p_num_noshow"};
        JSONObject c = new JSONObject();
        for (String k : keys) c.put(k, "");
        c.put("p_name", b.companies.get(pId)).put("address1", address).put("p_workdetail", intro).put("note_arr0_str", welfare)
                .put("p_num_str", "50人").put("p_people1", contact).put("p_tel1", "02-2345-6789").put("xx", lat).put("yy", lng)
                .put("pfeature", "週休二日,員工旅遊").put("feature_imgs", new JSONArray().put(new JSONObject()
                        .put("url", b.base + "img/" + pId + "_feature.png")));
        corps.put(pId, c);
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        if (path.startsWith("/webapi/api/v1/JobDetail/")) return jobDetail(last(path), b.who(key, false));
        if (path.startsWith("/webapi/api/v1/CorpDetail/")) {
            Backend.Member m = b.who(key, false);
            if (!corps.containsKey(last(path)) && b.companies.containsKey(last(path))) // a company with no profile held
                corp(last(path), "", "", 0, 0, "", "");
            JSONObject c = corps.get(last(path));
            if (c == null) return new okhttp3.mockwebserver.MockResponse().setResponseCode(404).setBody("{}");
            JSONObject out = new JSONObject(c.toString()).put("pid", last(path)).put("r_count", jobsOf(last(path)).size())
                    .put("Is_track", m != null && m.tracked.contains(last(path)) ? "T" : "F");
            return out;
        }
        switch (path) {
            case "/webapi/api/v1/JobList/similar": { // other jobs in the job's zone, the job itself left out
                Backend.Member m = b.who(key, false);
                Backend.Job self = job(body.optString("sub_id"));
                List<Backend.Job> list = new ArrayList<>();
                for (Backend.Job j : b.jobs)
                    if (self != null && j != self && j.zone.equals(self.zone)) list.add(j);
                return page(list, body.optInt("page"), body.optInt("pnum", 5), m);
            }
            case "/webapi/api/ForJobSearch": { // ep_jobsearch: the company's jobs, 10 a page (other actions: not here)
                if (!"ep_jobsearch".equals(body.optString("action"))) return null;
                return page(jobsOf(body.optString("pid")), Integer.parseInt(body.optString("page", "0")), 10, b.who(key, false));
            }
            case "/webapi/api/nv/JobList/epAllJobs": { // the company's jobs by keyword; isALL 1 = every job in one page
                List<Backend.Job> list = new ArrayList<>();
                for (Backend.Job j : jobsOf(body.optString("p_id")))
                    if (j.title.contains(body.optString("keyword")) && !j.subId.equals(body.optString("sub_id"))) list.add(j);
                int pnum = body.optInt("isALL") == 1 ? Math.max(1, list.size()) : body.optInt("pnum", 10);
                return page(list, body.optInt("page"), pnum, b.who(key, false));
            }
            case "/webapi/api/action": // get_bv_list: the member's resumes
                if (!"get_bv_list".equals(body.optString("action"))) return null;
                return new JSONObject().put("biog_info", resumes.getOrDefault(b.who(key, true), new JSONArray()));
            case "/webapi/api/Action/sendjob": return sendJob(b.who(key, true), body);
            case "/webapi/api/MatchJob": { // ischeck: dp "i" follows the company, "d" stops following
                if (!"ischeck".equals(body.optString("action")) || !body.has("pid")) return null;
                Backend.Member m = b.who(key, false);
                if (m == null) return new JSONObject().put("msg", "-1"); // a guest follows nothing
                if ("d".equals(body.optString("dp"))) m.tracked.remove(body.optString("pid"));
                else m.tracked.add(body.optString("pid"));
                return new JSONObject().put("msg", "0");
            }
        }
        if (path.equals(HttpUrl.get(activityUrl).encodedPath())) { // the "application sent" page's activity button
            Backend.Member m = b.who(key, true);
            activityJoined.add(m.id + " " + url.queryParameter("p_id"));
            return new JSONObject().put("message", "已登記活動，感謝您的參加！");
        }
        return null;
    }

    private JSONObject jobDetail(String subId, Backend.Member m) throws Exception {
        Backend.Job j = job(subId);
        if (j == null) return null;
        String[] keys = {"work_note", "need_p_num_str", "work_area", "job_kind", "h_d", "working_time", "work_type",
                "job_t_limit", "job_t_kind_str", "job_t_j_name", "job_t_sp_str", "checkin_time", "job_level", "meneger_p_str",
                "on_business_str", "on_extend_str", "get_s_year_str", "sc_str", "j_c_str", "n_job_str", "now_s_str",
                "disable_str", "lang_str", "lang_str2", "job_skill", "sw_list_str", "linc_cert_str", "trans_l_str",
                "trans_c_str", "no_com_str", "feature_str", "p_people", "p_address", "p_tel_str", "p_mobile_str", "m_fax",
                "m_mail", "other_note", "memorandum", "memo_button", "memo_url"};
        JSONObject c = corps.getOrDefault(j.pId, new JSONObject());
        String address = c.optString("address1");
        double xx = c.optDouble("xx", 0), yy = c.optDouble("yy", 0);
        for (Backend.Area x : b.areas) // a job the search holds, its company's profile giving no address: where the job is done
            if (address.isEmpty() && x instanceof SearchArea && ((SearchArea) x).facts.containsKey(subId)) {
                SearchArea.Facts f = ((SearchArea) x).facts.get(subId);
                address = f.address;
                xx = f.lat;
                yy = f.lon;
            }
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, "");
        o.put("job_name", j.title).put("patment", j.pay).put("work_area", j.zone).put("work_type", "全職")
                .put("modify_date", "2026/12/10").put("work_address", address)
                .put("xx", xx).put("yy", yy).put("p_people", c.optString("p_people1"))
                .put("p_tel_str", c.optString("p_tel1")).put("need_extra", new JSONArray()).put("job_video", new JSONArray())
                .put("is_save", m != null && m.saved.contains(subId)).put("chk_count", applied(m, subId) ? "1" : "0")
                .put("is_activity", false).put("is_exclusive", false).put("is_jobs2_step", false).put("is_24h", "0");
        JSONObject more = details.get(subId);
        if (more != null) for (java.util.Iterator<String> k = more.keys(); k.hasNext(); ) { String n = k.next(); o.put(n, more.get(n)); }
        return new JSONObject().put("job_obj", o).put("com_obj", new JSONObject().put("imcheck", false).put("com_p_type", ""));
    }

    /** Action/sendjob: refused (msg "") once the member has applied to the job today; else recorded in Member.records. */
    private JSONObject sendJob(Backend.Member m, JSONObject body) throws Exception {
        String subId = body.optString("sub_id");
        Backend.Job j = job(subId);
        if (j == null || applied(m, subId))
            return new JSONObject().put("msg", "").put("error_msg", j == null ? "此職缺已關閉" : "您今日已投遞過此職缺")
                    .put("AskForAdvice", false);
        m.records.add(new JSONObject().put("p_id", j.pId).put("sub_id", subId).put("time", System.currentTimeMillis())
                .put("co_name", j.company).put("job_mode3", j.title).put("bv_no", body.optInt("bv_no"))
                .put("recomm_str", body.optString("recomm_str")));
        JSONArray more = new JSONArray();
        for (Backend.Job o : b.jobs)
            if (o != j && !applied(m, o.subId) && more.length() < 3)
                more.put(new JSONObject().put("p_id", o.pId).put("sub_id", o.subId).put("job_mode", o.title)
                        .put("work_zone", o.zone).put("pay", o.pay).put("p_name", o.company).put("is_save", m.saved.contains(o.subId)));
        return new JSONObject().put("msg", "投遞成功").put("people_name", m.name).put("AskForAdvice", false)
                .put("activity_message", "投遞即可參加抽獎活動").put("showButton", true).put("activity_button_text", "參加活動")
                .put("activity_url", activityUrl).put("joblist", more).put("url_dl", new JSONArray());
    }

    /** Whether the member applied to the job today (a record's time: when it was sent, in ms; none: today). */
    private boolean applied(Backend.Member m, String subId) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (m != null) for (JSONObject r : m.records)
            if (subId.equals(r.optString("sub_id"))
                    && today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(r.optLong("time", System.currentTimeMillis())))))
                return true;
        return false;
    }

    private Backend.Job job(String subId) {
        for (Backend.Job j : b.jobs) if (j.subId.equals(subId)) return j;
        return null;
    }

    private List<Backend.Job> jobsOf(String pId) {
        List<Backend.Job> list = new ArrayList<>();
        for (Backend.Job j : b.jobs) if (j.pId.equals(pId)) list.add(j);
        return list;
    }

    /** {myJob:[one page], r_count, now_page, total_page} in the row shape the job lists read. */
    private JSONObject page(List<Backend.Job> list, int page, int pnum, Backend.Member m) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = page * pnum; i < Math.min(list.size(), (page + 1) * pnum); i++) {
            Backend.Job j = list.get(i);
            rows.put(new JSONObject().put("sub_id", j.subId).put("id", j.pId).put("name", j.title).put("co_name", j.company)
                    .put("area", j.zone).put("area2", j.zone).put("pay", j.pay).put("pay2", j.pay).put("sp", "").put("sp2", "")
                    .put("sort_no", "").put("is_24h", "").put("is_save", m != null && m.saved.contains(j.subId))
                    .put("com_p_type", "").put("com_class", "0").put("imcheck", false).put("is_jobs2_step", false)
                    .put("is_exclusive", false).put("modify_date", "2026/12/10"));
        }
        return new JSONObject().put("myJob", rows).put("r_count", list.size()).put("now_page", page)
                .put("total_page", (list.size() + pnum - 1) / Math.max(1, pnum));
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('/') + 1); }
}
