// Stand-in for the home page's and the in-app web view's side of the backend: the job site's pages (m/www.jobsite.example,
// the home page's links and config pages, the cover ad, the web block), the resume-photo upload from a page
// (UploadResumeIMG, kept per member), the Facebook sign-in bridge (sp/fb_api.asp) and the link-tracking hosts
// (push_m.asp, edm_counter.asp, the TA log). Registered in Seed.small().
package com.mitevio.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeArea implements Backend.Area {
    private final Backend b;
    /** Photos uploaded from the resume page, per member: the bytes of the photo part. */
    public final Map<Backend.Member, byte[]> photos = new LinkedHashMap<>();
    /** Tracking calls as served: "path?query". */
    public final List<String> tracked = new ArrayList<>();
    /** Facebook accounts (fid) already joined, and the member page the bridge then opens. */
    public final Map<String, String> fbMembers = new LinkedHashMap<>();

    public HomeArea(Backend b) {
        this.b = b;
    }

    /** The links a job-site page carries: those the web view routes to the app's screens, and one outside link. */
    public static final String[] LINKS = {
            "https://www.jobsite.example/memmvc/jobsearch/list?skeyword=行政",                 // job list -> hub search
            "https://www.jobsite.example/admin/member_center/mail/notice_all.asp?chat_id=",    // chats (+ chat id)
            "https://www.jobsite.example/admin/member_center/member_login.asp",                  // sign in
            "https://www.jobsite.example/register_index.asp",                                    // join (verification)
            "https://m.jobsite.example/member_app/appphoto.asp",                                 // resume photo
            "https://www.jobsite.example/loginfb.asp?thetype=1&pn=m",                            // Facebook sign-in
            "https://www.jobsite.example/member/resume.asp?eid=E7&area_id=A3&ta_id=T9",           // member page, tracked
            "https://www.example.org/news",                                                      // outside: the browser
    };

    /** The toolLibrary block's tiles: title, page, click id. */
    static JSONArray tools(String base) throws JSONException {
        JSONArray a = new JSONArray();
        String[][] t = {{"薪資查詢", "salary"}, {"職場測驗", "member/assessment/index"}, {"履歷範本", "resume_sample"}};
        for (int i = 0; i < t.length; i++)
            a.put(new JSONObject().put("type", "tool").put("title", t[i][0]).put("version", "1").put("clickID", 3100 + i)
                    .put("imageUrl", base + "img/tool" + i + ".png").put("toUrl", "https://m.jobsite.example/" + t[i][1] + ".asp")
                    .put("blockName", "toolLibrary"));
        return a;
    }

    /** home_info's data for the blocks this area serves (toolLibrary, home_webview); others are left as they are. */
    static void block(String name, JSONObject h, String base) throws JSONException {
        if (name.equals("toolLibrary")) h.put("postDictionary", tools(base));
        if (name.equals("home_webview"))
            h.put("imageUrl", "https://m.jobsite.example/home_block.html").put("Width", 720).put("Height", 360);
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        String host = url.host().equals("127.0.0.1") ? String.valueOf(r.getHeader("Host")).replaceAll(":.*", "") : url.host();
        if (path.equals("/webapi/api/UploadResumeIMG")) { // multipart photo + apikey; Status "" means kept
            Backend.Member m = b.who(key, true); // the Y-Api-Key header (the apikey part says the same)
            byte[] all = r.getBody().clone().readByteArray();
            String text = new String(all, "ISO-8859-1");
            int p = text.indexOf("name=\"photo\"");
            if (p < 0) return new JSONObject().put("Status", "NG").put("Message", "請選擇照片");
            int from = text.indexOf("\r\n\r\n", p) + 4, to = text.indexOf("\r\n--", from);
            if (to <= from) return new JSONObject().put("Status", "NG").put("Message", "照片是空的");
            photos.put(m, java.util.Arrays.copyOfRange(all, from, to));
            return new JSONObject().put("Status", "").put("Message", "");
        }
        if (path.equals("/sp/fb_api.asp")) { // "<flag>,<url>": 1 = the account is joined (now or before), go to its member page
            String fid = url.queryParameter("fid"), fe = String.valueOf(url.queryParameter("fe"));
            if (fid == null || fid.isEmpty()) return "0,";
            if (!fbMembers.containsKey(fid)) { // one click joins: the member with that e-mail, else a new one (no form)
                Backend.Member m = b.members.get(fe);
                if (m == null) (m = b.member(fe.isEmpty() ? "fb" + fid : fe, java.util.UUID.randomUUID().toString(),
                        url.queryParameter("fnn"))).email = fe;
                fbMembers.put(fid, "https://www.jobsite.example/member/member_center.asp?mid=" + m.mixId);
            }
            return "1," + fbMembers.get(fid);
        }
        if (path.equals("/admin/push_m.asp") || path.equals("/ad_rc/edm_counter.asp") || path.startsWith("/v1/UserAnalytics/TA/")) {
            tracked.add(path + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery()));
            return "OK";
        }
        if (host.endsWith("jobsite.example") && r.getMethod().equals("GET")
                && (path.endsWith(".html") || path.endsWith(".asp") || path.startsWith("/memmvc/"))) return page(host + path, key);
        return null;
    }

    /** A job-site page: its title and the links it carries, for the member the key names (if any). */
    private MockResponse page(String where, String key) throws Exception {
        Backend.Member m = key == null || key.isEmpty() ? null : b.keys.get(key);
        StringBuilder html = new StringBuilder("<html><body><h1>" + where + "</h1>");
        if (m != null) html.append("<p>").append(m.name).append(photos.containsKey(m) ? "（已上傳照片）" : "").append("</p>");
        for (String l : LINKS) html.append("<a href=\"").append(l).append("\">").append(l).append("</a><br>");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.append("</body></html>").toString());
    }
}
