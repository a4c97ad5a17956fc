// Stand-in for the calls of the app's older generation of screens (the older home Activity_Home_new with its
// Home_main_* blocks, the older hub Activity_GoodWork and its search tabs): the older home's maintenance and version
// files on mobile.jobsite.example, the older two-step Sign, the older home_info, and the older blocks' calls. Held
// data: the older home's blocks, the theme captions, the star-sign texts and each member's saved search conditions.
package com.mitevio.standin;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LegacyArea implements Backend.Area {
    private final Backend b;
    public final List<JSONObject> homeBlocks = new ArrayList<>();            // the older home_info's Home[]
    public final List<String> themeCaptions = new ArrayList<>();             // ad get_ad_list: the theme links
    public final Map<Integer, String> signTexts = new LinkedHashMap<>();     // cstype 1-12 -> today's text
    public final Map<String, Integer> signOf = new LinkedHashMap<>();        // member id -> own cstype
    public final Map<Backend.Member, List<JSONObject>> conditions = new LinkedHashMap<>(); // defaultjobsearch
    private final Set<String> issuedTs = new HashSet<>();
    private int nextRecid = 1;

    public LegacyArea(Backend b) {
        this.b = b;
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        switch (path.toLowerCase()) {
            case "/server_maintain.js": // CheckConstruction: inside (date1, date2) the maintenance page
                return new JSONObject().put("date1", b.maintainFrom).put("date2", b.maintainTo).put("msg", b.maintainMsg);
            case "/app_version.js": // CheckVersionTask: androidMB above the app's version forces the update
                return new JSONObject().put("androidMB", b.minimumVersion);
            case "/webapi/api/sign": return sign(body);
            case "/webapi/api/home_info":
                return new JSONObject().put("Home", new JSONArray(homeBlocks))
                        .put("CoverAd", new JSONObject().put("DoSHow", b.coverAdUrl != null).put("showUrl", b.coverAdUrl)
                                .put("title", "").put("postDictionary", new JSONArray()).put("scale", 0.8).put("Width", 600)
                                .put("Height", 800));
            case "/commonapi/api/ad": { // Home_main_Prefecture: the theme links
                JSONArray ad = new JSONArray();
                for (String c : themeCaptions) ad.put(new JSONObject().put("note_caption", c));
                return new JSONObject().put("ad", ad);
            }
            case "/webapi/api/socialconstellations": { // persontype 1: the member's own sign, else cstype
                Backend.Member m = b.who(key, false);
                int sign = body.has("persontype") && m != null ? signOf.getOrDefault(m.id, 1) : body.optInt("cstype", 1);
                return new JSONObject().put("Constellation", new JSONArray().put(new JSONObject()
                        .put("cstype", sign).put("description", signTexts.getOrDefault(sign, ""))));
            }
            case "/webapi/member/v1/notice": { // the member's chats with unread contact messages, newest first
                Backend.Member m = b.who(r.getHeader("Y-Api-Key"), true);
                JSONArray records = new JSONArray();
                for (Backend.Chat c : b.chats) {
                    if (c.member != m) continue;
                    Backend.Msg last = c.messages.get(c.messages.size() - 1);
                    if (last.own || last.read) continue;
                    records.put(new JSONObject().put("pName", c.job.company).put("jobName", c.job.title).put("transType", 1)
                            .put("createDate", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(last.time * 1000)))
                            .put("url", "https://m.jobsite.example/member/im.html?chat_id=" + c.chatId).put("chatId", c.chatId)
                            .put("pId", c.job.pId).put("pSubId", c.contactId).put("jobId", c.job.subId).put("nickName", c.contact));
                }
                return new JSONObject().put("data", new JSONObject().put("records", records)).put("message", "目前沒有新的通知");
            }
            case "/webapi/api/defaultjobsearch": return conditions(body, key);
            case "/webapi/api/forjobsearch": { // action jobsearch: the older custom search, answered by the hub's search;
                if (!"jobsearch".equals(body.optString("action"))) break; // none found is a count without result lists
                Object found = search(body, b.who(key, false));
                return found instanceof JSONObject ? found : new JSONObject().put("r_count", 0);
            }
            case "/webapi/api/personsetv1": { // action list (the older resume block): the resume's state, as personinfo gives it
                if (!"list".equals(body.optString("action"))) break;
                for (Backend.Area a : b.areas) {
                    Object info = a == this ? null : a.answer(path, url, new JSONObject().put("action", "personinfo"), key, r);
                    if (info instanceof JSONObject) return new JSONObject().put("rstype_name", ((JSONObject) info).optString("resume_status"));
                }
                break;
            }
            case "/commonapi/api/message": { // act get_apply_job: the member's applications, newest first, a bare array
                if (!"get_apply_job".equals(body.optString("act"))) break;
                Backend.Member m = b.who(key, true);
                JSONArray list = new JSONArray();
                for (int i = m.records.size() - 1; i >= 0; i--)
                    for (Backend.Job j : b.jobs)
                        if (j.subId.equals(m.records.get(i).optString("sub_id")))
                            list.put(new JSONObject().put("show_p_name", j.company).put("job_mode3", j.title)
                                    .put("trans_date", new SimpleDateFormat("yyyy/MM/dd")
                                    .format(new Date(m.records.get(i).optLong("time", System.currentTimeMillis())))));
                return list;
            }
        }
        String current = CURRENT.get(path); // the servers' paths are case-blind: ask the areas with today's spelling
        for (int i = 0; current != null && i < b.areas.size(); i++) {
            Object out = b.areas.get(i) == this ? null : b.areas.get(i).answer(current, url, body, key, r);
            if (out != null) return out;
        }
        return null;
    }

    /** The older code's spellings of paths that today's code spells otherwise. */
    private static final Map<String, String> CURRENT = Map.of("/webapi/api/forjobsearch", "/webapi/api/ForJobSearch",
            "/webapi/api/action", "/webapi/api/Action", "/commonAPI/api/message", "/commonAPI/api/Message");

    /** The older two-step sign-in: {} gives a ts; {id: msg, rd: md5(upper(MixId)+upper(pwd)+ts), ts} gives a key. */
    private JSONObject sign(JSONObject body) throws Exception {
        if (!body.has("id")) {
            String ts = (System.currentTimeMillis() / 1000) + UUID.randomUUID().toString().substring(0, 4);
            issuedTs.add(ts);
            return new JSONObject().put("ts", ts);
        }
        for (Backend.Member m : b.members.values())
            if (m.msg.equals(body.optString("id")) && issuedTs.remove(body.optString("ts"))
                    && Backend.md5hex(m.mixId.toUpperCase() + m.pwd.toUpperCase() + body.optString("ts")).equals(body.optString("rd"))) {
                String k = UUID.randomUUID().toString().replace("-", "");
                b.keys.put(k, m);
                return new JSONObject().put("Status", "OK").put("key", k);
            }
        return new JSONObject().put("Status", "NG").put("ErrorMessage", "SignOut");
    }

    /**
     * defaultjobsearch: webpushjob (jobs for the home page: those matching the member's saved conditions' names, else
     * all), r_all (the member's conditions), r_detail, i (add), u (update) and list (the jobs of one condition).
     */
    private JSONObject conditions(JSONObject body, String key) throws Exception {
        String action = body.optString("action");
        Backend.Member m = b.who(key, !action.equals("webpushjob"));
        List<JSONObject> mine = m == null ? new ArrayList<>() : conditions.computeIfAbsent(m, k -> new ArrayList<>());
        switch (action) {
            case "webpushjob": {
                JSONArray jobs = new JSONArray();
                for (Backend.Job j : b.jobs) {
                    boolean match = mine.isEmpty();
                    for (JSONObject c : mine) match |= j.title.contains(URLDecoder.decode(c.getString("mathchname"), "UTF-8"));
                    if (match) jobs.put(row(j));
                }
                return new JSONObject().put("myJob", jobs);
            }
            case "r_all": {
                JSONArray list = new JSONArray();
                for (JSONObject c : mine) list.put(new JSONObject().put("mathchname", c.get("mathchname")).put("recid", c.get("recid")));
                return new JSONObject().put("matchcodition", list);
            }
            case "r_detail": case "list": {
                JSONObject c = find(mine, body);
                if (c == null) return new JSONObject().put("Status", "NG").put("ErrorMessage", "recid");
                if (action.equals("r_detail")) { // every list under its one name, empty where none was chosen
                    JSONObject out = new JSONObject(c.toString());
                    for (String k : LISTS) if (!out.has(k)) out.put(k, new JSONArray());
                    return new JSONObject().put("matchcodition", new JSONArray().put(out));
                }
                int page = Math.max(1, body.optInt("page")); // this list's pages count from 1 (0 asks for the first)
                Object found = search(new JSONObject().put("ZoneList", c.optJSONArray("zoncodelist"))
                        .put("WcodeList", c.optJSONArray("woncodelist")).put("JcodeList", c.optJSONArray("joncodelist"))
                        .put("page", page - 1), m);
                if (!(found instanceof JSONObject))
                    return new JSONObject().put("myJob", new JSONArray()).put("r_count", 0).put("total_page", 0).put("now_page", page);
                JSONObject inner = ((JSONObject) found).getJSONObject("inner");
                JSONArray jobs = ((JSONObject) found).getJSONObject("top").getJSONArray("topjob"), rest = inner.getJSONArray("myJob");
                for (int i = 0; i < rest.length(); i++) jobs.put(rest.get(i));
                return inner.put("myJob", jobs).put("now_page", page);
            }
            case "i": case "u": {
                JSONObject c = action.equals("i") ? new JSONObject().put("recid", nextRecid++) : find(mine, body);
                if (c == null) return new JSONObject().put("status", "404");
                for (String k : (Iterable<String>) body::keys)
                    if (!k.equals("apikey") && !k.equals("action") && !k.equals("recid") && !k.equals("os")) c.put(k.toLowerCase(), body.get(k));
                if (action.equals("i")) mine.add(c);
                return new JSONObject().put("status", "200");
            }
        }
        return new JSONObject().put("Status", "NG").put("ErrorMessage", "action");
    }

    /** The lists of a saved condition, by the one (lower-case) name the record keeps them under. */
    private static final String[] LISTS = {"zoncodelist", "woncodelist", "joncodelist", "charmecodelist", "fearturelist",
            "jobtypelist", "worktimelist", "hdaylist", "selfconditionlist"};

    /** The hub's job search (SearchArea), its rows with the older lists' fields (area, Sch); not an object when none. */
    private Object search(JSONObject s, Backend.Member m) throws Exception {
        for (Backend.Area a : b.areas) {
            if (!(a instanceof SearchArea)) continue;
            Object out = ((SearchArea) a).search(s, m);
            if (out instanceof JSONObject)
                for (JSONArray rows : new JSONArray[]{((JSONObject) out).getJSONObject("top").getJSONArray("topjob"),
                        ((JSONObject) out).getJSONObject("inner").getJSONArray("myJob")})
                    for (int i = 0; i < rows.length(); i++)
                        rows.getJSONObject(i).put("area", rows.getJSONObject(i).optString("area", rows.getJSONObject(i).optString("area2"))).put("Sch", 0);
            return out;
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> mine, JSONObject body) {
        String recid = body.optJSONArray("recid") != null ? body.optJSONArray("recid").optString(0) : "";
        for (JSONObject c : mine) if (c.optString("recid").equals(recid)) return c;
        return null;
    }

    /** A job row in the older lists' shape (defaultjobsearch, ForJobSearch). */
    JSONObject row(Backend.Job j) throws Exception {
        return new JSONObject().put("id", j.pId).put("sub_id", j.subId).put("name", j.title).put("co_name", j.company)
                .put("area", j.zone).put("pay", j.pay).put("modify_date", "").put("is_save", false).put("com_p_type", "")
                .put("com_class", 0).put("is_exclusive", false).put("sp", "").put("big_com_str", "").put("Sch", 0)
                .put("sort_no", "").put("is_24h", "").put("is_jobs2_step", false).put("imcheck", false);
    }
}
