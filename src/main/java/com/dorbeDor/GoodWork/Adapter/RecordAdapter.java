/*
 * Lists records from a JSONArray. Each row shows the company, the sent date converted by Date_Obj,
 * the job name, the contact, the block state and an optional read date. Tapping the block icon
 * posts IM_Api_Message and, on success, flips IsBlockEP in the local data. Tapping the delete icon
 * asks for confirmation, posts Api_Recruitedrecord and then calls the abstract funDelete. Tapping
 * the row opens Activity_IM with the record's fields. Each request shows a loading view through
 * Interface_View_Loading, and a timeout retry repeats the same call.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Interface_View_Loading;
import com.dorbeDor.GoodWork.ViewHolder.RecordViewHolder;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Recruitedrecord;
import com.dorbeDor.apis.IM_Api_Message;
import com.dorbeDor.global.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    Interface_View_Loading findJob;
    /**
     * postBlock writes IsBlockEP into the same array object the constructor received, so the
     * caller's array changes too.
     */
    JSONArray jsonData;

    public RecordAdapter(Context mContext, Interface_View_Loading findJob, JSONArray jsonData) {
        this.mContext = mContext;
        this.findJob = findJob;
        this.jsonData = jsonData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordViewHolder) {
            setRecordView((RecordViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // One row per record.
        return jsonData.length();
    }

    private void setRecordView(RecordViewHolder holder, final int position) {
        try {
            // The listeners below capture this object and read it when clicked, so they see the
            // IsBlockEP values that postBlock writes after a success.
            final JSONObject jsonObj = jsonData.getJSONObject(position);

            // When "isclose" is absent, the company name is shown without a prefix. A value of "1"
            // adds the closed prefix.
            if (jsonObj.has("isclose")) {
                if (jsonObj.getString("isclose").equals("1")) {
                    holder.TV_Company.setText("[已關閉]" + jsonObj.getString("co_name"));
                } else {
                    holder.TV_Company.setText(jsonObj.getString("co_name"));
                }
            } else {
                holder.TV_Company.setText(jsonObj.getString("co_name"));
            }

            // 12-hour pattern with the server's AM/PM marker (上午/下午), whatever the device's locale.
            // A ParseException skips everything below, including the click listeners and the read
            // date.
            SimpleDateFormat DT = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
            Date startTime = DT.parse(jsonObj.getString("trans_date"));
            holder.TV_Date.setText(new Date_Obj().IMlist(startTime.getTime()));
            holder.TV_JobName.setText(jsonObj.getString("job_mode3"));
            holder.TV_Department.setText(jsonObj.getString("contact"));

            // A missing or non-boolean "IsBlockEP" throws here, and the catch below clears all
            // three listeners.
            if (jsonObj.getBoolean("IsBlockEP")) {
                holder.IV_Block.setImageResource(R.drawable.icon_block_touch);
            } else {
                holder.IV_Block.setImageResource(R.drawable.icon_block_normal);
            }

            holder.IV_Block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Sends the block state read at click time. A successful reply updates the
                        // same object, so the next click sends the new state.
                        postBlock(jsonObj.getString("p_id"), jsonObj.getBoolean("IsBlockEP"));
                    } catch (JSONException e) {
                        if (global.isTesting) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            holder.IV_Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK posts the deletion of this record's trans_id, and cancel dismisses the
                    // dialog.
                    Dialog_B dialog = new Dialog_B(mContext) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            try {
                                postDelete(jsonObj.getString("trans_id"));
                            } catch (JSONException e) {
                                if (global.isTesting) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            dismiss();
                        }
                    };
                    dialog.setMessage("是否刪除");
                    try {
                        dialog.setMessage2(jsonObj.getString("job_mode3"));
                        dialog.setMessage3(jsonObj.getString("contact"));
                    } catch (JSONException e) {
                        if (global.isTesting) {
                            e.printStackTrace();
                        }
                    }
                    dialog.setPositiveText("確定");
                    dialog.setNegativeText("取消");
                    // An alpha of 178 out of 255 gives a backdrop that is about 70% opaque black.
                    dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    dialog.openTwo(true);
                    dialog.show();
                }
            });

            holder.LL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(mContext, Activity_IM.class);
                        intent.putExtra("chat_id", jsonObj.getString("chat_id"));
                        intent.putExtra("company", jsonObj.getString("co_name"));
                        intent.putExtra("name", jsonObj.getString("job_mode3"));
                        // The people id is always sent as an empty string.
                        intent.putExtra("people_id", "");
                        intent.putExtra("pid", jsonObj.getString("p_id"));
                        intent.putExtra("p_sub_id", jsonObj.getString("p_sub_id"));
                        intent.putExtra("sub_id", jsonObj.getString("sub_id"));
                        intent.putExtra("Who", jsonObj.getString("contact"));
                        // A non-numeric "trans_type" throws NumberFormatException. That is caught
                        // below, so the activity is not started.
                        intent.putExtra("TransType", Integer.parseInt(jsonObj.getString("trans_type")));
                        // optString turns a missing "isclose" into false here, whereas a missing
                        // boolean key further down aborts the launch.
                        intent.putExtra("isClose", jsonObj.optString("isclose").equals("1"));
                        intent.putExtra("imcheck", jsonObj.getBoolean("imcheck"));
                        intent.putExtra("isFavorite", jsonObj.getBoolean("IsFavorEP"));
                        intent.putExtra("isBlock", jsonObj.getBoolean("IsBlockEP"));
                        intent.putExtra("isSave", jsonObj.getBoolean("IsSave"));
                        intent.putExtra("trans_id", jsonObj.getString("trans_id"));
                        mContext.startActivity(intent);
                    } catch (JSONException e) {
                        if (global.isTesting) {
                            e.printStackTrace();
                        }
                    } catch (NumberFormatException e) {
                        if (global.isTesting) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The read date shows only when the key is present and not empty. INVISIBLE keeps the
            // row's space, so rows stay the same height.
            if (jsonObj.has("Read_date") && !jsonObj.getString("Read_date").isEmpty()) {
                holder.IV_ReadDate.setVisibility(View.VISIBLE);
                holder.TV_ReadDate.setVisibility(View.VISIBLE);
                holder.TV_ReadDate.setText(jsonObj.getString("Read_date"));
            } else {
                holder.IV_ReadDate.setVisibility(View.INVISIBLE);
                holder.TV_ReadDate.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            if (global.isTesting) {
                e.printStackTrace();
            }
            // A failed bind removes every click action, so a recycled holder never acts on another
            // record's data.
            holder.IV_Block.setOnClickListener(null);
            holder.IV_Delete.setOnClickListener(null);
            holder.LL.setOnClickListener(null);
        } catch (ParseException e) {
            if (global.isTesting) {
                e.printStackTrace();
            }
            holder.IV_Block.setOnClickListener(null);
            holder.IV_Delete.setOnClickListener(null);
            holder.LL.setOnClickListener(null);
        }
    }

    /**
     * Toggles the block state of every record that shares p_id, with the loading view shown until
     * a reply, a cancel or a connection failure.
     */
    private void postBlock(String p_id, boolean isBlock) {
        Post_method callback = new Post_method() {
            @Override
            public void method_OK(String result) {
                // The loading view is cleared first, whatever the response holds.
                findJob.viewfinish();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with "ErrorMessage" changes nothing. Otherwise the first message
                    // literal sets IsBlockEP to true on all records with this p_id, the second
                    // sets it to false, and any other message leaves the data as it was but still
                    // rebinds. A missing "msg" throws and is caught below.
                    if (!jsonObject.has("ErrorMessage")) {
                        if ("新增成功".equals(jsonObject.get("msg"))) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                if (jsonData.getJSONObject(i).getString("p_id").equals(p_id)) {
                                    jsonData.getJSONObject(i).put("IsBlockEP", true);
                                }
                            }
                        } else if ("刪除成功".equals(jsonObject.get("msg"))) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                if (jsonData.getJSONObject(i).getString("p_id").equals(p_id)) {
                                    jsonData.getJSONObject(i).put("IsBlockEP", false);
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // Retries with the same arguments. Each retry shows the loading view again, and
                // there is no limit on how many times it can retry.
                postBlock(p_id, isBlock);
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
        new IM_Api_Message(mContext, p_id, isBlock, callback);
    }

    /**
     * Called after a successful delete. The adapter does not remove the row itself, and on success
     * it does not call viewfinish, so the subclass must refresh the data and clear the loading
     * view.
     */
    public abstract void funDelete();

    private void postDelete(final String trans_id) {
        Post_method callback = new Post_method() {
            @Override
            public void method_OK(String result) {
                // The response body is ignored, so any reply counts as success.
                funDelete();
            }

            @Override
            public void method_Timeout_OK() {
                postDelete(trans_id);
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

        // Unlike postBlock, deletion calls funLoading as well as viewLoading.
        findJob.funLoading();
        findJob.viewLoading();
        new Api_Recruitedrecord(mContext, trans_id, callback);
    }
}
