/*
 * Shows the entries of the group chosen on the left, which is list_2 of jsonArray at leftPosition,
 * and ticks those whose code appears in resultList. When hasAllSelect is set and the group's first
 * entry is selected, every row is ticked and only the first row still takes clicks. Clicks go to
 * the abstract onItemClickListen with the group index and the entry index.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.ViewHolder.RightViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    JSONArray jsonArray;
    List<Result_Select> resultList;
    int leftPosition;
    boolean hasAllSelect;
    /**
     * Recomputed on every bind, shared by all rows, and read by the click listeners when a click
     * happens.
     */
    boolean topIsSelect = false;

    public RightAdapter(JSONArray jsonArray, List<Result_Select> resultList, int leftPosition, boolean hasAllSelect) {
        this.jsonArray = jsonArray;
        this.resultList = resultList;
        this.leftPosition = leftPosition;
        this.hasAllSelect = hasAllSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_search_right_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RightViewHolder) {
            setRightView((RightViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            // A leftPosition of -1 or beyond the array makes getJSONObject throw, so the list
            // shows no rows.
            count = jsonArray.getJSONObject(leftPosition).getJSONArray("list_2").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    private void setRightView(RightViewHolder holder, final int position) {
        try {
            // When the group's first entry is selected, it stands for the whole group and locks the other entries.
            String topCode = jsonArray.getJSONObject(leftPosition).getJSONArray("list_2").getJSONObject(0).getString("code");
            if (hasAllSelect) {
                topIsSelect = false;
                for (Result_Select item : resultList) {
                    // This one code never locks the group, even when its first entry is selected.
                    if (topCode.equals(item.menu_code)
                            && !topCode.equals("1_3001_0000_0000")
                    ) {
                        topIsSelect = true;
                        break;
                    }
                }
            }

            // An empty "list_2" has already thrown while topCode was read, so nothing is bound for
            // that row.
            final JSONObject jsonObj = jsonArray.getJSONObject(leftPosition).getJSONArray("list_2").getJSONObject(position);
            holder.LL_right_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row 0 always responds. The other rows respond only while the top entry is
                    // unselected, judged by the value from the latest bind.
                    if (position == 0 || !topIsSelect) {
                        onItemClickListen(leftPosition, position);
                    }
                }
            });
            holder.TV_Right_text.setText(jsonObj.getString("level_2_name"));
            // Colour and tick are reset first, so a recycled holder does not keep a previous row's
            // ticked state.
            holder.TV_Right_text.setTextColor(Color.parseColor("#000000"));
            holder.IV_right_tick.setVisibility(View.GONE);
            if (topIsSelect) {
                holder.TV_Right_text.setTextColor(Color.parseColor("#e40177"));
                holder.IV_right_tick.setVisibility(View.VISIBLE);
            } else {
                // An entry is ticked when its code matches any selected item, and the scan stops
                // at the first match.
                for (Result_Select item : resultList) {
                    if (jsonObj.getString("code").equals(item.menu_code)) {
                        holder.TV_Right_text.setTextColor(Color.parseColor("#e40177"));
                        holder.IV_right_tick.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void onItemClickListen(int leftPosition, int position);
}
