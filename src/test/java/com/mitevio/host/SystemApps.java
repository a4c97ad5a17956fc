package com.mitevio.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeDor.FakeMediaStore;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.mitevio.standin.Backend;
import com.mitevio.standin.FacebookArea;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The host device's own apps that the app asks for by action (not part of the app): the photo picker (the gallery's
 * items by file name, of the type asked; a tap hands back the item's media URI), the camera app (`拍攝` takes the
 * picture into the file the app gives, or records a clip into the gallery) and the microphone (a recording leaves a
 * small clip in the recorder's file) and the Facebook sign-in (a held account's tap signs it in). Back cancels, as on a phone.
 */
public final class SystemApps {
    private SystemApps() {}

    /**
     * The device's app for an intent that names no component, or null when the device has none for it; the phone's
     * Facebook sign-in for the SDK's FacebookActivity (the held accounts of the stand-in's FacebookArea); else the intent.
     */
    public static Intent resolve(android.content.Context c, Intent asked, Backend backend) {
        if (asked.getComponent() != null) {
            if (!asked.getComponent().getClassName().equals("com.facebook.FacebookActivity")) return asked;
            ArrayList<String> accounts = new ArrayList<>();
            for (Object area : backend == null ? List.of() : backend.areas)
                if (area instanceof FacebookArea)
                    for (FacebookArea.Account a : ((FacebookArea) area).accounts) accounts.addAll(Arrays.asList(a.name, a.id, a.token));
            return new Intent(asked).setClass(c, FacebookLogin.class).putStringArrayListExtra("accounts", accounts);
        }
        String action = String.valueOf(asked.getAction());
        if (action.equals(MediaStore.ACTION_PICK_IMAGES) || action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))
            return new Intent(asked).setClass(c, PhotoPicker.class);
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.ACTION_VIDEO_CAPTURE))
            return new Intent(asked).setClass(c, CameraApp.class);
        return null;
    }

    public static class PhotoPicker extends Activity {
        @Override
        protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            boolean video = String.valueOf(getIntent().getType()).startsWith("video") || String.valueOf(getIntent().getData()).contains("video");
            LinearLayout items = new LinearLayout(this);
            items.setOrientation(LinearLayout.VERTICAL);
            for (Object[] row : video ? FakeMediaStore.videos : FakeMediaStore.images) {
                TextView item = new TextView(this);
                item.setText(new File((String) row[1]).getName());
                item.setOnClickListener(v -> done(this, media(video, row)));
                items.addView(item);
            }
            setContentView(items);
        }
    }

    public static class CameraApp extends Activity {
        @Override
        protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            TextView shutter = new TextView(this);
            shutter.setText("拍攝");
            shutter.setOnClickListener(v -> {
                try {
                    if (MediaStore.ACTION_VIDEO_CAPTURE.equals(getIntent().getAction())) { // a clip, kept in the gallery
                        done(this, media(true, clip()));
                        return;
                    }
                    Uri into = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    try (OutputStream out = getContentResolver().openOutputStream(into)) {
                        out.write(HostCamera.picture(Color.rgb(200, 120, 90)));
                    }
                    done(this, null);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            setContentView(shutter);
        }
    }

    /**
     * The phone's Facebook sign-in screen, in place of the SDK's FacebookActivity (Facebook's sign-in service isn't
     * reached here): the held accounts by name; a tap signs that one in, granting what the app asked for, and hands the
     * SDK its result (an access token for the account); back cancels.
     */
    public static class FacebookLogin extends Activity {
        @SuppressWarnings("unchecked")
        @Override
        protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            List<String> held = getIntent().getStringArrayListExtra("accounts");
            LinearLayout items = new LinearLayout(this);
            items.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < held.size(); i += 3) {
                TextView item = new TextView(this);
                item.setText(held.get(i));
                String id = held.get(i + 1), token = held.get(i + 2);
                item.setOnClickListener(v -> {
                    try { // the SDK's own result (LoginClient.Result, for the request it sent), made through its package's makers
                        Parcelable request = getIntent().getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
                        Method asked = request.getClass().getDeclaredMethod("getPermissions"), made = Class.forName(
                                "com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
                        asked.setAccessible(true);
                        made.setAccessible(true);
                        AccessToken t = new AccessToken(token, FacebookSdk.getApplicationId(), id, (Collection<String>) asked.invoke(request),
                                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
                        setResult(RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) made.invoke(null, request, t)));
                        finish();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                });
                items.addView(item);
            }
            setContentView(items);
        }
    }

    /** A new clip in the gallery's Movies (VID_0001.mp4, ...): an MP4 file whose first picture the media framework gives. */
    static Object[] clip() throws IOException {
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "VID_000" + (FakeMediaStore.videos.size() + 1) + ".mp4");
        clip.getParentFile().mkdirs();
        write(new FileOutputStream(clip), 4096);
        FakeMediaStore.add(FakeMediaStore.videos, clip.getPath(), "Movies");
        Bitmap first = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.rgb(90, 140, 60));
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 3, first); // the time the app's thumbnail asks for (3 µs in)
        return FakeMediaStore.videos.get(FakeMediaStore.videos.size() - 1);
    }

    private static void done(Activity a, Uri picked) {
        a.setResult(Activity.RESULT_OK, new Intent().setData(picked));
        a.finish();
    }

    private static Uri media(boolean video, Object[] row) {
        return (video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .buildUpon().appendPath(String.valueOf(row[0])).build();
    }

    /** An MP4 file's first box, then the given size of sound or picture. */
    private static void write(OutputStream out, int size) throws IOException {
        try (OutputStream o = out) {
            o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            o.write(new byte[size]);
        }
    }

    /**
     * The phone's HTTP for the Facebook SDK's Graph API calls: the SDK asks every connection for chunked streaming, which
     * Android's HttpURLConnection leaves out of a GET, while the JDK's (the one here) then tries to write a body into the
     * GET and fails. The connection is made as the SDK makes it (its User-Agent and language), without that mode.
     */
    @Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
    public static class GraphConnections {
        @RealObject private Object sdk;

        @Implementation
        protected HttpURLConnection createConnection(URL url) throws Exception {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            Method agent = sdk.getClass().getDeclaredMethod("getUserAgent");
            agent.setAccessible(true);
            c.setRequestProperty("User-Agent", (String) agent.invoke(sdk));
            c.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return c;
        }
    }

    /** The device's microphone: what is recorded is in the recorder's file once it stops (a second's clip a second). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                write(new FileOutputStream(getOutputPath()), (int) Math.max(1, (System.currentTimeMillis() - started) / 1000) * 2000);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
