package com.mitevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.mitevio.standin.Backend;
import com.mitevio.standin.WeatherArea;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host device's setting (not part of the app): `/sdcard`, the path of its external storage every phone has; a
 * launcher that shows badges (the count printed with the screen); a location (Google Play services' fused location, at
 * a held place of the stand-in); its geocoder, answered by the maps service (the Maps geocoding host, the stand-in's
 * held places); its speaker, which plays a looping sound on for as long as time passes; notifications switched off
 * (-Dhost.notifications=off). And the stand-in's states a run starts from: -Dstandin.maintenance=title/message (a
 * maintenance window now), -Dstandin.cover=<url> (a cover ad running) and -Dstandin.elsewhere=true (the sessions held
 * once the app's calls are done after a sign-in are taken over on another device: their calls answer 012).
 */
public final class Device {
    private Device() {}

    static int badge = -1; // the count the launcher's badge shows (-1: none set)
    private static boolean takenOver;

    static void install(Application app, Backend backend) throws Exception {
        Path sdcard = Paths.get("/sdcard"); // as on a phone, a link to the external storage (made on this machine if missing)
        if (Files.isSymbolicLink(sdcard) || !Files.exists(sdcard)) {
            Files.deleteIfExists(sdcard);
            Files.createSymbolicLink(sdcard, Environment.getExternalStorageDirectory().toPath());
        }
        ComponentName home = new ComponentName("com.mitevio.host.launcher", "com.mitevio.host.launcher.Home"),
                badges = new ComponentName(home.getPackageName(), "com.mitevio.host.launcher.Badges");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, main);
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badges);
        IntentFilter count = new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE");
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badges, count);
        app.registerReceiver(new BroadcastReceiver() { // the launcher's badge of the app's icon
            @Override
            public void onReceive(Context c, Intent i) {
                if (app.getPackageName().equals(i.getStringExtra("badge_count_package_name"))) badge = i.getIntExtra("badge_count", 0);
            }
        }, count, Context.RECEIVER_EXPORTED);
        if ("off".equals(System.getProperty("host.notifications")))
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        if (backend == null) return;
        for (Backend.Area a : backend.areas) // the device is outdoors, at a held place
            if (a instanceof WeatherArea) {
                WeatherArea.Place here = ((WeatherArea) a).places.get("100");
                FusedLocation.fix = new Location("fused");
                FusedLocation.fix.setLatitude(here.lat);
                FusedLocation.fix.setLongitude(here.lng);
            }
        String maintenance = System.getProperty("standin.maintenance", ""), cover = System.getProperty("standin.cover", "");
        if (!maintenance.isEmpty()) { // an hour before now to an hour on
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            backend.maintainFrom = f.format(new Date(System.currentTimeMillis() - 3600_000));
            backend.maintainTo = f.format(new Date(System.currentTimeMillis() + 3600_000));
            backend.maintainTitle = maintenance.split("/", 2)[0];
            backend.maintainMsg = maintenance.contains("/") ? maintenance.split("/", 2)[1] : "";
        }
        if (!cover.isEmpty()) backend.coverAdUrl = cover;
    }

    /** Each turn of the host's loop: -Dstandin.elsewhere takes the held sessions over once the app's calls are done. */
    static void step(Backend backend, long sinceCall) {
        if (backend == null || takenOver || !Boolean.getBoolean("standin.elsewhere") || sinceCall < 2000) return;
        synchronized (backend) {
            takenOver = !backend.keys.isEmpty();
            backend.signedInElsewhere.addAll(backend.keys.keySet());
        }
    }

    /** The device's geocoder: its maps service's answer (the Maps geocoding host's), by address or by coordinates. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            return ask("latlng=" + latitude + "," + longitude, max);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            return ask("address=" + URLEncoder.encode(name, "UTF-8"), max);
        }

        private static List<Address> ask(String query, int max) throws IOException {
            try (InputStream in = new URL("https://maps.googleapis.com/maps/api/geocode/json?language=zh-TW&" + query).openStream()) {
                JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
                List<Address> out = new ArrayList<>();
                for (int i = 0; i < results.length() && i < max; i++) {
                    JSONObject r = results.getJSONObject(i), at = r.getJSONObject("geometry").getJSONObject("location");
                    Address a = new Address(Locale.TRADITIONAL_CHINESE);
                    a.setAddressLine(0, r.getString("formatted_address"));
                    a.setLatitude(at.getDouble("lat"));
                    a.setLongitude(at.getDouble("lng"));
                    JSONArray parts = r.getJSONArray("address_components");
                    for (int j = 0; j < parts.length(); j++) {
                        String name = parts.getJSONObject(j).getString("long_name");
                        switch (parts.getJSONObject(j).getJSONArray("types").getString(0)) {
                            case "postal_code": a.setPostalCode(name); break;
                            case "country": a.setCountryName(name); break;
                            case "administrative_area_level_1": a.setAdminArea(name); break;
                            case "administrative_area_level_3": a.setLocality(name); break;
                        }
                    }
                    out.add(a);
                }
                return out;
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * The device's speaker: Robolectric's player schedules a looping sound's next turn twice (once as the sound starts
     * over, once after the event that ended it), doubling the pending events each turn until time can't pass: the
     * host's keeps one turn pending, as a sound plays one at a time.
     */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        private MediaEvent next;

        @Override
        public void postEventDelayed(MediaEvent event, long delay) {
            if (event instanceof List) { // the playback's next events
                if (next != null) getHandler().removeMessages(MEDIA_EVENT, next);
                next = event;
            }
            super.postEventDelayed(event, delay);
        }
    }

    /**
     * The device's Google Play services, as far as the app asks them (Robolectric has none): they are there, a client
     * connects at once, and the fused location's updates give the device's fix (the stand-in's held place 100).
     */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context c, int minimum) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(BaseGmsClient.class)
    public static class PlayServicesClient {
        @RealObject private BaseGmsClient<?> client;
        private boolean connected;

        @Implementation
        protected void connect(BaseGmsClient.ConnectionProgressReportCallbacks done) throws Exception {
            connected = true;
            for (Field f : BaseGmsClient.class.getDeclaredFields())
                if (f.getType() == BaseGmsClient.BaseConnectionCallbacks.class) {
                    f.setAccessible(true);
                    BaseGmsClient.BaseConnectionCallbacks connection = (BaseGmsClient.BaseConnectionCallbacks) f.get(client);
                    new Handler(client.getLooper()).post(() -> { // on the client's thread, as the service answers
                        done.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                        connection.onConnected(null);
                    });
                }
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }
    }

    /** LocationServices.FusedLocationApi (its class): a listener gets the device's fix on its looper. */
    @Implements(className = "com.google.android.gms.internal.location.zzau")
    public static class FusedLocation {
        static Location fix;

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient c, LocationRequest r, LocationListener l) {
            if (fix != null) new Handler(Looper.myLooper()).post(() -> l.onLocationChanged(fix));
            return null;
        }
    }
}
