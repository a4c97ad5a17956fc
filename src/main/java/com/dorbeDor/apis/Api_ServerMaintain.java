/*
 * Checks a remote maintenance schedule and, when the current time falls inside it, replaces the
 * app's task with the Construction screen. Each constructor stores the context and immediately
 * calls getData, which fetches the schedule JSON on the thread pool. The callback shows a retry
 * dialog on timeout or a notice on unknown host; otherwise it reads android_Member's date1, date2,
 * msg and title. Outside the window it calls doOther, which is empty here so subclasses can supply
 * their own step. If the JSON cannot be parsed, the maintenance page opens as long as a network is
 * active.
 */
package com.dorbeDor.apis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mitevio.mobile.Construction;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.GetApi;
import com.dorbeDor.api_method.Post_method;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_ServerMaintain {

    /**
     * 不會傳的Constructor
     *
     * @param mContext
     */
    public Api_ServerMaintain(Context mContext) {
        this.mContext = mContext;
        getData();
    }


    /**
     * 一律開啟維修頁的Constructor
     *
     * @param mContext
     * @param bol
     */
    public Api_ServerMaintain(Context mContext, boolean bol) {
        this.mContext = mContext;
        // Set before getData, so a parsable response opens the maintenance page whatever the
        // schedule says.
        tryBoolean = true;
        getData();
    }

    Context mContext;
    /**
     * False from the one-argument constructor, so only the time window decides.
     */
    boolean tryBoolean = false;


    /**
     * 取得資料
     */
    public void getData() {


        Post_method Post_method = new Post_method() {

            @Override
            public void method_OK(String result) {


                // These literal result strings are treated as transport failures and never parsed
                // as JSON.
                if (result.equals("TimeoutException")) {
                    showTimeout();
                    return;
                }

                if (result.equals("UnknownHostException")) {
                    showNoConnection();
                    return;
                }

                try {


                    JSONObject object2 = new JSONObject(result);
                    // A response without an android_Member object throws JSONException and takes
                    // the parse-failure path below.
                    JSONObject object = object2.getJSONObject("android_Member");


                    //設定時間格式，並取得資料
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    Date date1 = simpleDateFormat.parse(object.getString("date1"));
                    // Both bounds are strict: with date1 at 02:00 and date2 at 04:00 the same day,
                    // 03:00 shows maintenance, but exactly 02:00 or 04:00 does not.
                    Date date2 = simpleDateFormat.parse(object.getString("date2"));


                    //現在時間
                    Date date3 = new Date();

                    //過了開始時間和未到結束時間
                    if ((date3.getTime() > date1.getTime() && date3.getTime() < date2.getTime()) || tryBoolean) {

                        //維修頁
                        Intent intent_Maintais = new Intent(mContext, Construction.class);
                        Bundle bundle_Maintais = new Bundle();


                        //msg是空的，直接開啟維修頁
                        if ("".equals(object.getString("msg"))) {
                            // With an empty msg only bol=false is sent, so the page gets no title,
                            // times or message.
                            bundle_Maintais.putBoolean("bol", false);
                            intent_Maintais.putExtras(bundle_Maintais);
                            // NEW_TASK is needed because mContext need not be an Activity;
                            // CLEAR_TASK then removes the existing screens so Back cannot return
                            // to them.
                            intent_Maintais.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            //打開新Activity，關閉其他Activity
                            intent_Maintais.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent_Maintais);
                            return;
                        }

                        bundle_Maintais.putString("date1", object.getString("date1"));
                        bundle_Maintais.putString("date2", object.getString("date2"));
                        bundle_Maintais.putString("msg", object.getString("msg"));
                        bundle_Maintais.putString("title", object.getString("title"));
                        // bol is true only on this branch, where date1, date2, msg and title are
                        // also supplied.
                        bundle_Maintais.putBoolean("bol", true);
                        intent_Maintais.putExtras(bundle_Maintais);
                        intent_Maintais.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        //打開新Activity，關閉其他Activity
                        intent_Maintais.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent_Maintais);

                        return;
                    }
                    // Reached only when the response parses, the time is outside the window and
                    // tryBoolean is false.
                    doOther();


                } catch (JSONException e) {


                    //資料無法解析時，有網路就開啟維修頁
                    if (CheckNetwork()) {
                        // CheckNetwork shows its own dialog and returns false when offline, so
                        // this page opens only when some network is active.
                        Intent intent_Maintais = new Intent(mContext, Construction.class);
                        Bundle bundle_Maintais = new Bundle();
                        bundle_Maintais.putBoolean("bol", false);
                        intent_Maintais.putExtras(bundle_Maintais);
                        intent_Maintais.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        //打開新Activity，關閉其他Activity
                        intent_Maintais.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent_Maintais);
                    }

                    e.printStackTrace();

                } catch (ParseException e) {
                    // A bad time string is only logged; no screen opens and doOther is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void method_notConnection() {

            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_Timeout_OK() {

            }
        };
        HashMap<String, String> map = new HashMap<>();
        // The map is empty, so the request carries no parameters.
        GetApi GetAPI = new GetApi(mContext, "https://m.jobportal.example/server_maintain.json", map, Post_method);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        GetAPI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 逾時
     */
    private void showTimeout() {

        Dialog_B d = new Dialog_B(mContext) {
            @Override
            protected void ok_BtnkListener() {
                // OK calls getData again, which starts a fresh request with a new callback, so
                // each further timeout shows another dialog.
                super.ok_BtnkListener();

                //再重新連線
                getData();

            }

            @Override
            protected void cancal_BtnListener() {
                // Cancel adds nothing beyond the base handler: no request is repeated and doOther
                // is not called.
                super.cancal_BtnListener();


            }
        };
        d.setMessage("連線逾時\n" + "請確認網路狀態");
        d.setPositiveText("重試");
        d.setNegativeText("取消");
        // Alpha 178 of 255 gives roughly 70% opaque black behind the dialog.
        d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        // true pairs with the negative text set above; the single-button dialogs in this class
        // pass false.
        d.openTwo(true);
        d.show();
    }

    /**
     * 無網路
     */
    private void showNoConnection() {
        Dialog_B d = new Dialog_B(mContext) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
            }
        };
        // Unlike the timeout dialog, no retry handler is attached here.
        d.setMessage("沒有開啟網路\n" + "請確認網路狀態");
        d.setPositiveText("確認");
        d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        d.openTwo(false);
        d.show();
    }

    /**
     * 判斷是否有網路
     */
    private boolean CheckNetwork() {

        // getActiveNetworkInfo returns null when no network is active; any non-null result counts,
        // even one not yet fully connected.
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity.getActiveNetworkInfo() != null) {
            return true;
        } else {

            Dialog_B d = new Dialog_B(mContext) {
                @Override
                protected void ok_BtnkListener() {
                    // OK finishes the host screen, so mContext must be an Activity here or the
                    // cast throws ClassCastException.
                    super.ok_BtnkListener();
                    //處理完，在把Activity關閉
                    ((Activity) mContext).finish();
                }
            };
            d.setMessage("請先連線至網路");
            d.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            d.openTwo(false);
            d.show();
            // Returns false right after showing the dialog, so the caller skips the maintenance
            // page.
            return false;

        }
    }


    /**
     * 不在維修時間內時呼叫
     */
    protected void doOther() {

    }


}
