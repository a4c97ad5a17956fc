/*
 * Builds a full-screen translucent dialog from one layout that holds a positive and a negative
 * image button, up to three message views and a root RelativeLayout. The constructor builds every
 * view, and callers then use the setters to fill in text, images, visibility and backdrop colour
 * before calling show(). A positive tap calls ok_BtnkListener directly when show is false. When
 * show is true, it first opens a Dialog_ask_like_service_Dialog, and only when that dialog
 * dismisses does it close this one and run ok_BtnkListener. Subclasses override ok_BtnkListener
 * and cancal_BtnListener, and both default to dismiss(). The isCancel flag decides whether a root
 * tap or a cancel event closes the dialog.
 */
package com.dorbeDor.Tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;

public class Dialog_C{
    Context context;
    Dialog dialog;
    /**
     * False by default, so root taps and the cancel callback do nothing until isCancelable(true)
     * is called.
     */
    boolean isCancel=false;
    Dialog_C thisDialog;
    ImageButton IB_Positive,IB_Negative;
    TextView TV_Message,TV_Message2;
    RelativeLayout.LayoutParams params;
    /**
     * show chooses whether the positive click goes through the ask dialog first; send_job is only
     * handed on to that dialog.
     */
    boolean show,send_job;

    public Dialog_C(Context context,boolean show,boolean send_job) {
        this.context=context;
        thisDialog=this;
        this.show=show;
        this.send_job=send_job;
        // init runs inside the constructor, so every view lookup used by the setters works as soon
        // as the object exists.
        init();
    }
    private void init(){


        // The translucent no-title theme lets the root layout's own background, set by
        // setDialogBackgroundColor, act as the full-screen backdrop.
        dialog=new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(R.layout.dialog_b);

        IB_Positive=dialog.findViewById(R.id.IB_Positive);
        IB_Positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show false means a direct positive action; show true defers it until the ask
                // dialog closes.
                if(!show){
                    ok_BtnkListener();
                }else{
                    new Dialog_ask_like_service_Dialog(context,send_job){
                        @Override
                        public void dismiss() {
                            super.dismiss();
                            Dialog_C.this.dialog.dismiss();
                            Dialog_C.this.ok_BtnkListener();
                        }
                    }.show();
                }


            }
        });
        IB_Negative=(ImageButton) dialog.findViewById(R.id.IB_Negative);
        IB_Negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancal_BtnListener();
            }
        });
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.RL);
        // Adds the status-bar height to the existing top padding so content in a full-screen
        // window is pushed below the status bar. If the height lookup returns 0, the padding is
        // unchanged.
        rl.setPadding(rl.getPaddingLeft(),rl.getPaddingTop()+getStatusBarHeight(context),rl.getPaddingRight(),rl.getPaddingBottom());

        // Only taps that no child view consumes reach this listener, and they close the dialog
        // only when isCancel is true.
        dialog.findViewById(R.id.RL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCancel){
                    dismiss();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (isCancel) {
                    dismiss();
                }
            }
        });
    }
    public void show(){
        // Dialog.show can throw, for example when the host activity is already finishing. The
        // exception is printed and swallowed, so the caller sees no error.
        try{
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void dismiss(){
        Log.d("asd", "dismiss: ");
        dialog.dismiss();
    }
    /**
     * 點擊DILOG 以外是否可以取消DIALOG
     */
    public void isCancelable(boolean iscancel){
        // The flag covers root taps, and setCancelable covers the back key and outside touches, so
        // both follow one setting.
        this.isCancel=iscancel;
        dialog.setCancelable(iscancel);
    }
    /**
     * 設定確定按鈕顯示圖片R.drawable
     * @param resId 圖片號碼
     */
    public void setPositive_BackgroundResource(int resId){
        IB_Positive.setBackgroundResource(resId);
        IB_Positive.setVisibility(View.VISIBLE);
        // The container is revealed too, because showing only the button would stay hidden if its
        // parent is gone.
        dialog.findViewById(R.id.LL_Positive).setVisibility(View.VISIBLE);
    }
    public void setNegative_BackgroundResource(int resId){
        IB_Negative.setBackgroundResource(resId);
        IB_Negative.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.LL_Negative).setVisibility(View.VISIBLE);
    }

    /**
     * 設定Message
     * @param Message 訊息，如果設為NULL就會把該區塊隱藏
     */
    public void setMessage(String Message){
        // The view is looked up again on every call and cached in TV_Message.
        TV_Message=(TextView) dialog.findViewById(R.id.TV_Message);
        TV_Message.setVisibility(Message==null?View.GONE:View.VISIBLE);
        TV_Message.setText(Message);
    }
    /**
     * 設定Message
     * @param resId 字串號碼，用R.string
     */
    public void setMessage(int resId){
        // context.getString throws Resources.NotFoundException for an unknown id.
        setMessage(context.getString(resId));
    }
    /**
     * 設定Message
     * @param Message_2 訊息，如果設為NULL就會把該區塊隱藏
     */
    public void setMessage2(String Message_2){
        TV_Message2=(TextView) dialog.findViewById(R.id.TV_Message2);
        TV_Message2.setVisibility(Message_2==null?View.GONE:View.VISIBLE);
        TV_Message2.setText(Message_2);
    }
    public void setMessage3(String Message_2){
        // Writes into the TV_Message3 view but stores it in the TV_Message2 field, so after this
        // call that field refers to the third view.
        TV_Message2=(TextView) dialog.findViewById(R.id.TV_Message3);
        TV_Message2.setVisibility(Message_2==null?View.GONE:View.VISIBLE);
        TV_Message2.setText(Message_2);
    }

    /**
     * 設定確定按鈕文字，null不顯示
     * @param resId
     */
    public void setPositiveText(int resId){
        setPositiveText(context.getString(resId));
    }
    /**
     * true makes both image buttons visible without touching their containers. false shows the
     * positive button and hides the whole negative container.
     */
    public void openTwo(boolean a){
        if (a){
            IB_Positive.setVisibility(View.VISIBLE);
            IB_Negative.setVisibility(View.VISIBLE);
        }else{
            IB_Positive.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.LL_Negative).setVisibility(View.GONE);
        }

    }
    public void setPositiveText(String text){
        TextView TV_Positive=(TextView) dialog.findViewById(R.id.TV_Positive);
        // null hides only the text view and leaves LL_Positive as it was; any other text also
        // reveals the container.
        if(text==null){
            TV_Positive.setVisibility(View.GONE);
        }else{
            TV_Positive.setVisibility(View.VISIBLE);
            TV_Positive.setText(text);
            dialog.findViewById(R.id.LL_Positive).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定取消按鈕文字，null不顯示
     * @param resId
     */
    public void setNegativeText(int resId){
        setNegativeText(context.getString(resId));
    }
    public void setNegativeText(String text){
        TextView TV_Negative=(TextView) dialog.findViewById(R.id.TV_Negative);
        // Same rule as setPositiveText: null hides just the label, and other text shows both the
        // label and LL_Negative.
        if(text==null){
            TV_Negative.setVisibility(View.GONE);
        }else{
            TV_Negative.setVisibility(View.VISIBLE);
            TV_Negative.setText(text);
            dialog.findViewById(R.id.LL_Negative).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 背影顏色
     * @param color 色碼或是Color.argb(alpha, red, green, blue)
     */
    public void setDialogBackgroundColor(int color){
        RelativeLayout RL=(RelativeLayout) dialog.findViewById(R.id.RL);
        RL.setBackgroundColor(color);
    }
    // IB_Positive按鈕
    protected void ok_BtnkListener() {
        // Default behaviour; an override that calls super keeps the dismissal.
        dismiss();
    }
    // IB_Negative按鈕
    protected void cancal_BtnListener() {
        dismiss();
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name. getIdentifier returns 0 when it is absent, so the
        // method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
