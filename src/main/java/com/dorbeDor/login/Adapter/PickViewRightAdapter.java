/*
 * Lists the second-level choices of one group, chosen by leftPosition from the same JSON array the
 * left list uses, for the right side of the picker. Entry 0 of the group's list_2 is never shown,
 * so each row maps to list_2 entry position + 1. A tap builds a PickViewResult from the entry's
 * "code" and "level_2_name" and the group's "level_1_name", then passes it to the subclass's
 * onItemClickListen. A touch listener tints the text while the row is pressed.
 */
package com.dorbeDor.login.Adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.ViewHolder.RightViewHolder;
import com.dorbeDor.login.PickViewResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 半屏選單(Picker)專用 右側列表 Adapter
 */
public abstract class PickViewRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private JSONArray jsonArray;
    /**
     * Set only in the constructor, so this adapter always shows the same group.
     */
    private int leftPosition;

    public PickViewRightAdapter(String json, int leftPosition) {
        try {
            this.jsonArray = new JSONArray(json);
            this.leftPosition = leftPosition;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化右側Holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_search_right_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RightViewHolder) {
            setRightView((RightViewHolder) holder, position);
        }
    }

    public abstract void onItemClickListen(PickViewResult pickViewResult);

    @Override
    public int getItemCount() {
            int length;
            try {
                // If the group or its list_2 is missing, the catch returns 0 rows.
                length = jsonArray.getJSONObject(leftPosition).getJSONArray("list_2").length();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }

        // One less than list_2's length, because entry 0 is skipped: a list_2 of 4 entries gives 3
        // rows, mapped to entries 1 to 3.
        return length - 1;
    }

    //設置右側資料內容到item上
    private void setRightView(final RightViewHolder holder, final int position) {
        try {
            // The +1 offset matches the length - 1 in getItemCount: row 0 reads list_2[1].
            final JSONObject jsonObject = jsonArray.getJSONObject(leftPosition).getJSONArray("list_2").getJSONObject(position + 1);

            holder.IV_right_tick.setVisibility(View.GONE);
            holder.LL_right_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickViewResult pickViewResult = new PickViewResult();
                    // If a key is missing, fields assigned before the failure keep their values
                    // and the result is still delivered below.
                    try {
                        pickViewResult.code = jsonObject.getString("code");
                        pickViewResult.title = jsonObject.getString("level_2_name");
                        pickViewResult.top_title = jsonArray.getJSONObject(leftPosition).getString("level_1_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onItemClickListen(pickViewResult);
                }
            });

            holder.LL_right_item.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressed rows turn pink; release or cancel restores grey.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        holder.TV_Right_text.setTextColor(Color.parseColor("#e40177"));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        holder.TV_Right_text.setTextColor(Color.parseColor("#5b5b5b"));
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });

            holder.TV_Right_text.setText(jsonObject.getString("level_2_name"));
            // Resets the colour in case a recycled holder was bound while still tinted.
            holder.TV_Right_text.setTextColor(Color.parseColor("#5b5b5b"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
