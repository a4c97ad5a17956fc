// Stand-in for the backend's side of calls with employers (SIP): the call records (sipphonecallinfo,
// sipphonecallStatus) and the chat's call-record messages (Message PUT of content_type m6, and their update with
// the call's length). Where the server would push the employer's phone, the employer's phone is the SIP engine
// stand-in's far end (com.beldanix.amsip.AmsipTask): it is told here, and answers the app over SIP.
package com.mitevio.standin;

import com.beldanix.amsip.AmsipTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public class SipArea implements Backend.Area {
    /** One call between a member and a chat's contact. */
    public static class Record { public String id; public Backend.Chat chat; public boolean fromMember; public Backend.Msg message; }

    private final Backend b;
    public final Map<String, Record> records = new LinkedHashMap<>(); // by recordid
    public final Map<String, String> contactSip = new LinkedHashMap<>(); // chat_id -> the contact's SIP number
    private int counter = 500;

    public SipArea(Backend b) { this.b = b; }

    /** The seed: a@example.com's SIP number, and one for each contact of the chats held. */
    public static SipArea seed(Backend b) {
        SipArea s = new SipArea(b);
        b.members.get("a@example.com").sipNumber = "8001";
        for (Backend.Chat c : b.chats) s.contactSip.put(c.chatId, "9" + c.contactId.replaceAll("\\D", ""));
        return s;
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        switch (path) {
            case "/commonAPI/api/sipphonecallinfo": { // action cte: a new call record for the member's chat
                Backend.Member m = b.who(key, true);
                Backend.Chat c = chat(m, body.optString("chat_id"));
                if (c == null) return new JSONObject().put("Status", "NG").put("ErrorMessage", "chat_id");
                Record rec = record(c, true);
                return new JSONObject().put("Status", "OK").put("recordStatus", new JSONObject().put("recordid", rec.id));
            }
            case "/commonAPI/api/sipphonecallStatus": { // action u: who is on the other end of the record
                Backend.Member m = b.who(key, true);
                Record rec = records.get(body.optString("recordid"));
                if (rec == null || rec.chat.member != m) return new JSONObject().put("Status", "NG").put("ErrorMessage", "recordid");
                Backend.Chat c = rec.chat;
                return new JSONObject().put("Status", "OK").put("phonenumStatus", new JSONObject()
                        .put("contact_name", c.contact).put("p_id", c.job.pId).put("p_name", c.job.company)
                        .put("job_name", c.job.title).put("trans_typename", "應徵職務").put("from_type", "1")
                        .put("chat_id", c.chatId).put("sub_id", c.job.subId));
            }
            case "/commonAPI/api/Message": // PUT of a call record (m6): "<recordid>@<target>@first", then its length
                if (!"PUT".equals(body.optString("act")) || !"m6".equals(body.optString("content_type"))) return null;
                return putCallMessage(b.who(key, true), body);
        }
        return null;
    }

    private Object putCallMessage(Backend.Member m, JSONObject body) throws Exception {
        Backend.Chat c = chat(m, body.optString("chat_id"));
        Record rec = records.get(body.optString("talk_text").split("@")[0]);
        if (c == null || rec == null || rec.chat != c) return new JSONObject().put("Status", "NG").put("ErrorMessage", "talk_text");
        if (body.has("update_message_id")) { // the call's end: the message now carries its length
            if (rec.message == null || !String.valueOf(rec.message.id).equals(body.optString("update_message_id")))
                return new JSONObject().put("Status", "NG").put("ErrorMessage", "update_message_id");
            rec.message.text = body.optString("talk_text");
            return new JSONObject().put("Status", "OK").put("talk_message_id", rec.message.id);
        }
        rec.message = message(c, body.optString("talk_text"), true);
        // the server pushes the contact's phone, which calls back over SIP: "target@<its number>@<message id>"
        AmsipTask.getAmsipTask().peerSends(contactSip.get(c.chatId), "target@" + contactSip.get(c.chatId) + "@" + rec.message.id);
        return new JSONObject().put("Status", "OK").put("talk_message_id", rec.message.id)
                .put("create_timestamp", rec.message.time)
                .put("create_time", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(rec.message.time * 1000)));
    }

    /**
     * The chat's contact calls the member: a record and its m6 message, and the push the member's phone gets
     * (send type 2, as Fcm_Service reads it).
     */
    public synchronized Map<String, String> ring(String chatId) {
        Backend.Chat c = null;
        for (Backend.Chat x : b.chats) if (x.chatId.equals(chatId)) c = x;
        Record rec = record(c, false);
        rec.message = message(c, rec.id + "@" + contactSip.get(chatId) + "@first", false);
        Map<String, String> push = new LinkedHashMap<>();
        push.put("send_type", "2");
        push.put("title", c.job.company);
        push.put("body", c.contact + " 來電");
        push.put("chat_id", c.chatId);
        push.put("talk_id", String.valueOf(rec.message.id));
        push.put("send_phone", contactSip.get(chatId));
        push.put("record_id", rec.id);
        return push;
    }

    private Backend.Chat chat(Backend.Member m, String chatId) {
        for (Backend.Chat c : b.chats) if (c.member == m && c.chatId.equals(chatId)) return c;
        return null;
    }

    private synchronized Record record(Backend.Chat c, boolean fromMember) {
        Record rec = new Record();
        rec.id = String.valueOf(++counter);
        rec.chat = c;
        rec.fromMember = fromMember;
        records.put(rec.id, rec);
        return rec;
    }

    private synchronized Backend.Msg message(Backend.Chat c, String text, boolean own) {
        Backend.Msg g = new Backend.Msg();
        g.id = 70000 + ++counter;
        g.text = text;
        g.time = System.currentTimeMillis() / 1000;
        g.own = own;
        g.read = own;
        c.messages.add(g);
        for (Backend.Area a : b.areas) if (a instanceof ChatArea) ((ChatArea) a).types.put(g.id, "m6"); // a call record in the chat
        return g;
    }
}
