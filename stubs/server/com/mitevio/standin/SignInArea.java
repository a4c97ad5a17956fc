// Stand-in calls of sign-in and accounts: SMS verification (nv/auth/edit|send|resend|check, nv/editpwd), forgotten
// password (nv/forget/password), the contact form (nv/qanda), the device's sign-in (nv/acc/login), the agreement mail
// (cert_agree_send.asp), registration (v1/Register/confirm, v1/Register/Mobile) and the older one (Register).
// v2/Login / v1/Sign (and v1/FirstLogin / v1/FirstSign, the same for a new member) are the Backend's.
// Each SMS code is 4 digits drawn from a Random of a fixed seed (the same codes in the same order on each run of the
// same data) and printed as the phone receives it.
package com.mitevio.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInArea implements Backend.Area {
    private final Backend b;
    private final Random random;
    private int sends;
    public final Map<String, String[]> sms = new LinkedHashMap<>();     // snNum -> {mobile, code, people id}
    public final Set<String> verified = new LinkedHashSet<>();          // mobiles whose code was checked
    public final List<JSONObject> questions = new ArrayList<>();        // nv/qanda messages
    public final List<String> agreementsMailed = new ArrayList<>();    // emails the agreement was mailed to
    public final Map<String, JSONObject> registrations = new LinkedHashMap<>(); // login id -> the registration form

    public SignInArea(Backend b, long seed) {
        this.b = b;
        this.random = new Random(seed);
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        switch (path) {
            case "/webapi/api/nv/acc/login": // the device (cookie_id) signs in with the member's key
                b.who(key, true);
                return new JSONObject().put("Status", "OK");
            case "/webapi/api/nv/forget/password": { // name + ID number -> the member's mobile and id
                Backend.Member m = null;
                for (Backend.Member x : b.members.values())
                    if (x.name.replace(" ", "").equals(body.optString("name")) && x.idno.equalsIgnoreCase(body.optString("id"))) m = x;
                if (m == null) return pop("查無會員資料，請確認姓名與身分證字號");
                if (m.mobile.isEmpty()) return pop("查無手機號碼，請洽客服");
                return new JSONObject().put("mobile", m.mobile).put("id", m.mixId);
            }
            case "/webapi/api/nv/auth/edit": { // a new number: well-formed and no other member's
                String mobile = body.optString("mobile");
                if (!mobile.matches("09\\d{8}")) return pop("手機號碼格式錯誤");
                if (holder(mobile) != null) return pop("此手機號碼已有人使用");
                return new JSONObject().put("status", "1");
            }
            case "/webapi/api/nv/auth/send": { // a code to the mobile; snNum names it
                String mobile = body.optString("mobile"), id = body.optString("id");
                boolean join = body.optBoolean("isAddMem");
                if (join ? holder(mobile) != null : byMixId(id) == null)
                    return new JSONObject().put("status", "2").put("msg", join ? "此手機號碼已是會員，請直接登入" : "查無會員資料");
                String snNum = "SN" + (++sends);
                sms.put(snNum, new String[]{mobile, null, id});
                text(snNum);
                return new JSONObject().put("status", "0").put("msg", snNum);
            }
            case "/webapi/api/nv/auth/resend": { // a new code for the same snNum
                if (!sms.containsKey(body.optString("snNum"))) return pop("請重新發送認證碼");
                text(body.optString("snNum"));
                return new JSONObject().put("status", "1");
            }
            case "/webapi/api/nv/auth/check": {
                String[] s = sms.get(body.optString("snNum"));
                if (s == null) return pop("請重新發送認證碼");
                if (!s[1].equals(body.optString("check_num"))) return pop("認證碼錯誤，請重新輸入");
                verified.add(s[0]);
                Backend.Member m = byMixId(s[2]);
                if (body.optBoolean("isFinish") && m != null) useMobile(m, s[0]); // the account becomes the mobile
                return new JSONObject().put("status", "1").put("msg", "認證成功");
            }
            case "/webapi/api/nv/editpwd": { // after a checked code: status "0" = changed (the app then signs in)
                Backend.Member m = byMixId(body.optString("id"));
                String mobile = body.optString("mobile");
                if (m == null || !verified.contains(mobile)) return new JSONObject().put("status", "1").put("msg", "請先完成手機認證");
                m.pwd = body.optString("newpwd");
                m.weakPassword = false;
                useMobile(m, mobile);
                return new JSONObject().put("status", "0").put("msg", "密碼已修改");
            }
            case "/webapi/api/nv/qanda":
                questions.add(body);
                return new JSONObject().put("status", "1").put("msg", "已收到您的留言");
            case "/admin/member_center/cert_agree_send.asp": { // plain "OK" once the agreement is mailed
                Backend.Member m = byMixId(url.queryParameter("people_id"));
                if (m == null || m.agreeEmail == null) return new MockResponse().setBody("NG");
                agreementsMailed.add(m.agreeEmail);
                return new MockResponse().setBody("OK");
            }
            case "/webapi/api/v1/Register/confirm": { // typed while registering: Status 200 = free
                String taken = body.optString("people_idno").length() > 0 && byIdno(body.optString("people_idno")) != null ? "已有此帳號"
                        : body.optString("email").length() > 0 && byEmail(body.optString("email")) != null ? "Email已有人使用" : "";
                return new JSONObject().put("Status", taken.isEmpty() ? 200 : 400).put("ErrorMessage", taken);
            }
            case "/webapi/api/v1/Register/Mobile": // the new member signs in with the verified mobile
                if (!verified.contains(body.optString("mobile"))) return refused("請先完成手機認證");
                return register(body, body.optString("mobile"));
            case "/webapi/api/Register": // the older form: the ID number is the account
                if (!body.has("people_idno") || body.has("action")) return null;
                return register(body, body.optString("people_idno"));
        }
        return null;
    }

    private Object register(JSONObject body, String loginId) throws Exception {
        if (byIdno(body.optString("people_idno")) != null) return refused("此身分證號已有人使用");
        if (byEmail(body.optString("email")) != null) return refused("Email已有人使用");
        if (holder(body.optString("mobile")) != null || b.members.containsKey(loginId)) return refused("此手機號碼已有人使用");
        Backend.Member m = b.member(loginId, body.optString("w_password"),
                body.optString("people_last_name") + body.optString("people_first_name"));
        m.idno = body.optString("people_idno");
        m.email = body.optString("email");
        m.mobile = body.optString("mobile");
        registrations.put(loginId, body);
        return new JSONObject().put("Status", 200).put("ErrorMessage", "");
    }

    private static JSONObject refused(String why) throws Exception {
        return new JSONObject().put("Status", 400).put("ErrorMessage", why);
    }

    private static JSONObject pop(String msg) throws Exception {
        return new JSONObject().put("pop", new JSONArray().put(new JSONObject().put("popMsg", msg)
                .put("sendNotify", false).put("popLogOut", false)));
    }

    /** A new code for snNum, printed as the phone receives it. */
    private void text(String snNum) {
        String[] s = sms.get(snNum);
        s[1] = String.format("%04d", random.nextInt(10000));
        System.out.println("[SMS to " + s[0] + "] 您的認證碼為 " + s[1] + "，請於10分鐘內輸入。");
    }

    private void useMobile(Backend.Member m, String mobile) {
        m.mobile = mobile;
        m.mobileChecked = true;
        b.members.put(mobile, m);
    }

    private Backend.Member byMixId(String id) {
        for (Backend.Member x : b.members.values()) if (x.mixId.equals(id)) return x;
        return null;
    }

    private Backend.Member byIdno(String idno) {
        for (Backend.Member x : b.members.values()) if (!idno.isEmpty() && x.idno.equalsIgnoreCase(idno)) return x;
        return null;
    }

    private Backend.Member byEmail(String email) {
        for (Backend.Member x : b.members.values()) if (!email.isEmpty() && (x.email.equalsIgnoreCase(email) || x.id.equalsIgnoreCase(email))) return x;
        return null;
    }

    /** The member holding this mobile, if any. */
    private Backend.Member holder(String mobile) {
        for (Backend.Member x : b.members.values()) if (!mobile.isEmpty() && x.mobile.equals(mobile)) return x;
        return null;
    }
}
