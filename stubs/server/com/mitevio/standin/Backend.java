// Stand-in for the app's backend (the job site's API hosts api/testapi/reg.jobsite.example, the maintenance file on
// m.jobportal.example, the log hosts), which can't be had here. It holds members, sessions, companies, jobs, chats,
// search history, ads and the home page's set-up in plain fields, and works out each answer from them, in the shapes
// the app's callers read (see the comments per call). Served over HTTP(S) by StandIn; a test seeds it through the
// public methods and fields (Seed has a small data set).
package com.mitevio.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend extends Dispatcher {
    public static class Member {
        public String id, pwd, mixId, msg, signId, sipNumber = "", mobile = "", name, modifyDate;
        public boolean mobileChecked = true; // false: v2/Login answers code 8 (verify the mobile first)
        public final List<JSONObject> history = new ArrayList<>(); // v1/jobsearch/history/get records
        public final Set<String> saved = new java.util.LinkedHashSet<>();   // sub_id of saved jobs (Action save_job)
        public final Set<String> hidden = new java.util.LinkedHashSet<>();  // p_id of companies hidden from search
        public final Set<String> blocked = new java.util.LinkedHashSet<>(); // p_id of blocked companies (Message AddCLBlockEP)
        public final Set<String> tracked = new java.util.LinkedHashSet<>(); // p_id of followed companies (MatchJob)
        public final List<JSONObject> records = new ArrayList<>();          // applications sent (Action sendjob)
        public String idno = "", email = "";  // ID number and e-mail (registration, forgotten password)
        public boolean weakPassword;          // true: v2/Login answers code 7 (verify the mobile, then a new password)
        public String agreeEmail;             // non-null: v2/Login answers code 18 (the agreement is mailed there first)
    }
    public static class Job { public String pId, subId, company, title, pay, zone; }
    public static class Msg { public int id; public String text; public long time; public boolean own, read; }
    public static class Chat {
        public Member member; public Job job; public String chatId, contact, contactId, dept;
        public boolean favor; public final List<Msg> messages = new ArrayList<>();
    }

    public final Map<String, Member> members = new LinkedHashMap<>(); // by login id
    public final Map<String, Member> keys = new LinkedHashMap<>();    // session key -> member
    public final Map<String, String> companies = new LinkedHashMap<>(); // p_id -> name
    public final List<Job> jobs = new ArrayList<>();
    public final List<Chat> chats = new ArrayList<>();
    public final Map<String, List<String[]>> ads = new LinkedHashMap<>(); // plate_name -> {img_file, the_url}
    public final List<String> blocks = new ArrayList<>();             // home page blocks, in order
    public final Map<String, Object> codeLists = new LinkedHashMap<>(); // name -> JSON served at /code/<name>.json
    public final Map<String, Integer> codeVersions = new LinkedHashMap<>();
    public final Map<String, JSONObject> devices = new LinkedHashMap<>(); // Register devid -> body; tokensave too
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>()); // "METHOD /path" as served
    public final List<String> events = new ArrayList<>();             // log/step calls: "path body"
    public String latestVersion = "3.0", minimumVersion = "1.0";
    public String maintainFrom = "2000/01/01 00:00", maintainTo = "2000/01/01 06:00", maintainTitle = "", maintainMsg = "";
    public String coverAdUrl; // non-null: home_info asks for the cover ad (a web page)
    public String base = "https://api.jobsite.example/"; // where home_info points the code lists and images
    /** Each area's calls (one class per area of the app, in this package), asked in turn after the calls above. */
    public interface Area { Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception; }
    public final List<Area> areas = new ArrayList<>();
    public final Set<String> signedInElsewhere = new HashSet<>(); // keys of a session taken over: their calls answer 012
    private final Set<String> issuedTs = new HashSet<>();
    private int counter = 1000;

    // ---- seeding ----
    public Member member(String id, String pwd, String name) {
        Member m = new Member();
        m.id = id; m.pwd = pwd; m.name = name; m.mixId = "MX" + (++counter); m.msg = "M" + counter;
        m.signId = "S" + UUID.randomUUID().toString().substring(0, 8);
        m.modifyDate = new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
        members.put(id, m);
        return m;
    }
    public Job job(String pId, String company, String subId, String title, String pay, String zone) {
        companies.put(pId, company);
        Job j = new Job();
        j.pId = pId; j.company = company; j.subId = subId; j.title = title; j.pay = pay; j.zone = zone;
        jobs.add(j);
        return j;
    }
    /** A chat about job j between member m and the company's contact; texts alternate contact, member, contact... */
    public Chat chat(Member m, Job j, String contact, String dept, String... texts) {
        Chat c = new Chat();
        c.member = m; c.job = j; c.contact = contact; c.dept = dept; c.chatId = "C" + (++counter); c.contactId = "P" + counter;
        long t = System.currentTimeMillis() / 1000 - 3600L * texts.length;
        for (int i = 0; i < texts.length; i++) {
            Msg g = new Msg();
            g.id = ++counter; g.text = texts[i]; g.time = t + 3600L * i; g.own = i % 2 == 1; g.read = g.own;
            c.messages.add(g);
        }
        chats.add(c);
        return c;
    }
    public void ad(String plate, String img, String url) {
        ads.computeIfAbsent(plate, k -> new ArrayList<>()).add(new String[]{img, url});
    }
    public void adText(String plate, String img, String url, String text1, String text2) {
        ads.computeIfAbsent(plate, k -> new ArrayList<>()).add(new String[]{img, url, text1, text2});
    }
    public synchronized void revokeKeys() { keys.clear(); } // the next keyed call answers 011 -> the app re-signs

    static String md5hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    // ---- serving ----
    static class BadKey extends Exception {}

    /** A form-encoded body (name=value&...) as a JSON object; any other body as an empty one. */
    static JSONObject form(String type, String text) throws Exception {
        JSONObject b = new JSONObject();
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) return b;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) b.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return b;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath();
        String host = r.getHeader("Host") != null ? r.getHeader("Host") : r.getHeader(":authority");
        calls.add(r.getMethod() + " " + host + path);
        try {
            String text = r.getBody().clone().readUtf8();
            JSONObject b = text.trim().startsWith("{") ? new JSONObject(text) : form(r.getHeader("Content-Type"), text);
            String key = url.queryParameter("apikey") != null ? url.queryParameter("apikey")
                    : b.has("apikey") ? b.optString("apikey") : r.getHeader("Y-Api-Key");
            if (signedInElsewhere.contains(key)) return json(200, "{\"Status\":\"NG\",\"ErrorMessage\":\"012\"}");
            Object out = answer(path, url, b, key);
            for (int i = 0; out == null && i < areas.size(); i++) out = areas.get(i).answer(path, url, b, key, r);
            if (out instanceof MockResponse) return (MockResponse) out;
            if (out == null) return json(404, new JSONObject().put("Status", "NG").put("ErrorMessage", "404"));
            return json(200, out);
        } catch (BadKey e) { // the app renews its key (two-step v1/Sign) on ErrorMessage 011 and resends
            return json(200, "{\"Status\":\"NG\",\"ErrorMessage\":\"011\"}");
        } catch (Exception e) {
            return json(500, "{\"Status\":\"NG\",\"ErrorMessage\":\"" + e + "\"}");
        }
    }

    private Object answer(String path, HttpUrl url, JSONObject b, String key) throws Exception {
        // maintenance file (Api_ServerMaintain): inside (date1, date2) the app shows its maintenance page
        if (path.equals("/server_maintain.json"))
            return new JSONObject().put("android_Member", new JSONObject().put("date1", maintainFrom)
                    .put("date2", maintainTo).put("title", maintainTitle).put("msg", maintainMsg));
        // version check (Api_AppVersionCheck): .../AppVersionCheck/android/{major}/{minor}
        if (path.startsWith("/webapi/member/v1/AppVersionCheck/android/")) {
            String[] p = path.split("/");
            String app = p[p.length - 2] + "." + p[p.length - 1];
            boolean force = older(app, minimumVersion), recommend = !force && older(app, latestVersion);
            return new JSONObject().put("IsForceUpdate", force).put("IsrecommendUpdate", recommend)
                    .put("Description", "新版本 " + latestVersion + " 已推出，請更新").put("ConfirmButtonText", "更新")
                    .put("CancelmButtonText", "稍後");
        }
        switch (path) {
            case "/webapi/api/v1/FirstLogin": // a just registered member's first sign-in: the same answer
            case "/webapi/api/v2/Login": { // code 0 + the sign-in secrets; any other code shows msg
                Member m = members.get(b.optString("id"));
                if (m == null || !m.pwd.equals(b.optString("pwd")))
                    return new JSONObject().put("code", "1").put("msg", "帳號或密碼錯誤").put("id", "");
                if (!m.mobileChecked)
                    return new JSONObject().put("code", "8").put("msg", "請驗證手機").put("id", m.mixId).put("mobil", m.mobile);
                if (m.weakPassword)
                    return new JSONObject().put("code", "7").put("msg", "請重設密碼").put("id", m.mixId).put("mobil", m.mobile);
                if (m.agreeEmail != null)
                    return new JSONObject().put("code", "18").put("msg", "請先簽署個資同意書，將寄送範本至您的信箱").put("id", m.mixId)
                            .put("email_addr", m.agreeEmail);
                return new JSONObject().put("code", "0").put("msg", m.msg).put("id", m.mixId).put("signid", m.signId)
                        .put("sip_number", m.sipNumber);
            }
            case "/webapi/api/v1/FirstSign": // the same two steps for a just registered member
            case "/webapi/api/v1/Sign": { // step 1 (no id): a fresh ts; step 2: id=msg, rd=md5(upper(MixId)+signid+ts)
                if (!b.has("id")) {
                    String ts = (System.currentTimeMillis() / 1000) + "" + (++counter);
                    issuedTs.add(ts);
                    return new JSONObject().put("ts", ts);
                }
                Member m = null;
                for (Member x : members.values()) if (x.msg.equals(b.optString("id"))) m = x;
                if (m == null) return new JSONObject().put("Status", "NG").put("ErrorMessage", "SignOut");
                String ts = b.optString("ts");
                if (!issuedTs.remove(ts) || !md5hex(m.mixId.toUpperCase() + m.signId + ts).equals(b.optString("rd")))
                    return new JSONObject().put("Status", "NG").put("ErrorMessage", "rd");
                String k = UUID.randomUUID().toString().replace("-", "");
                keys.put(k, m);
                return new JSONObject().put("Status", "OK").put("key", k);
            }
            case "/commonAPI/api/Message": { // act GetTalkListCL (or none: IM.PostServerList): the member's chats
                if (b.length() == 0) break; // a multipart upload (fields not read here): the areas
                if (!"GetTalkListCL".equals(b.optString("act", "GetTalkListCL"))) break; // other acts: the areas
                Member m = who(key, false);
                JSONArray list = new JSONArray();
                for (Chat c : chats) {
                    if (c.member != m || m == null) continue;
                    Msg last = c.messages.get(c.messages.size() - 1);
                    int unread = 0;
                    for (Msg g : c.messages) if (!g.own && !g.read) unread++;
                    list.put(new JSONObject().put("trans_id", c.chatId).put("trans_type", 1).put("p_name", c.job.company)
                            .put("job_mode3", c.job.title).put("p_id", c.job.pId).put("sub_id", c.job.subId)
                            .put("IsBlockEP", m.blocked.contains(c.job.pId)).put("IsSave", false).put("is_close", false)
                            .put("take_sub", new JSONArray().put(new JSONObject().put("chat_id", c.chatId)
                                    .put("create_time", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(last.time * 1000)))
                                    .put("create_timestamp", last.time).put("is_favor_chat", c.favor).put("name", c.contact)
                                    .put("p_sub_id", c.contactId).put("sub_dep", c.dept).put("talk_message_id", last.id)
                                    .put("talk_text", last.text).put("unread", unread))));
                }
                return new JSONObject().put("Status", "OK").put("message_list_info", list);
            }
            case "/commonAPI/api/tokensave": // Fcm_TokenSender; the answer is only logged
            case "/api/Register": { // gcm_regist (save) and Api_Sign's logout (del); the answer is ignored
                if (b.optString("action").matches("getsetting|update")) break; // Menu_Setting's: MemberArea
                String dev = b.has("token") ? b.optString("token") : b.optString("devid");
                if ("del".equals(b.optString("action"))) devices.remove(dev); else devices.put(dev, b);
                return new JSONObject().put("Status", "OK");
            }
            case "/webapi/api/StepMode/initial":
            case "/webapi/api/StepMode/Send":
            case "/v1/UserAnalytics/App":
                events.add(path + " " + b);
                return new JSONObject().put("Status", "OK");
            case "/webapi/api/v1/jobsearch/history/get": { // a bare array of the member's search records, newest first
                Member m = who(key, true);
                List<JSONObject> h = new ArrayList<>(m.history);
                Collections.reverse(h);
                return new JSONArray(h);
            }
            case "/webapi/api/personsetV1": { // action updateM (the member card's "update resume" link)
                if (b.optString("action").matches("personinfo|list")) break; // the member card: MemberArea; list: LegacyArea
                Member m = who(key, true);
                if (!"updateM".equals(b.optString("action"))) return new JSONObject().put("ErrorMessage", "action");
                m.modifyDate = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
                return new JSONObject().put("modify_date", m.modifyDate).put("msg", "履歷已更新");
            }
            case "/commonAPI/api/v1/ad": { // url_dl[] of the plate; the app picks one at random
                JSONArray dl = new JSONArray();
                int n = 0;
                for (String[] a : ads.getOrDefault(b.optString("plate_name"), new ArrayList<>()))
                    dl.put(new JSONObject().put("rec_id", ++n).put("plate_name", b.optString("plate_name"))
                            .put("img_file", a[0]).put("the_url", a[1]));
                for (int i = 0; i < dl.length(); i++) { // a plate's texts, where seeded (adText)
                    String[] a = ads.get(b.optString("plate_name")).get(i);
                    if (a.length > 3) dl.getJSONObject(i).put("text1", a[2]).put("text2", a[3]);
                }
                return new JSONObject().put("url_dl", dl);
            }
            case "/webapi/api/home_info/config/V1":
                return homeInfo(who(key, false));
        }
        if (path.startsWith("/code/") && path.endsWith(".json")) // code lists named by home_info's version.*.url
            return codeLists.get(path.substring(6, path.length() - 5));
        if (path.startsWith("/img/") && path.endsWith(".png")) return png(path.contains("banner") ? 720 : 96, path.contains("banner") ? 240 : 96, path.hashCode());
        return null;
    }

    private JSONObject homeInfo(Member m) throws JSONException {
        JSONObject version = new JSONObject();
        for (Map.Entry<String, Integer> e : codeVersions.entrySet())
            version.put(e.getKey(), new JSONObject().put("url", base + "code/" + e.getKey() + ".json").put("ver", "" + e.getValue()));
        JSONArray home = new JSONArray();
        for (String name : blocks) {
            JSONObject h = new JSONObject().put("blockName", name).put("title", name);
            JSONArray data = new JSONArray();
            if (name.equals("Member") && m != null) {
                int unread = 0;
                for (Chat c : chats) if (c.member == m) for (Msg g : c.messages) if (!g.own && !g.read) unread++;
                data.put(new JSONObject().put("people_name", m.name).put("modify_date", m.modifyDate).put("count", unread));
            }
            if (name.equals("RecommendJob"))
                for (Job j : jobs.subList(0, Math.min(5, jobs.size())))
                    data.put(new JSONObject().put("p_id", j.pId).put("sub_id", j.subId).put("job_mode", j.title)
                            .put("p_name", j.company).put("pay", j.pay).put("work_zone", j.zone));
            if (name.equals("home_banner"))
                h.put("imageUrl", base.replace("https:", "") + "img/banner.png").put("toUrl", "https://m.jobsite.example/")
                        .put("Width", 720).put("Height", 240).put("clickID", 3001);
            HomeArea.block(name, h, base); // toolLibrary tiles, the home_webview page
            home.put(h.put("infomationData", data));
        }
        String m1 = "https://m.jobsite.example/";
        JSONObject config = new JSONObject().put("filterCanUse", true).put("login_prompt", "")
                .put("sipCanUse", m != null && !m.sipNumber.isEmpty()) // calls: for a member with a SIP account
                .put("year_later_fromdate", "").put("year_later_todate", "");
        for (String u : new String[]{"matchListUrl", "statuteUrl", "privacyUrl", "recordStatusUrl", "copyResumeUrl",
                "suggestionUrl", "newsuggestionUrl", "aboutMeUrl", "reviseResumeUrl", "previewResumeUrl", "resumeManageUrl",
                "resumeVersionUrl", "ibonUrl"})
            config.put(u, m1 + u.replace("Url", "") + ".html");
        config.put("serverMaintainUrl", "https://m.jobportal.example/server_maintain.json");
        return new JSONObject().put("version", version)
                .put("image", new JSONObject().put("url", base + "img/splash.png").put("filename", "splash.png").put("ver", "1"))
                .put("CoverAd", new JSONObject().put("DoSHow", coverAdUrl != null).put("showUrl", coverAdUrl).put("title", "")
                        .put("scale", 0.8).put("Width", 600).put("Height", 800).put("toUrl", coverAdUrl)
                        .put("postDictionary", new JSONArray()))
                .put("Home", home).put("config", config);
    }

    /** The member a key belongs to; none for an empty key unless one is needed; an unknown key is refused (011). */
    Member who(String key, boolean needed) throws BadKey {
        Member m = key == null || key.isEmpty() ? null : keys.get(key);
        if (m == null && (needed || key != null && !key.isEmpty())) throw new BadKey();
        return m;
    }

    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < 2; i++) {
            int d = Integer.parseInt(x[i]) - Integer.parseInt(y[i]);
            if (d != 0) return d < 0;
        }
        return false;
    }

    static MockResponse png(int w, int h, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(seed & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
