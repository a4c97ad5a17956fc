// Stand-in for the weather side of the backend: socialweather (a place's weather now, its next six days and its past
// 24 hours, worked out from the hourly readings held per zip code), weatherperson (a member's saved places: the list
// as JSON, add and del as form fields), SocialGoodDayUpload (a shared weather photo with its message, kept) and the
// Maps host's reverse geocoding (geocode/json: the nearest held place). Registered in Seed.small().
package com.mitevio.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherArea implements Backend.Area {
    /** One hourly reading of a place (the_Condition is a weather code the app has texts and icons for). */
    public static class Reading {
        public long time; // ms
        public int tempC, feelsC, dewC, humidity, rain, pressure, visibility;
        public String wind, condition;
    }
    /** A place by zip code: its names, where it is (0,0: not known to the geocoder), sun times and readings in time order. */
    public static class Place {
        public String zip, city, zone, sunrise = "06:20", sunset = "17:15";
        public double lat, lng;
        public final List<Reading> readings = new ArrayList<>();
    }
    /** A shared photo: who, where, the message and the photo part. */
    public static class Upload { public Backend.Member member; public String zonecode, message, fileName; public byte[] photo; }

    private final Backend b;
    public final Map<String, Place> places = new LinkedHashMap<>();
    public final Map<Backend.Member, Map<Integer, String>> saved = new LinkedHashMap<>(); // record_id -> zip code
    public final List<Upload> uploads = new ArrayList<>();
    private int record = 500;

    public WeatherArea(Backend b) {
        this.b = b;
    }

    public Place place(String zip, String city, String zone) {
        Place p = new Place();
        p.zip = zip; p.city = city; p.zone = zone;
        places.put(zip, p);
        return p;
    }

    public int save(Backend.Member m, String zip) {
        saved.computeIfAbsent(m, k -> new LinkedHashMap<>()).put(++record, zip);
        return record;
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        switch (path) {
            case "/webapi/api/socialweather": return weather(places.get(body.optString("zipcode")), "all".equals(body.optString("action")));
            case "/webapi/api/weatherperson": return person(b.who(key, true), body);
            case "/webapi/api/SocialGoodDayUpload": return upload(r);
            case "/maps/api/geocode/json": // by an address (the held place whose city and district it names) or by coordinates
                return url.queryParameter("address") != null ? geocode(named(url.queryParameter("address"))) : geocode(url.queryParameter("latlng"));
        }
        return null;
    }

    /** now: the latest reading; week: six days from today (high, lowest dew point, most rain, the noon sky); past24hour. */
    private JSONObject weather(Place p, boolean all) throws Exception {
        if (p == null) return new JSONObject().put("status", "400").put("msg", "查無此地區");
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd"), hour = new SimpleDateFormat("H");
        Reading cur = null;
        for (Reading x : p.readings) if (x.time <= now) cur = x;
        if (cur == null) return new JSONObject().put("status", "400").put("msg", "尚無觀測資料");
        JSONObject out = new JSONObject().put("now", new JSONObject().put("weatherList", new JSONArray().put(new JSONObject()
                .put("tempC", "" + cur.tempC).put("city_name", p.city).put("zone_name", p.zone).put("sunrise", p.sunrise)
                .put("sunset", p.sunset).put("Winddirct", cur.wind).put("visibility", "" + cur.visibility)
                .put("humidity", "" + cur.humidity).put("chanceofrain", "" + cur.rain).put("pressure", "" + cur.pressure)
                .put("FeelsLikeC", "" + cur.feelsC).put("DewPointC", "" + cur.dewC).put("the_Condition", cur.condition)
                .put("sdate", day.format(new Date(cur.time))))));
        if (!all) return out;
        Map<String, JSONObject> week = new LinkedHashMap<>();
        JSONArray past = new JSONArray();
        for (Reading x : p.readings) {
            String d = day.format(new Date(x.time));
            if (x.time > now - 24 * 3600_000L && x.time <= now)
                past.put(new JSONObject().put("chanceofrain", "" + x.rain).put("tempC", "" + x.tempC)
                        .put("shour", Integer.parseInt(hour.format(new Date(x.time)))).put("sdate", d).put("the_Condition", x.condition));
            if (d.compareTo(day.format(new Date(now))) < 0 || !week.containsKey(d) && week.size() == 6) continue;
            JSONObject w = week.computeIfAbsent(d, k -> new JSONObject());
            w.put("sdate", d).put("tempC", "" + Math.max(x.tempC, w.optInt("tempC", -99)))
                    .put("DewPointC", "" + Math.min(x.dewC, w.optInt("DewPointC", 99)))
                    .put("chanceofrain", "" + Math.max(x.rain, w.optInt("chanceofrain", 0)));
            if (!w.has("the_Condition") || hour.format(new Date(x.time)).equals("12")) w.put("the_Condition", x.condition);
        }
        return out.put("week", new JSONObject().put("weatherList", new JSONArray(week.values())))
                .put("past24hour", new JSONObject().put("weatherList", past));
    }

    /** action list (JSON): the member's places; add (zipcode) and del (recordid) as form fields: status and msg. */
    private JSONObject person(Backend.Member m, JSONObject body) throws Exception {
        Map<Integer, String> mine = saved.computeIfAbsent(m, k -> new LinkedHashMap<>());
        switch (body.optString("action")) {
            case "list": {
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String> e : mine.entrySet()) {
                    Place p = places.get(e.getValue());
                    list.put(new JSONObject().put("people_id", m.mixId).put("record_id", e.getKey())
                            .put("cityname", p.city).put("zonename", p.zone).put("zipcode", p.zip));
                }
                return new JSONObject().put("status", "200").put("weatherList", list);
            }
            case "add": {
                String zip = body.optString("zipcode");
                if (!places.containsKey(zip)) return new JSONObject().put("status", "400").put("msg", "查無此地區");
                if (mine.containsValue(zip)) return new JSONObject().put("status", "400").put("msg", "此地區已在您的地點中");
                save(m, zip);
                return new JSONObject().put("status", "200").put("msg", "已新增" + places.get(zip).city + places.get(zip).zone);
            }
            case "del":
                if (mine.remove(body.optInt("recordid", -1)) == null) return new JSONObject().put("status", "400").put("msg", "查無此地點");
                return new JSONObject().put("status", "200").put("msg", "已刪除");
        }
        return new JSONObject().put("status", "400").put("msg", "action");
    }

    /** Multipart apikey, zonecode, message and the photo part file: kept; status 200. */
    private JSONObject upload(RecordedRequest r) throws Exception {
        MediaType type = MediaType.parse(String.valueOf(r.getHeader("Content-Type")));
        if (type == null || type.parameter("boundary") == null) return new JSONObject().put("status", "400").put("msg", "multipart");
        Upload u = new Upload();
        Map<String, String> fields = new LinkedHashMap<>();
        try (MultipartReader parts = new MultipartReader(r.getBody(), type.parameter("boundary"))) {
            for (MultipartReader.Part part; (part = parts.nextPart()) != null; ) {
                String d = String.valueOf(part.headers().get("Content-Disposition"));
                String name = d.replaceAll(".*name=\"([^\"]*)\".*", "$1");
                if (d.contains("filename=")) {
                    u.fileName = d.replaceAll(".*filename=\"([^\"]*)\".*", "$1");
                    u.photo = part.body().readByteArray();
                } else fields.put(name, part.body().readUtf8());
            }
        }
        u.member = b.who(fields.get("apikey"), true);
        if (u.photo == null || u.photo.length == 0) return new JSONObject().put("status", "400").put("msg", "請選擇照片");
        u.zonecode = fields.get("zonecode");
        u.message = fields.get("message");
        uploads.add(u);
        return new JSONObject().put("status", "200").put("msg", "分享成功");
    }

    /** The held place nearest to latlng, as the geocoder's address components (zone, city, country, postal code). */
    private JSONObject geocode(String latlng) throws Exception {
        String[] ll = String.valueOf(latlng).split(",");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        Place near = null;
        for (Place p : places.values())
            if ((p.lat != 0 || p.lng != 0) && (near == null || d2(p, lat, lng) < d2(near, lat, lng))) near = p;
        return geocode(near);
    }

    private Place named(String address) {
        for (Place p : places.values())
            if ((p.lat != 0 || p.lng != 0) && address.contains(p.city) && address.contains(p.zone)) return p;
        return null;
    }

    private static JSONObject geocode(Place near) throws Exception {
        JSONArray results = new JSONArray();
        if (near != null)
            results.put(new JSONObject().put("formatted_address", near.zip + "台灣" + near.city + near.zone)
                    .put("address_components", new JSONArray()
                            .put(component(near.zone, "administrative_area_level_3")).put(component(near.city, "administrative_area_level_1"))
                            .put(component("台灣", "country")).put(component(near.zip, "postal_code")))
                    .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", near.lat).put("lng", near.lng))));
        return new JSONObject().put("results", results).put("status", near == null ? "ZERO_RESULTS" : "OK");
    }

    private static double d2(Place p, double lat, double lng) {
        return (p.lat - lat) * (p.lat - lat) + (p.lng - lng) * (p.lng - lng);
    }

    private static JSONObject component(String name, String type) throws Exception {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type).put("political"));
    }

    /**
     * The places of the app's zone list (sw_local.json) with hourly readings from a day ago to six days on: a daily
     * swing around each city's mean, rain on some days; where two places are, and a@example.com's two saved places.
     */
    public static WeatherArea seed(Backend b, String assets) throws Exception {
        WeatherArea w = new WeatherArea(b);
        JSONArray cities = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(assets + "sw_local.json")),
                "UTF-8")).getJSONArray("swlistobj");
        String[] skies = {"113", "116", "119", "176", "296", "116", "113"};
        long start = System.currentTimeMillis() / 3600_000L * 3600_000L - 24 * 3600_000L;
        for (int c = 0; c < cities.length(); c++) {
            JSONArray zones = cities.getJSONObject(c).getJSONArray("Locallist");
            for (int z = 0; z < zones.length(); z++) {
                Place p = w.place(zones.getJSONObject(z).getString("zipcode"), cities.getJSONObject(c).getString("cityname"),
                        zones.getJSONObject(z).getString("zonename"));
                for (int h = 0; h <= 7 * 24; h++) {
                    Reading x = new Reading();
                    x.time = start + h * 3600_000L;
                    int hourOfDay = (int) ((x.time / 3600_000L + 8) % 24), dayNo = (int) ((x.time / 3600_000L + 8) / 24);
                    x.condition = skies[(dayNo + c) % skies.length];
                    boolean wet = x.condition.compareTo("176") >= 0;
                    x.tempC = 20 + c + (int) Math.round(5 * Math.sin((hourOfDay - 9) * Math.PI / 12)) - (wet ? 2 : 0);
                    x.feelsC = x.tempC + (wet ? -1 : 1);
                    x.dewC = x.tempC - (wet ? 2 : 6);
                    x.humidity = wet ? 88 : 65;
                    x.rain = wet ? 70 + hourOfDay % 3 * 10 : hourOfDay % 4 * 5;
                    x.pressure = 1012 - (wet ? 6 : 0);
                    x.visibility = wet ? 6 : 10;
                    x.wind = new String[]{"NE", "E", "SE", "S"}[(dayNo + z) % 4];
                    p.readings.add(x);
                }
            }
        }
        w.place("300", "新竹市", "東區"); // named by held jobs, not in the app's weather list: no readings
        // where the geocoder puts each district that a held job, company or member address names (about its centre), and
        // 內湖區, where the app looks without a fix
        Object[][] at = {{"114", 25.078199, 121.572648}, {"100", 25.032404, 121.519033}, {"106", 25.026500, 121.543500},
                {"801", 22.627700, 120.294600}, {"802", 22.622500, 120.319700}, {"300", 24.793900, 120.992000}};
        for (Object[] p : at) { w.places.get(p[0]).lat = (Double) p[1]; w.places.get(p[0]).lng = (Double) p[2]; }
        w.save(b.members.get("a@example.com"), "100");
        return w;
    }
}
