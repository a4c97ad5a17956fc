// Stand-in data for the app's backend (see Backend): a small made-up data set for the start command and tests.
// The code lists are the app's own asset files (src/main/assets, the same shapes the app falls back to) where one
// exists, and small lists in those shapes otherwise.
package com.mitevio.standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Seed {
    private Seed() {}

    /** Two members (a@example.com / pass1234 with chats and a search record, b@example.com / word5678), three jobs. */
    public static Backend small() throws Exception {
        Backend b = new Backend();
        Backend.Member a = b.member("a@example.com", "pass1234", "王小明");
        b.member("b@example.com", "word5678", "陳美玲");
        Backend.Job j1 = b.job("E1001", "晨光貿易股份有限公司", "J2001", "行政助理", "月薪 32,000~36,000元", "台北市中正區");
        Backend.Job j2 = b.job("E1002", "海風餐飲有限公司", "J2002", "外場服務人員", "時薪 190~210元", "台北市大安區");
        b.job("E1001", "晨光貿易股份有限公司", "J2003", "業務專員", "月薪 35,000元以上", "台北市中正區");
        b.areas.add(JobDetailArea.seed(b)); // job detail side: companies, their jobs and profiles, resumes
        b.chat(a, j1, "林經理", "人資部", "您好，想邀請您來面試", "好的，請問時間？", "下週一上午十點可以嗎？");
        b.chat(a, j2, "張店長", "門市", "請問您可以排週末班嗎？");
        a.history.add(new JSONObject("{record_id:'R1',keyword:'行政',nows:'',work_type:'100000000',w_code:'',j_code:'',"
                + "hide_j_code:'',zone_code:'1001001',school_code:'',MRT_code:'',ind_code:'',jobs2_sp:'',h_d:'',"
                + "update_date:0,workyears_begin:0,workyears_end:0,j_m:0,j_m_f:0,j_m_e:0,work_time:'',hide_j_m:0}"));
        // member side: a's applications, favourite chat, blocked names, pushed jobs, company visits, followed company
        b.areas.add(MemberArea.seeded(b));
        b.ad("home_foot_banner", b.base + "img/foot_banner.png", "https://m.jobsite.example/event.html");
        b.areas.add(SearchArea.seed(b)); // the job-search hub's calls; the bulk of the jobs, the search footer banner
        b.blocks.add("Member");
        b.blocks.add("home_banner");
        b.blocks.add("FindJob");
        b.blocks.add("SearchRecord");
        b.blocks.add("RecommendJob");
        b.areas.add(0, SipArea.seed(b)); // first: call-record (m6) PUTs are its, other Message PUTs go on
        b.blocks.add(1, "SocialMedia"); // home blocks and pages of HomeArea
        b.blocks.add("toolLibrary");
        b.blocks.add("home_webview");
        b.adText("FB登入圖", b.base + "img/fb_banner.png", "", "用 Facebook 登入", "一鍵加入會員，免填資料");
        FacebookArea fb = new FacebookArea(); // Facebook's Graph API (me) for the Facebook accounts held on the phone
        fb.account("100000000000101", "林佳蓉", "chiajung@example.net");
        fb.account("100000000000102", "陳美玲", "b@example.com"); // b's own e-mail: the bridge finds b
        b.areas.add(fb);
        codes(b, "src/main/assets/");
        // sign-in and accounts (SignInArea): a's ID number and mobile; c must verify its mobile first (code 8), d must
        // set a new password after an SMS code (code 7), e must have the agreement mailed (code 18)
        b.areas.add(new SignInArea(b, 15));
        a.idno = "A123456789"; a.mobile = "0912345678"; a.email = "a@example.com";
        Backend.Member c = b.member("c@example.com", "pass7777", "林志明"), d = b.member("d@example.com", "pass8888", "黃淑芬");
        c.mobileChecked = false; c.mobile = "0922333444";
        d.weakPassword = true; d.mobile = "0933444555";
        b.member("e@example.com", "pass9999", "吳建宏").agreeEmail = "e@example.com";
        b.areas.add(WeatherArea.seed(b, "src/main/assets/")); // weather: places, readings, saved places
        b.areas.add(ChatArea.seed(b));
        b.areas.add(ProfileArea.seed(b)); // the profile's nickname, birthday and photo
        legacy(b, a);
        b.areas.add(new HomeArea(b)); // last: its job-site pages answer only what no other area does
        return b;
    }

    /** The older generation's screens (LegacyArea): the older home's blocks, theme links, star signs, a saved condition. */
    private static void legacy(Backend b, Backend.Member a) throws Exception {
        LegacyArea old = new LegacyArea(b);
        b.areas.add(old);
        for (String name : new String[]{"Login", "FindJob", "推薦工作", "Resume", "NotificationJob", "PrefectureJob", "星座",
                "Weather", "FarmerCalendar"})
            old.homeBlocks.add(new JSONObject().put("type", "app").put("blockName", name).put("title", name).put("ShowCount", 3));
        old.homeBlocks.add(new JSONObject().put("type", "banner").put("blockName", "banner").put("title", "本週熱門職缺")
                .put("showUrl", b.base + "img/banner.png").put("Width", 720).put("Height", 240).put("showType", 0)
                .put("toWhere", "search").put("toUrl", "").put("postDictionary", new JSONObject().put("action", "jobsearch").put("keyword", "行政")));
        old.homeBlocks.add(new JSONObject().put("type", "web").put("blockName", "web").put("title", "求職小幫手")
                .put("showUrl", "https://m.jobsite.example/tips.html").put("Width", 720).put("Height", 360).put("showType", 0)
                .put("toWhere", "web").put("toUrl", "https://m.jobsite.example/tips.html").put("postDictionary", new JSONObject()));
        old.themeCaptions.add("餐飲服務專區");
        old.themeCaptions.add("行政文書專區");
        String[] signs = {"牡羊", "金牛", "雙子", "巨蟹", "獅子", "處女", "天秤", "天蠍", "射手", "摩羯", "水瓶", "雙魚"};
        for (int i = 0; i < 12; i++) old.signTexts.put(i + 1, signs[i] + "座：今天適合主動出擊，面試運佳。");
        old.signOf.put(a.id, 5);
        old.conditions.put(a, new java.util.ArrayList<>(java.util.List.of(new JSONObject().put("recid", 0)
                .put("mathchname", java.net.URLEncoder.encode("行政", "UTF-8")).put("zoncodelist", new JSONArray().put("1001001")))));
    }

    /** The code lists home_info names (version.*), each at version 1. */
    public static void codes(Backend b, String assets) throws Exception {
        b.codeLists.put("w_code", grouped(asset(assets + "work_mode.json")));
        b.codeLists.put("j_code", grouped(asset(assets + "job_mode.json")));
        b.codeLists.put("z_code", asset(assets + "location_ex.json"));
        b.codeLists.put("metro_code", asset(assets + "location_metro.json"));
        b.codeLists.put("park", new JSONObject().put("listObj", new JSONArray().put(area("新竹科學園區",
                "新竹科學園區全區", "4001000", "竹科新竹園區", "4001001"))));
        b.codeLists.put("school_code", new JSONObject().put("listObj", new JSONArray().put(area("台北市",
                "台北市全部", "5001000", "中正區學校", "5001001"))));
        b.codeLists.put("school", new JSONArray().put(new JSONObject().put("school_no", "0001").put("school_name", "國立示範大學"))
                .put(new JSONObject().put("school_no", "0002").put("school_name", "市立示範科技大學")));
        b.codeLists.put("major", new JSONObject().put("listObj", new JSONArray().put(new JSONObject()
                .put("level_1_name", "商業及管理學門").put("level_2_name", "企業管理學類").put("code", "3401")
                .put("menu_code", "01-01").put("major", new JSONArray().put("企業管理學系").put("行銷管理學系")))));
        for (String k : b.codeLists.keySet()) b.codeVersions.put(k, 1);
    }

    private static JSONObject area(String level1, String... level2NameCode) throws Exception {
        JSONArray list2 = new JSONArray();
        for (int i = 0; i < level2NameCode.length; i += 2)
            list2.put(new JSONObject().put("level_2_name", level2NameCode[i]).put("code", level2NameCode[i + 1])
                    .put("menu_code", "01-0" + i / 2 + "-00").put("isSelect2", false).put("list_3", new JSONArray()));
        return new JSONObject().put("level_1_name", level1).put("list_2", list2);
    }

    /**
     * The server's shape of a code list ({listObj:[{level_1_name, list_2:[{level_2_name, code, menu_code}]}]}, as
     * SP_Json_data's readers take it) from the app's flat asset of the same list, grouped by level_1_name.
     */
    private static JSONObject grouped(String flat) throws Exception {
        JSONArray rows = new JSONObject(flat).getJSONArray("listObj"), groups = new JSONArray();
        java.util.Map<String, JSONArray> byName = new java.util.LinkedHashMap<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            JSONArray list2 = byName.get(r.getString("level_1_name"));
            if (list2 == null) {
                byName.put(r.getString("level_1_name"), list2 = new JSONArray());
                groups.put(new JSONObject().put("level_1_name", r.getString("level_1_name")).put("list_2", list2));
            }
            list2.put(new JSONObject().put("level_2_name", r.getString("level_2_name")).put("code", r.getString("code"))
                    .put("menu_code", r.getString("menu_code")));
        }
        return new JSONObject().put("listObj", groups);
    }

    private static String asset(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
