// Stand-in for the member profile side of the backend (the side menu's "edit profile", menu/Menu_Profile): socialmember
// (action socialmeminfo: the member's name, nickname, e-mail, mobile, birthday and photo; socialmeminfoupt: saves them,
// refusing an empty name) and UploadSocialIMG (the profile photo, a multipart upload, kept and served at the imgUrl the
// profile gives). The name, e-mail and mobile are the member's own (Backend.Member). Registered in Seed.small().
package com.mitevio.standin;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;

public class ProfileArea implements Backend.Area {
    private final Backend b;
    public final Map<Backend.Member, String> nicknames = new LinkedHashMap<>(), birthdays = new LinkedHashMap<>(); // "yyyy/MM/dd"
    public final Map<Backend.Member, byte[]> photos = new LinkedHashMap<>();

    public ProfileArea(Backend b) { this.b = b; }

    /** a@example.com's nickname and birthday. */
    static ProfileArea seed(Backend b) {
        ProfileArea p = new ProfileArea(b);
        Backend.Member a = b.members.get("a@example.com");
        p.nicknames.put(a, "小明");
        p.birthdays.put(a, "1995/04/12");
        return p;
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        switch (path) {
            case "/webapi/api/socialmember": { // a reply with "status" is an error to the loading screen
                Backend.Member m = b.who(key, true);
                if ("socialmeminfo".equals(body.optString("action")))
                    return new JSONObject().put("name", m.name).put("nickname", nicknames.getOrDefault(m, "")).put("email", m.email)
                            .put("mobiel", m.mobile).put("birthday", birthdays.getOrDefault(m, ""))
                            .put("imgUrl", photos.containsKey(m) ? b.base + "social/" + m.mixId + ".jpg" : "");
                if (!"socialmeminfoupt".equals(body.optString("action")))
                    return new JSONObject().put("status", 400).put("message", "action");
                if (body.optString("name").trim().isEmpty()) return new JSONObject().put("status", 400).put("message", "請輸入姓名");
                m.name = body.optString("name");
                m.email = body.optString("email");
                m.mobile = body.optString("mobile");
                nicknames.put(m, body.optString("nickname"));
                birthdays.put(m, body.optString("birthday"));
                return new JSONObject().put("status", 200).put("message", "已更新");
            }
            case "/webapi/api/UploadSocialIMG": { // multipart photo + apikey (and the Y-Api-Key header)
                Backend.Member m = b.who(key, true);
                String type = String.valueOf(r.getHeader("Content-Type"));
                byte[] photo = null;
                try (MultipartReader parts = new MultipartReader(r.getBody(), type.substring(type.indexOf("boundary=") + 9))) {
                    for (MultipartReader.Part p; (p = parts.nextPart()) != null; )
                        if (String.valueOf(p.headers().get("Content-Disposition")).contains("name=\"photo\"")) photo = p.body().readByteArray();
                }
                if (photo == null || photo.length == 0) return new JSONObject().put("Status", 400).put("Message", "請選擇照片");
                photos.put(m, photo);
                return new JSONObject().put("Status", 200).put("Message", "照片已更新");
            }
        }
        for (Map.Entry<Backend.Member, byte[]> e : photos.entrySet()) // the photos at their imgUrl
            if (path.equals("/social/" + e.getKey().mixId + ".jpg"))
                return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(e.getValue()));
        return null;
    }
}
