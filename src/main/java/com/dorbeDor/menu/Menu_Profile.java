/*
 * Lets the user view and edit a social-member profile: name, nickname, email, phone, birthday and
 * photo. onCreate builds the form and the linked birthday spinners, then getProfile posts an
 * "socialmeminfo" request and fills the fields from the JSON reply. The photo comes from a camera
 * or album activity, is shrunk into the cache folder and kept in imageFile. Pressing IV_OK runs
 * UpdateProfile, and only after a status-200 reply does UpdateProfilePic upload that file. The
 * View_Loading overlay is started before each request and stopped on every reply branch that ends
 * the flow.
 */
package com.dorbeDor.menu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.mitevio.mobile.R;
import com.dorbeDor.Pic_video.Pic_Folder_Choose_One;
import com.dorbeDor.Pic_video.Take_Pitcure;
import com.dorbeDor.Tool.Bitmap_compress;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks; IV_Photo, the three choice texts in RL_Select and IV_OK all route
 * through onClick below.
 */
public class Menu_Profile extends Activity implements View.OnClickListener {

    EditText ET_Name;
    EditText ET_NickName;
    EditText ET_Email;
    EditText ET_Phone;
    Spinner SPN_Year;
    Spinner SPN_Month;
    Spinner SPN_Day;
    /**
     * Year labels in descending order: index 0 holds lastYear and the last index holds firstYear,
     * so spinner position p maps to year lastYear - p.
     */
    String[] years;
    /**
     * Number of years between firstYear and lastYear; the array and spinner hold yearRange + 1
     * entries, both ends included.
     */
    int yearRange;
    int firstYear;
    int lastYear;
    Calendar calendar;
    /**
     * Last month index (0-based) chosen by the user or loaded from the server, kept so the month
     * spinner can be reselected after its adapter is replaced.
     */
    int month = 0;
    /**
     * Last day index (0-based, so day 1 is 0), kept so the day spinner can be reselected after a
     * month change rebuilds its adapter.
     */
    int day = 0;

    View_Loading vl;
    ImageView IV_OK;

    ImageView IV_Photo;
    RelativeLayout RL_Select;
    /**
     * Cache-folder path of the shrunk photo; it stays null until a picture is returned, and while
     * it is null UpdateProfile finishes without uploading.
     */
    String imageFile = null;

    TextView TV_Take;
    TextView TV_Album;
    TextView TV_Cancel;

    //requsetCode
    final static int requestResultCode = 0x65;

