// Stand-in calls of the member side (records, favourite and blocked companies, chat deletion and favourites, the member
// card, settings, password, politeness, refused job types, record type, saved / pushed / visited lists, followed
// companies, e-paper). Each answer is worked out from the member's held data (Backend.Member and, for what only this
// side keeps, a State per member), which the writes change. Shapes are those the app's readers take (see per call).
package com.mitevio.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberArea implements Backend.Area {
    /** What only the member side holds for a member. */
    public static class State {
        public boolean pushMsg = true, pushCenter = true, polite, jobsPaper = true, edmPaper;
        public String rstype, typelist = "00000", resumeStatus = "履歷開放中";
        public final Set<String> blockedNames = new LinkedHashSet<>();   // blocklist names of no known company
        public final List<String> pushed = new ArrayList<>();             // sub_id of jobs pushed to the member
        public final List<JSONObject> visits = new ArrayList<>();         // companies that viewed the resume
    }

    private final Backend b;
    public final Map<Backend.Member, State> states = new HashMap<>();
    private int counter = 5000;

    public MemberArea(Backend b) { this.b = b; }

    public State state(Backend.Member m) { return states.computeIfAbsent(m, k -> new State()); }

    /** The area with a@example.com's member-side data: twelve applications (two pages), a favourite chat, lists. */
    public static MemberArea seeded(Backend b) throws Exception {
        MemberArea area = new MemberArea(b);
        Backend.Member a = b.members.get("a@example.com");
        long day = 86400000L, now = System.currentTimeMillis();
        for (int i = 10; i >= 1; i--)
            a.records.add(new JSONObject().put("p_id", "E19" + (10 + i)).put("sub_id", "J29" + (10 + i))
                    .put("co_name", "示範企業" + i + "有限公司").put("job_mode3", "門市人員" + i).put("contact", "人資")
                    .put("time", now - (20 + i) * day));
        a.records.add(new JSONObject().put("p_id", "E1002").put("sub_id", "J2002").put("time", now - 3 * day));
        a.records.add(new JSONObject().put("p_id", "E1001").put("sub_id", "J2001").put("time", now - day)
                .put("read_date", new SimpleDateFormat("yyyy/MM/dd").format(new Date(now - day / 2))));
        for (Backend.Chat c : b.chats) if (c.member == a && c.job.subId.equals("J2001")) c.favor = true;
        a.tracked.add("E1001");
        State s = area.state(a);
        s.blockedNames.add("示範人力派遣有限公司");
        s.pushed.add("J2001");
        s.pushed.add("J2003");
        s.visits.add(new JSONObject().put("p_id", "E1001").put("p_name", "晨光貿易股份有限公司").put("trans_type", "3")
                .put("create_date", new SimpleDateFormat("yyyy/MM/dd").format(new Date(now - 2 * day))).put("area", "台北市中正區"));
        return area;
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        String act = body.optString("action");
        switch (path) {
            case "/webapi/api/recruitedrecord": return records(b.who(key, true), body);
            case "/webapi/api/myfavorep": return favourites(b.who(key, true), body);
            case "/commonAPI/api/Message": // the member side's acts only (the chat room's are another area's)
                if (!body.optString("act").matches("AddCLBlockEP|delCLBlockEP|DELETETALKLIST")) return null;
                return message(b.who(key, true), body);
            case "/webapi/api/personsetV1": { // personinfo: the member card (MoreAdapter)
                if (!"personinfo".equals(act)) return null;
                Backend.Member m = b.who(key, true);
                return new JSONObject().put("people_name", m.name).put("modify_date", m.modifyDate)
                        .put("people_num", m.mixId).put("politeness", state(m).polite ? "已加入禮貌會員" : "未加入禮貌會員")
                        .put("resume_status", state(m).resumeStatus).put("photo", b.base + "img/photo_" + m.mixId + ".png");
            }
            case "/api/Register": { // getsetting / update of the two push flags (Menu_Setting); del is the Backend's
                if (!act.equals("getsetting") && !act.equals("update")) return null;
                State s = state(b.who(key, true));
                if (act.equals("update")) {
                    s.pushMsg = "1".equals(body.optString("push_msg"));
                    s.pushCenter = "1".equals(body.optString("push_center"));
                }
                return new JSONObject().put("Status", "OK").put("message", s.pushMsg ? "1" : "0")
                        .put("yes_center", s.pushCenter ? "1" : "0");
            }
            case "/webApi/api/v2/editpwd": { // status "200" or the message shown
                Backend.Member m = b.who(key, true);
                String pwd = body.optString("newpwd");
                if (!m.mixId.equals(body.optString("id")))
                    return new JSONObject().put("status", "400").put("message", "帳號不符");
                if (pwd.length() < 6 || pwd.length() > 12)
                    return new JSONObject().put("status", "400").put("message", "密碼需為6~12碼");
                m.pwd = pwd;
                return new JSONObject().put("status", "200").put("message", "密碼已變更");
            }
            case "/webapi/api/blocklist": return blockList(b.who(key, true), act, body.optString("p_name").trim());
            case "/webapi/api/personset": { // politeness (msg) and record type (rstype)
                State s = state(b.who(key, true));
                if (act.equals("politeon") || act.equals("politeoff")) s.polite = act.equals("politeon");
                if (act.startsWith("polite"))
                    return new JSONObject().put("msg", s.polite ? "已加入禮貌會員" : "未加入禮貌會員");
                if (act.equals("update")) s.rstype = body.optString("rstype");
                JSONObject o = new JSONObject().put("Status", "OK");
                return s.rstype == null ? o : o.put("rstype", s.rstype);
            }
            case "/webapi/api/blockjobType": { // typelist: direct sale, insurance, then three unused flags
                State s = state(b.who(key, true));
                if (act.equals("update")) s.typelist = body.optString("typelist");
                return new JSONObject().put("Status", "OK").put("directsale", s.typelist.startsWith("1"))
                        .put("Insurance", s.typelist.length() > 1 && s.typelist.charAt(1) == '1');
            }
            case "/webapi/api/ForJobSearch":
                if (!act.startsWith("show")) return null; // ep_jobsearch and the detail tabs: job detail's
                return lists(b.who(key, true), act, Integer.parseInt(body.optString("page", "0")));
            case "/webapi/api/MatchJob": { // eptarcker: the followed companies; ischeck with pidarr: unfollow those
                if (!act.equals("eptarcker") && !(act.equals("ischeck") && body.has("pidarr"))) return null;
                Backend.Member m = b.who(key, true);
                if (act.equals("ischeck")) {
                    JSONArray p = body.getJSONArray("pidarr");
                    for (int i = 0; i < p.length(); i++) m.tracked.remove(p.getJSONObject(i).optString("pid"));
                    return new JSONObject().put("Status", "OK").put("msg", "1");
                }
                JSONArray rows = new JSONArray();
                for (String pid : m.tracked) {
                    int cnt = 0;
                    for (Backend.Job j : b.jobs) if (j.pId.equals(pid)) cnt++;
                    rows.put(new JSONObject().put("record_id", "TR" + pid).put("id", pid).put("work_type", "")
                            .put("co_name", b.companies.getOrDefault(pid, pid)).put("cnt", "" + cnt));
                }
                return page(rows, Integer.parseInt(body.optString("page", "0")), "trackerep");
            }
            case "/commonAPI/api/Memberepaper": { // GET: setting[] by type_name; POST: e_type jobs|e, subscribe Y|N
                State s = state(b.who(key, true));
                if (r.getMethod().equals("POST")) {
                    boolean on = "Y".equals(body.optString("subscribe"));
                    if (body.optString("e_type").equals("jobs")) s.jobsPaper = on; else s.edmPaper = on;
                    return new JSONObject().put("status", "200");
                }
                return new JSONObject().put("setting", new JSONArray()
                        .put(new JSONObject().put("type_name", "jobs_epaper").put("subscribe", s.jobsPaper ? "Y" : "N"))
                        .put(new JSONObject().put("type_name", "edm").put("subscribe", s.edmPaper ? "Y" : "N")));
            }
        }
        return null;
    }

    /** rows [10 page, 10 page + 10) under name, with r_count, total_page and the (zero-based) now_page. */
    private static JSONObject page(JSONArray rows, int page, String name) throws Exception {
        JSONArray out = new JSONArray();
        page = Math.max(0, page);
        for (int i = page * 10; i < Math.min(rows.length(), page * 10 + 10); i++) out.put(rows.get(i));
        return new JSONObject().put("Status", "OK").put("r_count", rows.length()).put("total_page", (rows.length() + 9) / 10)
                .put("now_page", page).put(name, out);
    }

    private Backend.Job job(String subId) {
        for (Backend.Job j : b.jobs) if (j.subId.equals(subId)) return j;
        return null;
    }

    /** The company's profile as the job detail side holds it (empty where none is). */
    private JSONObject corp(String pId) {
        for (Backend.Area x : b.areas)
            if (x instanceof JobDetailArea && ((JobDetailArea) x).corps.containsKey(pId)) return ((JobDetailArea) x).corps.get(pId);
        return new JSONObject();
    }

    private Backend.Chat chat(Backend.Member m, String chatId, String subId) {
        for (Backend.Chat c : b.chats)
            if (c.member == m && (c.chatId.equals(chatId) || subId != null && c.job.subId.equals(subId))) return c;
        return null;
    }

    /** recordlist: the member's applications, newest first (RecordAdapter's fields); del: transids removed. */
    private JSONObject records(Backend.Member m, JSONObject body) throws Exception {
        if (body.optString("action").equals("del")) {
            JSONArray ids = body.getJSONArray("transids");
            for (int i = 0; i < ids.length(); i++)
                for (int k = m.records.size() - 1; k >= 0; k--)
                    if (m.records.get(k).optString("trans_id").equals(ids.getString(i))) m.records.remove(k);
            return new JSONObject().put("Status", "OK").put("msg", "刪除成功");
        }
        JSONArray rows = new JSONArray();
        for (int k = m.records.size() - 1; k >= 0; k--) {
            JSONObject r = m.records.get(k);
            if (!r.has("trans_id")) r.put("trans_id", "T" + (++counter));
            String pid = r.optString("p_id"), sub = r.optString("sub_id");
            Backend.Job j = job(sub);
            Backend.Chat c = chat(m, "", sub);
            // trans_date carries the server's own AM/PM marker (上午/下午), whatever the phone's locale
            String date = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN).format(new Date(r.optLong("time", System.currentTimeMillis())));
            rows.put(new JSONObject().put("trans_id", r.getString("trans_id")).put("p_id", pid).put("sub_id", sub)
                    .put("co_name", r.optString("co_name", j != null ? j.company : b.companies.getOrDefault(pid, "")))
                    .put("job_mode3", r.optString("job_mode3", j != null ? j.title : ""))
                    .put("contact", c != null ? c.contact : r.optString("contact", "人資"))
                    .put("chat_id", c != null ? c.chatId : "").put("p_sub_id", c != null ? c.contactId : "")
                    .put("trans_type", "2").put("trans_date", date).put("isclose", "0").put("imcheck", true)
                    .put("IsFavorEP", c != null && c.favor).put("IsSave", m.saved.contains(sub))
                    .put("IsBlockEP", m.blocked.contains(pid)).put("Read_date", r.optString("read_date")));
        }
        return page(rows, body.optInt("page"), "recordList");
    }

    /** list: the member's favourite chats (FavoriteAdapter's fields); add / del: a chat's favourite flag. */
    private JSONObject favourites(Backend.Member m, JSONObject body) throws Exception {
        String act = body.optString("action");
        if (act.equals("add") || act.equals("del")) { // the reader requires ErrorMessage ("" = done)
            Backend.Chat c = chat(m, body.optString("chat_id"), null);
            if (c == null) return new JSONObject().put("ErrorMessage", "查無此對話");
            c.favor = act.equals("add");
            return new JSONObject().put("ErrorMessage", "").put("msg", c.favor ? "新增成功" : "刪除成功");
        }
        JSONArray rows = new JSONArray();
        for (Backend.Chat c : b.chats) {
            if (c.member != m || !c.favor) continue;
            rows.put(new JSONObject().put("favorid", "F" + c.chatId).put("pid", c.job.pId).put("companyname", c.job.company)
                    .put("jobname", c.job.title).put("p_people", c.contact).put("typename", "應徵")
                    .put("email", "").put("tel", corp(c.job.pId).optString("p_tel1")) // no company e-mail is held
                    .put("cdate", new SimpleDateFormat("yyyy.MM.dd").format(new Date(c.messages.get(0).time * 1000)))
                    .put("chat_id", c.chatId).put("p_sub_id", c.contactId).put("sub_id", c.job.subId).put("trans_type", "2")
                    .put("imcheck", true).put("IsSave", m.saved.contains(c.job.subId)).put("IsBlockEP", m.blocked.contains(c.job.pId)));
        }
        return page(rows, body.optInt("page"), "FavotEPList");
    }

    /** Message acts of the member side: block / unblock a company (msg, no ErrorMessage), delete a chat. */
    private JSONObject message(Backend.Member m, JSONObject body) throws Exception {
        switch (body.optString("act")) {
            case "AddCLBlockEP":
                m.blocked.add(body.optString("p_id"));
                return new JSONObject().put("Status", "OK").put("msg", "新增成功");
            case "delCLBlockEP":
                m.blocked.remove(body.optString("p_id"));
                return new JSONObject().put("Status", "OK").put("msg", "刪除成功");
            case "DELETETALKLIST":
                b.chats.remove(chat(m, body.optString("chat_id"), null));
                return new JSONObject().put("Status", "OK").put("msg", "刪除成功");
        }
        return null;
    }

    /** list: names typed in and companies blocked (compname); pnameadd / pnamedel by name (status "200" or msg). */
    private JSONObject blockList(Backend.Member m, String act, String name) throws Exception {
        State s = state(m);
        Set<String> names = new LinkedHashSet<>();
        for (String pid : m.blocked) names.add(b.companies.getOrDefault(pid, pid));
        names.addAll(s.blockedNames);
        if (act.equals("pnameadd")) {
            if (name.isEmpty()) return new JSONObject().put("status", "400").put("msg", "請輸入公司名稱");
            if (names.contains(name)) return new JSONObject().put("status", "400").put("msg", "此公司已在封鎖名單中");
            boolean known = false;
            for (Map.Entry<String, String> e : b.companies.entrySet())
                if (e.getValue().equals(name)) known = m.blocked.add(e.getKey());
            if (!known) s.blockedNames.add(name);
            return new JSONObject().put("status", "200").put("msg", "新增成功");
        }
        if (act.equals("pnamedel")) {
            s.blockedNames.remove(name);
            m.blocked.removeIf(pid -> name.equals(b.companies.get(pid)));
            return new JSONObject().put("status", "200").put("msg", "刪除成功");
        }
        JSONArray list = new JSONArray();
        for (String n : names) list.put(new JSONObject().put("compname", n));
        return new JSONObject().put("Status", "OK").put("blockList", list);
    }

    /** showsavejob / showpushjob: myJob rows of jobs; showhasread: readme rows of visiting companies. */
    private JSONObject lists(Backend.Member m, String act, int page) throws Exception {
        JSONArray rows = new JSONArray();
        if (act.equals("showhasread")) {
            for (JSONObject v : state(m).visits) rows.put(v);
            return page(rows, page, "readme");
        }
        for (String sub : act.equals("showpushjob") ? state(m).pushed : new ArrayList<>(m.saved)) {
            Backend.Job j = job(sub);
            if (j == null) continue;
            rows.put(new JSONObject().put("id", j.pId).put("sub_id", j.subId).put("name", j.title).put("co_name", j.company)
                    .put("pay", j.pay).put("pay2", j.pay).put("area", j.zone).put("is_24h", "0").put("jobs2_step", 0).put("interview_date", "")
                    .put("big_com_str", "").put("sort_no", "").put("isclose", "0").put("sp", "").put("com_p_type", "")
                    .put("date", new SimpleDateFormat("yyyy/MM/dd").format(new Date()))
                    .put("modify_date", new SimpleDateFormat("yyyy/MM/dd").format(new Date())).put("comp_exclusive", false));
        }
        return page(rows, page, "myJob");
    }
}
