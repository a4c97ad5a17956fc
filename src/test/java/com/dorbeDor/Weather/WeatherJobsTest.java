package com.dorbeDor.Weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.dorbeDor.FakeMediaStore;
import com.dorbeDor.api_method.getLocation2;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.R;
import com.mitevio.standin.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.function.BooleanSupplier;

/** The weather jobs against the stand-in (WeatherArea), signed in as a@example.com at the app's fixed place (114). */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
    private StandIn standIn;
    private Backend backend;
    private WeatherArea weather;

    @Before
    public void start() throws Exception {
        backend = Seed.small();
        for (Backend.Area a : backend.areas) if (a instanceof WeatherArea) weather = (WeatherArea) a;
        standIn = StandIn.start(backend);
        backend.keys.put("K22", backend.members.get("a@example.com"));
        new SP_Mem_States(RuntimeEnvironment.getApplication()).setKey("K22");
        new getLocation2(RuntimeEnvironment.getApplication(), false); // what the launcher does without a location fix
        Activity_Weather_Local.refresh = Activity_Weather_Local_City.refresh = false; // no place changed before
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The activity the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> opened(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    @Test
    public void overviewShowsTheFixedPlaceAndEachSavedOneFromTheirReadings() throws Exception {
        ViewPager pager = Robolectric.buildActivity(Activity_Weather.class).setup().get().findViewById(R.id.viewPager);
        Layout_Weater_Daily.WeatherPageAdapter pages = (Layout_Weater_Daily.WeatherPageAdapter) pager.getAdapter();
        await(() -> pager.getAdapter().getCount() == 2 && pages.fragmentList.get(0).getView() != null
                && text(pages.fragmentList.get(0).getView(), R.id.location).length() > 0);
        long t = System.currentTimeMillis();
        WeatherArea.Reading now = null, oldest = null;
        for (WeatherArea.Reading r : weather.places.get("114").readings) {
            if (r.time <= t) now = r;
            if (oldest == null && r.time > t - 86400_000L) oldest = r;
        }
        View here = pages.fragmentList.get(0).getView();
        assertEquals("台北市內湖區", text(here, R.id.location));
        assertEquals(now.tempC + "°", text(here, R.id.degree));
        assertEquals(now.humidity + "%", text(here, R.id.meteorology_icon04));
        assertEquals(new java.text.SimpleDateFormat("HH:00").format(new java.util.Date(oldest.time)), text(here, R.id.hour1));
        pager.setCurrentItem(1);
        await(() -> pages.fragmentList.get(1).getView() != null && text(pages.fragmentList.get(1).getView(), R.id.location).length() > 0);
        assertEquals("台北市中正區", text(pages.fragmentList.get(1).getView(), R.id.location));
    }

    private static void tap(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text(list.getAdapter().getView(i, null, list), R.id.location).equals(shown)) {
                list.performItemClick(null, i, i);
                return;
            }
    }

    @Test
    public void savedPlacesAreAddedFromTheCityListDeletedOnConfirmAndKeptToFour() throws Exception {
        ActivityController<Activity_Weather_Local> local = Robolectric.buildActivity(Activity_Weather_Local.class).setup();
        ListView rows = local.get().findViewById(R.id.listView);
        await(() -> rows.getAdapter().getCount() == 2);
        local.get().findViewById(R.id.NewLocation).performClick();
        Activity_Weather_Local_City city = (Activity_Weather_Local_City) opened(local.get()).get();
        ListView cities = city.findViewById(R.id.listView);
        tap(cities, "台北市");
        tap(cities, "大安區");
        await(city::isFinishing);
        assertEquals("已新增台北市大安區", ShadowToast.getTextOfLatestToast());
        local.pause().resume();
        await(() -> rows.getAdapter().getCount() == 3);
        assertEquals("台北市大安區", text(rows.getAdapter().getView(2, null, rows), R.id.location));

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.delete).performClick(); // 中正區
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("[106]", weather.saved.get(backend.members.get("a@example.com")).values().toString());

        for (String zip : new String[]{"100", "104", "105"}) weather.save(backend.members.get("a@example.com"), zip);
        Activity_Weather_Local full = Robolectric.buildActivity(Activity_Weather_Local.class).setup().get();
        ListView fullRows = full.findViewById(R.id.listView);
        await(() -> fullRows.getAdapter().getCount() == 5);
        full.findViewById(R.id.NewLocation).performClick();
        assertEquals("最多只能新增4個地點", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void aSharedPhotoGoesFromTheAlbumThroughCropAndLayoutToTheStandIn() throws Exception {
        File photo = File.createTempFile("sky", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FakeMediaStore.images.clear();
        FakeMediaStore.add(FakeMediaStore.images, photo.getPath(), "Camera");
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        Activity_Weather home = Robolectric.buildActivity(Activity_Weather.class).setup().get();
        home.findViewById(R.id.RL_Share_Weater).performClick();
        home.findViewById(R.id.RL_Get_Photo).performClick();
        Activity album = opened(home).get();
        ((GridView) album.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        Activity crop = opened(album).get();
        crop.findViewById(R.id.cut1).performClick();
        crop.findViewById(R.id.Confirm).performClick();
        await(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Activity layout = opened(crop).get();
        layout.findViewById(R.id.Confirm).performClick();
        Activity message = opened(layout).get();
        ((EditText) message.findViewById(R.id.editText1)).setText("今天好天氣");
        message.findViewById(R.id.Confirm).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WeatherArea.Upload kept = weather.uploads.get(0);
        assertEquals("今天好天氣", kept.message);
        assertSame(backend.members.get("a@example.com"), kept.member);
        assertEquals("Layout_Img_1.jpg", kept.fileName);
        assertTrue(kept.photo.length > 0);
    }
}
