package com.dorbeDor.IM;

import static com.mitevio.mobile.HomePageTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.SIP.incall_to;
import com.dorbeDor.global.SP_Json_data2;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The chat room (Activity_IM) against the stand-in: messages, room states, sending. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    static Context c; // this test's application
    StandIn standIn;
    Backend backend;
    ChatArea area;
    Backend.Chat chat;

    @Before
    public void start() throws Exception {
        c = RuntimeEnvironment.getApplication();
        backend = Seed.small();
        standIn = StandIn.start(backend);
        for (Backend.Area a : backend.areas) if (a instanceof ChatArea) area = (ChatArea) a;
        chat = backend.chats.get(0);
        backend.keys.put("k-a", chat.member);
        new SP_Mem_States(c).setKey("k-a");
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
    public static Intent room(Backend.Chat chat) {
        return new Intent(c, Activity_IM.class).putExtra("company", chat.job.company).putExtra("name", chat.job.title)
                .putExtra("trans_id", chat.chatId).putExtra("TransType", 1).putExtra("pid", chat.job.pId)
                .putExtra("p_sub_id", chat.contactId).putExtra("sub_id", chat.job.subId)
                .putExtra("Who", chat.dept + " - " + chat.contact).putExtra("chat_id", chat.chatId);
    }

    @Test
    public void roomShowsTheChatAndASentTextIsThereWhenOpenedAgain() throws Exception {
        ActivityController<Activity_IM> room = Robolectric.buildActivity(Activity_IM.class, room(chat)).setup();
        Activity_IM a = room.get();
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

        standIn.stop(); // no server: the text's bubble shows its failure marker and offers to send again
        ((EditText) again.findViewById(R.id.ET_Send)).setText("還在嗎？");
        again.findViewById(R.id.RL_Send).performClick();
        await(() -> !Activity_IM.putarray.isEmpty() && ((newM1) Activity_IM.putarray.get(0)).error);
        assertTrue(((newM1) Activity_IM.putarray.get(0)).view1.findViewById(R.id.right_text_error_msg).getVisibility() == View.VISIBLE);
        standIn = StandIn.start(backend);
    }

    /** The n-th (from 0) shown view of that id name in the room's rows, oldest first. */
    static View row(String idName, int n) {
        int id = c.getResources().getIdentifier(idName, "id", c.getPackageName());
        for (int i = 0; i < Activity_IM.talkAdapter.getCount(); i++) {
            View v = Activity_IM.talkAdapter.getView(i, null, Activity_IM.MSG_listView).findViewById(id), p = v;
            while (p != null && p.getVisibility() == View.VISIBLE) p = p.getParent() instanceof View ? (View) p.getParent() : null;
            if (v != null && p == null && n-- == 0) return v;
        }
        return null;
    }

    @Test
    public void pictureVoiceAndVideoAreSentAndTheEmployersOpenFromTheRoom() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        File pic = new File(c.getCacheDir(), "p.png"), clip = new File(c.getCacheDir(), "v.mp4");
        Files.write(pic.toPath(), png);
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 3,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)); // the clip's first picture
        Backend.Msg theirPic = null; // the seed's: the employer's clip, voice clip and picture
        for (Backend.Msg g : chat.messages) if (!g.own && "m2".equals(area.types.get(g.id))) theirPic = g;
        byte[] picture = area.files.get(theirPic.id);

        Activity_IM a = Robolectric.buildActivity(Activity_IM.class, room(chat)).setup().get();
        await(() -> Activity_IM.talkAdapter.getCount() == 7);
        a.findViewById(R.id.RL_Image).performClick(); // the picker hands back the chosen file
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        await(() -> Activity_IM.talkAdapter.getCount() == 8);
        a.findViewById(R.id.RL_Video).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
        await(() -> Activity_IM.talkAdapter.getCount() == 9);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        a.findViewById(R.id.RL_Voice).performClick();
        a.findViewById(R.id.IB_VoiceRec).performClick(); // recording; the microphone's clip:
        Files.write(Paths.get(a.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/Audiobuffer.m4a"), new byte[]{1, 2, 3});
        a.findViewById(R.id.IB_VoiceRec).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.IB_Positive).performClick();
        await(() -> Activity_IM.talkAdapter.getCount() == 10);

        int last = chat.messages.get(chat.messages.size() - 1).id;
        assertEquals("m3", area.types.get(last));
        assertEquals("0", area.latitudes.get(last)); // seconds recorded (none passed here)
        assertArrayEquals(Files.readAllBytes(clip.toPath()), area.files.get(last - 1));
        assertEquals("m4", area.types.get(last - 1));
        DBUtilityIMList list = new DBUtilityIMList(c);
        assertEquals("語音訊息", list.getList(chat.chatId).talk_text);
        list.close();

        while (shadowOf(a).getNextStartedActivity() != null) ; // the pickers
        row("left_pic_pic_img", 1).performClick(); // the employer's picture, fetched whole from the stand-in
        Intent open = shadowOf(a).getNextStartedActivity();
        Show_image shown = Robolectric.buildActivity(Show_image.class, open).setup().get();
        File big = new File(shown.getExternalFilesDir(Environment.DIRECTORY_PICTURES), theirPic.id + "big");
        await(() -> big.length() == picture.length);
        assertArrayEquals(picture, Files.readAllBytes(big.toPath()));
        Robolectric.buildContentProvider(com.dorbeDor.FakeMediaStore.class).create("media"); // the device's gallery
        shown.findViewById(R.id.sendBtn_text).performClick(); // saved into it
        assertEquals("圖片已儲存", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        row("left_pic_pic_img", 0).performClick(); // the employer's video, fetched into the cache and played
        Show_mp4 played = Robolectric.buildActivity(Show_mp4.class, shadowOf(a).getNextStartedActivity()).setup().get();
        File cached = new File(played.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "office.mp4");
        await(() -> cached.length() == 4108);
    }

    @Test
    public void theRoomStateTheStandInGivesDecidesWhatTheRoomAllows() throws Exception {
        Backend.Chat other = backend.chats.get(1);
        area.noContract.add(other.chatId);
        ActivityController<Activity_IM> room = Robolectric.buildActivity(Activity_IM.class, room(other)).setup();
        await(() -> screen(room.get()).contains(c.getString(R.string.noMessage2)));
        assertFalse(room.get().findViewById(R.id.RL_Text).isShown());
        room.pause().stop().destroy();

        chat.member.blocked.add(chat.job.pId); // the member blocked this company
        Activity_IM b = Robolectric.buildActivity(Activity_IM.class, room(chat)).setup().get();
        await(() -> screen(b).contains(c.getString(R.string.IM_Message_Block)));
        assertFalse(b.findViewById(R.id.RL_Text).isShown());
    }

    /** Calls on (home_info's sipCanUse): an employer without the calling app gets send only; one with it is dialled after the confirm. */
    @Test
    public void withCallsOnTheCallButtonDialsAnEmployerWhoseAppTakesCalls() throws Exception {
        new SP_Json_data2(c).setSipCanUse(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ActivityController<Activity_IM> other = Robolectric.buildActivity(Activity_IM.class, room(backend.chats.get(1))).setup();
        await(() -> other.get().isBetweenContract); // the room's state is in
        assertTrue(other.get().findViewById(R.id.RL_Send).isShown() && !other.get().findViewById(R.id.RL_Call).isShown());
        other.pause().stop().destroy();

        Activity_IM a = Robolectric.buildActivity(Activity_IM.class, room(chat)).setup().get();
        await(() -> a.isBetweenContract);
        assertTrue(a.findViewById(R.id.RL_Call).isShown());
        a.findViewById(R.id.RL_Call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.IB_Positive).performClick();
        assertEquals(incall_to.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplyLetterIsWrittenFromTheTemplateAndShowsInTheRoom() throws Exception {
        ActivityController<Activity_IM> room = Robolectric.buildActivity(Activity_IM.class, room(chat)).setup();
        Activity_IM a = room.get();
        await(() -> screen(a).contains("請於下週一上午十點至本公司面試")); // the employer's letter (record 7001)
        a.findViewById(R.id.RL_17).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals("7001", mail.getStringExtra("reply_dl_id"));
        room.pause();
        ActivityController<Activity_IM_Mail> m = Robolectric.buildActivity(Activity_IM_Mail.class, mail).setup();
        EditText text = m.get().findViewById(R.id.ET1);
        await(() -> text.getText().toString().equals("您好：\n謝謝您的通知（17）。"));
        text.append("我會準時到。");
        Backend.Msg older = new Backend.Msg();
        older.id = 123456789; // the ids have grown to nine digits: the reply gets 123456790
        backend.chats.get(1).messages.add(older);
        m.get().findViewById(R.id.IB_Send).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("傳送成功"));
        Backend.Msg sent = chat.messages.get(chat.messages.size() - 1);
        assertEquals("17", area.types.get(sent.id));
        assertTrue(sent.own && sent.text.endsWith("我會準時到。"));
        m.pause().stop().destroy();
        room.resume(); // back in the room: it fetches again
        await(() -> screen(a).contains("我會準時到。"));
    }
}
