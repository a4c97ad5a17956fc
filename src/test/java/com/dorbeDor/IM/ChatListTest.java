package com.dorbeDor.IM;

import static com.dorbeDor.IM.ChatRoomTest.await;
import static com.dorbeDor.IM.ChatRoomTest.room;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.Activity_Home;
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

/** The chat list the stand-in holds, synced into the phone's chat store at sign-in, and the launcher badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    StandIn standIn;
    Backend backend;

    @Before
    public void start() throws Exception {
        ChatRoomTest.c = RuntimeEnvironment.getApplication();
        backend = Seed.small();
        standIn = StandIn.start(backend);
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    /** A launcher that shows badges (ShortcutBadger's default: the BADGE_COUNT_UPDATE broadcast). */
    static void launcherWithBadges(Context c) {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.launcher";
        shadowOf(c.getPackageManager()).installPackage(p);
        ComponentName home = new ComponentName(p.packageName, p.packageName + ".Home"),
                badges = new ComponentName(p.packageName, p.packageName + ".Badges");
        IntentFilter h = new IntentFilter(Intent.ACTION_MAIN);
        h.addCategory(Intent.CATEGORY_HOME);
        h.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(c.getPackageManager()).addIntentFilterForActivity(home, h);
        shadowOf(c.getPackageManager()).addReceiverIfNotPresent(badges);
        shadowOf(c.getPackageManager()).addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    static int badge(Context c) {
        int n = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) n = i.getIntExtra("badge_count", -1);
        return n;
    }

    @Test
    public void signingInFillsTheChatListAndTheBadgeFollowsTheUnreadCounts() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        launcherWithBadges(c);
        SP_First_Use first = new SP_First_Use(c);
        first.setIsFirst();
        first.setUpdate();
        SP_Mem_States mem = new SP_Mem_States(c);
        mem.setKey("stale-key");
        mem.setid("a@example.com");
        mem.setpwds("pass1234");
        Robolectric.buildActivity(Activity_Home.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()))
                .setup(); // a returning member: signed in again
        await(() -> {
            DBUtilityIMList l = new DBUtilityIMList(c);
            try { return l.getList().size() == 2; } finally { l.close(); }
        });
        Backend.Chat first1 = backend.chats.get(0), second = backend.chats.get(1);
        DBUtilityIMList list = new DBUtilityIMList(c);
        assertEquals("晨光貿易股份有限公司", list.getList(first1.chatId).p_name);
        assertEquals(2, list.getList(first1.chatId).unread);
        assertEquals("請問您可以排週末班嗎？", list.getList(second.chatId).talk_text);
        list.ResetUnreadCount();
        assertEquals(3, badge(c));
        list.close();

        Robolectric.buildActivity(Activity_IM.class, room(first1)).setup(); // reading one chat
        assertEquals(1, badge(c));
    }
}
