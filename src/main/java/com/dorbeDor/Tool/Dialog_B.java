/*
 * Wraps an Android Dialog in a translucent full-screen theme that shows a message, up to two more
 * text lines and positive and negative image buttons. Subclasses change what the buttons do by
 * overriding ok_BtnkListener and cancal_BtnListener, which by default only dismiss;
 * Activity_OtherLogin overrides the positive one. The setters look up views in the dialog's
 * content on each call and toggle visibility: a null text hides its TextView, and setting a
 * button's text or background reveals its row. A tap on the backdrop and the cancel listener close
 * the dialog only after isCancelable(true).
 */
package com.dorbeDor.Tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

/**
 * 無標題
 *
 */
public class Dialog_B{

    Dialog dialog;
    Context context;
    ImageButton IB_Positive,IB_Negative;
    TextView TV_Message,TV_Message2;
    /**
     * False by default, so backdrop taps and cancel events leave the dialog open until a button is
     * pressed.
     */
    boolean isCancel = false;
    boolean iscloseBack = false;

    Dialog_B thisDialog;
    public Dialog_B(Context context) {
        super();

        this.context = context;
        thisDialog = this;
        init();
    }

    private void init() {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        // The window's attribute object is edited in place to ask for full width and height.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.width = WindowManager.LayoutParams.FILL_PARENT;

        dialog.setContentView(R.layout.dialog_b);

        IB_Positive = (ImageButton) dialog.findViewById(R.id.IB_Positive);
        IB_Positive.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ok_BtnkListener();
            }

        });
        IB_Negative = (ImageButton) dialog.findViewById(R.id.IB_Negative);
        IB_Negative.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancal_BtnListener();
            }

        });

        RelativeLayout rl =(RelativeLayout) dialog.findViewById(R.id.RL);
        // Top padding grows by the status bar height so content starts below the status bar over
        // the full-screen translucent window; this runs once, in init.
        rl.setPadding(rl.getPaddingLeft(),rl.getPaddingTop()+getStatusBarHeight(context), rl.getPaddingRight(), rl.getPaddingBottom());
        // RL is the backdrop; a tap reaches this listener only where no child view consumes it.
        rl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(isCancel)dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(isCancel)dismiss();
            }
        });
        // Swallow the back key release so the dialog is not closed by it
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
    }

    public void show() {
        // Any exception from Dialog.show is swallowed, so a failed show leaves nothing on screen
        // and reports no error.
        try{
            dialog.show();
        }catch(Exception e){

            }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void isCancelable(boolean b) {
        isCancel = b;

    }

    public void iscloseBack(boolean b) {
        iscloseBack = b;

    }


    public void setPositive_BackgroundResource(int id) {
        IB_Positive.setBackgroundResource(id);
        IB_Positive.setVisibility(View.VISIBLE);

        dialog.findViewById(R.id.LL_Positive).setVisibility(View.VISIBLE);
    }

    public void setNegative_BackgroundResource(int id) {
        IB_Negative.setBackgroundResource(id);
        IB_Negative.setVisibility(View.VISIBLE);

        dialog.findViewById(R.id.LL_Negative).setVisibility(View.VISIBLE);
    }

    public void setMessage(String msg) {
        TV_Message = ((TextView) dialog.findViewById(R.id.TV_Message));
        // The text is set even when null, which clears the view as it is hidden.
        TV_Message.setVisibility( msg==null?View.GONE:View.VISIBLE);
        TV_Message.setText(msg);
    }

    public void setMessage(int resString) {
        setMessage(context.getString(resString));
    }

    public void setMessage2(String msg) {
        TV_Message2 = ((TextView) dialog.findViewById(R.id.TV_Message2));
        TV_Message2.setVisibility( msg==null?View.GONE:View.VISIBLE);
        TV_Message2.setText(msg);
    }
    public void setMessage3(String msg) {
        TV_Message2 = ((TextView) dialog.findViewById(R.id.TV_Message3));
        TV_Message2.setVisibility( msg==null?View.GONE:View.VISIBLE);
        TV_Message2.setText(msg);
    }

    public void setPositiveText(int resString){
        setPositiveText(context.getString(resString));
    }

    /**
     * With true, both buttons and the negative row are shown; with false only the negative row is
     * hidden. The positive row is not touched here and depends on setPositiveText or
     * setPositive_BackgroundResource.
     */
    public void openTwo(boolean b){
        if(b){
            IB_Positive.setVisibility(View.VISIBLE);
            IB_Negative.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.LL_Negative).setVisibility(View.VISIBLE);
        }else{
            IB_Positive.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.LL_Negative).setVisibility(View.GONE);
        }
    }
    public void setPositiveText(String msg) {
        TextView textView = (TextView) dialog.findViewById(R.id.TV_Positive);
        // A null text hides only the label; the positive row keeps its current visibility.
        if(msg == null){
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(msg);
            dialog.findViewById(R.id.LL_Positive).setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeText(int resString){
        setNegativeText(context.getString(resString));
    }

    public void setNegativeText(String msg) {
        TextView textView = (TextView) dialog.findViewById(R.id.TV_Negative);
        if(msg == null){
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(msg);
            dialog.findViewById(R.id.LL_Negative).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Default positive action; an override that calls super keeps the dismiss, as
     * Activity_OtherLogin does before its logout steps.
     */
    protected void ok_BtnkListener() {
        dismiss();
    }

    /**
     * Default negative action, reached only when openTwo(true) or a negative setter has made the
     * button's row visible.
     */
    protected void cancal_BtnListener() {
        dismiss();
    }

    public void setDialogBackgroundColor(int color) {
        // For example Color.argb(178, 0, 0, 0) from Activity_OtherLogin gives black at about 70
        // percent opacity behind the content.
        dialog.findViewById(R.id.RL).setBackgroundColor(color);
    }
    public static int getStatusBarHeight(Context context) {
    	int result = 0;
        // Looks up the platform status bar dimension by name and returns 0 when it does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
