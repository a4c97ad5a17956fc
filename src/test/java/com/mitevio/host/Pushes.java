package com.mitevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zsoft.signala.Hubs.HubConnection;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's side of pushes and services (for StartApp; not part of the app). Runs the services the app starts and
 * stops, as the system would. Once the app has settled: -Dhost.service=<class> starts that service by its intent
 * (as `am startservice` would); -Dpush=key=value&... is handed, as FCM hands a data message, to the app's messaging service (the service of
 * the manifest's com.google.firebase.MESSAGING_EVENT filter); -Dhub=<message> ({"H":hub,"M":event,"A":[args]}, as the
 * hub server sends it) is handed to the hub connection of the running service that holds one. Each notification the
 * app posts is printed; the click "notification" taps the newest one.
 */
final class Pushes {
    private static String service = prop("host.service"), push = prop("push"), hub = prop("hub");
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static final java.util.Set<Notification> shown = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>()); // printed
    static Intent tapped; // what the newest tap on a notification started

    /** One step of the host's loop; true when it did something the app now works on. */
    static boolean step(Application app, List<String> clicks, boolean settled) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the app's sounds play
        boolean acted = services(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (Notification n : all) { // each new one (one may take the place of one taken away)
            if (!shown.add(n)) continue;
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("=== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (tap == null ? "" : " -> " + tap.getComponent().getClassName()));
        }
        boolean next = clicks.isEmpty() || clicks.get(0).equals("notification");
        if (!settled || !next) return acted;
        if (service != null) {
            app.startService(new Intent().setClassName(app, service));
            service = null;
        } else if (push != null) {
            Map<String, String> data = new LinkedHashMap<>();
            for (String pair : push.split("&"))
                data.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            Intent filter = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            String name = app.getPackageManager().resolveService(filter, 0).serviceInfo.name;
            ((FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class), filter).create().get())
                    .onMessageReceived(new RemoteMessage("host", data));
            push = null;
        } else if (hub != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // a service connects some seconds after its start
            JSONObject m = new JSONObject(hub);
            for (ServiceController<? extends Service> s : running.values())
                for (Field f : s.get().getClass().getDeclaredFields())
                    if (HubConnection.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        ((HubConnection) f.get(s.get())).DeliverMessage(m.getString("H"), m.getString("M"), m.getJSONArray("A"));
                    }
            hub = null;
        } else if (!clicks.isEmpty() && !all.isEmpty()) {
            clicks.remove(0);
            tapped = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent(); // started by the system, for no result
            all.get(all.size() - 1).contentIntent.send();
        } else return acted;
        return true;
    }

    private static String prop(String name) {
        String v = System.getProperty(name, "");
        return v.isEmpty() ? null : v;
    }

    /** Creates (once) and starts each service the app started; destroys each it stopped. */
    static boolean services(Application app) throws Exception {
        boolean acted = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; acted = true) {
            android.content.pm.ResolveInfo found = i.getComponent() != null ? null : app.getPackageManager().resolveService(i, 0);
            if (i.getComponent() == null && found == null) continue; // an action no service of the app's takes
            String name = found != null ? found.serviceInfo.name : i.getComponent().getClassName();
            if (!running.containsKey(name))
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            running.get(name).withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; acted = true) {
            ServiceController<? extends Service> s = running.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        return acted;
    }
}
