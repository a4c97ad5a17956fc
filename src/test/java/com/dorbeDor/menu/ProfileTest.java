package com.dorbeDor.menu;

import static com.mitevio.mobile.HomePageTest.await;
import static com.mitevio.mobile.HomePageTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorbeDor.global.SP_Mem_States;
import com.mitevio.mobile.R;
import com.mitevio.standin.Backend;
import com.mitevio.standin.ProfileArea;
import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile editor (Menu_Profile) of a@example.com against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StandIn standIn;
    private Backend backend;

    @Before
    public void signedIn() throws Exception {
        standIn = StandIn.start(backend = Seed.small());
        backend.keys.put("key-a", backend.members.get("a@example.com"));
        new SP_Mem_States(RuntimeEnvironment.getApplication()).setKey("key-a");
    }

    @After
    public void stop() throws Exception {
        standIn.stop();
    }

    @Test
    public void anEmptyNameIsRefusedAndTheEditsAndPhotoAreSavedAndShownAgain() throws Exception {
        Menu_Profile p = Robolectric.buildActivity(Menu_Profile.class).setup().get();
        EditText name = p.findViewById(R.id.ET_Name);
        await(() -> name.getText().toString().equals("王小明"));
        name.setText("");
        p.findViewById(R.id.IV_OK).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("請輸入姓名"));
        ShadowDialog.getLatestDialog().dismiss();

        name.setText("王大明");
        ((EditText) p.findViewById(R.id.ET_Nick)).setText("阿明");
        Spinner year = p.findViewById(R.id.SPN_Year), month = p.findViewById(R.id.SPN_Month);
        month.setSelection(6);                                 // July
        shadowOf(Looper.getMainLooper()).idle();
        year.setSelection(year.getSelectedItemPosition() + 1); // a year earlier: the month stays
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        p.findViewById(R.id.TV_Album).performClick(); // the album hands back the chosen photo
        File photo = new File(p.getCacheDir(), "me.png");
        Files.write(photo.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("Image", photo.getPath()));
        p.findViewById(R.id.IV_OK).performClick();
        await(p::isFinishing);
        ProfileArea profile = (ProfileArea) backend.areas.stream().filter(a -> a instanceof ProfileArea).findFirst().get();
        assertEquals("1994/07/12", profile.birthdays.get(backend.members.get("a@example.com")));

        Menu_Profile again = Robolectric.buildActivity(Menu_Profile.class).setup().get();
        await(() -> ((EditText) again.findViewById(R.id.ET_Name)).getText().toString().equals("王大明"));
        assertEquals("阿明", ((EditText) again.findViewById(R.id.ET_Nick)).getText().toString());
        await(() -> backend.calls.contains("GET api.jobsite.example/social/" + backend.members.get("a@example.com").mixId + ".jpg"));
    }
}
