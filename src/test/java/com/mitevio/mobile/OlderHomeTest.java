package com.mitevio.mobile;

import static com.mitevio.mobile.HomePageTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The older home (Activity_Home_new and its Home_main_* blocks), started by its intent, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {
    private StandIn standIn;
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        standIn = StandIn.start(backend = Seed.small());
        new SP_First_Use(RuntimeEnvironment.getApplication()).setIsFirst();
    }

    @After
    public void stopBackend() throws Exception {
        standIn.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity start() {
        return Robolectric.buildActivity(Activity_Home_new.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_Home_new.class)).setup().get();
    }

    @Test
    public void guestSeesTheBlocksOfTheOlderHomeInfo() throws Exception {
        ((com.mitevio.standin.LegacyArea) backend.areas.stream().filter(x -> x instanceof com.mitevio.standin.LegacyArea).findFirst().get())
                .homeBlocks.add(0, new org.json.JSONObject().put("type", "app").put("blockName", "Lottery")); // a block this version doesn't know
        org.robolectric.android.controller.ActivityController<Activity_Home_new> c = Robolectric.buildActivity(Activity_Home_new.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_Home_new.class)).setup();
        Activity home = c.get();
        await(() -> {
            String screen = texts(home.getWindow().getDecorView());
            return screen.contains("外場服務人員") && screen.contains("無法顯示，請登入。") && screen.contains("本週熱門職缺")
                    && screen.contains("餐飲服務專區") && screen.contains("座：今天適合主動出擊");
        });
        c.pause().resume(); // back on the home, each block is told again whether the member is signed in
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(home.getWindow().getDecorView()).contains("本週熱門職缺"));
    }

    @Test
    public void bannerOpensTheSearchWithItsCondition() throws Exception {
        Activity home = start();
        await(() -> texts(home.getWindow().getDecorView()).contains("本週熱門職缺"));
        View banner = home.findViewById(R.id.about_weather);
        while (!banner.hasOnClickListeners()) banner = (View) banner.getParent();
        banner.performClick();
        Activity hub = Robolectric.buildActivity(com.dorbeDor.GoodWork.Activity_GoodWork.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> texts(hub.getWindow().getDecorView()).contains("共15筆職缺"));
    }

    @Test
    public void memberIsSignedInByTheOlderSignAndSeesTheirBlocks() throws Exception {
        Backend.Member a = backend.members.get("a@example.com");
        SP_Mem_States mem = new SP_Mem_States(RuntimeEnvironment.getApplication());
        mem.setKey("stale-key");
        mem.setmsg(a.msg);
        mem.setMixId(a.mixId);
        mem.setpwds("pass1234");
        Activity home = start();
        await(() -> texts(home.getWindow().getDecorView()).contains("獅子座"));
        android.graphics.drawable.Drawable sign = ((android.widget.ImageView) home.findViewById(R.id.IV_CO)).getDrawable(); // the member's own sign's picture
        assertEquals(R.drawable.starsigns_banner05, sign == null ? 0 : shadowOf(sign).getCreatedFromResId());
        assertSame(a, backend.keys.get(mem.getKey()));
        String screen = texts(home.getWindow().getDecorView());
        assertTrue(screen.contains("應徵紀錄") && screen.contains("海風餐飲有限公司"));
        assertFalse(screen.contains("無法顯示，請登入。"));
        await(() -> texts(home.getWindow().getDecorView()).contains("履歷表狀態：履歷開放中"));

        ((ViewGroup) home.findViewById(R.id.yes_login)).getChildAt(0).performClick(); // a notice: its chat's room
        Activity hub = Robolectric.buildActivity(com.dorbeDor.GoodWork.Activity_GoodWork.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Intent room = shadowOf(hub).getNextStartedActivity();
        assertEquals(com.dorbeDor.IM.Activity_IM.class.getName(), room.getComponent().getClassName());
        assertTrue(backend.chats.stream().anyMatch(c -> c.member == a && c.chatId.equals(room.getStringExtra("chat_id"))));

        mem.setpwds("wrong");
        mem.setKey("stale-key");
        start();
        await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("資料錯誤，請重新登入"));
    }
}
