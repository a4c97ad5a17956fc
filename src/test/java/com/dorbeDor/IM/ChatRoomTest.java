package com.dorbeDor.IM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.ChatArea;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** The chat room (Activity_IM) against the stand-in: messages, room states, sending. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    static final Context c = RuntimeEnvironment.getApplication();
    StandIn standIn;
    Backend backend;
    ChatArea area;
    Backend.Chat chat;

    @Before
    public void start() throws Exception {
        backend = Seed.small();
        standIn = StandIn.start(backend);
        for (Backend.Area a : backend.areas) if (a instanceof ChatArea) area = (ChatArea) a;
        chat = backend.chats.get(0);
        backend.keys.put("k-a", chat.member);
        new SP_Mem_States(c).setKey("k-a");
        StandInCalls.calls = backend.calls;
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) System.err.println("calls: " + StandInCalls.calls + "\nscreen: " + StandInCalls.screen());
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String texts(View v) {
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The screen's texts, with every row of the room's message list (as scrolling through it shows them). */
    static String screen(Activity a) {
        StringBuilder b = new StringBuilder(texts(a.getWindow().getDecorView()));
        if (a instanceof Activity_IM && Activity_IM.talkAdapter != null)
            for (int i = 0; i < Activity_IM.talkAdapter.getCount(); i++)
                b.append(shown(Activity_IM.talkAdapter.getView(i, null, Activity_IM.MSG_listView)));
        return b.toString();
    }

    static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The room as the chat list row opens it (GoodWork/Adapter/IMAdapter.intentIM). */
    static Intent room(Backend.Chat chat) {
        return new Intent(c, Activity_IM.class).putExtra("company", chat.job.company).putExtra("name", chat.job.title)
                .putExtra("trans_id", chat.chatId).putExtra("TransType", 1).putExtra("pid", chat.job.pId)
                .putExtra("p_sub_id", chat.contactId).putExtra("sub_id", chat.job.subId)
                .putExtra("Who", chat.dept + " - " + chat.contact).putExtra("chat_id", chat.chatId);
    }

    @Test
    public void roomShowsTheChatAndASentTextIsThereWhenOpenedAgain() throws Exception {
        ActivityController<Activity_IM> room = Robolectric.buildActivity(Activity_IM.class, room(chat)).setup();
        Activity_IM a = room.get(); StandInCalls.a = a;
        await(() -> screen(a).contains("下週一上午十點可以嗎？"));
        assertTrue(screen(a).contains("晨光貿易股份有限公司"));
        ((EditText) a.findViewById(R.id.ET_Send)).setText("週一見");
        a.findViewById(R.id.RL_Send).performClick();
        await(() -> chat.messages.get(chat.messages.size() - 1).text.equals("週一見"));
        await(() -> screen(a).contains("週一見"));
        room.pause().stop().destroy();

        c.deleteDatabase("Message.db"); // nothing kept on the phone: the room shows what the stand-in holds
        Activity_IM again = Robolectric.buildActivity(Activity_IM.class, room(chat)).setup().get();
        await(() -> screen(again).contains("週一見"));
    }
}
