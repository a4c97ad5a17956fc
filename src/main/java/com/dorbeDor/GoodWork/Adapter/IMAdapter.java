/*
 * Shows the chat list in a RecyclerView, one row per IM_List conversation, from the list given to
 * the constructor or later reloaded from the local DBUtilityIMList store. Each row shows the
 * company, the job, an icon chosen by trans_type, the unread count, the last message and its date.
 * For conversations that are not service chats, the first Take_sub sub-chat fills the main row and
 * each further sub-chat gets its own inflated row below it. The block, delete and favorite buttons
 * send requests through Post_method callbacks, with findJob.viewLoading() before the request and
 * findJob.viewfinish() in each reply path. On success, the adapter either changes flags on the
 * objects it already holds or reloads the whole list from the database, then redraws every row.
 * Tapping a row opens Activity_IM with the conversation's fields as extras.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.GoodWork.Interface_View_Loading;
import com.dorbeDor.GoodWork.ViewHolder.IMViewHolder;
import com.dorbeDor.Gson.Take_sub;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Myfavorep;
import com.dorbeDor.apis.IM_Api_Message;
import com.dorbeDor.global.SP_Setting_States;
import com.dorbeDor.imData.IM_List;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Rows being shown. funImReload and postDelete replace this reference with a fresh database
     * list, so afterwards it may not be the list passed to the constructor.
     */
    List<IM_List> imData;
    /**
     * Shows and hides a loading view around each server request made from a row button.
     */
    Interface_View_Loading findJob;

    /**
     * Keeps the given list by reference; the adapter reads it directly and does not copy it.
     */
    public IMAdapter(Context mContext, Interface_View_Loading findJob, List<IM_List> data) {
        this.mContext = mContext;
        this.findJob = findJob;
        this.imData = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_im_list, parent, false);
        return new IMViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IMViewHolder) {
            IMViewHolder viewHolder = (IMViewHolder) holder;
            setIMView(viewHolder, imData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return imData.size();
    }

    /**
     * Reads the current chat list from the local database, closes that connection, and redraws
     * every row with the new list.
     */
    public void funImReload() {
        DBUtilityIMList db = new DBUtilityIMList(mContext);
        imData = db.getList();
        db.close();
        notifyDataSetChanged();
    }

    /**
     * Sets the row from the conversation's own fields first. Then, for a non-service chat with
     * sub-chats, the first sub-chat overwrites the name, count, message and date. Click listeners
     * are attached only in that sub-chat loop, so service chats and chats with an empty lists get
     * no click actions.
     */
    private void setIMView(IMViewHolder viewHolder, IM_List tmpObject) {

        viewHolder.TV_Company.setText(tmpObject.p_name);

        // A closed job gets the IM_Job_Close string in front of job_mode3; an open one shows
        // job_mode3 alone.
        viewHolder.TV_Job.setText((tmpObject.isClose ? mContext.getString(R.string.IM_Job_Close) : "")
                + tmpObject.job_mode3);

        // icon
        switch (tmpObject.trans_type) {
            // trans_type 4 and 7 share one icon. Any trans_type other than 2, 3, 4 or 7 shows no
            // icon.
            case 4:
            case 7:
                viewHolder.IV_Job.setImageResource(R.drawable.icon01_07_on);
                break;

            case 3:
                viewHolder.IV_Job.setImageResource(R.drawable.icon01_06_on);
                break;

            case 2:
                viewHolder.IV_Job.setImageResource(R.drawable.icon01_05_on);
                break;

            default:
                viewHolder.IV_Job.setImageDrawable(null);
                break;
        }

        // A row with a prefix and an empty job_mode3 becomes a single line of text. The prefix is
        // drawn in #e40077 and p_name in black through HTML font tags, and the company, job and
        // control views are hidden.
        if (tmpObject.prefix != null && tmpObject.prefix.length() > 0 && tmpObject.job_mode3.equals("")) {
            viewHolder.RL_Control.setVisibility(View.GONE);
            viewHolder.TV_Company.setVisibility(View.GONE);
            viewHolder.LL_Job.setVisibility(View.GONE);
            String htmlStr = "<font color=#e40077>" + tmpObject.prefix + "</font><font color=#000000>";
            viewHolder.TV_yes123.setText(Html.fromHtml(htmlStr + tmpObject.p_name + "</font>"));
        } else {
            // A recycled row may come from a prefix row, so its hidden views are shown again.
            viewHolder.RL_Control.setVisibility(View.VISIBLE);
            viewHolder.TV_Company.setVisibility(View.VISIBLE);
            viewHolder.LL_Job.setVisibility(View.VISIBLE);
            viewHolder.TV_yes123.setText("");
            viewHolder.TV_Company_Who.setText(tmpObject.name);
        }

        // count
        if (tmpObject.unread == 0) {
            viewHolder.TV_Count.setVisibility(View.GONE);
        } else {
            viewHolder.TV_Count.setVisibility(View.VISIBLE);
            // Counts above 99 are capped at "99": unread 150 shows "99", unread 7 shows "7".
            viewHolder.TV_Count.setText(tmpObject.unread <= 99 ? String.valueOf(tmpObject.unread) : "99");
        }

        // talk_text
        if (tmpObject.talk_text != null) {
            // The stored text marks line breaks as "{{<br>}}", and these become real newlines for
            // display.
            viewHolder.TV_Message.setText(tmpObject.talk_text.replace("{{<br>}}", "\n"));
        }

        // Date
        if (tmpObject.create_timestamp > 0) {
            Date_Obj da = new Date_Obj();
            viewHolder.TV_Date.setText(da.IMlist(tmpObject.create_timestamp));
            viewHolder.TV_Date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.TV_Date.setVisibility(View.INVISIBLE);
        }

        // One full-width, wrap-height params object is shared by every extra sub-chat row added
        // below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A recycled row still holds the extra rows of its last bind.
        viewHolder.LL_More.removeAllViews();
        // A recycled row may still hold the listeners of its last bind.
        viewHolder.IV_Block.setOnClickListener(null);
        viewHolder.IV_Delete.setOnClickListener(null);
        viewHolder.IV_Save.setOnClickListener(null);
        viewHolder.LL.setOnClickListener(null);
        // Service conversations skip the sub-chat loop, so they show only the fields set above.
        if (!tmpObject.isService) {
            for (int i = 0; i < tmpObject.lists.size(); i++) {
                Take_sub tmpObject2 = tmpObject.lists.get(i);
                // The first sub-chat is drawn into the main row itself, replacing the
                // conversation-level name, count, message and date set above.
                if (i == 0) {
                    // The label is "sub_dep - name", or just the name when sub_dep is empty. For
                    // example, sub_dep "HR" and name "N" give "HR - N".
                    viewHolder.TV_Company_Who.setText((tmpObject2.getSub_dep().equals("") ? "" : tmpObject2.getSub_dep() + " - ") + tmpObject2.getName());
                    // A count below 1 hides the badge; the text is still set on the next line but
                    // stays invisible.
                    if (tmpObject2.getUnread() < 1) {
                        viewHolder.TV_Count.setVisibility(View.GONE);
                    } else {
                        viewHolder.TV_Count.setVisibility(View.VISIBLE);
                    }
                    viewHolder.TV_Count.setText(tmpObject2.getUnread() <= 99 ? String.valueOf(tmpObject2.getUnread()) : "99");
                    viewHolder.TV_Message.setText(tmpObject2.getTalk_text() == null ? null : tmpObject2.getTalk_text().replace("{{<br>}}", "\n"));
                    if (tmpObject2.getCreate_timestamp() > 0) {
                        Date_Obj da = new Date_Obj();
                        viewHolder.TV_Date.setText(da.IMlist(tmpObject2.getCreate_timestamp()));
                        viewHolder.TV_Date.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.TV_Date.setVisibility(View.INVISIBLE);
                    }

                    //封鎖
                    if (tmpObject.IsBlockEP) {
                        viewHolder.IV_Block.setImageResource(R.drawable.icon_block_touch);
                    } else {
                        viewHolder.IV_Block.setImageResource(R.drawable.icon_block_normal);
                    }

                    //收藏
                    if (tmpObject2.isIs_favor_chat()) {
                        viewHolder.IV_Save.setImageResource(R.drawable.icon_save_touch);
                    } else {
                        viewHolder.IV_Save.setImageResource(R.drawable.icon_save_normal);
                    }

                    // Passes the current block state, and postBlock applies the reply to every row
                    // with the same p_id.
                    viewHolder.IV_Block.setOnClickListener(v -> postBlock(tmpObject.p_id, tmpObject.p_name, tmpObject.IsBlockEP));

                    // Deleting asks for confirmation first. OK deletes this sub-chat's chat;
                    // Cancel only closes the dialog.
                    viewHolder.IV_Delete.setOnClickListener(v -> {
                        Dialog_B showDialog = new Dialog_B(mContext) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                postDelete(tmpObject, tmpObject2);
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                                this.dismiss();
                            }
                        };

                        String message = "是否刪除";
                        showDialog.setMessage(message);
                        showDialog.setMessage2(tmpObject.job_mode3);
                        showDialog.setMessage3(tmpObject2.getName());
                        showDialog.setPositiveText("確定");
                        showDialog.setNegativeText("取消");
                        // Dims what is behind the dialog with black at alpha 178 of 255, about 70
                        // percent.
                        showDialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        showDialog.openTwo(true);
                        showDialog.show();
                    });
                    // Toggles the favorite flag of this sub-chat only, not of the whole
                    // conversation.
                    viewHolder.IV_Save.setOnClickListener(v -> postFavorite(tmpObject, tmpObject2));

                    // Tapping the main row opens the chat of the first sub-chat.
                    viewHolder.LL.setOnClickListener(v -> intentIM(tmpObject, tmpObject2));

                } else {
                    // Every sub-chat after the first gets a freshly inflated row in LL_More, which
                    // was emptied above, so rebinding does not stack copies.
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent; its layout params come from the shared params in
                    // addView.
                    View ll = inflater.inflate(R.layout.listview_im_list_more, null, false);
                    // A closed conversation greys out the extra row: background RGB 238 and text
                    // RGB 153.
                    if (tmpObject.isClose) {
                        ll.setBackgroundColor(Color.rgb(238, 238, 238));
                        TextView TVTitle = ll.findViewById(R.id.TV_Company_Who);
                        TVTitle.setTextColor(Color.rgb(153, 153, 153));
                        TVTitle = ll.findViewById(R.id.TV_Message);
                        TVTitle.setTextColor(Color.rgb(153, 153, 153));
                        TVTitle = ll.findViewById(R.id.TV_Date);
                        TVTitle.setTextColor(Color.rgb(153, 153, 153));

                    }
                    viewHolder.LL_More.addView(ll, params);

                    ((TextView) ll.findViewById(R.id.TV_Company_Who)).setText((tmpObject2.getSub_dep().equals("") ? "" : tmpObject2.getSub_dep() + " - ") + tmpObject2.getName());
                    ((TextView) ll.findViewById(R.id.TV_Count)).setText(tmpObject2.getUnread() <= 99 ? String.valueOf(tmpObject2.getUnread()) : "99");
                    // Extra rows hide a zero count with INVISIBLE rather than GONE, so the count
                    // keeps its space. Since each extra row is new on every bind, it never needs
                    // to be made visible again.
                    if (tmpObject2.getUnread() < 1) {
                        ll.findViewById(R.id.TV_Count).setVisibility(View.INVISIBLE);
                    }
                    ((TextView) ll.findViewById(R.id.TV_Message)).setText(tmpObject2.getTalk_text() == null ? null : tmpObject2.getTalk_text().replace("{{<br>}}", "\n"));
                    if (tmpObject2.getCreate_timestamp() > 0) {
                        Date_Obj da = new Date_Obj();
                        ((TextView) ll.findViewById(R.id.TV_Date)).setText(da.IMlist(tmpObject2.getCreate_timestamp()));
                    } else {
                        ll.findViewById(R.id.TV_Date).setVisibility(View.INVISIBLE);
                    }

                    //封鎖
                    if (tmpObject.IsBlockEP) {
                        ((ImageView) ll.findViewById(R.id.IV_Block)).setImageResource(R.drawable.icon_block_touch);
                    } else {
                        ((ImageView) ll.findViewById(R.id.IV_Block)).setImageResource(R.drawable.icon_block_normal);
                    }

                    //收藏
                    if (tmpObject2.isIs_favor_chat()) {
                        ((ImageView) ll.findViewById(R.id.IV_Save)).setImageResource(R.drawable.icon_save_touch);
                    } else {
                        ((ImageView) ll.findViewById(R.id.IV_Save)).setImageResource(R.drawable.icon_save_normal);
                    }

                    // The extra row's buttons and tap do the same actions as the main row, but
                    // bound to this sub-chat.
                    ll.findViewById(R.id.IV_Block).setOnClickListener(v -> {
                        postBlock(tmpObject.p_id, tmpObject.p_name, tmpObject.IsBlockEP);
                    });


                    ll.findViewById(R.id.IV_Delete).setOnClickListener(v -> {
                        Dialog_B showDialog = new Dialog_B(mContext) {
                            @Override
                            protected void ok_BtnkListener() {
                                super.ok_BtnkListener();
                                postDelete(tmpObject, tmpObject2);
                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                                this.dismiss();
                            }
                        };

                        String message = "是否刪除";
                        showDialog.setMessage(message);
                        showDialog.setMessage2(tmpObject.job_mode3);
                        showDialog.setMessage3(tmpObject2.getName());
                        showDialog.setPositiveText("確定");
                        showDialog.setNegativeText("取消");
                        showDialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        showDialog.openTwo(true);
                        showDialog.show();
                    });
                    ll.findViewById(R.id.IV_Save).setOnClickListener(v -> postFavorite(tmpObject, tmpObject2));
                    ll.setOnClickListener(v -> intentIM(tmpObject, tmpObject2));
                }
            }
        }
    }


    /**
     * Sends a block or unblock request for the company p_id. A reply without ErrorMessage whose
     * msg is "新增成功" (added) marks every row with that p_id as blocked, and "刪除成功" (deleted) clears
     * the flag. Any other msg changes no flag but still redraws the list. A reply that is not
     * JSON, or has no msg, throws a JSONException that is only printed, leaving the list as it
     * was.
     */
    private void postBlock(String p_id, String company, boolean IsBlockEP) {
        Post_method method = new Post_method() {

            @Override
            public void method_OK(String result) {
                findJob.viewfinish();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (!obj.has("ErrorMessage")) {
                        if ("新增成功".equals(obj.get("msg"))) {
                            for (int i = 0; i < imData.size(); i++) {
                                if (imData.get(i).p_id.equals(p_id)) {
                                    imData.get(i).IsBlockEP = true;
                                }
                            }
                        } else if ("刪除成功".equals(obj.get("msg"))) {
                            for (int i = 0; i < imData.size(); i++) {
                                if (imData.get(i).p_id.equals(p_id)) {
                                    imData.get(i).IsBlockEP = false;
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void method_Timeout_OK() {
                // Choosing to retry after a timeout repeats the request with the same arguments.
                // Cancelling the retry or having no connection only hides the loading view.
                postBlock(p_id, company, IsBlockEP);
            }

            @Override
            public void method_Timeout_Cancel() {
                findJob.viewfinish();
            }

            @Override
            public void method_notConnection() {
                findJob.viewfinish();
            }
        };


        // The loading view is shown before the request is made, and each callback path above hides
        // it.
        findJob.viewLoading();
        // Making the IM_Api_Message object starts the request; its result comes back through the
        // callbacks of method.
        new IM_Api_Message(mContext, p_id, IsBlockEP, method);
    }


    /**
     * Deletes one sub-chat on the server and then locally: its notification, its list entry and
     * its stored messages. The list is then reloaded from the database. The timeout and
     * no-connection paths behave as in postBlock.
     */
    private void postDelete(IM_List tmpObject, Take_sub tmpObject2) {
        Post_method delete = new Post_method() {

            @Override
            public void method_OK(String result) {
                findJob.viewfinish();
                // A reply with ErrorMessage deleted nothing on the server, so the chat stays here too.
                try {
                    // A reply that cannot be parsed as JSON is only printed and does not return,
                    // so the local deletion below still runs.
                    if (new JSONObject(result).has("ErrorMessage")) return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                SP_Setting_States sp = new SP_Setting_States(mContext);
                // Looks up the notification id stored for this chat id and cancels that
                // notification.
                int id = sp.getNotificationManager(tmpObject2.getChat_id());
                notificationManager.cancel(id);

                //刪除DB
                DBUtilityIMList dbu = new DBUtilityIMList(mContext);
                // Removes the chat from the list table before the unread count reset and the
                // reload below, so the reload no longer includes it.
                dbu.RemoveData(tmpObject2.getChat_id());
                dbu.ResetUnreadCount();
                dbu.close();
                DB_message data = new DB_message(mContext);
                SQLiteDatabase sqd = data.getWritableDatabase();
                // Deletes every stored message whose Chatid matches this chat from the TalkMessage
                // table.
                sqd.delete("TalkMessage", "Chatid = ?", new String[]{String.valueOf(tmpObject2.getChat_id())});
                sqd.close();
                // Replaces imData with the database list instead of removing the entry in memory,
                // so the rows match what the database now holds.
                DBUtilityIMList db = new DBUtilityIMList(mContext);
                imData = db.getList();
                db.close();
                notifyDataSetChanged();

            }

            @Override
            public void method_Timeout_OK() {
                postDelete(tmpObject, tmpObject2);
            }

            @Override
            public void method_Timeout_Cancel() {
                findJob.viewfinish();

            }

            @Override
            public void method_notConnection() {
                findJob.viewfinish();
            }
        };

        findJob.viewLoading();
        // This two-argument form of IM_Api_Message takes only the chat id, unlike the block call,
        // which passes p_id and the block state.
        new IM_Api_Message(mContext, tmpObject2.getChat_id(), delete);
    }


    /**
     * Sends a request with the sub-chat's current favorite state and ids. A reply msg of "新增成功"
     * sets the favorite flag and "刪除成功" clears it. Only this Take_sub changes before all rows are
     * redrawn. A reply of exactly "Error" is ignored, and a reply that cannot be parsed is only
     * printed.
     */
    private void postFavorite(IM_List tmpObject, Take_sub tmpObject2) {
        Post_method method = new Post_method() {

            @Override
            public void method_OK(String result) {
                findJob.viewfinish();
                if (!"Error".equals(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if ("新增成功".equals(obj.get("msg"))) {
                            tmpObject2.setIs_favor_chat(true);

                        } else if ("刪除成功".equals(obj.get("msg"))) {
                            tmpObject2.setIs_favor_chat(false);
                        }
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void method_Timeout_OK() {
                postFavorite(tmpObject, tmpObject2);
            }

            @Override
            public void method_Timeout_Cancel() {
                findJob.viewfinish();
            }

            @Override
            public void method_notConnection() {
                findJob.viewfinish();
            }
        };
        findJob.viewLoading();
        // The trans_type int is sent as a string, for example 3 becomes "3".
        new Api_Myfavorep(mContext,
                tmpObject2.isIs_favor_chat(),
                tmpObject2.getP_sub_id(),
                tmpObject.sub_id,
                String.valueOf(tmpObject.trans_type),
                tmpObject.p_id,
                tmpObject2.getChat_id(), method);
    }

    /**
     * Opens the chat screen with fields from both the conversation and the chosen sub-chat. "name"
     * carries job_mode3, and "Who" is the same "sub_dep - name" label shown in the row.
     */
    private void intentIM(IM_List tmpObject, Take_sub tmpObject2) {

        Intent intent = new Intent(mContext, Activity_IM.class);
        intent.putExtra("company", tmpObject.p_name);
        intent.putExtra("name", tmpObject.job_mode3);
        intent.putExtra("trans_id", tmpObject.trans_id);
        intent.putExtra("TransType", tmpObject.trans_type);
        intent.putExtra("pid", tmpObject.p_id);
        intent.putExtra("p_sub_id", tmpObject2.getP_sub_id());
        intent.putExtra("sub_id", tmpObject.sub_id);
        intent.putExtra("Who", (tmpObject2.getSub_dep().equals("") ? "" : tmpObject2.getSub_dep() + " - ") + tmpObject2.getName());
        intent.putExtra("chat_id", tmpObject2.getChat_id());
        intent.putExtra("isService", tmpObject.isService);
        intent.putExtra("isClose", tmpObject.isClose);
        intent.putExtra("IsBlockEP", tmpObject.IsBlockEP);
        intent.putExtra("IsSave", tmpObject.IsSave);
        intent.putExtra("is_favor_chat", tmpObject2.isIs_favor_chat());
        mContext.startActivity(intent);
    }

}
