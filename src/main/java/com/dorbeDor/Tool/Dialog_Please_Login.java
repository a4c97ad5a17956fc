/*
 * Runs the subclass's checkLoginAfter at once when global.CheckLogin reports a login. Otherwise it
 * shows a one-button Dialog_B prompt on a dimmed backdrop, and confirming that prompt dismisses it
 * and starts Login_main. checkLoginAfter is not called on the not-logged-in path.
 */
package com.dorbeDor.Tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.dorbeDor.global.global;
import com.dorbeDor.login.Login_main;

public abstract class Dialog_Please_Login {
    Context mContext;
    public Dialog_Please_Login(Context mContext) {
        this.mContext=mContext;
    }
    public void show(){
        if (!global.CheckLogin(mContext)){{
            Dialog_B dialog_b=new Dialog_B(mContext){
                @Override
                protected void ok_BtnkListener() {
                    super.ok_BtnkListener();
                    dismiss();
                    Dialog_Please_Login.this.mContext.startActivity(new Intent(Dialog_Please_Login.this.mContext,Login_main.class));
                }
            };
            dialog_b.openTwo(false);
            dialog_b.setMessage("請先登入");
            // Alpha 178 of 255 gives black at about 70% opacity behind the prompt.
            dialog_b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            dialog_b.show();
        }}else {
            checkLoginAfter();
        }

    }

    public abstract void checkLoginAfter();
}
