// Stand-in calls of the job-search hub (Activity_FindJob): the job search (nv/JobList/GetJobList, 30 to a page),
// keyword suggestions and hot keywords, search history save/update, hidden companies (v1/search/Getlist,
// hidecompany/add|del), saved jobs (Action save_job) and the member's home address. Each answer is worked out from
// the held jobs and what the calls before it wrote. seed() adds the bulk of the jobs (several zones, categories and
// industries) with the facts a search filters on.
package com.mitevio.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchArea implements Backend.Area {
    /** What a search filters and sorts a job on (held beside Backend.Job, by sub_id). */
    public static class Facts {
        public String zoneCode = "", wCode = "", jCode = "", metro = "", park = "", school = "", experience = "不拘";
        public String address = ""; // where the job is done (a street in its district; the job detail's work_address)
        public int kind = 1, shift = 0, salType = 1, salLow, salHigh, daysOld; // kind 1 full 2 part; salType 0 面議 1 month 2 hour
        public boolean top, h24, exclusive;
        public double lat, lon;
        public final Set<String> charms = new LinkedHashSet<>(); // codes of the app's charm list (charmlsit.json) the job has
    }
    /** A special-area banner (SpecialArea.setting item) shown with searches of this industry code. */
    public static class Special { public String jCode; public JSONObject setting; }

    public final Backend b;
    public final Map<String, Facts> facts = new LinkedHashMap<>();
    public final Map<String, Set<String>> hiddenByDevice = new LinkedHashMap<>(); // cookie_id -> p_ids (guests)
    public final Map<String, List<JSONObject>> historyByDevice = new LinkedHashMap<>(); // device -> records (guests)
    public final Map<Backend.Member, String> homes = new LinkedHashMap<>(); // member -> home address
    public final List<Special> specials = new ArrayList<>();
    private int records = 100;

    public SearchArea(Backend b) { this.b = b; }

    Facts facts(Backend.Job j) { return facts.computeIfAbsent(j.subId, k -> new Facts()); }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        if (path.startsWith("/webapi/api/nv/JobList/") && path.endsWith("/GetJobList")) {
            String[] p = path.split("/"); // a member's key: the body's apikey (renewed on a resend), else nv/JobList/<key>/GetJobList
            return search(body, b.who(key == null || key.isEmpty() ? (p.length == 7 ? p[5] : "") : key, false));
        }
        switch (path) {
            case "/webapi/api/keyword": { // titles holding the typed text, most jobs first
                String k = url.queryParameter("keyword") == null ? "" : url.queryParameter("keyword").toLowerCase();
                return keywords(k, 10);
            }
            case "/webapi/api/hotsearch": return keywords("", 8);
            case "/webapi/api/v1/search/Getlist": {
                JSONArray list = new JSONArray();
                for (String p : hidden(body, key)) list.put(new JSONObject().put("p_id", p).put("p_name", b.companies.getOrDefault(p, p)));
                return new JSONObject().put("Status", "OK").put("hideList", list);
            }
            case "/webapi/api/v1/search/hidecompany/add":
            case "/webapi/api/v1/search/hidecompany/del": {
                Set<String> h = hidden(body, key);
                if (!b.companies.containsKey(body.optString("p_id"))) return new JSONObject().put("Status", "NG").put("ErrorMessage", "p_id");
                if (path.endsWith("add")) h.add(body.optString("p_id")); else h.remove(body.optString("p_id"));
                return new JSONObject().put("Status", "OK");
            }
            case "/webapi/api/Action": { // save_job put/del: the sub_ids that changed
                if (!"save_job".equals(body.optString("action"))) return null;
                Backend.Member m = b.who(key, true);
                JSONArray changed = new JSONArray(), subs = body.optJSONArray("sub_ids");
                boolean put = "put".equals(body.optString("act_mode"));
                for (int i = 0; subs != null && i < subs.length(); i++) {
                    String s = subs.getString(i);
                    if (put ? job(s) != null && m.saved.add(s) : m.saved.remove(s)) changed.put(s);
                }
                return new JSONObject().put("Status", "OK").put(put ? "saveed_sub_id" : "deleteed_sub_id", changed);
            }
            case "/webapi/api/v1/jobsearch/history/save": { // the search as sent, kept as a history record
                List<JSONObject> h = history(body, key);
                JSONObject rec = record(body);
                for (int i = h.size() - 1; i >= 0; i--) if (same(h.get(i), rec)) h.remove(i);
                h.add(rec);
                while (h.size() > 10) h.remove(0);
                return new JSONObject().put("Status", "OK").put("record_id", rec.getString("record_id"));
            }
            case "/webapi/api/v1/jobsearch/history/update": { // record_id ALL or one id: deleted
                List<JSONObject> h = history(body, key);
                String id = body.optString("record_id");
                if ("ALL".equals(id)) h.clear(); else h.removeIf(x -> x.optString("record_id").equals(id));
                return new JSONObject().put("Status", "OK");
            }
            case "/webapi/api/address": { // the signed-in member's home address (a guest has none)
                Backend.Member m = b.who(key, false);
                return m != null && homes.containsKey(m) ? new JSONObject().put("address", homes.get(m)) : new JSONObject().put("Status", "NG").put("ErrorMessage", "address");
            }
        }
        return null;
    }

    private Set<String> hidden(JSONObject body, String key) throws Backend.BadKey {
        Backend.Member m = b.who(key, false);
        return m != null ? m.hidden : hiddenByDevice.computeIfAbsent(body.optString("cookie_id"), k -> new LinkedHashSet<>());
    }

    private List<JSONObject> history(JSONObject body, String key) throws Backend.BadKey {
        Backend.Member m = b.who(key, false);
        return m != null ? m.history : historyByDevice.computeIfAbsent(body.optString("device"), k -> new ArrayList<>());
    }

    Backend.Job job(String subId) {
        for (Backend.Job j : b.jobs) if (j.subId.equals(subId)) return j;
        return null;
    }

    private JSONObject keywords(String typed, int max) throws Exception {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Backend.Job j : b.jobs) if (j.title.toLowerCase().contains(typed)) count.merge(j.title, 1, Integer::sum);
        List<String> titles = new ArrayList<>(count.keySet());
        titles.sort((x, y) -> count.get(y) - count.get(x));
        return new JSONObject().put("isOpen", true).put("keywordList", new JSONArray(titles.subList(0, Math.min(max, titles.size()))));
    }

    /** The history record (v1/jobsearch/history/get's shape) of a search request. */
    private JSONObject record(JSONObject s) throws Exception {
        return new JSONObject().put("record_id", "R" + (++records)).put("keyword", s.optString("keyword"))
                .put("nows", join(s, "nowsList")).put("work_type", s.optString("workType", "000000000"))
                .put("w_code", join(s, "WcodeList")).put("j_code", join(s, "JcodeList")).put("hide_j_code", join(s, "HideJcodeList"))
                .put("zone_code", join(s, "ZoneList")).put("school_code", join(s, "SchoolList")).put("MRT_code", join(s, "MetroSiteList"))
                .put("ind_code", join(s, "Indzonecode")).put("jobs2_sp", join(s, "charmList")).put("h_d", join(s, "HDList"))
                .put("update_date", s.optInt("ModifyDateSel")).put("workyears_begin", s.optInt("workyearsBegin"))
                .put("workyears_end", s.optInt("workyearsEnd")).put("j_m", s.optInt("SalaryType")).put("j_m_f", s.optInt("SalaryBegin"))
                .put("j_m_e", s.optInt("SalaryEnd")).put("work_time", s.optString("WorkingTime", "00000"))
                .put("hide_j_m", s.optBoolean("hideNoMoney") ? 1 : 0);
    }

    private static boolean same(JSONObject a, JSONObject c) {
        for (String k : new String[]{"keyword", "work_type", "w_code", "j_code", "zone_code", "school_code", "MRT_code", "ind_code", "j_m", "j_m_f", "work_time"})
            if (!a.optString(k).equals(c.optString(k))) return false;
        return true;
    }

    private static String join(JSONObject s, String name) throws Exception {
        JSONArray a = s.optJSONArray(name);
        StringBuilder t = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) t.append(i > 0 ? "," : "").append(a.get(i));
        return t.toString();
    }

    private static List<String> list(JSONObject s, String name) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray a = s.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    /** A job code falls under a chosen code when equal, or under a group code ("…000" parts dropped) by prefix. */
    static boolean under(String jobCode, List<String> chosen) {
        for (String c : chosen) {
            if (jobCode.isEmpty()) continue;
            String p = c;
            while (p.endsWith("000") && p.length() > 4) p = p.substring(0, p.length() - 3);
            if (jobCode.equals(c) || jobCode.startsWith(p) && !p.equals(c)) return true;
        }
        return false;
    }

    /** The job search: filters, sort, page of 30; no match (or a page past the end) is a 204 without a body. */
    Object search(JSONObject s, Backend.Member m) throws Exception {
        String kw = s.optString("keyword").trim().toLowerCase(), wt = s.optString("workType"), wtime = s.optString("WorkingTime");
        List<String> zones = list(s, "ZoneList"), works = list(s, "WcodeList"), inds = list(s, "JcodeList"),
                noInds = list(s, "HideJcodeList"), metros = list(s, "MetroSiteList"), parks = list(s, "Indzonecode"),
                schools = list(s, "SchoolList"), hide = list(s, "HideEntList"), charms = list(s, "charmList");
        if (m != null) hide.addAll(m.hidden);
        int salType = s.optInt("SalaryType"), salBegin = s.optInt("SalaryBegin"), salEnd = s.optInt("SalaryEnd");
        int[] days = {0, 1, 3, 7, 14, 30}, minutes = {5, 10, 15, 30, 40, 50, 60}, kmh = {5, 15, 40};
        JSONObject map = s.optJSONArray("MapList") != null ? s.getJSONArray("MapList").optJSONObject(0) : null;
        List<Backend.Job> found = new ArrayList<>();
        for (Backend.Job j : b.jobs) {
            Facts f = facts(j);
            if (!kw.isEmpty() && !(j.title + " " + j.company).toLowerCase().contains(kw)) continue;
            if (!zones.isEmpty() && !under(f.zoneCode, zones) || !works.isEmpty() && !under(f.wCode, works)
                    || !inds.isEmpty() && !under(f.jCode, inds) || under(f.jCode, noInds)
                    || !metros.isEmpty() && !under(f.metro, metros) || !parks.isEmpty() && !under(f.park, parks)
                    || !schools.isEmpty() && !under(f.school, schools) || hide.contains(j.pId) || !f.charms.containsAll(charms)) continue;
            if (wt.length() > 1 && (wt.charAt(0) == '1' || wt.charAt(1) == '1') && wt.charAt(f.kind - 1) != '1') continue;
            if (wt.length() > 5 && (wt.charAt(4) == '1' && !f.h24 || wt.charAt(5) == '1' && !f.exclusive)) continue;
            if (wtime.indexOf('1') >= 0 && (wtime.length() <= f.shift || wtime.charAt(f.shift) != '1')) continue;
            if (s.optBoolean("hideNoMoney") && f.salType == 0) continue;
            if (salType == 4 ? f.salType != 1 || f.salHigh * 12 < salBegin
                    : salType > 0 && (f.salType != salType || salBegin > 0 && f.salHigh < salBegin || salEnd > 0 && f.salLow > salEnd)) continue;
            int sel = s.optInt("ModifyDateSel");
            if (sel > 0 && sel < days.length && f.daysOld >= days[sel]) continue;
            if (map != null && distance(f, map) > kmh[Math.max(0, Math.min(2, map.optInt("cType") - 1))]
                    * minutes[Math.max(0, Math.min(6, map.optInt("roundMin") - 1))] / 60.0) continue;
            found.add(j);
        }
        String sort = s.optString("SortType", "1");
        Comparator<Backend.Job> by = sort.equals("2") ? Comparator.comparingInt(j -> facts(j).daysOld)
                : sort.equals("12") || sort.equals("13") ? Comparator.comparingInt(j -> monthly(facts(j)))
                : sort.equals("3") && map != null ? Comparator.comparingDouble(j -> distance(facts(j), map))
                : Comparator.comparingInt(j -> kw.isEmpty() || j.title.toLowerCase().contains(kw) ? 0 : 1);
        found.sort(sort.equals("13") ? by.reversed() : by);
        if (sort.startsWith("1") && sort.length() == 2) found.sort(Comparator.comparingInt(j -> facts(j).salType == 0 ? 1 : 0));
        List<Backend.Job> top = new ArrayList<>();
        for (Backend.Job j : found) if (facts(j).top && top.size() < 2) top.add(j);
        found.removeAll(top);
        int pnum = s.optInt("pnum", 30), page = s.optInt("page"), pages = (found.size() + pnum - 1) / pnum;
        if (found.size() + top.size() == 0 || page >= Math.max(pages, 1) || page < 0) return new MockResponse().setResponseCode(204);
        JSONArray topJobs = new JSONArray(), mine = new JSONArray();
        if (page == 0) for (Backend.Job j : top) topJobs.put(item(j, m, "area"));
        for (Backend.Job j : found.subList(page * pnum, Math.min(found.size(), page * pnum + pnum))) mine.put(item(j, m, "area2"));
        JSONObject out = new JSONObject().put("top", new JSONObject().put("topjob", topJobs))
                .put("inner", new JSONObject().put("total_page", Math.max(pages, 1)).put("r_count", found.size() + top.size())
                        .put("now_page", page).put("myJob", mine));
        JSONArray special = new JSONArray();
        for (Special sp : specials) if (under(sp.jCode, inds)) special.put(sp.setting);
        if (special.length() > 0) out.put("SpecialArea", new JSONObject().put("setting", special));
        return out;
    }

    /** A job's charms: from its pay and experience, and those its company offers. */
    private static void charms(Facts f, String company) {
        if (f.experience.equals("不拘")) f.charms.add("sf02");                        // 免經驗可
        if (f.salType == 1 && f.salHigh >= 40000) f.charms.add("sf11");              // 月薪4萬以上
        if (f.salType == 1 && f.salHigh * 12 >= 700000) f.charms.add("sf12");       // 年薪70萬以上
        for (String c : PERKS.getOrDefault(company, "").split(",")) if (!c.isEmpty()) f.charms.add(c);
    }

    /** Charms by company: 年終14個月以上 sf13, 高獎金 sf14, 海外工作 sf17, 大型企業 sf23. */
    private static final Map<String, String> PERKS = Map.of("晨光貿易股份有限公司", "sf14", "晨星貿易股份有限公司", "sf14,sf17",
            "雲端數位股份有限公司", "sf13,sf23", "港灣旅店股份有限公司", "sf13");

    private static int monthly(Facts f) { return f.salType == 2 ? f.salLow * 176 : f.salLow; }

    private static double distance(Facts f, JSONObject map) {
        double dy = (f.lat - map.optDouble("x")) * 111, dx = (f.lon - map.optDouble("y")) * 111 * Math.cos(Math.toRadians(f.lat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    private JSONObject item(Backend.Job j, Backend.Member m, String areaKey) throws Exception {
        Facts f = facts(j);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - f.daysOld * 86400000L));
        return new JSONObject().put("id", j.pId).put("sub_id", j.subId).put("name", j.title).put(areaKey, j.zone)
                .put("modify_date", date).put("co_name", j.company).put("is_save", m != null && m.saved.contains(j.subId))
                .put("com_p_type", "0").put("pay", j.pay).put("pay2", j.pay.replaceFirst("^(\\S+) ", "<b>$1</b> "))
                .put("WorkExperience", f.experience).put("com_class", 0).put("is_exclusive", f.exclusive)
                .put("sp", "").put("sp2", f.h24 ? "24小時營業、輪班制" : "").put("big_com_str", "").put("sort_no", "")
                .put("is_24h", f.h24 ? "on" : "").put("imcheck", true).put("is_video", false).put("is_activity", false)
                .put("is_jobs2_step", false).put("is_topjob", f.top);
    }

    /** The bulk of the jobs: ten kinds of job in each of five zones, twice over in Taipei; the given jobs get facts too. */
    public static SearchArea seed(Backend b) throws Exception {
        SearchArea a = new SearchArea(b);
        Object[][] zones = { // name, zone code, lat, lon, metro, park, school, street
                {"台北市中正區", "1001001", 25.046, 121.517, "3001001", "", "", "重慶南路一段"},
                {"台北市大安區", "1001002", 25.026, 121.543, "3001002", "", "5001001", "復興南路一段"},
                {"高雄市前金區", "1015001", 22.627, 120.295, "3101001", "", "", "中正四路"},
                {"高雄市苓雅區", "1015002", 22.621, 120.312, "", "", "", "四維三路"},
                {"新竹市東區", "1018001", 24.781, 121.001, "", "4001001", "5002001", "光復路一段"}};
        Object[][] kinds = { // title, work code, industry code, company, kind, shift, salType, low, high
                {"行政助理", "2001001000", "", "晨星貿易股份有限公司", 1, 0, 1, 30000, 34000},
                {"行政專員", "2001001000", "", "晨星貿易股份有限公司", 1, 0, 1, 33000, 38000},
                {"總務人員", "2001002000", "", "大同物業管理有限公司", 1, 0, 1, 31000, 35000},
                {"軟體工程師", "2007001000", "1006001000", "雲端數位股份有限公司", 1, 0, 1, 45000, 70000},
                {"前端工程師", "2007001001", "1006001000", "星河資訊有限公司", 1, 0, 1, 42000, 60000},
                {"後端工程師", "2007001002", "1006001000", "星河資訊有限公司", 1, 0, 0, 0, 0},
                {"餐廳服務人員", "", "1003001000", "好味餐飲有限公司", 2, 4, 2, 190, 210},
                {"廚房助手", "", "1003001000", "好味餐飲有限公司", 2, 1, 2, 195, 220},
                {"旅館櫃檯人員", "", "1003002000", "港灣旅店股份有限公司", 1, 4, 1, 30000, 33000},
                {"房務人員", "", "1003002000", "港灣旅店股份有限公司", 2, 0, 2, 190, 200}};
        int n = 0;
        for (int round = 0; round < 2; round++)
            for (int z = 0; z < zones.length; z++) {
                if (round == 1 && z > 1) continue;
                for (int k = 0; k < kinds.length; k++) {
                    Object[] zo = zones[z], ki = kinds[k];
                    String zone = (String) zo[0], title = (round == 1 ? "資深" : "") + ki[0];
                    int type = (Integer) ki[6], low = (Integer) ki[7] + round * 5000 * (type == 1 ? 1 : 0), high = (Integer) ki[8] + round * 8000 * (type == 1 ? 1 : 0);
                    String pay = type == 0 ? "面議（經常性薪資達4萬元或以上）" : String.format(type == 1 ? "月薪 %,d~%,d元" : "時薪 %d~%d元", low, high);
                    Backend.Job j = b.job("E3" + z + "晨大雲星好港".indexOf(((String) ki[3]).charAt(0)), zone.substring(3, 5) + ki[3], "J3" + round + z + k, title, pay, zone);
                    Facts f = a.facts(j);
                    f.zoneCode = (String) zo[1]; f.lat = (Double) zo[2] + k * 0.002; f.lon = (Double) zo[3] + k * 0.002;
                    f.address = zone + zo[7] + (10 * k + 2 * round + 1) + "號";
                    f.metro = (String) zo[4]; f.park = ((String) ki[2]).startsWith("1006") ? (String) zo[5] : ""; f.school = (String) zo[6];
                    f.wCode = (String) ki[1]; f.jCode = (String) ki[2]; f.kind = (Integer) ki[4]; f.shift = (Integer) ki[5];
                    f.salType = type; f.salLow = low; f.salHigh = high; f.daysOld = (n * 7) % 40; f.h24 = k == 8;
                    f.exclusive = n % 7 == 3; f.top = n == 4 || n == 27; f.experience = round == 1 ? "3年以上" : "不拘";
                    charms(f, (String) ki[3]);
                    n++;
                }
            }
        for (Backend.Job j : b.jobs) { // the jobs seeded before (Seed.small's first block): their zone's facts
            Facts f = a.facts(j);
            for (Object[] zo : zones) if (f.zoneCode.isEmpty() && zo[0].equals(j.zone)) {
                f.zoneCode = (String) zo[1]; f.lat = (Double) zo[2]; f.lon = (Double) zo[3]; f.metro = (String) zo[4];
                f.wCode = j.title.contains("行政") ? "2001001000" : ""; f.jCode = j.title.contains("服務") ? "1003001000" : "";
                f.kind = j.pay.startsWith("時薪") ? 2 : 1; f.salType = f.kind;
                String[] num = j.pay.replaceAll("[^0-9~]", "").split("~");
                f.salLow = Integer.parseInt(num[0]); f.salHigh = num.length > 1 ? Integer.parseInt(num[1]) : f.salLow * 2;
                charms(f, j.company);
            }
        }
        a.homes.put(b.members.get("a@example.com"), "台北市中正區忠孝西路一段49號");
        Special sp = new Special();
        sp.jCode = "1003001000";
        sp.setting = new JSONObject().put("the_type", "1").put("the_url", "https://m.jobsite.example/food.html")
                .put("img_path", b.base + "img").put("img_name", "food_banner.png").put("apply", "").put("t2", "").put("t3", "")
                .put("job_mode2", "").put("adv_title", "");
        a.specials.add(sp);
        b.ad("search_foot_banner", b.base + "img/search_foot_banner.png", "https://m.jobsite.example/search_event.html");
        return a;
    }
}
