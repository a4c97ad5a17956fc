/*
 * Runs the forgotten-password screen. The user enters a name and an account ID of at most 10
 * characters, and when both are filled they are sent, with spaces removed, to nv/forget/password
 * under global.ServerIP. A normal response opens Activity_Verification in FORGET mode with the
 * mobile and id it returns. A popMsg response shows that message in a dialog, and a timeout only
 * hides the loading view.
 */
package com.dorbeDor.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.api_method.nv.PostApiClass;
import com.dorbeDor.api_method.nv.ResponseInterface;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_getpassword extends BaseActivity {

    View_Loading vl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_getpassword);

        // Created before init, so getpassword starts and stops the same loading view.
        vl = new View_Loading(this);
        init();

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(){
        ((EditText)findViewById(R.id.ET_UserID)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.IB_Get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog is built on each tap and shown only when a field is empty; its OK
                // button just closes it.
                Dialog_B db = new Dialog_B(Login_getpassword.this) {
                    @Override
                    protected void ok_BtnkListener() {
                        dismiss();
                    }
                };

                // Both fields being empty is checked first, so one message covers that case;
                // otherwise the name is checked before the ID.
                if ( (( (EditText) findViewById(R.id.ET_UserName)).length()==0)  && (( (EditText) findViewById(R.id.ET_UserID)).length()==0)) {
                    db.setMessage("請輸入姓名帳號");
                    db.setPositiveText(R.string.Login_AddMember_OK);
                    // 是否開啟取消
                    db.openTwo(false);
                    db.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    db.show();

                } else {
                    if (((EditText) findViewById(R.id.ET_UserName)).length() == 0) {
                        db.setMessage("請輸入姓名");
                        db.setPositiveText(R.string.Login_AddMember_OK);
                        // 是否開啟取消
                        db.openTwo(false);
                        db.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        db.show();

                    } else if (((EditText) findViewById(R.id.ET_UserID)).length() == 0) {
                        db.setMessage("請輸入帳號");
                        db.setPositiveText(R.string.Login_AddMember_OK);
                        // 是否開啟取消
                        db.openTwo(false);
                        db.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        db.show();
                    } else {
                        getpassword();

                    }
                }
            }
        });
    }
    private void getpassword(){
        // Each of the three callbacks calls vl.stop, so the loading view ends on success, on a
        // message or on a timeout.
        vl.start();
        JSONObject jsonobect = new JSONObject();
        try {
            // String.replace removes every space, not just those at the ends: " A 12 " becomes
            // "A12".
            jsonobect.put("name",((EditText) findViewById(R.id.ET_UserName)).getEditableText().toString().replace(" ",""));
            jsonobect.put("id",((EditText) findViewById(R.id.ET_UserID)).getEditableText().toString().replace(" ",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL reads global.ServerIP at call time, so it points at the test host only if
        // openTestapi ran with isTestapi set.
        PostApiClass api = new PostApiClass(this, global.ServerIP +"nv/forget/password", jsonobect, new ResponseInterface() {
            @Override
            public void onPostResponse(JSONObject jsonObject) {
                vl.stop();
                //Activity_Verification
                try {
                    Intent intent = new Intent(Login_getpassword.this, Activity_Verification.class);
                    intent.putExtra("VTYPE", Activity_Verification.VTYPE.FORGET);
                    // If mobile or id is missing, getString throws, the catch prints the error and
                    // no screen opens.
                    intent.putExtra("mobile",jsonObject.getString("mobile"));
                    intent.putExtra("id",jsonObject.getString("id"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostPopMsg(JSONObject jsonObject) {
                vl.stop();
                try {
                    Dialog_B db = new Dialog_B(Login_getpassword.this) {
                        @Override
                        protected void ok_BtnkListener() {
                            dismiss();
                        }
                    };
                    db.setMessage(jsonObject.getString("popMsg"));
                    db.setPositiveText(R.string.Login_AddMember_OK);
                    // 是否開啟取消
                    db.openTwo(false);
                    db.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    db.show();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onPostTimeOutCancel() {
                vl.stop();
            }
        });
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        api.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
