/*
 * Completes login through a two-request handshake on the FirstSign endpoint, then runs the
 * post-login chain once the server returns an API key. The first request carries only the app
 * version and yields a timestamp ts. getkey then sends a second request with a digest over stored
 * values and ts, relying on Api_FirstLogin having stored the mixed id, sign id and msg. On success
 * it stores the key, starts logging, push registration, the server list, the hidden-company fetch
 * and a home-screen broadcast, and uploads locally saved jobs.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorbeDor.Database.SaveJobModel;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.PostServerList;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.gcm.gcm_regist;
import com.dorbeDor.global.SP_First_Use;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_FirstSign {
    SP_Mem_States sp;

    public Api_FirstSign(final Context mContext, final Post_method postMethod) {
        sp = new SP_Mem_States(mContext);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("version", "2.001.001.AC");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This request has no caller callback, and its onPostExecute skips super, so the reply
        // reaches only getkey.
        new PostJsonApi(mContext, global.ServerIP + "v1/FirstSign", jobj) {
            @Override
            protected void onPostExecute(String s) {
                getkey(mContext, s, postMethod);
            }
        }.execute();
    }

    private void getkey(final Context mContext, final String s, final Post_method postMethod) {
        try {
            JSONObject jo = new JSONObject(s);
            JSONObject jobj = new JSONObject();
            jobj.put("id", sp.getmsg());
            // rd is global.getrd applied to the upper-cased mixed id, the sign id and the server
            // ts, concatenated in that order. The same ts is sent alongside it.
            jobj.put("rd", global.getrd(sp.getMixId().toUpperCase() + sp.get_sign_id() + jo.getString("ts")));
            jobj.put("ts", jo.getString("ts"));
            jobj.put("version", "2.001.001.AC");


            // The caller's postMethod is attached to this second request, so it hears about the
            // key exchange rather than the timestamp fetch.
            new PostJsonApi(mContext, global.ServerIP + "v1/FirstSign", jobj, postMethod) {
                @Override
                protected void onPostExecute(String key) {
                    super.onPostExecute(key);
                    try {
                        JSONObject jok = new JSONObject(key);
                        // A reply carrying ErrorMessage skips the whole chain, and no key is
                        // stored.
                        if (!jok.has("ErrorMessage")) {
                            sp.setKey(jok.getString("key"));
                            /* 第一次登入時要執行 */
                            if (new SP_First_Use(mContext).is_first_login()) {
                                new Api_Log(mContext).init();
                            }
                            new gcm_regist(mContext); /* gcm推播註冊 */
                            new PostServerList(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            /* 通知首頁登入完成 */
                            Intent intent = new Intent("Activity_Home.Receiver");
                            intent.putExtra("login", true);
                            mContext.sendBroadcast(intent);

                            new Api_HidePData(mContext).login();

                            DBUtility dbUtility = new DBUtility(mContext);
                            ArrayList<SaveJobModel> list = dbUtility.getSaveJobList();
                            // Saved jobs are sent as two parallel arrays, where index i of
                            // jobidary pairs with index i of subidary. For example, rows (A,1) and
                            // (B,2) send [A,B] and [1,2].
                            if (list.size() > 0) {
                                /* jobid 與 subid 分開放入陣列送出 */
                                JSONArray jobidary = new JSONArray();
                                JSONArray subidary = new JSONArray();

                                for (int i = 0; i < list.size(); i++) {
                                    jobidary.put(list.get(i).p_id);
                                    subidary.put(list.get(i).sub_id);
                                }

                                // The helper stays open until a callback closes it, because the
                                // table is cleared only after the server accepts the upload. On a
                                // timeout or a lost connection the rows remain for the next login.
                                new Api_Action(mContext, false, jobidary, subidary, new Post_method() {
                                    @Override
                                    public void method_Timeout_OK() {
                                        dbUtility.close();
                                    }

                                    @Override
                                    public void method_Timeout_Cancel() {
                                        dbUtility.close();
                                    }

                                    @Override
                                    public void method_notConnection() {
                                        dbUtility.close();
                                    }

                                    @Override
                                    public void method_OK(String s) {
                                        /* 同步完成後把資料清空 */
                                        dbUtility.DelSaveJobTable();
                                        dbUtility.close();
                                    }
                                });
                            } else {
                                // With nothing to send, the helper is closed here; otherwise it
                                // is closed when the sync request succeeds or fails.
                                dbUtility.close();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
