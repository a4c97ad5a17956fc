/*
 * Stand-in for the native SIP engine's class AmsipTask, written for this app (the real engine is
 * not available). It does no networking and no audio. It accepts every option, hands out ids,
 * and posts to the Handler given to start() the events AmsipService waits for: what = eXosip2
 * event code, obj = Long event handle. The event data lives in a small map until
 * ameventrelease(handle). amsessionhold, amsessionoffhold and amsessionstartvideo only record the
 * state on the call and post nothing.
 *
 * Codes delivered (eXosip2 numbering, as AmsipService's handlers read them):
 *   amregisterstart / amregisterrefresh -> 0 registration success (200 OK)
 *   amsessionstart                      -> 5 proceeding (100), 6 ringing (180), 7 answered (200)
 *   amsessionanswer 2xx                 -> 7 answered (200)
 *   amsessionanswer 3xx..6xx            -> 21 closed, then 22 released
 *   amsessionstop                       -> 21 closed, then 22 released
 *   ammessagesend                       -> 25 message answered (200)
 *
 * It also plays the far end, the other side's phone reached through the registrar (see "the far end" below):
 *   a message "target@<number>@<id>" sent to a peer -> the peer calls back: 2 new call (INVITE), which it cancels
 *                                                      (21, 22) if it is not answered within peerRingMillis
 *   "openCAM@<id>" sent to a peer                  -> "rejectVideo@<id>" back when peerTakesVideo is false
 *   a connected call                               -> the peer hangs up (21, 22) after peerTalkMillis (0: never),
 *                                                      and asks for video ("openCAM@<id>" to the account) after
 *                                                      peerVideoMillis (0: never); <id> is the call's message id,
 *                                                      from the "target@<number>@<id>" that set the call up
 *   peerSends / peerHangsUp                        -> what the peer's user does (23 message; 21, 22)
 */
