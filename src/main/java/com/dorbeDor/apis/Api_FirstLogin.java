/*
 * Performs the first login request. The typed account and password are converted to half-width and
 * sent with the CPU ABI and total RAM. A success reply has its identifiers stored in
 * SP_Mem_States, and if the account differs from the stored one, the old login state, message
 * table and search table are wiped first. Api_FirstSign later reads the stored mixed id, msg and
 * sign id to build its signed request, so this step must succeed before that one runs.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.os.Build;

import com.dorbeDor.Database.DB_message;
import com.dorbeDor.Search.DBUtility;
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

public class Api_FirstLogin {

    SP_Mem_States sp;

    public Api_FirstLogin(final Context mContext, final String username, final String password, final Post_method postMethod) {
        sp = new SP_Mem_States(mContext);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("os", "android");
            jobj.put("action", 1);
            // The same BtoS forms are compared and stored in the callback, so full-width input
            // logs in as its half-width equivalent.
            jobj.put("id", BtoS(username));
            jobj.put("pwd", BtoS(password));
            jobj.put("cpu", Build.CPU_ABI);
            jobj.put("mem", getTotalRAM());

            new PostJsonApi(mContext, global.ServerIP + "v1/FirstLogin", jobj, postMethod, true) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        JSONObject jo = new JSONObject(s);
                        // Only code "0" counts as success, and any other code leaves stored state
                        // untouched. A reply that is not JSON, or lacks a key read here, ends in
                        // the logged JSONException, possibly after some values were already
                        // written.
                        if (jo.getString("code").equals("0")) {
                            if (!BtoS(username).equals(sp.getid())) {
                                /* 帳號不同時先清除登入資料 */
                                new SP_Mem_States(mContext).logout();
                                new DB_message(mContext).DelTable();
                                DBUtility db = new DBUtility(mContext);
                                db.DelTable();
                                db.close();
                            }

                            sp.setid(BtoS(username));
                            sp.setpwds(BtoS(password));
                            sp.setMixId(jo.getString("id"));
                            sp.setmsg(jo.getString("msg"));
                            sp.setSip_number(jo.getString("sip_number"));
                            sp.set_sign_id(jo.getString("signid"));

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

    /**
     * Returns the number on the first line of /proc/meminfo. For example, "MemTotal: 3858284 kB"
     * gives 3858284.0 in kilobytes, because the loop keeps the last run of digits. An IOException
     * leaves the result at 0.
     */
    private double getTotalRAM() {
        RandomAccessFile reader = null;
        String load = null;
        double totRam = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            totRam = Double.parseDouble(value);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return totRam;
    }

    /* 全型不能認證 */
    private String BtoS(String txt) {
        // Maps the full-width forms U+FF01 to U+FF5E to ASCII by subtracting 65248, and turns the
        // ideographic space into a normal space. For example, full-width A (65313) becomes 'A'
        // (65). Each match is replaced everywhere in the string at once, and an empty string comes
        // back unchanged.
        char[] cArray = txt.toCharArray();
        for (char temp : cArray) {
            txt = txt.replaceAll("　", " ");
            if (temp >= 65281 && temp <= 65374)
                txt = txt.replace(temp, (char) (temp - 65248));
        }
        return txt;
    }

}
