/*
 * Inflates the home footer and wires its controls: an image that opens a social page, a Q&A
 * dialog, and the about screen. A hidden control, after enough taps, asks for a code and then
 * offers toggles for three global flags. Home_main reads the view through the Footer field, and
 * returnView gives the same view.
 */
package com.mitevio.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorbeDor.Tool.Dialog_Qanda;
import com.dorbeDor.global.global;
import com.dorbeDor.menu.Menu_about;

public class Home_main_Footer {
    Context context;
    View Footer;
    /**
     * Tap count for log_ctrl; nothing here resets it, so from the 16th tap on, every tap opens the
     * prompt.
     */
    int ctrlNum = 0;
    public Home_main_Footer(Context context){
        this.context = context;
        Footer = LayoutInflater.from(context).inflate(R.layout.layout_home_footer, null);
        ImageView fb_banner_Img = (ImageView) Footer.findViewById(R.id.fb_banner_Img);
        LinearLayout qanda_ll = (LinearLayout)Footer.findViewById(R.id.qanda_ll);
        LinearLayout about_ll = (LinearLayout)Footer.findViewById(R.id.about_ll);
        fb_banner_Img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // open the page in the Facebook app if it is installed, else in the browser
                try {
                    // getPackageInfo throws when the package is not installed. That exception, or
                    // any thrown while starting the app intent, sends the user to the web address
                    // instead.
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "YOUR_PAGE_ID"));
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + "examplejobs"));
                    context.startActivity(intent);
                }
            }
        });

        qanda_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Qanda dq = new Dialog_Qanda(context);
                dq.show();
            }
        });


        about_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, Menu_about.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        Footer.findViewById(R.id.log_ctrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrlNum++;
                if(ctrlNum > 15){
                    final EditText editText = new EditText(context);
                    new AlertDialog.Builder(context).setTitle("developer modle\n請輸入密碼")
                            .setView(editText)
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Only an exact match of the typed text opens showRightDialog;
                                    // any other text shows a no-permission toast.
                                    if(editText.getEditableText().toString().equals("YOUR_DEVELOPER_PASSWORD")){
                                        showRightDialog();
                                    }else{
                                        Toast.makeText(context, "您沒有權限", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).show();

                }
            }
        });

    }

    public View returnView(){
        return Footer;
    }

    /**
     * View.getHeight returns 0 until the footer has been laid out.
     */
    public int gethight(){
        return Footer.getHeight();
    }

    /**
     * Same conversion as Home_main_Banner_main.dptopx: dp times density, truncated.
     */
    public static int dptopx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int px = (int)(dp * metrics.density);
        return px;
    }

    /**
     * Each button label names the toggle its flag would get, read once when the dialog is built.
     */
    private void showRightDialog(){
        new AlertDialog.Builder(context).setTitle("你累了嗎？").setMessage("實力達莽牛～")
                .setPositiveButton((global.isTestapi)?"close apitst":"open apitest", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is flipped first and global.openTestapi is called after, so
                        // that call sees the new value.
                        global.isTestapi = !global.isTestapi;
                        global.openTestapi();
                        Toast.makeText(context, (global.isTestapi)?"apitest open":"apitest close", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton((global.isMbt2)?"close_home_page_mbt2":"open_home_page_mbt2", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // After isMbt2 flips, Activity_Home_new is started with CLEAR_TOP, so any
                        // activities above an existing instance are cleared and home comes back to
                        // the top.
                        global.isMbt2 = !global.isMbt2;
                        Toast.makeText(context, (global.isMbt2)?"mbt2.example open":"mbt2.example close", Toast.LENGTH_SHORT).show();
                        context.startActivity(new Intent(context, Activity_Home_new.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }).setNeutralButton((global.isTesting)?"close_log":"open_log", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isTesting gates debug logging such as the showUrl log line in
                // Home_main_Banner_main.
                global.isTesting = !global.isTesting;
                Toast.makeText(context, (global.isTesting)?"log open":"log close", Toast.LENGTH_SHORT).show();
            }
        }).show();
    }
}
