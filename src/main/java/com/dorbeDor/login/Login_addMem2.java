/*
 * Runs a sign-up form for a mobile number that was already verified. onCreate reads that number,
 * opens the school and major SQLite lookup, and wires listeners that check each field as focus
 * moves. It also finds the error rows. Pressing OK runs checkAddMem, which walks the checks in
 * screen order and returns the first failing error row for setAllErr, or null, in which case
 * postAddMem sends the form as JSON. A 200 reply leads to login() and then getkey(), which swaps
 * the form for a finish panel. Listeners and checks share nowEditText, the doubleAdd/doubleEmail
 * flags set by server duplicate checks, CategoryResult, and the work dates written by
 * checkProfession_Day.
 */
package com.dorbeDor.login;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DB_School_List;
import com.dorbeDor.GoodWork.Activity_FindJob;
import com.dorbeDor.Search.Select_Result;
import com.dorbeDor.Tool.Dialog_A;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_CertAgreeSend;
import com.dorbeDor.apis.Api_FirstLogin;
import com.dorbeDor.apis.Api_FirstSign;
import com.dorbeDor.apis.Api_Register;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_addMem2 extends BaseActivity {
    /**
     * init opens helperSL and onDestroy closes it. dbSL is its readable database, and the school
     * and major adapters and lookups read from it, so it must stay open as long as their cursors
     * do.
     */
    DB_School_List helperSL;
    SQLiteDatabase dbSL;
    View_Loading vl;

    TableRow Err_Account, Err_Password1, Err_Password2, Err_Name, Err_Day, Err_Email,
            Err_Address, Err_Education, Err_School, Err_Department, Err_Profession,
            Err_Duties, Err_Profession_Day, Err_Money, Err_Application, Err_EditText;

    CheckBox CB, CB_Experience, CB_Money, CB_In_Experience;
    EditText ET_Account, ET_Password1, ET_Password2, ET_Name, ET_Name_1, ET_Email, ET_Profession, ET_Duties, ET_Money, ET_Money_1, editText1, editText2;
    TextView Errtext_Account, TV_CellPhone, TV_Address2, TV_Education, TV_Department_Category, Errtext_Email, TV_Application;
    RadioButton RB_Experience1, RB_Experience2;
    Spinner SPN_Year, SPN_Month, SPN_Profession_Year, SPN_Profession_Year2, SPN_Profession_Month, SPN_Profession_Month2, SP_Money, SPN_Salary;
    /**
     * RButton and RButtonID are parallel arrays: slot i holds the button found by id RButtonID[i].
     * checkListener compares ids against RButtonID so that at most one of the three school-state
     * buttons stays checked.
     */
    RadioButton RButton[] = new RadioButton[3];
    int RButtonID[] = {R.id.RB_School1, R.id.RB_School2, R.id.RB_School3};
    /**
     * RMButton and RMButtonID pair the same way for the three hoped-pay condition buttons. Slot 0
     * (RB_Money) is the one under which checkEditText demands both hoped-pay figures.
     */
    RadioButton RMButton[] = new RadioButton[3];
    int RMButtonID[] = {R.id.RB_Money, R.id.RB_Money2, R.id.RB_Money3};
    RadioButton RB_recommend1, RB_recommend2;
    EditText edit_recommend;
    /**
     * Stays true until a server check of the 10-character ID answers with status 200. While it is
     * true, checkID returns the account error label's current text as its result.
     */
    boolean doubleAdd = true;
    /**
     * Set true when the server email check answers with a non-200 status. While it is true and the
     * field is not focused, checkEmail returns the email label's text. It is cleared on focus loss
     * before the local check runs, and again on a 200 reply.
     */
    boolean doubleEmail = true;
    /**
     * years holds the birth-year labels with a blank at index 0, month the twelve work-month
     * labels, and year the work-year labels newest first. The check methods index these by spinner
     * position, so each spinner must keep an adapter built from the same array.
     */
    String[] years, month, year;
    /**
     * y1/m1 are the work start year and month and y2/m2 the end. Only checkProfession_Day writes
     * them. postAddMem reads them and relies on checkAddMem having just called that check in the
     * work-experience branch.
     */
    int y1, y2, m1, m2;

    //第一種取得小類選單 Dialog_Major.java
    Select_Result CategoryResult;

    //第二種取得小類選單
    AutoCompleteTextView autoInfo, auto_Department;

    /**
     * Both stay null until their picker is first opened. dispatchKeyEvent tests them so that Back
     * can close a showing picker.
     */
    Pick_View pvArea, pvWork;
    /**
     * zCodeResult holds the last area pick and wCodeResult the last job-category pick; postAddMem
     * reads code and title fields from both.
     */
    PickViewResult zCodeResult, wCodeResult;
    /**
     * Captured once in initView. The birth-year range, the under-15 check and the WorkTo values
     * for a current job all use this instant. checkProfession_Day takes a fresh Calendar instead.
     */
    Calendar calendar;

    ImageView image_copy, image_nocopy;

    ScrollView Add_ScrollView;
    LinearLayout LL_AddFinish;

    /**
     * Comes from the starting Intent's extras (blank when that extra is absent). It is shown
     * read-only, sent as "mobile", and used as the login name in login().
     */
    String memMobile;
    /**
     * The field that last took focus through one of the listeners. Many handlers call clearFocus
     * on it before moving focus elsewhere, which runs that field's focus-loss check first.
     */
    EditText nowEditText;
    /**
     * Index into the education list chosen in the dialog, or -1 before any pick. Indexes 8 and
     * above hide the department-category row and make checkDepartment skip the department field.
     */
    int which_Education = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmem);
        // A missing "memMobile" value becomes a blank string, not null.
        memMobile = getIntent().getExtras().getString("memMobile", "");
        // init must run before initView, because initView queries dbSL, which init opens.
        init();
        initView();
        // The error rows are looked up last. The listeners set up in initView read them only when
        // they fire.
        initCleanAllErr();
    }

    @Override
    protected void onDestroy() {
        ((CursorAdapter) autoInfo.getAdapter()).changeCursor(null);
        ((CursorAdapter) auto_Department.getAdapter()).changeCursor(null);
        // Both adapters' cursors were swapped for null just before, which closes them, so no open
        // cursor outlives the database helper.
        helperSL.close();
        super.onDestroy();
    }

    private void initView() {
        // The form lives in Add_ScrollView. LL_AddFinish is the panel getkey shows in its place
        // once sign-up completes.
        Add_ScrollView = (ScrollView) findViewById(R.id.Add_ScrollView);
        LL_AddFinish = (LinearLayout) findViewById(R.id.LL_AddFinish);

        image_copy = (ImageView) findViewById(R.id.image_copy);
        image_nocopy = (ImageView) findViewById(R.id.image_nocopy);
        // Both images open Activity_FindJob in "more" mode and close this screen. They differ only
        // in the "json" extra they pass.
        image_copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent;
                intent = new Intent(Login_addMem2.this, Activity_FindJob.class);
                intent.putExtra("Mode", "more");
                intent.putExtra("json", "m_g_c");
                startActivity(intent);
                finish();
            }
        });
        image_nocopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent;
                intent = new Intent(Login_addMem2.this, Activity_FindJob.class);
                intent.putExtra("Mode", "more");
                intent.putExtra("json", "m_g_b");
                startActivity(intent);
                finish();
            }
        });

        //設定帳號
        Errtext_Account = (TextView) findViewById(R.id.Errtext_Account);
        ET_Account = ((EditText) findViewById(R.id.ET_Account));
        ET_Account.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        // Gaining focus, or passing the check, hides the account error. Losing focus with an error
        // shows checkID's message.
        ET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkID();
                if (arg1 || err.length() == 0) {
                    // The row stays visible while its label holds the server's duplicate-ID
                    // message, so that message is not hidden by a focus change.
                    if (!Errtext_Account.getText().equals("已有此帳號")) {
                        nowEditText = (EditText) arg0;
                        findViewById(R.id.Err_Account).setVisibility(View.GONE);
                    }
                } else {
                    Err_Account.setVisibility(View.VISIBLE);
                    Errtext_Account.setText(err);
                }
            }
        });
        // Seeded with the account field so that clearFocus calls elsewhere have a target before
        // any other field gains focus.
        nowEditText = ET_Account;
        //產生輸入時變化
        ET_Account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable et) {
                // The server check fires only when the ID reaches exactly 10 characters, the cap
                // set by the filter. The ID is first turned to half-width and upper case, the same
                // form postAddMem sends; for example, a full-width lower-case first letter becomes
                // its ASCII capital.
                if (et.toString().length() == 10) {
                    new Api_Register(Login_addMem2.this, demo(et.toString()).toUpperCase(), "", "", new Post_method() {
                        @Override
                        public void method_OK(String Json) {
                            int Status;
                            String ErrorMessage;
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject(Json);
                                Status = jsonObj.getInt("Status");
                                ErrorMessage = jsonObj.getString("ErrorMessage");
                                // A non-200 reply keeps doubleAdd true and puts the server message
                                // in the label, which checkID then returns. A 200 reply clears the
                                // flag and the row.
                                if (Status != 200) {
                                    doubleAdd = true;
                                    Err_Account.setVisibility(View.VISIBLE);
                                    Errtext_Account.setText(ErrorMessage);
                                } else {
                                    doubleAdd = false;
                                    Err_Account.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Timeouts and lost connections do nothing here, so doubleAdd keeps its
                        // last value.
                        @Override
                        public void method_Timeout_OK() {

                        }

                        @Override
                        public void method_Timeout_Cancel() {

                        }

                        @Override
                        public void method_notConnection() {

                        }
                    });
                }
            }
        });
        // A one-shot Timer raises the soft keyboard for the account field half a second after
        // setup.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                InputMethodManager m = (InputMethodManager) ET_Account.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(ET_Account, 0);
            }
        };
        timer.schedule(task, 500);

        //設定密碼
        ET_Password1 = (EditText) findViewById(R.id.ET_Password1);
        // Both password fields are capped at 12 characters, the upper bound that checkPassword1
        // and checkPassword2 also test.
        ET_Password1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

        // This is the pattern most fields share: gaining focus or passing the check hides the row
        // and records the field in nowEditText, and losing focus with an error shows the message.
        ET_Password1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkPassword1();
                if (arg1 || err.length() == 0) {
                    nowEditText = (EditText) arg0;
                    Err_Password1.setVisibility(View.GONE);
                } else {
                    Err_Password1.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.Errtext_Password1)).setText(err);
                }
            }
        });
        ET_Password2 = (EditText) findViewById(R.id.ET_Password2);
        ET_Password2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

        ET_Password2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkPassword2();
                if (arg1 || err.length() == 0) {
                    nowEditText = (EditText) arg0;
                    Err_Password2.setVisibility(View.GONE);
                } else {
                    Err_Password2.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.Errtext_Password2)).setText(err);
                }
            }
        });

        //設定真實姓名
        ET_Name = (EditText) findViewById(R.id.ET_Name);
        // Each name part is capped at 9 characters. checkName and checkName1 also require the two
        // lengths together to stay below 9.
        ET_Name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

        ET_Name_1 = (EditText) findViewById(R.id.ET_Name_1);
        ET_Name_1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

        ET_Name.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkName();
                // Gaining focus while an error exists changes nothing; the row clears only once
                // checkName passes.
                if (arg1 || err.length() == 0) {
                    if (err.length() == 0) {
                        nowEditText = (EditText) arg0;
                        Err_Name.setVisibility(View.GONE);
                    }
                } else {
                    Err_Name.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.Errtext_Name)).setText(err);
                }
            }
        });

        ET_Name_1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                // Acts only on focus loss. It checks the last name first, so that message takes
                // precedence over the first-name message.
                if (!arg1) {
                    err = checkName();
                    if (err.length() == 0) {
                        err = checkName1();
                    }
                    if (err.length() > 0) {
                        Err_Name.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.Errtext_Name)).setText(err);
                    } else if (err.length() == 0) {
                        nowEditText = (EditText) arg0;
                        Err_Name.setVisibility(View.GONE);
                    }
                }
            }
        });
        //設定EMAIL
        ET_Email = (EditText) findViewById(R.id.ET_Email);
        Errtext_Email = (TextView) findViewById(R.id.Errtext_Email);
        ET_Email.setFilters(new InputFilter[] { new LengthFilter(50) });
        ET_Email.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // doubleEmail is cleared before checkEmail so a stale duplicate flag cannot decide
                // the local check. Only an address that passes locally goes on to the server
                // duplicate check.
                if (!hasFocus) {
                    doubleEmail = false;
                    String err;
                    err = checkEmail();
                    if (err.length() > 0) {
                        Err_Email.setVisibility(View.VISIBLE);
                        Errtext_Email.setText(err);
                    } else {
                        // The email goes as the second argument with the other two blank. A 200
                        // reply clears the flag and hides the row; any other status sets the flag
                        // and shows the server message.
                        new Api_Register(Login_addMem2.this, "", ET_Email.getEditableText().toString(), "", new Post_method() {
                            @Override
                            public void method_OK(String Json) {
                                int Status;
                                String ErrorMessage;
                                JSONObject jsonObj;
                                try {
                                    jsonObj = new JSONObject(Json);
                                    Status = jsonObj.getInt("Status");
                                    ErrorMessage = jsonObj.getString("ErrorMessage");
                                    if (Status != 200) {
                                        doubleEmail = true;
                                        Err_Email.setVisibility(View.VISIBLE);
                                        Errtext_Email.setText(ErrorMessage);
                                    } else {
                                        doubleEmail = false;
                                        nowEditText = (EditText) v;
                                        Err_Email.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void method_Timeout_OK() {

                            }

                            @Override
                            public void method_Timeout_Cancel() {

                            }

                            @Override
                            public void method_notConnection() {

                            }
                        });
                    }
                } else {
                    // Gaining focus hides any shown email error until the next focus loss.
                    nowEditText = (EditText) v;
                    Err_Email.setVisibility(View.GONE);
                }
            }
        });
        //以簡訊認證碼帶入的行動電話號碼
        TV_CellPhone = (TextView) findViewById(R.id.TV_CellPhone);
        TV_CellPhone.setText(memMobile);

        SPN_Year = (Spinner) findViewById(R.id.SPN_Year);
        SPN_Month = (Spinner) findViewById(R.id.SPN_Month);
        //依現在時間產生最新與最舊的日期
        calendar = Calendar.getInstance();
        // Birth years run from 15 to 80 years before the current year. With current year Y, count
        // is 65 and years gets 67 slots: index 0 is blank, index 1 is Y−15, and index 66 is Y−80.
        int new_Year = calendar.get(Calendar.YEAR) - 15;
        int old_Year = calendar.get(Calendar.YEAR) - 80;
        int count = new_Year - old_Year;

        years = new String[count + 2];
        years[0] = "";
        // At i = 0 the last slot gets old_Year, and at i = count slot 1 gets new_Year, so the list
        // runs newest to oldest.
        for (int i = 0; i < count + 1; i++) {
            years[count - i + 1] = String.valueOf(old_Year + i);
        }
        ArrayAdapter<String> adapter_Year = new ArrayAdapter<String>(this, R.layout.spinner1, years);
        adapter_Year.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
        SPN_Year.setAdapter(adapter_Year);
        //生日設定　月份選單
        String monthItems[] = new String[] { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
        ArrayAdapter<String> adapter_Month = new ArrayAdapter<String>(this, R.layout.spinner1, monthItems);
        adapter_Month.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
        SPN_Month.setAdapter(adapter_Month);
        SPN_Year.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                new hideIME(Login_addMem2.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                new hideIME(Login_addMem2.this);
            }
        });
        SPN_Month.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                if (years[SPN_Year.getSelectedItemPosition()] != "") {
                    int year = Integer.parseInt(years[SPN_Year.getSelectedItemPosition()]);
                    int month = position + 1;
                    int count;
                    switch (month) {
                        case 2:
                            if ((year % 4 == 0) && (year != 2000)) {
                                count = 29;
                            } else {
                                count = 28;
                            }
                            break;

                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            count = 30;
                            break;

                        default:
                            count = 31;
                            break;
                    }
                    String[] countArray = new String[count];
                    for (int i = 0; i < count; i++) {
                        countArray[i] = String.valueOf(i + 1);
                    }
                    ArrayAdapter<String> countAdapter = new ArrayAdapter<String>(Login_addMem2.this, R.layout.spinner1, countArray);
                    countAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
                    new hideIME(Login_addMem2.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                new hideIME(Login_addMem2.this);
            }
        });

        //設定戶籍地區
        TV_Address2 = (TextView) findViewById(R.id.TV_Address2);
        // Opens the area picker. Its callback is the only code here that writes zCodeResult and
        // TV_Address2. checkAddress tests the text, while postAddMem reads zCodeResult.
        TV_Address2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pvArea = new Pick_View(Login_addMem2.this, R.string.Search_Custom_Area_Title) {
                    @Override
                    public void setOnSeletcedListener(PickViewResult pickResult) {
                        zCodeResult = pickResult;
                        TV_Address2.setText(zCodeResult.title);
                        // An empty title from the picker shows the address error row.
                        if (zCodeResult.title.length() == 0) {
                            Err_Address.setVisibility(View.VISIBLE);
                        } else {
                            Err_Address.setVisibility(View.GONE);
                        }
                    }
                };
                pvArea.show();
            }
        });
        //學校
        autoInfo = (AutoCompleteTextView) findViewById(R.id.auto_ET_School);
        autoInfo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
        // The adapter starts on a cursor over every SchoolList row. With a threshold of 1, typing
        // one character replaces that cursor through runQueryOnBackgroundThread.
        Cursor cursor = dbSL.query("SchoolList", null, null, null, null, null, null);
        final LocationAdapter adapter = new LocationAdapter(this, cursor, dbSL);
        autoInfo.setAdapter(adapter);
        autoInfo.setThreshold(1);
        autoInfo.setDropDownVerticalOffset(0);
        // Gaining focus or having non-blank text hides the school error; losing focus while the
        // field is blank shows it.
        autoInfo.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkSchool();
                if (arg1 || err.length() == 0) {
                    nowEditText = (EditText) arg0;
                    Err_School.setVisibility(View.GONE);
                } else {
                    Err_School.setVisibility(View.VISIBLE);
                }
            }
        });

        //科系大類
        TV_Department_Category = (TextView) findViewById(R.id.TV_Department_Category);
        // The major dialog sets CategoryResult and the category text directly. Typing or picking a
        // major in auto_Department can overwrite both later.
        TV_Department_Category.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Dialog_Major dialog_Major = new Dialog_Major(Login_addMem2.this, dbSL);
                dialog_Major.setOnClcikListener(new Dialog_Major.onClcikListener() {

                    @Override
                    public void Selected(Select_Result typeCode) {
                        CategoryResult = typeCode;
                        TV_Department_Category.setText(CategoryResult.Title);
                    }
                });
                dialog_Major.show();
            }
        });
        //科系
        auto_Department = (AutoCompleteTextView) findViewById(R.id.auto_Department);
        auto_Department.setFilters(new InputFilter[] { new LengthFilter(40) });
        cursor = dbSL.query("SchoolMajor2", null, null, null, null, null, null);
        final Location2Adapter adapter2 = new Location2Adapter(this, cursor, dbSL);
        auto_Department.setAdapter(adapter2);
        auto_Department.setThreshold(1);
        auto_Department.setDropDownVerticalOffset(0);
        // Reads the code from the adapter cursor's current row and loads the SchoolMajor row with
        // that code into CategoryResult, using level_2_name as the shown title.
        auto_Department.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = adapter2.getCursor();
                // With no wildcard in the code value, LIKE compares against the whole code;
                // SQLite's default LIKE ignores case for ASCII letters.
                String where = "code LIKE '" + cursor.getString(cursor.getColumnIndex("code")) + "'";
                cursor = dbSL.query("SchoolMajor", null, where, null, null, null, null);
                cursor.moveToFirst();
                CategoryResult = new Select_Result();
                CategoryResult.code = cursor.getString(cursor.getColumnIndex("code"));
                CategoryResult.level_1_name = cursor.getString(cursor.getColumnIndex("level_1_name"));
                CategoryResult.level_2_name = cursor.getString(cursor.getColumnIndex("level_2_name"));
                CategoryResult.menu_code = cursor.getString(cursor.getColumnIndex("menu_code"));
                CategoryResult.Title = cursor.getString(cursor.getColumnIndex("level_2_name"));
                TV_Department_Category.setText(CategoryResult.Title);
                Err_School.setVisibility(View.GONE);
                // Only this lookup cursor is closed here; the adapter keeps ownership of its own
                // cursor.
                cursor.close();
            }
        });
        // The department error uses checkDepartment, which passes without text when
        // which_Education is above 7.
        auto_Department.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkDepartment();
                if (arg1 || err.length() == 0) {
                    nowEditText = (EditText) arg0;
                    Err_Department.setVisibility(View.GONE);
                } else {
                    Err_Department.setVisibility(View.VISIBLE);
                }
            }
        });
        auto_Department.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // LIKE without wildcards matches the whole typed major only. When nothing matches,
                // the shown category text and CategoryResult are both cleared, so no MajorType is
                // sent.
                String where = "major LIKE ?";
                Cursor cursor = dbSL.query("SchoolMajor2", null, where, new String[] { arg0.toString() }, null, null, null);
                Cursor cursor2;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    where = "code LIKE '" + cursor.getString(cursor.getColumnIndex("code")) + "'";
                    cursor2 = dbSL.query("SchoolMajor", null, where, null, null, null, null);
                    cursor2.moveToFirst();
                    CategoryResult = new Select_Result();
                    CategoryResult.code = cursor2.getString(cursor2.getColumnIndex("code"));
                    CategoryResult.level_1_name = cursor2.getString(cursor2.getColumnIndex("level_1_name"));
                    CategoryResult.level_2_name = cursor2.getString(cursor2.getColumnIndex("level_2_name"));
                    CategoryResult.menu_code = cursor2.getString(cursor2.getColumnIndex("menu_code"));
                    CategoryResult.Title = cursor2.getString(cursor2.getColumnIndex("level_2_name"));
                    TV_Department_Category.setText(CategoryResult.Title);
                    Err_School.setVisibility(View.GONE);
                    cursor2.close();
                } else {
                    CategoryResult = null;
                    TV_Department_Category.setText("");
                }
                cursor.close();
            }
        });

        TV_Education = (TextView) findViewById(R.id.TV_Education);
        // The labels run from highest to lowest degree. postAddMem maps the same labels to
        // SchoolDegree codes 20 down to 10, and indexes 8 to 10 count as below college here.
        final String education[] = { "博士", "碩士", "大學", "四技", "二技", "二專", "三專", "五專", "高中", "高職", "國中(含)以下" };
        ArrayAdapter<String> educationList = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_hoo, education);
        TV_Education.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new Builder(Login_addMem2.this);
                // A pick stores the index and label and moves focus to the education view, which
                // runs the previous field's focus-loss check. It also reveals LL_Education and
                // shows or hides the department-category row.
                builder.setAdapter(educationList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        which_Education = which;
                        TV_Education.setText(education[which_Education]);
                        nowEditText.clearFocus();
                        TV_Education.requestFocus();
                        findViewById(R.id.LL_Education).setVisibility(View.VISIBLE);
                        // Example: picking index 9 hides TR_Department_Category, while picking
                        // index 2 shows it.
                        if (which_Education >= 8) {
                            findViewById(R.id.TR_Department_Category).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.TR_Department_Category).setVisibility(View.VISIBLE);
                        }
                        Err_Education.setVisibility(View.GONE);
                    }
                });
                builder.show();
            }
        });

        // Each school-state button gets checkListener, so the three work as a single choice.
        for (int i = 0; i < RButton.length; i++) {
            RButton[i] = (RadioButton) findViewById(RButtonID[i]);
            RButton[i].setOnCheckedChangeListener(checkListener);
        }
        ET_Profession = (EditText) findViewById(R.id.ET_Profession);
        ET_Profession.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });

        // The company and duties fields toggle their error rows like the others, but they do not
        // update nowEditText.
        ET_Profession.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkProfession();
                if (arg1 || err.length() == 0) {
                    Err_Profession.setVisibility(View.GONE);
                } else {
                    Err_Profession.setVisibility(View.VISIBLE);
                }
            }
        });
        CB_Experience = (CheckBox) findViewById(R.id.CB_Experience);
        ET_Duties = (EditText) findViewById(R.id.ET_Duties);
        ET_Duties.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });

        ET_Duties.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkDuties();
                if (arg1 || err.length() == 0) {
                    Err_Duties.setVisibility(View.GONE);
                } else {
                    Err_Duties.setVisibility(View.VISIBLE);
                }
            }
        });

        // month has no blank, so a work-month position p means month p+1. checkProfession_Day
        // parses the label rather than using the position.
        month = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

        SPN_Profession_Month = (Spinner) findViewById(R.id.SPN_Profession_Month);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner1, month);
        adapter1.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
        SPN_Profession_Month.setAdapter(adapter1);

        SPN_Profession_Month2 = (Spinner) findViewById(R.id.SPN_Profession_Month2);
        adapter1 = new ArrayAdapter<String>(this, R.layout.spinner1, month);
        adapter1.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
        SPN_Profession_Month2.setAdapter(adapter1);

        // SP_Money (hoped pay) offers three pay types, and SPN_Salary (past pay) offers four,
        // adding yearly. postAddMem sends position+1 for each, so codes 1 to 3 mean the same in
        // both and code 4 exists only for past pay.
        SP_Money = (Spinner) findViewById(R.id.SP_Money);
        SPN_Salary = (Spinner) findViewById(R.id.SPN_Salary);
        String money[] = { "月薪", "日薪", "時薪", "年薪", };
        adapter1 = new ArrayAdapter<String>(this, R.layout.spinner1, money);
        adapter1.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
        String money2[] = { "月薪", "日薪", "時薪", };
        ArrayAdapter<String> adapter_Money = new ArrayAdapter<String>(this, R.layout.spinner1, money2);
        adapter_Money.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
        SP_Money.setAdapter(adapter_Money);
        // Choosing any hoped-pay type checks the first pay-condition button. Through
        // checkMListener, that unchecks the other two and moves focus to editText1.
        SP_Money.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                RMButton[0].setChecked(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                new hideIME(Login_addMem2.this);
            }
        });
        SPN_Salary.setAdapter(adapter1);
        SPN_Salary.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                new hideIME(Login_addMem2.this);
            }
        });

        // Both past-pay fields share checkMoney and Err_Money. The 8-character cap keeps an
        // all-digit value within int range, at most 99,999,999.
        ET_Money = (EditText) findViewById(R.id.ET_Money);
        ET_Money.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        ET_Money.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkMoney();
                if (arg1 || err.length() == 0) {
                    nowEditText = (EditText) arg0;
                    Err_Money.setVisibility(View.GONE);
                } else {
                    Err_Money.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrText_Money)).setText(err);
                }
            }
        });
        ET_Money_1 = (EditText) findViewById(R.id.ET_Money_1);
        ET_Money_1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        ET_Money_1.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkMoney();
                if (arg1 || err.length() == 0) {
                    nowEditText = (EditText) arg0;
                    Err_Money.setVisibility(View.GONE);
                } else {
                    Err_Money.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrText_Money)).setText(err);
                }
            }
        });
        // editText1 and editText2 hold the hoped pay range. Both their focus listeners and their
        // text watchers run checkEditText, so the error row follows each keystroke.
        CB_Money = (CheckBox) findViewById(R.id.CB_Money);
        editText1 = (EditText) findViewById(R.id.editText1);
        editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkEditText();
                if (arg1 || err.length() == 0) {
                    Err_EditText.setVisibility(View.GONE);
                } else {
                    Err_EditText.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrEditText)).setText(err);
                }
            }
        });
        editText2 = (EditText) findViewById(R.id.editText2);
        editText2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        editText2.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                String err;
                err = checkEditText();
                if (arg1 || err.length() == 0) {
                    Err_EditText.setVisibility(View.GONE);
                } else {
                    Err_EditText.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrEditText)).setText(err);
                }
            }
        });
        editText1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String err = checkEditText();
                if (err.length() > 0) {
                    Err_EditText.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrEditText)).setText(err);
                } else {
                    Err_EditText.setVisibility(View.GONE);
                }
            }
        });
        editText2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String err = checkEditText();
                if (err.length() > 0) {
                    Err_EditText.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrEditText)).setText(err);
                } else {
                    Err_EditText.setVisibility(View.GONE);
                }
            }
        });
        SPN_Profession_Year = (Spinner) findViewById(R.id.SPN_Profession_Year);
        SPN_Profession_Year2 = (Spinner) findViewById(R.id.SPN_Profession_Year2);
        // The work-year list has Y−1940 entries, from the current year Y at index 0 down to 1941
        // at the last index, because the loop runs while yearCount is above 1940.
        year = new String[calendar.get(Calendar.YEAR) - 1940];

        int yearCount = calendar.get(Calendar.YEAR);
        int countNum = 0;
        while (yearCount > 1940) {
            year[countNum] = "" + yearCount;
            yearCount--;
            countNum++;
        }
        //年分選單
        ArrayAdapter<String> adapter_En_Year = new ArrayAdapter<String>(this, R.layout.spinner1, year);
        adapter_En_Year.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
        // Start and end spinners share one adapter over the same array, so a given position means
        // the same year in both.
        SPN_Profession_Year.setAdapter(adapter_En_Year);
        SPN_Profession_Year2.setAdapter(adapter_En_Year);
        //任職與離職時間
        OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                String err;
                err = checkProfession_Day();
                if (err.length() > 0) {
                    Err_Profession_Day.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrText_Profession_Day)).setText(err);
                } else {
                    Err_Profession_Day.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        SPN_Profession_Year.setOnItemSelectedListener(onItemSelectedListener);
        SPN_Profession_Year2.setOnItemSelectedListener(onItemSelectedListener);
        SPN_Profession_Month.setOnItemSelectedListener(onItemSelectedListener);
        SPN_Profession_Month2.setOnItemSelectedListener(onItemSelectedListener);
        CB_In_Experience = (CheckBox) findViewById(R.id.CB_In_Experience);

        // Checking "still employed" hides the end-date row and rechecks the dates, because
        // checkProfession_Day skips the start-after-end tests while it is checked.
        CB_In_Experience.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.TR_Profession_Year).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.TR_Profession_Year).setVisibility(View.VISIBLE);
                }
                String err;
                err = checkProfession_Day();
                if (err.length() > 0) {
                    Err_Profession_Day.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ErrText_Profession_Day)).setText(err);
                } else {
                    Err_Profession_Day.setVisibility(View.GONE);
                }
            }
        });
        RB_Experience1 = (RadioButton) findViewById(R.id.RB_Experience1);
        RB_Experience2 = (RadioButton) findViewById(R.id.RB_Experience2);
        // Choosing no experience hides the work block. checkAddMem then skips the work checks,
        // which run only while RB_Experience2 is checked.
        RB_Experience1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.LL_Profession).setVisibility(View.GONE);
                }
            }
        });
        // Choosing experience shows the work block and moves focus to the company field, running
        // the previous field's focus-loss check first.
        RB_Experience2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    findViewById(R.id.LL_Profession).setVisibility(View.VISIBLE);
                    nowEditText.clearFocus();
                    ET_Profession.requestFocus();
                }
            }
        });
        TV_Application = (TextView) findViewById(R.id.TV_Application);
        // Works like the area picker. A non-empty pick also clears the current field's focus, and
        // focus moves to TV_Application either way.
        TV_Application.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pvWork = new Pick_View(Login_addMem2.this, R.string.Search_Custom_Work_Title) {
                    @Override
                    public void setOnSeletcedListener(PickViewResult pickResult) {
                        wCodeResult = pickResult;
                        TV_Application.setText(wCodeResult.title);
                        if (wCodeResult.title.length() == 0) {
                            Err_Application.setVisibility(View.VISIBLE);
                        } else {
                            Err_Application.setVisibility(View.GONE);
                            nowEditText.clearFocus();
                        }
                        TV_Application.requestFocus();
                    }
                };
                pvWork.show();
            }
        });

        // The pay-condition buttons share checkMListener, which also moves focus and hides errors
        // depending on the button chosen.
        for (int i = 0; i < RMButton.length; i++) {
            RMButton[i] = (RadioButton) findViewById(RMButtonID[i]);
            RMButton[i].setOnCheckedChangeListener(checkMListener);
        }
        RB_recommend1 = (RadioButton) findViewById(R.id.RB_recommend1);
        RB_recommend2 = (RadioButton) findViewById(R.id.RB_recommend2);
        edit_recommend = (EditText) findViewById(R.id.edit_recommend);
        //RB_recommend
        RB_recommend1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    edit_recommend.setText("");
                }
            }
        });
        RB_recommend2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    nowEditText.clearFocus();
                    edit_recommend.requestFocus();
                }
            }
        });
        // Focusing or tapping the code field checks RB_recommend2, so the radio choice follows
        // typing in the field.
        edit_recommend.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    RB_recommend2.setChecked(true);
                }
            }
        });
        edit_recommend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RB_recommend2.setChecked(true);
            }
        });
    }

    private void init() {
        // The database opens here, before initView builds its school and major cursors on it.
        vl = new View_Loading(this);
        helperSL = new DB_School_List(this);
        dbSL = helperSL.getReadableDatabase();

        // Back closes the screen at first; getkey later rebinds this button to open the home
        // screen.
        findViewById(R.id.IB_Back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.TV_Rule).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Dialog_A dialog = new Dialog_A(Login_addMem2.this);
                dialog.setOnClickLisetner(new Dialog_A.OnButtonClickListener() {

                    @Override
                    public Object onClose_Press() {
                        return null;
                    }
                });
                // Reads the "rule.txt" asset into a TextView, sizing the buffer with available()
                // and decoding with the platform default charset. An IOException leaves the view
                // empty, but the dialog still opens.
                TextView tv = new TextView(getApplicationContext());
                tv.setTextColor(Color.rgb(0x22, 0x22, 0x22));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.wrd_14pt));
                try {
                    InputStream in_s = getAssets().open("rule.txt");
                    byte[] b = new byte[in_s.available()];
                    in_s.read(b);
                    in_s.close();
                    tv.setText(new String(b));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.addView(tv, null);
                dialog.setTitle(R.string.Login_AddMember_Note2);
                new hideIME(Login_addMem2.this);
                dialog.show();
            }
        });

        // CB is the agreement box that checkAddMem tests after all field checks.
        CB = (CheckBox) findViewById(R.id.CB);
        ((ImageButton) findViewById(R.id.IB_OK)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new hideIME(Login_addMem2.this);
                // checkAddMem returns null only when all checks that apply pass and the agreement
                // box is checked. Any other result is shown through setAllErr.
                TableRow errTR = checkAddMem();
                if (errTR == null) {
                    postAddMem();
                } else {
                    setAllErr(errTR);
                }
            }
        });
    }

    private void initCleanAllErr() {
        Err_Account = (TableRow) findViewById(R.id.Err_Account);
        Err_Password1 = (TableRow) findViewById(R.id.Err_Password1);
        Err_Password2 = (TableRow) findViewById(R.id.Err_Password2);
        Err_Name = (TableRow) findViewById(R.id.Err_Name);
        Err_Day = (TableRow) findViewById(R.id.Err_Day);
        Err_Email = (TableRow) findViewById(R.id.Err_Email);
        Err_Address = (TableRow) findViewById(R.id.Err_Address);
        Err_Education = (TableRow) findViewById(R.id.Err_Education);
        Err_School = (TableRow) findViewById(R.id.Err_School);
        Err_Department = (TableRow) findViewById(R.id.Err_Department);
        Err_Profession = (TableRow) findViewById(R.id.Err_Profession);
        Err_Duties = (TableRow) findViewById(R.id.Err_Duties);
        Err_Profession_Day = (TableRow) findViewById(R.id.Err_Profession_Day);
        Err_Money = (TableRow) findViewById(R.id.Err_Money);
        Err_Application = (TableRow) findViewById(R.id.Err_Application);
        Err_EditText = (TableRow) findViewById(R.id.Err_EditText);
    }

    /**
     * Hides every error row, then shows errTR. A row that is not in the layout, as checkAddMem
     * returns for school state and agreement, leaves all rows hidden.
     */
    private void setAllErr(TableRow errTR) {
        //隱藏所有警告
        Err_Account.setVisibility(View.GONE);
        Err_Password1.setVisibility(View.GONE);
        Err_Password2.setVisibility(View.GONE);
        Err_Name.setVisibility(View.GONE);
        Err_Day.setVisibility(View.GONE);
        Err_Email.setVisibility(View.GONE);
        Err_Address.setVisibility(View.GONE);
        Err_Education.setVisibility(View.GONE);
        Err_School.setVisibility(View.GONE);
        Err_Department.setVisibility(View.GONE);
        Err_Profession.setVisibility(View.GONE);
        Err_Duties.setVisibility(View.GONE);
        Err_Profession_Day.setVisibility(View.GONE);
        Err_Money.setVisibility(View.GONE);
        Err_Application.setVisibility(View.GONE);
        Err_EditText.setVisibility(View.GONE);
        errTR.setVisibility(View.VISIBLE);
    }

    private void postAddMem() {
        // Starts the loading indicator. method_OK and method_Timeout_Cancel stop it, and the login
        // chain stops it again later.
        vl.start();
        JSONObject jsonRegister = new JSONObject();
        try {
            jsonRegister.put("people_last_name", ET_Name.getText().toString());//您的姓氏
            jsonRegister.put("people_first_name", ET_Name_1.getText().toString());//您的名字
            // b_date joins the year label, the month position as two digits and a fixed day of 28.
            // Example: year label YYYY at month position 5 gives "YYYY0528".
            jsonRegister.put("b_date", String.format("%s%02d28", years[SPN_Year.getSelectedItemPosition()], SPN_Month.getSelectedItemPosition()));//出生年月日
            jsonRegister.put("email", ET_Email.getText().toString());//聯絡您的E-MAIL
            jsonRegister.put("mobile", memMobile);//行動電話號碼
            // The ID is normalized exactly as in the duplicate check, so the server sees the same
            // value it approved.
            jsonRegister.put("people_idno", demo(ET_Account.getText().toString()).toUpperCase());//身分證字號
            jsonRegister.put("w_password", ET_Password1.getText().toString());//密碼
            jsonRegister.put("os", "android");//作業系統
            // Area fields come from the last pick held in zCodeResult.
            jsonRegister.put("CityName", zCodeResult.top_title);//戶籍地區
            jsonRegister.put("ZoneName", zCodeResult.title);
            jsonRegister.put("ZoneCode", zCodeResult.code);
            // A label outside the eleven listed ones leaves SchoolDegree out of the request.
            switch (TV_Education.getText().toString()) {
                case "博士":
                    jsonRegister.put("SchoolDegree", "20");
                    break;
                case "碩士":
                    jsonRegister.put("SchoolDegree", "19");
                    break;
                case "大學":
                    jsonRegister.put("SchoolDegree", "18");
                    break;
                case "四技":
                    jsonRegister.put("SchoolDegree", "17");
                    break;
                case "二技":
                    jsonRegister.put("SchoolDegree", "16");
                    break;
                case "二專":
                    jsonRegister.put("SchoolDegree", "15");
                    break;
                case "三專":
                    jsonRegister.put("SchoolDegree", "14");
                    break;
                case "五專":
                    jsonRegister.put("SchoolDegree", "13");
                    break;
                case "高中":
                    jsonRegister.put("SchoolDegree", "12");
                    break;
                case "高職":
                    jsonRegister.put("SchoolDegree", "11");
                    break;
                case "國中(含)以下":
                    jsonRegister.put("SchoolDegree", "10");
                    break;
            }
            jsonRegister.put("SchoolName", autoInfo.getText().toString());//學校

            jsonRegister.put("MajorName", auto_Department.getText().toString());//科系

            // CategoryResult is null when the department watcher found no exact major match, and
            // then MajorType is left out.
            if (CategoryResult != null) {
                jsonRegister.put("MajorType", CategoryResult.code);
            }

            // SchoolState is 1, 2 or 3, matching the checked school button; checkRdSchool ensures
            // one of them is checked.
            for (int i = 0; i < RButton.length; i++) {
                if (RButton[i].isChecked()) {
                    int id = RButton[i].getId();
                    if (id == R.id.RB_School1) {
                        jsonRegister.put("SchoolState", 1);
                    } else if (id == R.id.RB_School2) {
                        jsonRegister.put("SchoolState", 2);
                    } else if (id == R.id.RB_School3) {
                        jsonRegister.put("SchoolState", 3);
                    }
                }
            }

            // IsWorkExp follows the experience radio buttons; the work fields go out only when
            // RB_Experience2 is checked.
            if (RB_Experience1.isChecked()) {
                jsonRegister.put("IsWorkExp", false);
            }

            if (RB_Experience2.isChecked()) {
                jsonRegister.put("IsWorkExp", true);
                jsonRegister.put("HideCompany", CB_Experience.isChecked());
                jsonRegister.put("CompanyName", ET_Profession.getText().toString());
                jsonRegister.put("WorkJob", ET_Duties.getText().toString());
                // These values come from the checkProfession_Day call made inside checkAddMem just
                // before this.
                jsonRegister.put("WorkFromYear", y1);
                jsonRegister.put("WorkFromMonth", m1);
                jsonRegister.put("InWorking", CB_In_Experience.isChecked());
                // For a current job, the end is the captured year and month; Calendar.MONTH counts
                // from 0, so March gives WorkToMonth 3.
                if (jsonRegister.getBoolean("InWorking")) {
                    jsonRegister.put("WorkToYear", calendar.get(Calendar.YEAR));
                    jsonRegister.put("WorkToMonth", calendar.get(Calendar.MONTH) + 1);
                } else {
                    jsonRegister.put("WorkToYear", y2);
                    jsonRegister.put("WorkToMonth", m2);
                }

                // ComPaymentType is sent as a string and HopePaymentType as a number.
                jsonRegister.put("ComPaymentType", (SPN_Salary.getSelectedItemPosition() + 1) + "");
                // Empty pay fields are sent as 0. In this branch checkMoney has already rejected
                // empty values.
                if (ET_Money.getText().length() == 0) {
                    jsonRegister.put("ComPayFrom", 0);
                } else {
                    jsonRegister.put("ComPayFrom", Integer.parseInt(ET_Money.getText().toString()));
                }
                if (ET_Money_1.getText().length() == 0) {
                    jsonRegister.put("ComPayTo", 0);
                } else {
                    jsonRegister.put("ComPayTo", Integer.parseInt(ET_Money_1.getText().toString()));
                }
                jsonRegister.put("PaymentHide", CB_Money.isChecked());

            }

            // checkApplication tests TV_Application's text, which the job picker sets together
            // with wCodeResult.
            jsonRegister.put("Wcode", wCodeResult.code);

            jsonRegister.put("HopePaymentType", SP_Money.getSelectedItemPosition() + 1);//期望薪資類型
            // Hoped pay can be empty when a button other than RB_Money is checked, because
            // checkEditText checks it only under RB_Money; 0 is sent then.
            if (editText1.getText().length() == 0) {
                jsonRegister.put("HopePayFrom", 0);
            } else {
                jsonRegister.put("HopePayFrom", Integer.parseInt(editText1.getText().toString()));
            }
            if (editText2.getText().length() == 0) {
                jsonRegister.put("HopePayTo", 0);
            } else {
                jsonRegister.put("HopePayTo", Integer.parseInt(editText2.getText().toString()));
            }

            // HopePayCondition is 2 for RB_Money, 1 for RB_Money2 and 0 for RB_Money3. The key is
            // left out if none is checked.
            for (int i = 0; i < RMButton.length; i++) {
                if (RMButton[i].isChecked()) {
                    int id = RMButton[i].getId();
                    if (id == R.id.RB_Money) {
                        jsonRegister.put("HopePayCondition", 2);
                    } else if (id == R.id.RB_Money2) {
                        jsonRegister.put("HopePayCondition", 1);
                    } else if (id == R.id.RB_Money3) {
                        jsonRegister.put("HopePayCondition", 0);
                    }
                }
            }

            jsonRegister.put("recommend_no", edit_recommend.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Post_method callback = new Post_method() {
            @Override
            public void method_OK(String Json) {
                vl.stop();
                int Status;
                String ErrorMessage;
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(Json);
                    Status = jsonObj.getInt("Status");
                    ErrorMessage = jsonObj.getString("ErrorMessage");
                    // The loading view has already stopped; login() continues the chain with its
                    // own requests.
                    if (Status == 200) {
                        login();
                    } else {
                        showMessage(ErrorMessage);
                        // Two known server messages move focus back to the field concerned and
                        // show the message under it as well as in the dialog.
                        if (ErrorMessage.equals("此身分證號已有人使用")) {
                            nowEditText.clearFocus();
                            ET_Account.requestFocus();
                            Err_Account.setVisibility(View.VISIBLE);
                            Errtext_Account.setText(ErrorMessage);
                        } else if (ErrorMessage.equals("Email已有人使用")) {
                            nowEditText.clearFocus();
                            ET_Email.requestFocus();
                            Err_Email.setVisibility(View.VISIBLE);
                            Errtext_Email.setText(ErrorMessage);
                        }
                    }
                } catch (JSONException e) {
                    if (global.isTesting) {
                        e.printStackTrace();
                    }
                    // A reply that is not JSON or lacks either key gets a general network message.
                    showMessage("請確認網路狀態、稍後再試。若仍無法加入，請由問題與建議提供完整填寫內容，謝謝。");
                }
            }

            @Override
            public void method_Timeout_OK() {
                // A retry rebuilds the request from the form's current values and restarts the
                // loading view.
                postAddMem();
            }

            @Override
            public void method_Timeout_Cancel() {
                vl.stop();
            }

            @Override
            public void method_notConnection() {
                // With no connection, the screen closes.
                finish();
            }
        };
        // This Api_Register call takes the whole JSON object; the callback above handles every
        // outcome.
        new Api_Register(Login_addMem2.this, jsonRegister, callback);
    }

    /**
     * Makes the three school-state buttons act as a single choice across layouts.
     */
    OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Checking an already checked button changes nothing. Unchecking the others calls
                // this listener again with isChecked false, which does nothing, so there is no
                // loop.
                buttonView.setChecked(true);
                for (int i = 0; i < RButton.length; i++) {
                    if (buttonView.getId() != RButtonID[i]) {
                        RButton[i].setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Same exclusive-choice logic for the pay-condition buttons, plus focus handling.
     */
    OnCheckedChangeListener checkMListener = new OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                buttonView.setChecked(true);
                for (int i = 0; i < RMButtonID.length; i++) {
                    if (buttonView.getId() != RMButtonID[i]) {
                        RMButton[i].setChecked(false);
                    }
                }
                int id = buttonView.getId();
                if (id == R.id.RB_Money) {
                    nowEditText.clearFocus();
                    editText1.requestFocus();
                } else if (id == R.id.RB_Money2 || id == R.id.RB_Money3) {
                    Err_EditText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Clears focus first so the current field's focus-loss check runs. Each check's message goes
     * to showMessage, which opens a dialog and returns true for a non-empty message. The first
     * failure returns its error row.
     */
    private TableRow checkAddMem() {
        nowEditText.clearFocus();

        if (showMessage(checkID(), ET_Account)) {
            ET_Account.requestFocus();
            Errtext_Account.setText(checkID());
            return Err_Account;
        } else if (showMessage(checkPassword1(), ET_Password1)) {
            ET_Password1.requestFocus();
            ((TextView) findViewById(R.id.Errtext_Password1)).setText(checkPassword1());
            return Err_Password1;
        } else if (showMessage(checkPassword2(), ET_Password2)) {
            ET_Password2.requestFocus();
            ((TextView) findViewById(R.id.Errtext_Password2)).setText(checkPassword2());
            return Err_Password2;
        } else if (showMessage(checkName(), ET_Name)) {
            ET_Name.requestFocus();
            ((TextView) findViewById(R.id.Errtext_Name)).setText(checkName());
            return Err_Name;
        } else if (showMessage(checkName1(), ET_Name_1)) {
            ET_Name_1.requestFocus();
            ((TextView) findViewById(R.id.Errtext_Name)).setText(checkName1());
            return Err_Name;
        } else if (showMessage(checkDate(), null)) {
            ET_Name_1.requestFocus();
            Err_Day.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.Errtext_Day)).setText(checkDate());
            return Err_Day;
        }
        String err;
        // An email error returns Err_Email; otherwise the checks go on to address and education.
        if (showMessage(err = checkEmail(), ET_Email)) {
            if (err.length() == 0) {
                findViewById(R.id.Errtext_Email).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.Errtext_Email)).setText(checkEmail());
            } else {
                ET_Email.requestFocus();
                ((TextView) findViewById(R.id.Errtext_Email)).setText(err);
                return Err_Email;
            }
        }
        // Address and education have no text field to focus, so focus goes to the email field.
        if (showMessage(checkAddress(), null)) {
            ET_Email.requestFocus();
            return Err_Address;
        } else if (showMessage(checkEducation(), null)) {
            ET_Email.requestFocus();
            return Err_Education;
        } else if (showMessage(checkSchool(), autoInfo)) {
            autoInfo.requestFocus();
            return Err_School;
        } else if (showMessage(checkDepartment(), auto_Department)) {
            auto_Department.requestFocus();
            return Err_Department;
        } else if (showMessage(checkRdSchool(), null)) {
            auto_Department.requestFocus();
            return new TableRow(this);
        }
        // Company, duties, work dates and past pay are checked only when work experience was
        // chosen.
        if (RB_Experience2.isChecked()) {
            if (showMessage(checkProfession(), ET_Profession)) {
                ET_Profession.requestFocus();
                return Err_Profession;
            } else if (showMessage(checkDuties(), ET_Duties)) {
                ET_Duties.requestFocus();
                return Err_Duties;
            } else if (showMessage(checkProfession_Day(), null)) {
                ET_Duties.requestFocus();
                ((TextView) findViewById(R.id.ErrText_Profession_Day)).setText(checkProfession_Day());
                return Err_Profession_Day;
            } else if (showMessage(checkMoney(), ET_Money)) {
                ET_Money.requestFocus();
                ((TextView) findViewById(R.id.ErrText_Money)).setText(checkMoney());
                return Err_Money;
            }
        }
        // Focus goes to the last field checked before the job category. Hoped pay is checked only
        // while RB_Money is checked.
        if (showMessage(checkApplication(), null)) {
            if (RB_Experience2.isChecked()) {
                ET_Money.requestFocus();
            } else {
                auto_Department.requestFocus();
            }
            return Err_Application;
        } else if (RMButton[0].isChecked()) {
            if (showMessage(checkEditText(), editText1)) {
                editText1.requestFocus();
                ((TextView) findViewById(R.id.ErrEditText)).setText(checkEditText());
                return Err_EditText;
            }
        }
        // Reaching this point means hoped pay passed or was not required, so its error row is
        // hidden.
        Err_EditText.setVisibility(View.GONE);
        // An unchecked agreement box shows a dialog and returns a row outside the layout, which
        // blocks submission without showing a row.
        if (!CB.isChecked()) {
            showMessage(getResources().getString(R.string.Login_AddMember_Error_Not_Agree), null);
            TableRow temp = new TableRow(this);
            return temp;
        }
        return null;

    }

    //確認身分證號碼
    private String checkID() {
        //將輸入的資料輸入成字串，並將全形數字轉為半行數字
        String str = demo(ET_Account.getEditableText().toString());
        //取得輸入字串的長度
        int long_y = str.length();
        //將字串轉大寫
        str = str.toUpperCase();

        // Blank input returns the hint text. Once it is past this test, charAt(0) has a character
        // to read.
        if (long_y == 0) {
            return getResources().getString(R.string.UserID_Hint);
        }

        // Format rules: a letter first, exactly 10 characters, then '1' or '2'. Example: a letter,
        // then '2', then eight more characters passes.
        if (!Character.isLetter(str.charAt(0))) {
            return "您的身分證字號不正確";
        }

        if (long_y != 10) {
            return "您的身分證字號不正確";
        }

        if (!(str.charAt(1) == '1' || str.charAt(1) == '2')) {
            return "您的身分證字號不正確";
        }

        // Even a well-formed ID fails while the server has not confirmed it; the label's text is
        // returned as the error.
        if (doubleAdd) {
            return Errtext_Account.getText().toString();
        } else {
            return "";
        }
    }

    //確認密碼
    private String checkPassword1() {
        //將輸入的資料輸入成字串
        String str = ET_Password1.getEditableText().toString();
        //取得輸入字串的長度
        int long_y = str.length();

        if (long_y == 0) {
            return "請輸入密碼";
        }

        // Valid lengths are 6 to 12. Example: a 5-character password gets the length message.
        if (long_y < 6 || long_y > 12) {
            return getResources().getString(R.string.Login_AddMember_Error_password_error1);
        }

        return "";
    }

    //確認密碼
    private String checkPassword2() {
        //將輸入的資料輸入成字串
        String str = ET_Password2.getEditableText().toString();
        //取得輸入字串的長度
        int long_y = str.length();

        if (long_y == 0) {
            return "請輸入確認密碼";
        }

        if (long_y < 6 || long_y > 12) {
            return getResources().getString(R.string.Login_AddMember_Error_password_error1);
        }

        // Equality is tested after the length checks, so short mismatched passwords get the length
        // message first.
        if (!ET_Password1.getEditableText().toString().equals(ET_Password2.getEditableText().toString())) {
            return getResources().getString(R.string.Login_AddMember_Error_password_error2);
        }

        return "";
    }

    //確認真實姓名
    private String checkName() {
        //將輸入的資料輸入成字串
        String str = ET_Name.getEditableText().toString();
        int long_x = str.length();
        //取得輸入字串的長度
        int long_y = ET_Name_1.getEditableText().toString().length();

        if (long_x == 0) {
            return getResources().getString(R.string.Login_AddMember_Error_Name_Length);
        }

        // Example: last name 2 plus first name 7 makes 9 and is rejected, while 3 plus 5 makes 8
        // and passes.
        if ((long_y + long_x) >= 9) {
            return getResources().getString(R.string.Login_AddMember_Error_Name_Length_2);
        }

        return "";
    }

    private String checkDate() {
        // Position 0 is the blank entry in both birth spinners.
        if (SPN_Year.getSelectedItemPosition() == 0) {
            return "請選擇出生年份";
        } else if (SPN_Month.getSelectedItemPosition() == 0) {
            return "請選擇出生月份";
        }
        // Position 1 is the newest offered year, 15 years back. In that year, a month position at
        // or above the current month is refused. Example: in March, March (position 3) and later
        // are refused.
        if (SPN_Year.getSelectedItemPosition() == 1) {
            int month = calendar.get(Calendar.MONTH) + 1;
            if (SPN_Month.getSelectedItemPosition() >= month) {
                return "尚未提供未滿15歲的會員加入";
            }
        }
        return "";
    }

    //確認真實姓名
    private String checkName1() {
        //將輸入的資料輸入成字串
        String str = ET_Name_1.getEditableText().toString();
        int long_x = str.length();
        //取得輸入字串的長度
        int long_y = ET_Name.getEditableText().toString().length();

        if (long_x == 0) {
            return getResources().getString(R.string.Login_AddMember_Error_Name_Length_1);
        }

        if ((long_y + long_x) >= 9) {
            return getResources().getString(R.string.Login_AddMember_Error_Name_Length_2);
        }

        return "";
    }

    //確認EMAIL
    private String checkEmail() {
        //取得輸入字串的長度
        int long_x = ET_Email.getEditableText().toString().length();

        if (long_x == 0) {
            return getResources().getString(R.string.Login_AddMember_Error_Email_Length);
        }
        // Patterns.EMAIL_ADDRESS must match the whole text.
        if (!Patterns.EMAIL_ADDRESS.matcher(ET_Email.getText().toString()).matches()) {
            return getResources().getString(R.string.Login_AddMember_Error_Email_Format);
        }
        // The server duplicate flag counts only while the field is not focused.
        if (doubleEmail && !ET_Email.hasFocus()) {
            return Errtext_Email.getText().toString();
        }
        return "";
    }

    private String checkAddress() {
        // The address text is trimmed before the test, while education text is not.
        if (TV_Address2.getText().toString().trim().length() == 0)
            return "請選擇居住地區";
        return "";
    }

    private String checkEducation() {
        if (TV_Education.getText().toString().length() == 0)
            return "請選擇學歷";
        return "";
    }


    private String checkSchool() {
        if (autoInfo.getText().toString().trim().length() == 0)
            return "請輸入學校名稱";
        return "";
    }

    private String checkDepartment() {
        // Indexes above 7 skip the department requirement; -1, before any pick, still requires it.
        if (which_Education > 7) {

        } else if (auto_Department.getText().toString().trim().length() == 0)
            return "請輸入科系名稱";
        return "";
    }

    private String checkRdSchool() {
        if (!(RButton[0].isChecked() || RButton[1].isChecked() || RButton[2].isChecked()))
            return "請選擇就學狀態";
        return "";
    }

    private String checkProfession() {
        if (ET_Profession.getText().toString().length() == 0) {
            return "請輸入企業名稱";
        }
        return "";
    }

    private String checkDuties() {
        if (ET_Duties.getText().toString().length() == 0)
            return "請輸入職務名稱";
        return "";
    }

    private String checkProfession_Day() {

        // A fresh Calendar here hides the field of the same name, so these comparisons use the
        // moment of the call.
        Calendar calendar = Calendar.getInstance();
        // y1 to m2 are written before any test, so they are updated even when this returns an
        // error.
        y1 = Integer.parseInt(year[SPN_Profession_Year.getSelectedItemPosition()]);
        y2 = Integer.parseInt(year[SPN_Profession_Year2.getSelectedItemPosition()]);
        m1 = Integer.parseInt(month[SPN_Profession_Month.getSelectedItemPosition()]);
        m2 = Integer.parseInt(month[SPN_Profession_Month2.getSelectedItemPosition()]);
        // Example: in month 3 of year Y, a start of Y/5 is rejected. A start of Y−1/5 with an end
        // of Y−1/3 is rejected unless "still employed" is checked.
        if ((y1 == calendar.get(Calendar.YEAR)) && (m1 > calendar.get(Calendar.MONTH) + 1)) {
            return "請填入正確日期";
        } else if ((y2 == calendar.get(Calendar.YEAR)) && (m2 > calendar.get(Calendar.MONTH) + 1)) {
            return "請填入正確日期";
        } else if (y1 > y2 && !CB_In_Experience.isChecked()) {
            return "任職年份不得大於離職年份";
        } else if (y1 == y2 && m1 > m2 && !CB_In_Experience.isChecked()) {
            return "任職年份不得大於離職年份";
        }
        return "";
    }

    private String checkMoney() {
        // Both values must be present and non-zero, and the first may not exceed the second.
        // Example: 30000 to 25000 gives the incorrect-pay message.
        if (ET_Money.getText().toString().length() == 0 || ET_Money_1.getText().toString().length() == 0) {
            return "請填寫薪資所得";
        } else if (Integer.parseInt(ET_Money.getText().toString()) == 0
                || Integer.parseInt(ET_Money_1.getText().toString()) == 0) {
            return "請填寫薪資所得";
        } else if (Integer.parseInt(ET_Money.getText().toString()) > Integer.parseInt(ET_Money_1.getText().toString())) {
            return "薪資所得填寫不正確";
        }
        return "";
    }

    private String checkApplication() {
        if (TV_Application.getText().toString().length() == 0) {
            return "請選擇希望應徵職務類別";
        }
        return "";
    }

    private String checkEditText() {
        // The hoped-pay rules apply only while RB_Money is checked; otherwise this returns "".
        if (RMButton[0].isChecked()) {
            if (editText1.getText().toString().length() == 0 || editText2.getText().toString().length() == 0) {
                return "請填寫希望薪資";
            } else if (Integer.parseInt(editText1.getText().toString()) == 0 || Integer.parseInt(editText2.getText().toString()) == 0) {
                return "請填寫希望薪資";
            } else if (Integer.parseInt(editText1.getText().toString()) > Integer.parseInt(editText2.getText().toString())) {
                return "希望薪資填寫不正確";
            }
        }
        return "";
    }

    /**
     * Returns whether a message was shown. On OK, the soft keyboard opens for editText 500 ms
     * later; a null editText means no keyboard.
     */
    private boolean showMessage(String msg, final EditText editText) {
        if (msg.length() > 0) {
            Dialog_B dialog = new Dialog_B(Login_addMem2.this) {
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    if (editText != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.showSoftInput(editText, 0);
                            }
                        }, 500);
                    }
                }
            };
            dialog.setMessage(msg);
            dialog.setPositiveText(R.string.Login_AddMember_OK);
            dialog.openTwo(false);
            dialog.setDialogBackgroundColor(Color.argb(0xB2, 0x00, 0x00, 0x00));
            dialog.show();
            return true;
        }
        return false;
    }

    //全形轉半形
    private String demo(String string) {
        // Maps U+FF01 to U+FF5E onto ASCII '!' to '~' by subtracting 0xFEE0, and U+3000 onto a
        // space. Example: 'Ａ' (U+FF21) becomes 'A' (U+0041). replace changes every occurrence of c
        // at once.
        char[] chars = string.toCharArray();
        for (char c : chars) {
            //全形空白轉半形空白
            string = string.replaceAll("\u3000", " ");
            if (c >= '\uff01' && c <= '\uff5e') {
                string = string.replace(c, (char) (c - 0xfee0));
            }
        }
        return string;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On key release, Back closes whichever picker is showing instead of leaving; otherwise
        // default handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (pvArea != null && pvArea.isShowing()) {
                pvArea.dismiss();
                return true;
            }

            if (pvWork != null && pvWork.isShowing()) {
                pvWork.dismiss();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Signs in with the verified mobile number and the new password right after registration
     * succeeds.
     */
    private void login() {

        new Api_FirstLogin(this, memMobile, ET_Password1.getEditableText().toString(), new Post_method() {
            @Override
            public void method_OK(String Json) {
                JSONObject json;
                try {
                    json = new JSONObject(Json);
                    boolean isID = false;

                    // Code "18" shows the server's message with a send button that calls
                    // Api_CertAgreeSend with the reply's id and email_addr. Any other code goes on
                    // to getkey().
                    if (json.getString("code").equals("18")) {
                        isID = true;
                    }

                    if (isID) {
                        // Only this branch stops the loading view here; on the other path getkey's
                        // callback stops it.
                        vl.stop();
                        Dialog_B dialog_B = new Dialog_B(Login_addMem2.this) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                dismiss();
                                try {
                                    new Api_CertAgreeSend(Login_addMem2.this, json.getString("id"), json.getString("email_addr"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        dialog_B.setMessage(json.getString("msg"));
                        dialog_B.setPositiveText("寄送範本");
                        dialog_B.openTwo(false);
                        dialog_B.setDialogBackgroundColor(Color.argb(0xB2, 0x00, 0x00, 0x00));
                        dialog_B.show();
                    } else {
                        //加入會員成功後
                        getkey();
                    }
                    // In both branches the id is saved and set as the Firebase user id. A reply
                    // missing "code" or "id" ends the handler at the catch.
                    String userId = json.getString("id") + "";
                    saveGaUserId(userId);
                    // Appending "" makes userId non-null, so this test in effect skips analytics
                    // only for an empty id.
                    if (userId == null || userId.isEmpty()) {
                        return;
                    }
                    FirebaseAnalytics mFirebaseAnalytics;
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(Login_addMem2.this);
                    mFirebaseAnalytics.setUserId(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void method_Timeout_OK() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_notConnection() {

            }
        });
    }

    /**
     * Calls Api_FirstSign, with callbacks that finish sign-up on success and retry on timeout.
     */
    private void getkey() {
        Post_method callback = new Post_method() {
            @Override
            public void method_OK(String Json) {
                vl.stop();
                // Swaps the form for the finish panel in the same activity.
                Add_ScrollView.setVisibility(View.GONE);
                LL_AddFinish.setVisibility(View.VISIBLE);
                // Back now opens the home screen with CLEAR_TOP and NEW_TASK instead of closing
                // this screen.
                findViewById(R.id.IB_Back).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(Login_addMem2.this, Activity_Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                Dialog_B dialog_B = new Dialog_B(Login_addMem2.this);
                // Tells the user that the account name is now the mobile number.
                dialog_B.setMessage("為維護個資安全，您的帳號已改為手機號碼" + memMobile + "。");
                dialog_B.setPositiveText("確定");
                dialog_B.setDialogBackgroundColor(Color.argb(0xB2, 0x00, 0x00, 0x00));
                dialog_B.openTwo(false);
                dialog_B.show();
            }

            @Override
            public void method_Timeout_OK() {
                // A timeout retry repeats the whole call.
                getkey();
            }

            @Override
            public void method_Timeout_Cancel() {
                vl.stop();
            }

            @Override
            public void method_notConnection() {
                vl.stop();
                finish();
            }
        };
        new Api_FirstSign(Login_addMem2.this, callback);
    }

    /**
     * Variant without a keyboard follow-up, and with a lighter dim (alpha 0x33 against 0xB2).
     */
    private void showMessage(String msg) {
        Dialog_B dialog = new Dialog_B(Login_addMem2.this);
        dialog.setMessage(msg);
        dialog.setPositiveText(R.string.Login_AddMember_OK);
        dialog.openTwo(false);
        dialog.setDialogBackgroundColor(Color.argb(0x33, 0x00, 0x00, 0x00));
        dialog.show();
    }

    /**
     * Supplies school-name suggestions from SchoolList to autoInfo.
     */
    private static class LocationAdapter extends CursorAdapter {
        SQLiteDatabase dbSL;

        public LocationAdapter(Context context, Cursor c, SQLiteDatabase db) {
            super(context, c);
            dbSL = db;
            // mInflater is set here and declared at the end of the class.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView textView = (TextView) view;
            textView.setText(cursor.getString(cursor.getColumnIndex("school_name")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.simple_dropdown_item_hoo, null);
            return view;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            String qs = "school_name LIKE ?";
            // Substring match on the typed text. Example: typing "tech" lists every school whose
            // name contains it.
            return dbSL.query("SchoolList", null, qs, new String[] { "%" + constraint + "%" }, null, null, null);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // The chosen row's school_name is the text put into the field.
            String schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            return schoolName;
        }

        private LayoutInflater mInflater;
    }


    /**
     * Supplies major suggestions from SchoolMajor2 to auto_Department.
     */
    private static class Location2Adapter extends CursorAdapter {
        SQLiteDatabase dbSL;

        public Location2Adapter(Context context, Cursor c, SQLiteDatabase db) {
            super(context, c);
            dbSL = db;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView textView = (TextView) view;
            textView.setText(cursor.getString(cursor.getColumnIndex("major")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.simple_dropdown_item_hoo, null);
            return view;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            String qs = "major LIKE ?";
            // Same substring match as the school adapter, on the major column.
            return dbSL.query("SchoolMajor2", null, qs, new String[] { "%" + constraint + "%" }, null, null, null);
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Putting this text into the field fires the department TextWatcher, which then does
            // its exact lookup.
            String majorName = cursor.getString(cursor.getColumnIndex("major"));
            return majorName;
        }

        private LayoutInflater mInflater;
    }

    /**
     * 儲存個人會員ID
     */
    private void saveGaUserId(String gaUserId) {
        // A null or empty id is skipped. Otherwise it is stored as "gaUserId" in private prefs
        // "GaUserIdPrefs", and apply writes it in the background.
        if (gaUserId == null || gaUserId.isEmpty()) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("GaUserIdPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gaUserId", gaUserId);
        editor.apply();
    }
}
