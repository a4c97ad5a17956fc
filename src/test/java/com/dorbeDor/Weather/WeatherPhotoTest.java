package com.dorbeDor.Weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.dorbeDor.FakeMediaStore;
import com.mitevio.mobile.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WeatherPhotoTest {
    private final File cache = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "YesCache");

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void albumListsTheDevicePhotosAndCropsTheTappedOne() {
        FakeMediaStore.images.clear();
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        GridView empty = Robolectric.buildActivity(Activity_Weather_Album.class).setup().get().findViewById(R.id.gridView1);
        assertEquals(0, empty.getAdapter().getCount());

        FakeMediaStore.add(FakeMediaStore.images, "/dcim/a.jpg", "Camera");
        FakeMediaStore.add(FakeMediaStore.images, "/dcim/b.jpg", "Camera");
        Activity_Weather_Album album = Robolectric.buildActivity(Activity_Weather_Album.class).setup().get();
        GridView grid = album.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(Activity_Crop_Photo.class.getName(), next.getComponent().getClassName());
        assertEquals("/dcim/b.jpg", next.getStringExtra("imgPath"));
    }

    @Test
    public void cropCutsTheChosenRatioAndRendersTheEightLayouts() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity_Crop_Photo crop = Robolectric.buildActivity(Activity_Crop_Photo.class, to(Activity_Crop_Photo.class).putExtra("imgPath", photo.getPath())).setup().get();
        crop.findViewById(R.id.cut3).performClick();
        crop.findViewById(R.id.Confirm).performClick();
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        assertEquals(Activity_Weather_Layout.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        int w = crop.findViewById(R.id.cut_boder).getWidth();
        assertEquals(w, Activity_Crop_Photo.cropBitmap.getWidth());
        assertEquals((int) (w * 2f / 3), Activity_Crop_Photo.cropBitmap.getHeight());
        for (int n = 1; n <= 8; n++) assertTrue(new File(cache, "Layout_Img_" + n + ".jpg").length() > 0);
    }

    @Test
    public void layoutPickerPassesTheShownLayoutOn() {
        Activity_Weather_Layout pick = Robolectric.buildActivity(Activity_Weather_Layout.class).setup().get();
        ((ViewPager) pick.findViewById(R.id.viewPager)).setCurrentItem(2);
        pick.findViewById(R.id.Confirm).performClick();
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(Activity_Weather_Message.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("layout", 0));
    }

    @Test
    public void messageUploadsTextAndPhotoAndThanksWhenAccepted() throws Exception {
        cache.mkdirs();
        new FileOutputStream(new File(cache, "Layout_Img_2.jpg")).close();
        StringBuilder got = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"status\":\"200\"}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        server.start();
        String upload = URLManager.UPLOAD_IMG;
        try {
            URLManager.UPLOAD_IMG = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Activity_Weather_Message msg = Robolectric.buildActivity(Activity_Weather_Message.class, to(Activity_Weather_Message.class).putExtra("layout", 2)).setup().get();
            ((EditText) msg.findViewById(R.id.editText1)).setText("好天氣");
            msg.findViewById(R.id.Confirm).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(got.toString().contains("好天氣"));
            assertTrue(got.toString().contains("filename=\"Layout_Img_2.jpg\""));
        } finally {
            URLManager.UPLOAD_IMG = upload; // later tests upload to the stand-in
            server.stop(0);
        }
    }
}
