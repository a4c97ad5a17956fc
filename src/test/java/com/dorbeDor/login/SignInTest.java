package com.dorbeDor.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Verification.Activity_Qanda;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.SignInArea;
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

/** Sign-in and accounts against the stand-in: login, forgotten password, SMS verification, contact form. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StandIn standIn;
    private Backend backend;
    private SignInArea area;

    @Before
    public void startBackend() throws Exception {
        backend = Seed.small();
        standIn = StandIn.start(backend);
        for (Backend.Area a : backend.areas) if (a instanceof SignInArea) area = (SignInArea) a;
    }

    @After
    public void stopBackend() throws Exception {
        standIn.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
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

    /** The newest shown dialog once it says `text`; its OK button is then pressed when `ok`. */
    static void dialogSays(String text, boolean ok) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        Dialog d = ShadowDialog.getLatestDialog();
        if (ok) d.findViewById(R.id.IB_Positive).performClick();
        else d.dismiss();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The next started activity of class c (others started before it are passed over). */
    static Intent started(Activity from, Class<?> c) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(c.getName()));
        return next[0];
    }

    private Activity login(String id, String pwd) {
        Activity a = Robolectric.buildActivity(Login_main.class).setup().get();
        type(a, R.id.ET_Username, id);
        type(a, R.id.ET_Password, pwd);
        a.findViewById(R.id.IB_Login).performClick();
        return a;
    }

    @Test
    public void loginSignsInOrAnswersEachCode() throws Exception {
        Activity a = login("a@example.com", "wrong");
        dialogSays("帳號或密碼錯誤", false);

        a = login("e@example.com", "pass9999"); // code 18: the agreement is mailed
        dialogSays("個資同意書", true);
        dialogSays("已將範本發送至e@example.com", true);
        assertEquals("[e@example.com]", area.agreementsMailed.toString());

        a = login("c@example.com", "pass7777"); // code 8: verify the mobile first
        Intent v = started(a, Activity_Verification.class);
        assertEquals(Activity_Verification.VTYPE.LOGIN, v.getSerializableExtra("VTYPE"));
        assertEquals("0922333444", v.getStringExtra("mobile"));

        new DBUtility(RuntimeEnvironment.getApplication()).insertSaveJob("E1002", "J2002"); // saved as a guest
        Activity ok = login("a@example.com", "pass1234");
        await(ok::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertSame(backend.members.get("a@example.com"), backend.keys.get(new SP_Mem_States(ok).getKey()));
        await(() -> backend.calls.toString().contains("/webapi/api/nv/acc/login") && backend.calls.toString().contains("/webapi/api/Action"));
        Activity again = login("a@example.com", "pass1234"); // within six hours: the key stands
        await(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCodeAndTheNewOneSignsIn() throws Exception {
        Activity forget = Robolectric.buildActivity(Login_getpassword.class).setup().get();
        forget.findViewById(R.id.IB_Get).performClick();
        dialogSays("請輸入姓名帳號", false);
        type(forget, R.id.ET_UserName, "王小明");
        type(forget, R.id.ET_UserID, "A123456789");
        forget.findViewById(R.id.IB_Get).performClick();
        Intent i = started(forget, Activity_Verification.class);
        assertEquals(Activity_Verification.VTYPE.FORGET, i.getSerializableExtra("VTYPE"));

        Activity v = Robolectric.buildActivity(Activity_Verification.class, i).setup().get();
        java.lang.reflect.Field snNum = Activity_Verification.class.getDeclaredField("snNum");
        snNum.setAccessible(true);
        await(() -> { // the send's answer has reached the screen, so a check names its code
            try { return "SN1".equals(snNum.get(v)); } catch (IllegalAccessException e) { throw new AssertionError(e); }
        });
        String code = area.sms.get("SN1")[1];
        type(v, R.id.ET_checkNum, code.equals("0000") ? "1111" : "0000");
        v.findViewById(R.id.IB_Positive).performClick();
        TextView err = v.findViewById(R.id.TV_Err_num);
        await(() -> err.isShown() && err.getText().toString().contains("認證碼錯誤"));
        type(v, R.id.ET_checkNum, code);
        v.findViewById(R.id.IB_Positive).performClick();
        await(() -> v.findViewById(R.id.LL_verification_password).isShown());
        type(v, R.id.ET_new_pass, "fresh123");
        type(v, R.id.ET_check_pass, "fresh123");
        v.findViewById(R.id.IB_Chanch_password).performClick();
        dialogSays("密碼已修改完成", true);
        started(v, Activity_Home.class);
        assertSame(backend.members.get("a@example.com"), backend.keys.get(new SP_Mem_States(v).getKey()));
        assertEquals("fresh123", backend.members.get("0912345678").pwd);
    }

    @Test
    public void joiningChecksTheNewNumberThenOpensTheForm() throws Exception {
        Intent join = new Intent(RuntimeEnvironment.getApplication(), Activity_Verification.class)
                .putExtra("VTYPE", Activity_Verification.VTYPE.ADDMEM).putExtra("mobile", "").putExtra("id", "");
        Activity v = Robolectric.buildActivity(Activity_Verification.class, join).setup().get();
        type(v, R.id.ET_mobile, "0912345678"); // a member's number
        TextView err = v.findViewById(R.id.TV_Err_mobile);
        await(() -> err.isShown() && err.getText().toString().contains("已有人使用"));
        type(v, R.id.ET_mobile, "0955666777");
        ImageView send = v.findViewById(R.id.IB_Send_mobile);
        await(() -> !err.isShown() && shadowOf(send.getDrawable()).getCreatedFromResId() == R.drawable.icon_sms);
        send.performClick();
        await(() -> v.findViewById(R.id.LL_verification_checknum).isShown());
        type(v, R.id.ET_checkNum, area.sms.get("SN1")[1]);
        v.findViewById(R.id.IB_Positive).performClick();
        Intent form = started(v, Login_addMem2.class);
        assertEquals("0955666777", form.getStringExtra("memMobile"));
    }

    @Test
    public void contactFormNeedsNameAndMobileThenIsSent() throws Exception {
        Intent join = new Intent(RuntimeEnvironment.getApplication(), Activity_Verification.class)
                .putExtra("VTYPE", Activity_Verification.VTYPE.ADDMEM).putExtra("mobile", "").putExtra("id", "");
        Activity v = Robolectric.buildActivity(Activity_Verification.class, join).setup().get();
        v.findViewById(R.id.TV_Online_Message).performClick();
        Activity q = Robolectric.buildActivity(Activity_Qanda.class, started(v, Activity_Qanda.class)).setup().get();
        q.findViewById(R.id.IB_Qanda_Send).performClick();
        dialogSays("請輸入姓名", false);
        type(q, R.id.ET_Qanda_Name, "李大同");
        q.findViewById(R.id.IB_Qanda_Send).performClick();
        dialogSays("請輸入手機號碼", false);
        type(q, R.id.ET_Qanda_Mobile, "0977888999");
        type(q, R.id.ET_Qanda_Msg, "收不到簡訊");
        q.findViewById(R.id.IB_Qanda_Send).performClick();
        dialogSays("謝謝您的留言", true);
        assertTrue(q.isFinishing());
        assertEquals("加入會員-加入會員-收不到簡訊", area.questions.get(0).getString("question"));
        assertEquals("李大同", area.questions.get(0).getString("people_name"));
    }
}
