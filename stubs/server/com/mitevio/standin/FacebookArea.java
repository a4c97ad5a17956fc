// Stand-in for Facebook's Graph API (graph.facebook.com), which can't be had here: the held Facebook accounts (id, name,
// e-mail, and the access token the phone's Facebook sign-in hands the app for each, the host's SystemApps.FacebookLogin),
// and `me` answered for the account whose token the call carries, with the fields it asks for. Registered in Seed.small().
package com.mitevio.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public class FacebookArea implements Backend.Area {
    public static class Account { public String id, name, email, token; }
    public final List<Account> accounts = new ArrayList<>();

    public Account account(String id, String name, String email) {
        Account a = new Account();
        a.id = id; a.name = name; a.email = email; a.token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        accounts.add(a);
        return a;
    }

    @Override
    public Object answer(String path, HttpUrl url, JSONObject body, String key, RecordedRequest r) throws Exception {
        if (!String.valueOf(r.getHeader("Host")).startsWith("graph.facebook.com") || !path.matches("(/v[0-9.]+)?/me")) return null;
        for (Account a : accounts)
            if (a.token.equals(url.queryParameter("access_token"))) {
                JSONObject held = new JSONObject().put("id", a.id).put("name", a.name).put("email", a.email), me = new JSONObject();
                for (String f : String.valueOf(url.queryParameter("fields")).split(",")) if (held.has(f)) me.put(f, held.get(f));
                return me;
            }
        return Backend.json(400, new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
                .put("type", "OAuthException").put("code", 190)));
    }
}
