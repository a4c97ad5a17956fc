package com.dorbeDor.login;

import static com.dorbeDor.login.SignInTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbeDor.Database.DB_School_List;
import com.dorbeDor.GoodWork.Activity_GoodWork;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.Seed;
import com.mitevio.standin.SignInArea;
import com.mitevio.standin.StandIn;

import org.json.JSONObject;

import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registration against the stand-in: the current form (after the SMS check) and the older one. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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

    /** Clicks the clickable view under the shown text, as a tap there would. */
    private static void tap(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        await(() -> (found[0] = find(root, text)) != null);
        View v = found[0];
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void newMemberRegistersWithTheDownloadedListsAndIsSignedIn() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SP_First_Use first = new SP_First_Use(RuntimeEnvironment.getApplication());
        first.setIsFirst();
        first.setUpdate();
        Robolectric.buildActivity(Activity_Home.class, launch).setup(); // the start-up downloads the lists
        DB_School_List db = new DB_School_List(RuntimeEnvironment.getApplication());
        File wCode = new File(RuntimeEnvironment.getApplication().getFilesDir(), "w_code.json");
        await(() -> db.getReadableDatabase().query("SchoolMajor2", null, null, null, null, null, null).getCount() > 0
                && wCode.length() > 0);
        area.verified.add("0955666777"); // the SMS check of the joining test

        Activity a = Robolectric.buildActivity(Login_addMem2.class, new Intent().putExtra("memMobile", "0955666777")).setup().get();
        View root = a.getWindow().getDecorView();
        type(a, R.id.ET_Account, "A123456789"); // a@example.com's
        TextView idErr = a.findViewById(R.id.Errtext_Account);
        await(() -> idErr.isShown() && idErr.getText().toString().equals("已有此帳號"));
        type(a, R.id.ET_Account, "B223456789");
        await(() -> !a.findViewById(R.id.Err_Account).isShown());
        type(a, R.id.ET_Password1, "join1234");
        type(a, R.id.ET_Password2, "join1234");
        type(a, R.id.ET_Name, "張");
        type(a, R.id.ET_Name_1, "小華");
        ((Spinner) a.findViewById(R.id.SPN_Year)).setSelection(10);
        ((Spinner) a.findViewById(R.id.SPN_Month)).setSelection(3);
        EditText mail = a.findViewById(R.id.ET_Email);
        TextView mailErr = a.findViewById(R.id.Errtext_Email);
        for (String address : new String[]{"a@example.com", "hua@example.com"}) { // the first is a member's
            mail.requestFocus();
            mail.setText(address);
            a.findViewById(R.id.ET_Name).requestFocus();
            await(() -> mailErr.isShown() == address.startsWith("a@"));
        }
        assertEquals("Email已有人使用", mailErr.getText().toString());
        a.findViewById(R.id.TV_Address2).performClick();
        tap(root, "台北市");
        tap(root, "中正區");
        a.findViewById(R.id.TV_Education).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // 大學
        type(a, R.id.auto_ET_School, "國立示範大學");
        type(a, R.id.auto_Department, "企業管理學系"); // its category comes from the downloaded majors
        assertEquals("企業管理學類", ((TextView) a.findViewById(R.id.TV_Department_Category)).getText().toString());
        a.findViewById(R.id.RB_School1).performClick();
        a.findViewById(R.id.RB_Experience1).performClick();
        a.findViewById(R.id.TV_Application).performClick();
        tap(root, "行政/總務類");
        tap(root, "行政人員");
        a.findViewById(R.id.RB_Money2).performClick();
        a.findViewById(R.id.CB).performClick();
        a.findViewById(R.id.IB_OK).performClick();

        dialogSays("您的帳號已改為手機號碼0955666777", true);
        assertTrue(a.findViewById(R.id.LL_AddFinish).isShown());
        Backend.Member m = backend.members.get("0955666777");
        assertSame(m, backend.keys.get(new SP_Mem_States(a).getKey()));
        JSONObject form = area.registrations.get("0955666777");
        assertEquals("1001001", form.getString("ZoneCode"));
        assertEquals("18", form.getString("SchoolDegree"));
        assertEquals("3401", form.getString("MajorType"));
        assertEquals("2001001000", form.getString("Wcode"));
        assertEquals("張小華", m.name);
    }

    @Test
    public void olderFormRegistersWithTheIdNumberAndSignsIn() throws Exception {
        Activity a = Robolectric.buildActivity(Login_addMem.class).setup().get();
        type(a, R.id.ET_Account, "C123456789");
        type(a, R.id.ET_Name, "周");
        type(a, R.id.ET_Name_1, "杰");
        type(a, R.id.ET_NickName, "阿杰");
        type(a, R.id.ET_Email, "jay@example.com");
        type(a, R.id.ET_CellPhone, "0966777888");
        type(a, R.id.ET_Password1, "older123");
        type(a, R.id.ET_Password2, "older123");
        a.findViewById(R.id.CB).performClick();
        a.findViewById(R.id.IB_OK).performClick();
        dialogSays("是否進入編輯履歷", true);
        assertSame(backend.members.get("C123456789"), backend.keys.get(new SP_Mem_States(a).getKey()));
        assertEquals(Activity_GoodWork.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
