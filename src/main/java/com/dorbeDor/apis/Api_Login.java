/*
 * Performs the v2 login call and applies its outcome to locally stored session state. Username and
 * password are converted from full-width to half-width characters before being sent and stored,
 * and the body also carries the device's CPU ABI and total RAM from /proc/meminfo. When the reply
 * arrives, code "0" records the session and clears the previous account's data if a different
 * account logs in, while codes "7" and "8" open the verification screen with different
 * verification types. The caller's Post_method is handed to PostJsonApi, and the parent
 * onPostExecute runs before this handling.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorbeDor.Database.DB_message;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.Verification.Activity_Verification;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_Login
{

    SP_Mem_States sp;

    /**
     * The request starts inside the constructor; the sp field created here is what the response
     * handler later writes to.
     */
    public Api_Login(Context context, final String Username, final String Password, Post_method post_method)
    {
        sp = new SP_Mem_States(context);
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("os", "android");
            postObject.put("action", 1);
            postObject.put("id", BtoS(Username));
            postObject.put("pwd", BtoS(Password));
            postObject.put("cpu",  Build.CPU_ABI);
            postObject.put("mem",  getTotalRAM());
            new PostJsonApi(context, global.ServerIP + "v2/Login", postObject, post_method, true) {

                @Override
                protected void onPostExecute(String strJson)
                {
                    // Runs the parent handling first, before the stored session is changed below.
                    super.onPostExecute(strJson);
                    try {
                        JSONObject Object = new JSONObject(strJson);
                        String code = Object.getString("code");
                        // Code "0" is success. The converted username is compared with the stored
                        // id; on a switch of account, browsed jobs are cleared only if someone was
                        // logged in before (non-empty stored id), then the old session and stored
                        // messages are wiped before the new values are saved.
                        if (code.equals("0")) {
                            /**驗證成功*/
                            if (!BtoS(Username).equals(sp.getid())) {
                                //換登入帳號時，刪除登入後存在資料庫裡的訊息
                                if (sp.getid().length() != 0) {
                                    //如果原本有登入，則清空瀏覽過的工作
                                    DBUtility dbUtility = new DBUtility(context);
                                    dbUtility.DelTable();
                                    dbUtility.close();
                                }
                                new SP_Mem_States(context).logout();
                                new DB_message(context).DelTable();
                            }
                            // Saves the credentials converted the same way as sent, plus id, msg,
                            // signid and sip_number from the reply; a missing key throws
                            // JSONException, which stops the remaining saves.
                            sp.setid(BtoS(Username));
                            sp.setpwds(BtoS(Password));
                            sp.setMixId(Object.getString("id"));
                            sp.setmsg(Object.getString("msg"));
                            sp.set_sign_id(Object.getString("signid"));
                            sp.setSip_number(Object.getString("sip_number"));

                        }
                        else if (Object.getString("code").equals("7")) {
                            // Code "7" starts verification with type BWP, passing the mobile
                            // number (reply key "mobil"), the server id and the converted
                            // password.
                            Intent intent = new Intent(context, Activity_Verification.class);
                            intent.putExtra("VTYPE", Activity_Verification.VTYPE.BWP);
                            intent.putExtra("mobile", Object.getString("mobil"));
                            intent.putExtra("id", Object.getString("id"));
                            intent.putExtra("password", BtoS(Password));
                            context.startActivity(intent);
                        }
                        else if (Object.getString("code").equals("8")) {
                            // Code "8" opens the same screen with type LOGIN; any other code
                            // leaves stored state untouched.
                            Intent intent = new Intent(context, Activity_Verification.class);
                            intent.putExtra("VTYPE", Activity_Verification.VTYPE.LOGIN);
                            intent.putExtra("mobile", Object.getString("mobil"));
                            intent.putExtra("id", Object.getString("id"));
                            intent.putExtra("password", BtoS(Password));
                            context.startActivity(intent);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }.execute("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads only the first line of /proc/meminfo, which on Linux is the MemTotal line in kB, and
     * keeps the last run of digits; "MemTotal: 3859232 kB" gives 3859232.0. An IOException returns
     * 0.
     */
    private double getTotalRAM() {
        double totRam = 0;
        try
        { RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r"); String load = reader.readLine(); // Get the Number value from the string
            Pattern p = Pattern. compile ("(\\d+)"); Matcher m = p.matcher(load); String value = ""; while (m.find()) { value = m.group(1); } reader.close(); totRam = Double. parseDouble (value); } catch (IOException ex) { ex.printStackTrace(); }
        return totRam;
    }

    /**
     * Converts full-width characters to their ASCII forms: the ideographic space becomes a plain
     * space and each char in U+FF01..U+FF5E is shifted down by 0xFEE0, so 'Ａ' (U+FF21) becomes 'A'
     * (U+0041) and '１' becomes '1'. The loop walks the original characters while s is rewritten,
     * and replace swaps every occurrence of that char at once.
     */
    private String BtoS(String s)
    {
        for (char c : s.toCharArray())
        {
            // Runs on every pass; after the first it finds nothing left to replace.
            s = s.replaceAll("　", " ");
            if (0xff01 <= c && c <= 0xff5e)
                s = s.replace(c, (char)(c - 0xfee0));
        }
        return s;
    }

}
