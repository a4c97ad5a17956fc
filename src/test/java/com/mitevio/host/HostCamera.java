package com.mitevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorbeDor.FakeMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's camera and gallery (not part of the app): one back camera whose focusing answers at once and whose shot
 * is a small JPEG picture, the shown screen's preview surfaces made as the system makes them (surfaceCreated, then
 * surfaceChanged), and a few photos and a video in the device's media store. Robolectric's own camera hands out an
 * empty picture and never answers a focus request.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    /** The host device's storage, camera (one back camera) and gallery: three photos and a video in DCIM and Movies. */
    public static void install(Application app) throws Exception {
        // one external storage, as on a phone: its public folders (Pictures, DCIM, Movies) are in it
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        pictures.mkdirs();
        for (int i = 1; i <= 3; i++) {
            File f = new File(pictures, "IMG_000" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(picture(Color.rgb(60 * i, 150, 200)));
            }
            FakeMediaStore.add(FakeMediaStore.images, f.getPath(), "Camera");
        }
        SystemApps.clip();
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    /** Gives the activity's SurfaceViews their surface, as the system does once a screen shows. */
    public static void surfaces(Activity a) {
        surfaces(a.getWindow().getDecorView());
    }

    static byte[] picture(int color) {
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void surfaces(View v) {
        if (v instanceof SurfaceView)
            for (SurfaceHolder.Callback c : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(((SurfaceView) v).getHolder());
                c.surfaceChanged(((SurfaceView) v).getHolder(), 0, v.getWidth(), v.getHeight());
            }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, null));
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(picture(Color.rgb(120, 170, 220)), null);
    }
}
