/*
 * Loads two stored flags from the server into the CB1 and CB2 checkboxes, and sends the user's
 * choice back when the save icon is tapped. Both directions go through Api_BlockjobType: the
 * constructor given only a callback fetches, and the one given a flag string saves. The loading
 * overlay VL is started before each request and stopped in the callbacks. A timeout the user
 * accepts sends the same request again; other failures close the screen or reload it.
 */
package com.dorbeDor.More;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mitevio.mobile.R;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_BlockjobType;
import com.dorbeDor.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_More_Refuse extends BaseActivity {
    View_Loading VL;
    ImageView IV_Status,IV_Business;
    CheckBox CB1,CB2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_refuse);


        // Created before refreshScreen runs, because every request starts and stops this overlay.
        VL=new View_Loading(this);
        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CB1=(CheckBox)findViewById(R.id.CB1);
        CB2=(CheckBox)findViewById(R.id.CB2);
        findViewById(R.id.IV_Save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRefuse();
            }
        });

        // Fetches the stored flags so the boxes show the server's values when the screen opens.
        refreshScreen();
    }

    private void postRefuse(){
        Post_method SysMethod=new Post_method() {
            @Override
            public void method_OK(String result) {
                VL.stop();
            }

            @Override
            public void method_Timeout_OK() {
                // The retry rebuilds the flag string from the boxes as they are at that moment.
                postRefuse();
            }

            @Override
            public void method_Timeout_Cancel() {
                VL.stop();
                // Reloading throws away the unsaved choice, so the boxes match what the server
                // still holds.
                refreshScreen();
            }

            @Override
            public void method_notConnection() {
                finish();
            }
        };
        VL.start();
        // Block type flags: direct sale first, insurance after
        String type1=CB1.isChecked()?"1":"0";
        // Both parts have a fixed width, so the string is always five characters: CB1 checked with
        // CB2 unchecked gives "1" + "0000" = "10000", and both checked gives "11000".
        String type2=CB2.isChecked()?"1000":"0000";


        new Api_BlockjobType(this,type1+type2,SysMethod);

    }
    private void refreshScreen(){
        Post_method SysMethod=new Post_method() {
            @Override
            public void method_OK(String result) {
                VL.stop();
                try {
                    JSONObject item=new JSONObject(result);
                    boolean directsale=item.getBoolean("directsale");
                    // Each box is set to match its stored flag, so a false flag unchecks it.
                    CB1.setChecked(directsale);
                    boolean Insurance=item.getBoolean("Insurance");
                    CB2.setChecked(Insurance);
                } catch (JSONException e) {
                    // If directsale parses but Insurance is missing, CB1 has already been updated
                    // and CB2 keeps its previous state.
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                refreshScreen();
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
        VL.start();
        new Api_BlockjobType(this,SysMethod);

    }
}