package com.beldanix.amsip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmsipTask {

    public static int global_failure = 0;

    private static AmsipTask sTask;

    public boolean thread_started = false;

    private static final int EXOSIP_REGISTRATION_SUCCESS = 0;
    private static final int EXOSIP_CALL_INVITE = 2;
    private static final int EXOSIP_MESSAGE_NEW = 23;
    private static final int EXOSIP_CALL_PROCEEDING = 5;
    private static final int EXOSIP_CALL_RINGING = 6;
    private static final int EXOSIP_CALL_ANSWERED = 7;
    private static final int EXOSIP_CALL_CLOSED = 21;
    private static final int EXOSIP_CALL_RELEASED = 22;
    private static final int EXOSIP_MESSAGE_ANSWERED = 25;

    /** What one event carries; the ameventget* accessors read these fields. */
    private static class Event {
        Long handle;
        int what;
        int tid, cid, did, rid;
        int statuscode;
        String reason, method, from, to;
        byte[] body;
        long delay;
    }

    /** A call set up through this task. */
    private static class Session {
        int cid, did, tid;
        String from, to, peer, messageId; // peer: the far end's number
        boolean onHold, video, answered;
    }

    private Handler mHandler;
    private final Map<Long, Event> mEvents = new HashMap<Long, Event>();
    private final List<Event> mPending = new ArrayList<Event>();
    private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
    private final Map<Integer, String> mRegistrations = new HashMap<Integer, String>();
    private final Map<String, String> mOptions = new HashMap<String, String>();
    private String mIdentity, mRegistrar; // the account last registered, and its registrar ("sip:<domain>")
    private String mMessageId; // the message id of the call last set up (target@<number>@<id>, either way)
    private long mNextHandle = 1;
    private int mNextId = 1;

    public static synchronized AmsipTask getAmsipTask() {
        if (sTask == null) {
            sTask = new AmsipTask();
        }
        return sTask;
    }

    // ----- lifecycle

    public int aminit(int level) {
        return amreset(level);
    }

    public synchronized int amreset(int level) {
        mSessions.clear();
        mRegistrations.clear();
        mOptions.clear();
        return 0;
    }

    public void registeraudio() {
    }

    public int registermsh264mediaencoder(int sdk) {
        return 0;
    }

    public int registermsh264mediadecoder(int sdk) {
        return 0;
    }

    /** Events queued before start() are delivered now. */
    public synchronized void start(Handler handler) {
        mHandler = handler;
        thread_started = true;
        for (Event ev : mPending) {
            send(ev);
        }
        mPending.clear();
    }

    /** Drops every event not yet handled. */
    public synchronized void stop() {
        thread_started = false;
        if (mHandler != null) {
            for (Event ev : mEvents.values()) {
                mHandler.removeMessages(ev.what, ev.handle);
            }
        }
        mHandler = null;
        mPending.clear();
        mEvents.clear();
    }

    public void amquit() {
        stop();
        amreset(0);
    }

    // ----- options: recorded, always accepted

    private synchronized int option(String name, Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            sb.append(v).append(' ');
        }
        mOptions.put(name, sb.toString().trim());
        return 0;
    }

    public int amoptionenablefilter(String name) { return option("filter:" + name, 1); }
    public int amoptiondisablefilter(String name) { return option("filter:" + name, 0); }
    public int amcodecinfomodify(int slot, int enable, String name, int a, int b, int c) { return option("codec" + slot, enable, name, a, b, c); }
    public int amcodecattrmodify(int a, int b) { return option("codecattr", a, b); }
    public int amvideocodecinfomodify(int slot, int enable, String name, int a, int b, int c) { return option("videocodec" + slot, enable, name, a, b, c); }
    public int amvideocodecattrmodify(int upload, int download) { return option("videocodecattr", upload, download); }
    public int amoptionsetrate(int rate) { return option("rate", rate); }
    public int amoptionenablerport(int enable) { return option("rport", enable); }
    public int amoptionsetdnscapabilities(int value) { return option("dns", value); }
    public int amoptionselectinsoundcard(int card) { return option("insoundcard", card); }
    public int amoptionselectoutsoundcard(int card) { return option("outsoundcard", card); }
    public int amoptionsetallowedmethods(String methods) { return option("allowedmethods", methods); }
    public int amoptionsetsupportedextensions(String extensions) { return option("extensions", extensions); }
    public int amoptionenablesessiontimers(int enable) { return option("sessiontimers", enable); }
    public int amoptionsetipv4forgateway(String host) { return option("gateway", host); }
    public int amoptionenableturnserver(String server, int enable) { return option("turn", server, enable); }
    public int amoptionenablesymmetricrtp(int enable) { return option("symmetricrtp", enable); }
    public int amoptionsetpassword(String realm, String user, String password) { return option("password", realm, user); }
    public int amoptionenableoptionnalencryption(int enable) { return option("encryption", enable); }
    public int amoptionsetaudioprofile(String profile) { return option("audioprofile", profile); }
    public int amoptionsetvideoprofile(String profile) { return option("videoprofile", profile); }
    public int amoptionsetinitialaudioport(int port) { return option("audioport", port); }
    public int amoptionsetjittermode(int mode) { return option("jitter", mode); }
    public int amoptionenableechocanceller(int enable, int frameSize, int tailLength) { return option("ec", enable, frameSize, tailLength); }
    public int amoptionsetecholimitation(int enable, float threshold, float speed, float force, int sustain) { return option("el", enable, threshold, speed, force, sustain); }
    public int amoptionenablewebrtcapm(int enable, int aec, int a, int b, int ns, int c, int agc, int d, int e, int f, int hpf) { return option("apm", enable, aec, a, b, ns, c, agc, d, e, f, hpf); }
    public int amoptionsetvolumegain(float in, float out) { return option("volumegain", in, out); }

    // ----- network and registration

    public int amnetworkstart(String transport, int port) {
        return option("network", transport, port);
    }

    public synchronized int amregisterstart(String identity, String registrar, String proxy, int interval) {
        int rid = mNextId++;
        mRegistrations.put(rid, identity);
        mIdentity = identity;
        mRegistrar = registrar;
        postRegistered(rid);
        return rid;
    }

    public synchronized int amregisterrefresh(int rid, int interval) {
        if (!mRegistrations.containsKey(rid)) {
            return -1;
        }
        postRegistered(rid);
        return 0;
    }

    public synchronized int amregisterstop(int rid) {
        return mRegistrations.remove(rid) != null ? 0 : -1;
    }

    private void postRegistered(int rid) {
        Event ev = newEvent(EXOSIP_REGISTRATION_SUCCESS, 200, "OK", 200);
        ev.rid = rid;
        ev.method = "REGISTER";
        ev.from = mRegistrations.get(rid);
        ev.to = ev.from;
        post(ev);
    }

    // ----- calls

    /** Starts an outgoing call; the far end rings and answers on its own. Returns the call id. */
    public synchronized int amsessionstart(String identity, String to, String proxy, String route) {
        Session s = new Session();
        s.cid = mNextId++;
        s.did = mNextId++;
        s.tid = mNextId++;
        s.from = identity;
        s.to = to;
        s.peer = user(to);
        s.messageId = mMessageId;
        mSessions.put(s.cid, s);
        post(callEvent(s, EXOSIP_CALL_PROCEEDING, 100, "Trying", 0));
        post(callEvent(s, EXOSIP_CALL_RINGING, 180, "Ringing", 500));
        post(callEvent(s, EXOSIP_CALL_ANSWERED, 200, "OK", 2500));
        talk(s, 2500);
        return s.cid;
    }

    /** 1xx: nothing more happens; 2xx: the call is established; 3xx and above: the call ends. */
    public synchronized int amsessionanswer(int tid, int did, int code, int video) {
        Session s = findSession(tid, did);
        if (s == null) {
            return -1;
        }
        if (code >= 200 && code < 300) {
            s.answered = true;
            post(callEvent(s, EXOSIP_CALL_ANSWERED, code, "OK", 0));
            talk(s, 0);
        } else if (code >= 300) {
            close(s);
        }
        return 0;
    }

    public synchronized int amsessionanswerrequest(int tid, int did, int code) {
        return findSession(tid, did) != null ? 0 : -1;
    }

    private Session findSession(int tid, int did) {
        for (Session s : mSessions.values()) {
            if ((did > 0 && s.did == did) || (tid > 0 && s.tid == tid)) {
                return s;
            }
        }
        return null;
    }

    /** Hangs up (or cancels) the call. Returns -1 for a call this task does not know. */
    public synchronized int amsessionstop(int cid, int did) {
        Session s = mSessions.get(cid);
        if (s == null) {
            return -1;
        }
        close(s);
        return 0;
    }

    /** The call ends (either side): what is still queued for it is dropped, then closed and released. */
    private void close(Session s) {
        mSessions.remove(s.cid);
        dropQueuedEvents(s.cid);
        post(callEvent(s, EXOSIP_CALL_CLOSED, 0, null, 0));
        post(callEvent(s, EXOSIP_CALL_RELEASED, 0, null, 0));
    }

    public synchronized int amsessionhold(int did, String musicFile) {
        Session s = findSession(0, did);
        if (s == null) {
            return -1;
        }
        s.onHold = true;
        return 0;
    }

    public synchronized int amsessionoffhold(int did) {
        Session s = findSession(0, did);
        if (s == null) {
            return -1;
        }
        s.onHold = false;
        return 0;
    }

    public synchronized int amsessionstartvideo(int did) {
        Session s = findSession(0, did);
        if (s == null) {
            return -1;
        }
        s.video = true;
        return 0;
    }

    /** A call that ends no longer rings or answers: its events not yet handed over are dropped. */
    private void dropQueuedEvents(int cid) {
        Iterator<Event> it = mEvents.values().iterator();
        while (it.hasNext()) {
            Event ev = it.next();
            if (ev.cid != cid) {
                continue;
            }
            if (mPending.remove(ev)) {
                it.remove();
            } else if (mHandler != null && mHandler.hasMessages(ev.what, ev.handle)) {
                mHandler.removeMessages(ev.what, ev.handle);
                it.remove();
            }
        }
    }

    private Event callEvent(Session s, int what, int code, String reason, long delay) {
        Event ev = newEvent(what, code, reason, delay);
        ev.cid = s.cid;
        ev.did = s.did;
        ev.tid = s.tid;
        ev.method = "INVITE";
        ev.from = s.from;
        ev.to = s.to;
        return ev;
    }

    // ----- messages

    public synchronized int ammessagesend(String identity, String to, String proxy, String route, String body) {
        Event ev = newEvent(EXOSIP_MESSAGE_ANSWERED, 200, "OK", 0);
        ev.tid = mNextId++;
        ev.method = "MESSAGE";
        ev.from = identity;
        ev.to = to;
        ev.body = body == null ? null : body.getBytes();
        post(ev);
        if (body != null && body.startsWith("target@")) {
            mMessageId = body.split("@").length > 2 ? body.split("@")[2] : null;
            final String peer = to, me = identity;
            later(new Runnable() { public void run() { peerCalls(peer, me); } }, 1000);
        } else if (body != null && body.startsWith("openCAM@") && !peerTakesVideo) {
            peerSends(user(to), "rejectVideo@" + body.substring(8));
        }
        return 0;
    }

    // ----- the far end: the other side's phone, reached through the registrar

    /** How long the peer lets its call ring before it gives up, and talks on a connected call before hanging up (ms; 0: never). */
    public static long peerRingMillis = 30000;
    public static long peerTalkMillis = Long.getLong("amsip.peer.talk", 0L) * 1000;
    /** Whether the peer's user takes an invitation to video; if not, the peer answers rejectVideo@<id>. */
    public static boolean peerTakesVideo = true;
    /** How long the peer talks on a connected call before it asks for video (ms; 0: never). */
    public static long peerVideoMillis = Long.getLong("amsip.peer.video", 0L) * 1000;

    private final Handler mPeer = new Handler(Looper.getMainLooper());

    private void later(Runnable r, long delay) {
        mPeer.postDelayed(r, delay);
    }

    private static String user(String uri) {
        String u = uri.replace("<", "").replace(">", "");
        u = u.startsWith("sip:") ? u.substring(4) : u;
        return u.split("@")[0];
    }

    /** The peer (its SIP uri) calls the account that asked it to: an INVITE, cancelled if not answered in time. */
    private synchronized void peerCalls(String peer, String account) {
        final Session s = new Session();
        s.cid = mNextId++;
        s.did = mNextId++;
        s.tid = mNextId++;
        s.from = "<" + peer + ">";
        s.to = account;
        s.peer = user(peer);
        s.messageId = mMessageId;
        mSessions.put(s.cid, s);
        post(callEvent(s, EXOSIP_CALL_INVITE, 0, null, 0));
        later(new Runnable() {
            public void run() {
                synchronized (AmsipTask.this) {
                    if (mSessions.get(s.cid) == s && !s.answered) close(s);
                }
            }
        }, peerRingMillis);
    }

    /** Once connected, the peer asks for video after peerVideoMillis and hangs up after peerTalkMillis (each if set). */
    private void talk(final Session s, long after) {
        if (peerVideoMillis > 0 && s.messageId != null) {
            later(new Runnable() {
                public void run() {
                    synchronized (AmsipTask.this) {
                        if (mSessions.get(s.cid) == s) peerSends(s.peer, "openCAM@" + s.messageId);
                    }
                }
            }, after + peerVideoMillis);
        }
        if (peerTalkMillis <= 0) {
            return;
        }
        later(new Runnable() {
            public void run() {
                synchronized (AmsipTask.this) {
                    if (mSessions.get(s.cid) == s) close(s);
                }
            }
        }, after + peerTalkMillis);
    }

    /** The peer with that number sends the registered account a MESSAGE with this body (arriving a second later). */
    public synchronized void peerSends(String peer, String body) {
        if (body.startsWith("target@")) {
            mMessageId = body.split("@")[2];
        }
        Event ev = newEvent(EXOSIP_MESSAGE_NEW, 0, null, 1000);
        ev.tid = mNextId++;
        ev.method = "MESSAGE";
        ev.from = "<sip:" + peer + "@" + (mRegistrar == null ? "" : mRegistrar.replace("sip:", "")) + ">";
        ev.to = mIdentity;
        ev.body = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        post(ev);
    }

    /** The peer hangs up every call it has (ringing or connected). */
    public synchronized void peerHangsUp() {
        for (Session s : new ArrayList<Session>(mSessions.values())) {
            close(s);
        }
    }

    public int ammessageanswer(int tid, int code) {
        return 0;
    }

    // ----- events

    private Event newEvent(int what, int code, String reason, long delay) {
        Event ev = new Event();
        ev.handle = Long.valueOf(mNextHandle++);
        ev.what = what;
        ev.statuscode = code;
        ev.reason = reason;
        ev.delay = delay;
        return ev;
    }

    private void post(Event ev) {
        mEvents.put(ev.handle, ev);
        if (thread_started && mHandler != null) {
            send(ev);
        } else {
            mPending.add(ev);
        }
    }

    private void send(Event ev) {
        Message msg = mHandler.obtainMessage(ev.what, ev.handle);
        mHandler.sendMessageDelayed(msg, ev.delay);
    }

    private synchronized Event event(long handle) {
        return mEvents.get(handle);
    }

    public int ameventgettid(long handle) { Event ev = event(handle); return ev == null ? 0 : ev.tid; }
    public int ameventgetcid(long handle) { Event ev = event(handle); return ev == null ? 0 : ev.cid; }
    public int ameventgetdid(long handle) { Event ev = event(handle); return ev == null ? 0 : ev.did; }
    public int ameventgetrid(long handle) { Event ev = event(handle); return ev == null ? 0 : ev.rid; }
    public int ameventgetnid(long handle) { return 0; }
    public int ameventgetsid(long handle) { return 0; }
    public int ameventgetstatuscode(long handle) { Event ev = event(handle); return ev == null ? 0 : ev.statuscode; }
    public String ameventgetreason(long handle) { Event ev = event(handle); return ev == null ? null : ev.reason; }
    public String ameventgetmethod(long handle) { Event ev = event(handle); return ev == null ? null : ev.method; }
    public byte[] ameventgetrequestbody(long handle, int index) { Event ev = event(handle); return ev == null ? null : ev.body; }

    /** Only "from" and "to" are known. */
    public String ameventgetrequestheader(long handle, String name, int index) {
        Event ev = event(handle);
        if (ev == null || index != 0) {
            return null;
        }
        if ("from".equalsIgnoreCase(name)) {
            return ev.from;
        }
        if ("to".equalsIgnoreCase(name)) {
            return ev.to;
        }
        return null;
    }

    /** No answer carries a body here, so there is never a Content-Type (the app plays its own ringback). */
    public String ameventgetresponseheader(long handle, String name, int index) {
        return null;
    }

    /** No call carries video here: -1 means no video stream in the request. */
    public int ammessagegetrequestvideortpdirection(long handle) {
        return -1;
    }

    public synchronized void ameventrelease(long handle) {
        mEvents.remove(handle);
    }
}
