/*
 * Lets a member change their password. The "ForceChagne" extra marks the case where login forces a
 * change of the initial password. On OK, the new password must be 6 to 12 characters and match its
 * confirmation. The old and new passwords then go to Api_Editpwd while a loading view runs. A
 * "200" status saves the new password through SP_Mem_States and closes the screen. Any other
 * status shows the server's message in a dialog. A timeout retry reruns the whole check and
 * request with whatever the fields hold at that moment.
 */
package com.dorbeDor.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Editpwd;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Mem_States;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu_ChangePassword extends BaseActivity {

    boolean is_Force=false;    //是否從登入強制進行變更初始密碼

    /**
     * Started before each request; stopped in every callback except a timeout retry.
     */
    View_Loading VL;

    EditText
            ET_Old,
            ET_New1,
            ET_New2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_changepassword);
        VL=new View_Loading(this);
        if (getIntent().getExtras()!=null){
            Bundle extras = getIntent().getExtras();
            // The key is read exactly as spelled; a missing extra keeps the default false.
            is_Force=extras.getBoolean("ForceChagne",false);
        }
        init();
    }

    private void init() {
        // The old-password row is hidden in every mode, not only the forced one.
        findViewById(R.id.TR_Old).setVisibility(View.GONE);
        if (is_Force){
            // In forced mode, TV_Temp is shown and LL_OK is hidden as well.
            findViewById(R.id.TV_Temp).setVisibility(View.VISIBLE);
            findViewById(R.id.TR_Old).setVisibility(View.GONE);
            findViewById(R.id.LL_OK).setVisibility(View.GONE);
        }
        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ET_Old=(EditText)findViewById(R.id.ET_Old);
        ET_New1=(EditText)findViewById(R.id.ET_New1);
        ET_New2=(EditText)findViewById(R.id.ET_New2);
        findViewById(R.id.IB_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.IB_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postChangePassword();
            }
        });
        CheckBox CB = findViewById(R.id.CB);
        CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked shows all three fields as plain text; unchecked masks them again.
                if(isChecked)
                {
                    ET_Old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ET_New1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ET_New2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    ET_Old.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ET_New1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ET_New2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
    }

    private void postChangePassword() {

        // Length counts characters in the field: 5 or 13 characters fail here, 6 through 12 pass.
        if (ET_New1.length() < 6 || ET_New1.length() > 12) {
            showMessage(getResources().getString(R.string.Login_AddMember_Error_password_error1));
            return;
        } else if (!ET_New1.getEditableText().toString().equals(ET_New2.getEditableText().toString())) {
            showMessage(getResources().getString(R.string.Login_AddMember_Error_password_error2));
            return;
        }

        // The callbacks run after the request finishes and read the fields again at that time.
        Post_method post_method = new Post_method() {
            @Override
            public void method_OK(String getString) {
                // Stopped before parsing, so a parse error still clears the loading view before
                // its message appears.
                VL.stop();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(getString);
                    // The status is compared as the string "200".
                    if (jsonObject.getString("status").equals("200")) {
                        // Saves the text in ET_New1 at response time, which is the value sent
                        // unless the field was edited meanwhile.
                        new SP_Mem_States(Menu_ChangePassword.this).setpwds(ET_New1.getEditableText().toString());
                        finish();
                    } else {
                        showMessage(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null to the dialog.
                    showMessage(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void method_Timeout_OK() {
                // Runs validation again and starts the loading view again before re-sending.
                postChangePassword();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
            }

            @Override
            public void method_notConnection() {
                VL.stop();
            }
        };
        // Started just before the request; each callback above takes it from there.
        VL.start();
        // The request is sent by constructing Api_Editpwd; its result reaches post_method.
        new Api_Editpwd(this, ET_Old.getEditableText().toString(), ET_New1.getEditableText().toString(), post_method);
    }

    private void showMessage(String messages) {
        Dialog_B dialog_b=new Dialog_B(this);
        dialog_b.setMessage(messages);
        dialog_b.setPositive_BackgroundResource(R.drawable.btn01_24);
        dialog_b.setPositiveText(R.string.APIError_Retry);
        dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
        dialog_b.openTwo(false);
        dialog_b.show();
    }
}
