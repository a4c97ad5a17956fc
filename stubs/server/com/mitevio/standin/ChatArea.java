// Stand-in for the chat and push side of the app's backend: a chat room's state and messages
// (commonAPI/api/Message acts GET_CHATROOM_INITIAL_STATUS, GetTalkMessage, PUT as JSON or as a multipart upload), the
// chat files (commonAPI/api/Files), reply letters (commonAPI/v1/Reply) and the customer-service form (webapi/api/qanda).
// It answers from the chats Backend holds and keeps, per message, what a chat message has besides its text.
package com.mitevio.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatArea implements Backend.Area {
    private final Backend b;
    public final Map<Integer, String> types = new HashMap<>();      // message id -> content_type (m1 when absent)
    public final Map<Integer, byte[]> files = new HashMap<>();      // message id -> the file sent with it
    public final Map<Integer, String> fileNames = new HashMap<>(), latitudes = new HashMap<>();
    public final Map<Integer, Integer> letters = new HashMap<>();   // employer's letter: message id -> reply record id
    public final Set<String> noContract = new HashSet<>(), blockedByEp = new HashSet<>(); // chat ids
    public final Map<String, String> templates = new LinkedHashMap<>(); // reply type -> letter template
    public final List<JSONObject> appeals = new ArrayList<>();       // customer-service forms received
    public final Map<String, String> appVersions = new HashMap<>(); // chat id -> the employer's app version (calls need one)

    public ChatArea(Backend b) { this.b = b; }

    /**
     * The seed's chat set-up: the first chat's employer sent a clip, a three-second voice clip and a picture, then a
     * letter (record 7001) the member can answer.
     */
    static ChatArea seed(Backend b) throws Exception {
        ChatArea a = new ChatArea(b);
        if (!b.chats.isEmpty()) {
            BufferedImage pic = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            pic.getGraphics().fillOval(60, 20, 200, 200);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(pic, "jpg", jpg);
            a.file(a.add(b.chats.get(0), false, "m4", "影音檔案已傳送"), mp4(4096), "office.mp4", "0");
            a.file(a.add(b.chats.get(0), false, "m3", "語音訊息"), mp4(6000), "voice.m4a", "3");
            a.file(a.add(b.chats.get(0), false, "m2", "圖片已傳送"), jpg.toByteArray(), "office.jpg", "0");
            a.letter(b.chats.get(0), 7001, "面試通知{{hr}}請於下週一上午十點至本公司面試");
        }
        if (!b.chats.isEmpty()) a.appVersions.put(b.chats.get(0).chatId, "2.3.0"); // the first chat's employer takes calls
        for (String t : new String[]{"0", "11", "12", "14", "17", "22"})
            a.templates.put(t, "您好：{{br}}謝謝您的通知（" + t + "）。");
        return a;
    }

    /** An employer's letter (content type 12) in chat c with reply record id rec. */
    public Backend.Msg letter(Backend.Chat c, int rec, String text) {
        Backend.Msg g = add(c, false, "12", text);
        letters.put(g.id, rec);
        return g;
    }

    /** A message's file: its bytes, name and (a voice clip's) seconds. */
    public void file(Backend.Msg g, byte[] file, String name, String seconds) {
        files.put(g.id, file);
        fileNames.put(g.id, name);
        latitudes.put(g.id, seconds);
    }

    /** An MP4 file as a recorder starts one (its first box), then the given size of sound or picture. */
    static byte[] mp4(int size) {
        byte[] f = new byte[12 + size];
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}, 0, f, 0, 12);
        return f;
    }

    public Backend.Msg add(Backend.Chat c, boolean own, String type, String text) {
        Backend.Msg g = new Backend.Msg();
        for (Backend.Chat x : b.chats) for (Backend.Msg y : x.messages) g.id = Math.max(g.id, y.id);
        g.id++;
        g.own = own; g.read = !own; g.text = text; g.time = System.currentTimeMillis() / 1000;
        c.messages.add(g);
        types.put(g.id, type);
        return g;
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        switch (path) {
            case "/commonAPI/api/Message":
                if ("PUT".equals(r.getMethod())) return upload(r);
                return message(body, b.who(key, true));
            case "/commonAPI/api/Files": { // the bytes of a message's file (sample: a small picture of it)
                Backend.Member m = b.who(key != null ? key : body.optString("key"), true);
                int id = body.optInt("talk_message_id");
                if (chatOf(m, id) == null || !files.containsKey(id)) return new MockResponse().setResponseCode(404);
                byte[] f = "get_talk_sample_file".equals(body.optString("action")) ? sample(id) : files.get(id);
                return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(f));
            }
            case "/commonAPI/v1/Reply":
                return reply(r.getMethod(), body, b.who(key, true));
            case "/webapi/api/qanda": // the customer-service form (IM/Activity_Service)
                if (body.optString("msg").trim().isEmpty()) return new JSONObject().put("status", "400").put("msg", "請填寫問題內容");
                appeals.add(body);
                return new JSONObject().put("status", "200").put("msg", "已收到您的問題，我們將儘快回覆");
        }
        return null;
    }

    private Object message(JSONObject q, Backend.Member m) throws Exception {
        switch (q.optString("act")) {
            case "GET_CHATROOM_INITIAL_STATUS": { // the room of the member with this contact about this job
                Backend.Chat c = null;
                for (Backend.Chat x : b.chats)
                    if (x.member == m && x.job.pId.equals(q.optString("p_id")) && x.contactId.equals(q.optString("p_sub_id"))) c = x;
                if (c == null) return new JSONObject().put("Status", "NG").put("ErrorMessage", "chat");
                int rec = 0;
                for (Backend.Msg g : c.messages) rec = Math.max(rec, letters.getOrDefault(g.id, 0));
                return new JSONObject().put("isSenderBlockReceiver", m.blocked.contains(c.job.pId))
                        .put("isBetweenContract", !noContract.contains(c.chatId))
                        .put("isReceiverBlockSender", blockedByEp.contains(c.chatId)).put("receiverVersion", appVersions.getOrDefault(c.chatId, ""))
                        .put("maxRecordId", rec).put("is_close", false);
            }
            case "GetTalkMessage": { // the messages from start_message_id on; the member has now read the employer's
                Backend.Chat c = chat(m, q.optString("chat_id"));
                JSONArray info = new JSONArray();
                for (Backend.Msg g : c == null ? new ArrayList<Backend.Msg>() : c.messages) {
                    if (g.id < q.optInt("start_message_id")) continue;
                    info.put(row(c, g));
                    if (!g.own) g.read = true;
                }
                return new JSONObject().put("Status", "OK").put("talk_info", info);
            }
            case "PUT": { // a text (m1) or call record (m6) from the member
                Backend.Chat c = chat(m, q.optString("chat_id"));
                if (c == null) return new JSONObject().put("Status", "NG").put("ErrorMessage", "chat");
                return sent(add(c, true, q.optString("content_type", "m1"), q.optString("talk_text")));
            }
        }
        return null;
    }

    /** A picture (m2), voice clip (m3, latitude = seconds) or video (m4) from the member: a multipart PUT. */
    private Object upload(RecordedRequest r) throws Exception {
        String type = r.getHeader("Content-Type");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String name = null;
        try (MultipartReader parts = new MultipartReader(r.getBody(), type.substring(type.indexOf("boundary=") + 9))) {
            for (MultipartReader.Part p; (p = parts.nextPart()) != null; ) {
                String d = p.headers().get("Content-Disposition"), field = d.replaceAll(".*name=\"([^\"]*)\".*", "$1");
                if (d.contains("filename=")) {
                    file = p.body().readByteArray();
                    name = d.replaceAll(".*filename=\"([^\"]*)\".*", "$1");
                } else fields.put(field, p.body().readUtf8());
            }
        }
        Backend.Chat c = chat(b.who(fields.get("apikey"), true), fields.get("chat_id"));
        String ct = fields.getOrDefault("content_type", "");
        String text = ct.equals("m2") ? "圖片已傳送" : ct.equals("m3") ? "語音訊息" : ct.equals("m4") ? "影音檔案已傳送" : null;
        if (c == null || file == null || text == null) return new JSONObject().put("Status", "NG").put("ErrorMessage", "file");
        Backend.Msg g = add(c, true, ct, text);
        file(g, file, name.substring(name.lastIndexOf('/') + 1), fields.getOrDefault("latitude", "0"));
        return sent(g);
    }

    private Object reply(String method, JSONObject q, Backend.Member m) throws Exception {
        if ("PUT".equals(method)) { // the member's answer to a letter: a message of that letter type in its chat
            int id = Integer.parseInt(q.optString("re_mail_log_id", "L0").substring(1));
            Backend.Chat c = chatOf(m, id);
            if (c == null || !letters.containsKey(id)) return new JSONObject().put("Status", "NG").put("ErrorMessage", "mail");
            String t = q.optString("re_reply_type");
            return sent(add(c, true, t, "回覆信件{{hr}}" + q.optString("reply_body"))).put("AskForAdvice", t.equals("22"));
        }
        if ("get_reply".equals(q.optString("action")))
            for (Map.Entry<Integer, Integer> e : letters.entrySet())
                if (e.getValue() == q.optInt("reply_dl_id") && chatOf(m, e.getKey()) != null)
                    return new JSONObject().put("mail_log_id", "L" + e.getKey());
        if ("get_reply_type_data".equals(q.optString("action")))
            return new JSONObject().put("content", templates.getOrDefault(q.optString("reply_type"), ""));
        return new JSONObject().put("Status", "NG").put("ErrorMessage", "reply");
    }

    private JSONObject sent(Backend.Msg g) throws Exception {
        return new JSONObject().put("Status", "OK").put("talk_message_id", g.id).put("create_timestamp", g.time)
                .put("create_time", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(g.time * 1000)));
    }

    private JSONObject row(Backend.Chat c, Backend.Msg g) throws Exception {
        return sent(g).put("chat", Integer.parseInt(c.chatId.replaceAll("\\D", ""))).put("id", g.id).put("own", g.own)
                .put("content_type", types.getOrDefault(g.id, "m1")).put("reply_record_id", letters.getOrDefault(g.id, 0))
                .put("reply_type_str", letters.containsKey(g.id) ? "面試通知" : g.text.contains("{{hr}}") ? "回覆信件" : "").put("latitude", latitudes.getOrDefault(g.id, "0"))
                .put("file_name", fileNames.getOrDefault(g.id, "")).put("read_count", g.own && g.read ? 1 : 0)
                .put("talk_text", g.text);
    }

    private Backend.Chat chat(Backend.Member m, String chatId) {
        for (Backend.Chat c : b.chats) if (c.member == m && c.chatId.equals(chatId)) return c;
        return null;
    }

    private Backend.Chat chatOf(Backend.Member m, int messageId) {
        for (Backend.Chat c : b.chats) for (Backend.Msg g : c.messages) if (c.member == m && g.id == messageId) return c;
        return null;
    }

    /** A small picture of a message's file: the picture scaled down, or a plain one for a clip. */
    private byte[] sample(int id) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(files.get(id)));
        BufferedImage s = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        if (img != null) s.getGraphics().drawImage(img.getScaledInstance(96, 96, java.awt.Image.SCALE_FAST), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(s, "png", out);
        return out.toByteArray();
    }
}