    /**
     * The loading view has to exist before getProfile, because getProfile starts it at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile);

        vl = new View_Loading(this);
        init();
        getProfile();
    }

    /**
     * Sets up every view, listener and the year list; getProfile depends on firstYear and the year
     * adapter being ready here.
     */
    private void init() {
        //年齡資訊
        calendar = Calendar.getInstance();
        //十六歲以上才給註冊
        lastYear = calendar.get(Calendar.YEAR) - 16;
        firstYear = 1921;
        // The oldest selectable year is fixed at 1921, so the list grows by one entry each
        // calendar year.
        yearRange = lastYear - firstYear;

        //讓生日可以給他選
        years = new String[yearRange + 1];

        //回到主畫面
        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RL_Select = findViewById(R.id.RL_Select);

        IV_Photo = findViewById(R.id.IV_Photo);
        IV_Photo.setOnClickListener(this);
        TV_Take = findViewById(R.id.TV_Take_Pitcure);
        TV_Take.setOnClickListener(this);
        TV_Album = findViewById(R.id.TV_Album);
        TV_Album.setOnClickListener(this);
        TV_Cancel= findViewById(R.id.TV_Cancel);
        TV_Cancel.setOnClickListener(this);

        ET_Name = findViewById(R.id.ET_Name);
        ET_Name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cursor positions are read before the edit, so the character just typed, which
                // sits right before the cursor, can be removed.
                int start = ET_Name.getSelectionStart();
                int end = ET_Name.getSelectionEnd();

                // Caps the name at 9 characters: a 10th typed character is deleted again. setText
                // calls this watcher once more, but the length is then 9, so it stops there.
                if (s.length() > 9) {
                    start = start - 1;
                    s.delete(start, end);
                    ET_Name.setText(s);
                    ET_Name.setSelection(start);
                }
            }
        });
        ET_NickName = findViewById(R.id.ET_Nick);
        ET_Email = findViewById(R.id.ET_Email);
        ET_Phone = findViewById(R.id.ET_Phone);

        SPN_Year = findViewById(R.id.SPN_Year);
        SPN_Month = findViewById(R.id.SPN_Month);
        SPN_Day = findViewById(R.id.SPN_Day);

        //年
        for (int i = 0; i < yearRange + 1; i++) {
            // Fills the array from the end: with yearRange 3, i = 0 writes years[3] for 1921 and i
            // = 3 writes years[0] for 1924. Every label starts with its four-digit year, which the
            // later substring(0, 4) calls depend on.
            years[yearRange - i] = String.valueOf(firstYear + i) + String.format(getString(R.string.Login_AddMember_Year_Format), String.valueOf(i + 10));
        }
        ArrayAdapter<String> YearAdapter = new ArrayAdapter<>(this, R.layout.spinner1, years);
        SPN_Year.setAdapter(YearAdapter);

        //月
        SPN_Year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the current month before the adapter is replaced, because a new adapter
                // resets the selection; position -1 (nothing chosen yet) keeps the stored value.
                if (SPN_Month.getSelectedItemPosition() >= 0) {
                    Menu_Profile.this.month = SPN_Month.getSelectedItemPosition();
                }
                String[] month = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
                ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(Menu_Profile.this, R.layout.spinner1, month);
                SPN_Month.setAdapter(monthAdapter);
                // Replacing the month adapter fires the month listener below, so a year change
                // also rebuilds the day list, which matters for February in leap years.
                SPN_Month.setSelection(Menu_Profile.this.month);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //日
        SPN_Month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (SPN_Day.getSelectedItemPosition() >= 0) {
                    Menu_Profile.this.day = SPN_Day.getSelectedItemPosition();
                }
                // Reads the year back from the first four characters of its label, because the
                // spinner position alone is reversed relative to the year.
                String item_Year = years[SPN_Year.getSelectedItemPosition()];
                //等於選到的年
                int year = Integer.parseInt(item_Year.substring(0, 4));

                int maxDay;

                //月份行事曆定義，大月大，小月小，二月二個二
                switch (position + 1) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        maxDay = 31;
                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        maxDay = 30;
                        break;
                    default:
                        // Only February reaches here: 29 days when the year divides by 4 but not
                        // by 100, or by 400. For example 1924 gives 29 and 1925 gives 28.
                        maxDay = ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28;
                }

                //創一個字串[int](日)從0開始，一直	到最多日
                String[] day = new String[maxDay];
                for (int i = 0; i < day.length; i++) {
                    day[i] = String.valueOf(i + 1);
                }
                //符合字串id，再去弄出可以選擇日
                ArrayAdapter<String> DayAdapter = new ArrayAdapter<>(Menu_Profile.this, R.layout.spinner1, day);
                SPN_Day.setAdapter(DayAdapter);
                // Clamps the restored day to the new month. Index 30 (the 31st) moved to February
                // of 1925 becomes min(30, 27) = 27, the 28th.
                SPN_Day.setSelection(Math.min(Menu_Profile.this.day, maxDay - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        IV_OK = findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(this);
    }

    /**
     * Loads the profile from the "socialmember" endpoint. A timeout the user agrees to retry calls
     * this method again, while a cancelled timeout or no connection closes the screen.
     */
    private void getProfile() {
        Post_method pm = new Post_method() {
            @Override
            public void method_OK(String ResponseString) {
                vl.stop();
                try {
                    JSONObject jsonObject = new JSONObject(ResponseString);
                    // A reply that has a "status" key carries only an error message; a profile
                    // reply has no such key and goes to the else branch.
                    if (jsonObject.has("status")) {
                        showMessage(jsonObject.getString("message"));
                    } else {
                        ET_Name.setText(jsonObject.getString("name"));
                        ET_Name.setSelection(ET_Name.getEditableText().toString().length());
                        ET_NickName.setText(jsonObject.getString("nickname"));
                        ET_Email.setText(jsonObject.getString("email"));
                        ET_Phone.setText(jsonObject.getString("mobiel"));

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                        Calendar cal = Calendar.getInstance();
                        // The birthday is expected as yyyy/MM/dd, the same layout UpdateProfile
                        // sends. A different layout throws ParseException, so the spinners and
                        // photo stay unset, although the text fields were already filled.
                        cal.setTime(sdf.parse(jsonObject.getString("birthday")));
                        int y = cal.get(Calendar.YEAR);
                        y = y - firstYear;
                        // Reverses the year index: getCount() - (year - firstYear) - 1 equals
                        // yearRange - (year - firstYear), matching the descending years array.
                        SPN_Year.setSelection(SPN_Year.getCount() - y - 1);

                        // Calendar.MONTH is already 0-based, so it is used as the spinner index
                        // directly and also stored for the listener.
                        month = cal.get(Calendar.MONTH);
                        SPN_Month.setSelection(month);

                        // DAY_OF_MONTH starts at 1 while spinner positions start at 0, hence the
                        // minus one.
                        day = cal.get(Calendar.DAY_OF_MONTH) - 1;
                        SPN_Day.setSelection(day);

                        // An empty imgUrl leaves the layout's default image in IV_Photo.
                        if (!jsonObject.getString("imgUrl").equals("")) {
                            Glide.with(Menu_Profile.this).load(jsonObject.getString("imgUrl")).into(IV_Photo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                getProfile();
            }

            @Override
            public void method_Timeout_Cancel() {
                finish();
            }

            @Override
            public void method_notConnection() {
                finish();
            }
        };
        JSONObject jo = new JSONObject();

        // The loading view is stopped in method_OK; the timeout and no-connection paths end in a
        // retry or finish.
        vl.start();
        try {
            jo.put("action", "socialmeminfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostJsonApi pja = new PostJsonApi(this, global.ServerIP + "socialmember", jo, pm);
        pja.execute("");
    }

    /**
     * Sends the edited fields with the "socialmeminfoupt" action. Success is decided by the
     * reply's "status" of 200.
     */
    private void UpdateProfile() {
        vl.start();
        JSONObject jo = new JSONObject();

        // Builds yyyy/MM/dd: year label "1990…" gives "1990", month position 1 gives "/02", day id
        // 4 gives "/05", so the result is "1990/02/05".
        String Year = years[SPN_Year.getSelectedItemPosition()].substring(0, 4);
        String Month = String.format("/%02d", SPN_Month.getSelectedItemPosition() + 1);
        // For an ArrayAdapter the item id equals its position, so the id works here as the 0-based
        // day index.
        String dayOfMonth = String.format("/%02d", SPN_Day.getSelectedItemId() + 1);
        String birthDay = Year + Month + dayOfMonth;

        try {
            jo.put("action", "socialmeminfoupt");
            jo.put("people_idno", "socialmeminfoupt");
            jo.put("birthday",birthDay);
            jo.put("name",ET_Name.getEditableText().toString());
            jo.put("email",ET_Email.getEditableText().toString());
            jo.put("mobile",ET_Phone.getEditableText().toString());
            jo.put("nickname",ET_NickName.getEditableText().toString());

            Post_method pm = new Post_method() {
                @Override
                public void method_OK(String ResponseString) {
                    try {
                        JSONObject jo2 = new JSONObject(ResponseString);
                        int status = jo2.getInt("status");
                        String message = jo2.getString("message");
                        if (status == 200) {
                            // With a picked photo the loading view stays on and the activity stays
                            // open until the upload reply; otherwise the screen closes straight
                            // away.
                            if (imageFile != null) {
                                UpdateProfilePic();
                            } else {
                                finish();
                                vl.stop();
                            }
                        } else {
                            vl.stop();
                            showMessage(message);
                        }
                    } catch (JSONException e) {
                        vl.stop();
                        e.printStackTrace();
                    }
                }

                @Override
                public void method_Timeout_OK() {
                    // Retrying restarts the whole request, rebuilding the JSON from the current
                    // form values.
                    UpdateProfile();
                }

                @Override
                public void method_Timeout_Cancel() {
                    vl.stop();
                }

                @Override
                public void method_notConnection() {
                    vl.stop();
                }
            };
            PostJsonApi pja = new PostJsonApi(this, global.ServerIP + "socialmember", jo, pm);
            pja.execute("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uploads the file at imageFile to "UploadSocialIMG" and closes the screen on success; it runs
     * only after a successful profile update.
     */
    public void UpdateProfilePic() {
        Menu_Profile_PostFile pf = new Menu_Profile_PostFile(this, global.ServerIP + "UploadSocialIMG", imageFile) {
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (global.isTesting) {
                    Log.d("yabe.Menu_Profile", response);
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    // This reply uses capitalized "Status" and "Message" keys, unlike the
                    // lowercase keys read in the other two replies.
                    int Status = jo.getInt("Status");
                    String Message = jo.getString("Message");

                    if (Status == 200) {
                        vl.stop();
                        finish();
                    } else {
                        vl.stop();
                        showMessage(Message);
                    }
                } catch (JSONException e) {
                    vl.stop();
                    e.printStackTrace();
                }
            }
        };
        pf.execute("");
    }

    //回來的
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album both use requestResultCode, so one branch handles either result; a
        // cancelled pick returns another result code and changes nothing.
        if (requestCode == requestResultCode && resultCode == RESULT_OK) {
            try {
                Bundle bb = data.getExtras();
                if (null != bb) {
                    // Both picker activities return the photo path under the "Image" extra.
                    imageFile = bb.getString("Image");

                    if (new File(imageFile).exists()) {
                        // Shrinks a copy in the cache folder (the picked photo stays as it is)
                        // before it is shown and before UpdateProfilePic uploads it from that path.
                        String copy = new File(getCacheDir(), new File(imageFile).getName()).getPath();
                        new Bitmap_compress(this).PathToPath(imageFile, copy);
                        imageFile = copy;
                        // Pictosmall rewrites the cache copy in place, so Glide shows, and
                        // UpdateProfilePic later uploads, the reduced file.
                        Pictosmall(imageFile);
                        Glide.with(this).load(new File(imageFile)).into(IV_Photo);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Shrinks the image file in place. A bounds-only decode reads the size, a sample size is
     * chosen, and the file is decoded at that size and written back as JPEG over the same path.
     */
    public void Pictosmall(String mCurrentPhotoPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, opts);
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        // Example: 1600x1200 halves to 800x600 (size 2), then 400x300 (size 3), then the width 200
        // drops below 300 and the loop stops with size 3. Each step adds 1 to size rather than
        // doubling it.
        int size = 1;
        // grow the sample size while both halved sides stay at least 300px
        while (true) {
            outWidth = outWidth / 2;
            if (outWidth < 300) {
                break;
            }
            outHeight = outHeight / 2;
            if (outHeight < 300) {
                break;
            }
            size = size + 1;
        }

        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        // A fresh Options object is needed because the first one has inJustDecodeBounds set, which
        // would return no bitmap.
        opts2.inSampleSize = size;
        Bitmap bp = BitmapFactory.decodeFile(mCurrentPhotoPath, opts2);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG at full quality, so the saving comes only from the smaller
        // decoded size.
        bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        ByteArrayInputStream in = new ByteArrayInputStream(b);

        // Opening the stream truncates the file, which is why the whole JPEG is encoded into
        // memory first and only then copied back in 1024-byte chunks.
        try (FileOutputStream out = new FileOutputStream(mCurrentPhotoPath)) {
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a server message in a Dialog_B with the styled positive button and a dim background.
     */
    private void showMessage(String message) {
        Dialog_B dialog_b = new Dialog_B(this);
        dialog_b.setMessage(message);
        dialog_b.setPositive_BackgroundResource(R.drawable.btn01_24);
        dialog_b.setPositiveText(R.string.Login_AddMember_OK);
        dialog_b.openTwo(false);
        dialog_b.setDialogBackgroundColor(Color.argb(51, 0, 0, 0));
        dialog_b.show();
    }

    /**
     * Hides the soft keyboard for the focused view. The Context must be an Activity; if no view
     * has focus, getCurrentFocus returns null, and the resulting exception is ignored by the empty
     * catch.
     */
    public static void hideIME(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly in place.
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the photo shows the RL_Select panel with the camera, album and cancel choices.
        if (v == IV_Photo) {
            hideIME(this);
            RL_Select.setVisibility(View.VISIBLE);
        }
        else if (v == TV_Take){
            PackageManager pm = getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                // Without camera permission the activity is not started here;
                // onRequestPermissionsResult starts it once the permission is granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0x3c3);
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), Take_Pitcure.class), requestResultCode);
                    RL_Select.setVisibility(View.INVISIBLE);
                }
            } else {
                Dialog_B b = new Dialog_B(this);
                b.setMessage("沒有照相機");
                b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                b.openTwo(false);
                b.show();
            }
        }
        else if (v == TV_Album){
            // The album path needs storage permission; its request is handled in
            // onRequestPermissionsResult the same way as the camera one.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 39221);
            } else {
                startActivityForResult(new Intent(getApplicationContext(), Pic_Folder_Choose_One.class), requestResultCode);
                RL_Select.setVisibility(View.INVISIBLE);
            }
        }
        else if (v == TV_Cancel){
            RL_Select.setVisibility(View.INVISIBLE);
        }
        else if (v == IV_OK) {
            UpdateProfile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Branches on permissions[0] rather than on requestCode, so the codes 0x3c3 and 39221 are
        // never read back.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On grant, this repeats what onClick would have done, so the user does not have to
            // tap the choice again.
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                startActivityForResult(new Intent(getApplicationContext(), Take_Pitcure.class), requestResultCode);
                RL_Select.setVisibility(View.INVISIBLE);
            } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivityForResult(new Intent(getApplicationContext(), Pic_Folder_Choose_One.class), requestResultCode);
                RL_Select.setVisibility(View.INVISIBLE);
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                // The settings dialog appears only when the system will show no rationale, the
                // case where the request can no longer prompt the user; if a rationale is due,
                // nothing is shown.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Dialog_B b = new Dialog_B(this) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            Intent mIntent = new Intent();
                            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Opens this app's own details page in system settings, where the
                            // permission can be turned back on.
                            mIntent.setData(Uri.parse("package:" + Menu_Profile.this.getPackageName()));
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            Menu_Profile.this.startActivity(mIntent);
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                        }
                    };
                    b.setMessage("相機權限已關閉，前往設定？");
                    b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    b.openTwo(true);
                    b.show();
                }
            } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Same flow as the camera branch: the dialog offers the app details settings only
                // when no rationale is due.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Dialog_B b = new Dialog_B(this) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            Intent mIntent = new Intent();
                            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            mIntent.setData(Uri.parse("package:" + Menu_Profile.this.getPackageName()));
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            Menu_Profile.this.startActivity(mIntent);
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                        }
                    };
                    b.setMessage("檔案存取權限已關閉，前往設定？");
                    b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    b.openTwo(true);
                    b.show();
                }
            }

        }
    }
}
