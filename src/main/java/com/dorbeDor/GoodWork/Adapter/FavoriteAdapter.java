/*
 * Shows a list of favourited job entries from a JSONArray in a RecyclerView. Each row can toggle a
 * block flag, be removed after a confirmation dialog, or open the chat screen. The adapter keeps
 * the caller's JSONArray and binds each row straight from its JSONObject, and block results are
 * written back into those same objects before the whole list is redrawn. Network calls report
 * through Post_method callbacks and drive the Interface_View_Loading given to the constructor:
 * viewLoading before a request and viewfinish when it ends. A confirmed removal ends in the
 * abstract funDelete, which a subclass supplies.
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
import com.dorbeDor.GoodWork.ViewHolder.FavoriteViewHolder;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Myfavorep;
import com.dorbeDor.apis.IM_Api_Message;
import com.dorbeDor.global.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * The caller's array, held without copying; postBlock changes its objects in place, and
     * getItemCount reads its length on every call, so the caller must notify the adapter after
     * changing it.
     */
    JSONArray jsonData;
    /**
     * Receives viewLoading and viewfinish around each request, plus funLoading before a removal.
     */
    Interface_View_Loading findJob;

    public FavoriteAdapter(Context mContext, Interface_View_Loading findJob, JSONArray jsonData) {
        this.mContext = mContext;
        this.findJob = findJob;
        this.jsonData = jsonData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoriteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holdert, int position) {
        if (holdert instanceof FavoriteViewHolder) {
            FavoriteViewHolder holder = (FavoriteViewHolder) holdert;
            setFavoriteView(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return jsonData.length();
    }

    /**
     * Binds one row from the JSONObject at position. A missing key or an unparsable cdate jumps to
     * the outer catch, which skips every step after it for this bind.
     */
    private void setFavoriteView(FavoriteViewHolder holder, int position) {
        // A recycled row may still hold the listeners of its last bind.
        holder.IV_Block.setOnClickListener(null);
        holder.IV_Delete.setOnClickListener(null);
        holder.LL.setOnClickListener(null);
        try {
            // The listeners below capture this object. postBlock edits the stored objects in
            // place, so a later click reads the current IsBlockEP rather than the value at bind
            // time.
            final JSONObject jsonObj = jsonData.getJSONObject(position);
            if (jsonObj.getBoolean("IsBlockEP")) {
                holder.IV_Block.setImageResource(R.drawable.icon_block_touch);
            } else {
                holder.IV_Block.setImageResource(R.drawable.icon_block_normal);
            }
            holder.IV_Block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Sends the row's current flag along with pid; the reply decides the new
                        // flag inside postBlock.
                        postBlock(jsonObj.getString("pid"), jsonObj.getBoolean("IsBlockEP"));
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
                    // Two-button dialog: OK sends the removal request, and cancel only dismisses.
                    Dialog_B E_dialog = new Dialog_B(mContext) {
                        @Override
                        protected void ok_BtnkListener() {
                            super.ok_BtnkListener();
                            postFavorite(jsonObj);
                        }

                        @Override
                        protected void cancal_BtnListener() {
                            super.cancal_BtnListener();
                            dismiss();
                        }
                    };
                    E_dialog.setMessage("是否刪除");
                    // If jobname or p_people is missing, the dialog still opens with only the
                    // first message.
                    try {
                        E_dialog.setMessage2(jsonObj.getString("jobname"));
                        E_dialog.setMessage3(jsonObj.getString("p_people"));
                    } catch (JSONException e) {
                        if (global.isTesting) {
                            e.printStackTrace();
                        }
                    }
                    E_dialog.setPositiveText("確定");
                    E_dialog.setNegativeText("取消");
                    // Alpha 178 of 255 gives roughly 70% black behind the dialog.
                    E_dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                    E_dialog.openTwo(true);
                    E_dialog.show();
                }
            });
            // cdate must match yyyy.MM.dd. A ParseException goes to the outer catch, leaving the
            // text fields, type icon and row click below unset for this bind.
            SimpleDateFormat Format = new SimpleDateFormat("yyyy.MM.dd", Locale.TAIWAN);
            Date date = Format.parse(jsonObj.getString("cdate"));
            holder.TV_Date.setText(new Date_Obj().IMlist(date.getTime()));
            holder.TV_Company.setText(jsonObj.getString("companyname"));
            holder.TV_JobName.setText(jsonObj.getString("jobname"));
            holder.TV_Department.setText(jsonObj.getString("p_people"));
            // Recycled rows may have hidden the type icon before
            holder.IV_Type.setVisibility(View.VISIBLE);
            // Three typename values map to icons; any other value hides the icon.
            if (jsonObj.getString("typename").equals("應徵")) {
                holder.IV_Type.setImageResource(R.drawable.icon01_05_on);
            } else if (jsonObj.getString("typename").equals("配對")) {
                holder.IV_Type.setImageResource(R.drawable.icon01_06_on);
            } else if (jsonObj.getString("typename").equals("企業搜尋人才")) {
                holder.IV_Type.setImageResource(R.drawable.icon01_07_on);
            } else {
                holder.IV_Type.setVisibility(View.GONE);
            }
            holder.LL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent Intent = new Intent(mContext, Activity_IM.class);
                        Intent.putExtra("chat_id", jsonObj.getString("chat_id"));
                        Intent.putExtra("company", jsonObj.getString("companyname"));
                        Intent.putExtra("name", jsonObj.getString("jobname"));
                        Intent.putExtra("people_id", "");
                        Intent.putExtra("pid", jsonObj.getString("pid"));
                        Intent.putExtra("p_sub_id", jsonObj.getString("p_sub_id"));
                        Intent.putExtra("sub_id", jsonObj.getString("sub_id"));
                        Intent.putExtra("Who", jsonObj.getString("p_people"));
                        // trans_type arrives as a string. A non-numeric value throws
                        // NumberFormatException, which is caught below, so no activity starts.
                        Intent.putExtra("TransType", Integer.parseInt(jsonObj.getString("trans_type")));
                        Intent.putExtra("imcheck", jsonObj.getBoolean("imcheck"));
                        Intent.putExtra("isFavorite", true);
                        Intent.putExtra("isBlock", jsonObj.getBoolean("IsBlockEP"));
                        Intent.putExtra("isSave", jsonObj.getBoolean("IsSave"));
                        Intent.putExtra("favorid", jsonObj.getString("favorid"));
                        Intent.putExtra("close_name", true);
                        mContext.startActivity(Intent);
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
        } catch (JSONException e) {
            if (global.isTesting) {
                e.printStackTrace();
            }
        } catch (ParseException e) {
            if (global.isTesting) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends a block request for p_id with the row's current flag and shows the loading view. On a
     * reply without ErrorMessage, the msg text picks the new IsBlockEP: one success text sets true
     * and the other sets false. Every row sharing that pid is changed, not only the tapped one.
     */
    private void postBlock(final String p_id, final boolean isBlock) {
        Post_method E_PostMethod = new Post_method() {
            @Override
            public void method_OK(String result) {
                findJob.viewfinish();
                try {
                    JSONObject j_data = new JSONObject(result);
                    if (!j_data.has("ErrorMessage")) {
                        if ("新增成功".equals(j_data.get("msg"))) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                if (jsonData.getJSONObject(i).getString("pid").equals(p_id)) {
                                    jsonData.getJSONObject(i).put("IsBlockEP", true);
                                }
                            }
                        } else if ("刪除成功".equals(j_data.get("msg"))) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                if (jsonData.getJSONObject(i).getString("pid").equals(p_id)) {
                                    jsonData.getJSONObject(i).put("IsBlockEP", false);
                                }
                            }
                        }
                        // Redraws all rows so each block icon follows its flag; this also runs
                        // when msg matches neither text.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // A confirmed timeout resends the same request, which calls viewLoading again.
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
        new IM_Api_Message(mContext, p_id, isBlock, E_PostMethod);
    }

    /**
     * Sends the removal request built from the row's ids and raises both loading states. On
     * success only funDelete runs, with no viewfinish in this callback. A confirmed timeout
     * repeats the call with the same object.
     */
    private void postFavorite(final JSONObject jsonObj) {
        Post_method E_PostMethod = new Post_method() {
            @Override
            public void method_OK(String result) {
                funDelete();
            }

            @Override
            public void method_Timeout_OK() {
                postFavorite(jsonObj);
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
        findJob.funLoading();
        findJob.viewLoading();
        try {
            new Api_Myfavorep(mContext, true, jsonObj.getString("p_sub_id"), jsonObj.getString("sub_id"), jsonObj.getString("trans_type"), jsonObj.getString("pid"), jsonObj.getString("chat_id"), E_PostMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called once the removal request succeeds; the subclass decides how the list is refreshed.
     */
    public abstract void funDelete();
}
