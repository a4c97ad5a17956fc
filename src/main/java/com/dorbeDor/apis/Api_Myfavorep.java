/*
 * Works the "myfavorep" endpoint on global.ServerIP: one constructor requests a page of the list,
 * the other adds or removes a favourite and keeps the local IM list in step. For add or remove,
 * the reply is checked before the caller's Post_method sees it: a server error message is shown in
 * a dialog and the caller gets "Error", while a success message updates the chat's favourite flag
 * in DBUtilityIMList. Transport results pass through unchanged.
 */
package com.dorbeDor.apis;

import android.content.Context;
import android.graphics.Color;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.global.global;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_Myfavorep
{
    public Api_Myfavorep(Context context,int epage,int epagesize,Post_method post_method)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            // Sends action "list" with the page as a JSON number.
            postObject.put("action", "list");
            postObject.put("page",epage);
            new PostJsonApi(context, global.ServerIP + "myfavorep", postObject, post_method).execute("");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    public Api_Myfavorep(final Context context, boolean isAdd_or_Remove, String p_sub_id, String sub_id, String reply_type, String p_id, final String chat_id, Post_method post_method)
    {
        JSONObject postobject = new JSONObject();
        try
        {
            // true means the item is currently a favourite and removes it ("del"); false adds it.
            String action = (isAdd_or_Remove)?"del":"add";
            postobject.put("action", action);
            postobject.put("p_sub_id", p_sub_id);
            postobject.put("sub_id", sub_id);
            postobject.put("reply_type", reply_type);
            postobject.put("p_id", p_id);
            postobject.put("chat_id", chat_id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Sits outside the try, so it is sent even if building the body failed.
        new PostJsonApi(context, global.ServerIP+"myfavorep", postobject,post_method)
        {
            @Override
            protected void onPostExecute(String strJson)
            {

                try
                {
                    JSONObject jsonObject = new JSONObject(strJson);
                    // A reply without an ErrorMessage key throws here and ends in the catch below,
                    // where the caller gets "Error".
                    String ErrorMessage = jsonObject.getString("ErrorMessage");
                    if(ErrorMessage.length()>0)
                    {
                        // The caller receives "Error" instead of the reply, and the server's text
                        // is shown in a dialog whose positive button just closes it.
                        super.onPostExecute("Error");
                        Dialog_B dialog_b = new Dialog_B(context)
                        {
                            @Override
                            protected void ok_BtnkListener()
                            {
                                super.ok_BtnkListener();
                                dismiss();
                            }
                        };
                        dialog_b.openTwo(false);
                        dialog_b.setMessage(ErrorMessage);
                        dialog_b.setPositive_BackgroundResource(R.drawable.btn01_02);
                        dialog_b.setPositiveText(R.string.OK);
                        dialog_b.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dialog_b.show();
                    }
                    else
                    {
                        super.onPostExecute(strJson);

                        // These texts mean "added successfully" and "deleted successfully"; the
                        // chat's favourite flag becomes 1 or 0 for chat_id, and any other msg
                        // leaves the local list as it is.
                        if ("新增成功".equals(jsonObject.opt("msg")))
                        {
                            DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(context);
                            dbUtilityIMList.setIs_favor_chat(1, chat_id);
                            dbUtilityIMList.close();
                        }
                        else if ("刪除成功".equals(jsonObject.opt("msg")))
                        {
                            DBUtilityIMList dbUtilityIMList = new DBUtilityIMList(context);
                            dbUtilityIMList.setIs_favor_chat(0, chat_id);
                            dbUtilityIMList.close();
                        }
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    // Non-JSON results such as "yes123_Timeout" and "notConnection" are passed on
                    // as they are; anything else becomes "Error".
                    super.onPostExecute("yes123_Timeout".equals(strJson) || "notConnection".equals(strJson) ? strJson : "Error");
                }
            }//end onPostExecute
        }.execute("");
    }
}
