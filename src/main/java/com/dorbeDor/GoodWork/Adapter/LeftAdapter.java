/*
 * Drives a left-hand list of first-level groups from a JSONArray in which each element has a
 * "level_1_name" and a "list_2" array of entries that carry a "code". The adapter keeps one
 * selected row index in leftPosition and reports it to the subclass through setRightRecyclerView.
 * Each constructor calls that method once, after choosing the starting row, and every click on a
 * group row calls it again. Rows whose "list_2" is empty are drawn as fixed header rows that
 * ignore clicks. Every other row shows how many entries of resultList fall in its group.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.ViewHolder.LeftViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class LeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 means no group is selected. The one-argument constructor keeps that value, so every
     * non-header row is drawn unselected.
     */
    int leftPosition = -1;
    JSONArray jsonArray;
    List<Result_Select> resultList;
    boolean hasTitle;

    public LeftAdapter(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        // Tells the subclass that no group is selected yet.
        setRightRecyclerView(-1);
    }

    public LeftAdapter(JSONArray jsonArray, List<Result_Select> resultList) {
        this.jsonArray = jsonArray;
        this.resultList = resultList;
        // Selects the group whose "list_2" holds the code of the last element of resultList.
        // Groups are scanned in order, and the labelled break stops at the first match. For
        // example, if that code sits in the entries of group 2, leftPosition becomes 2. If no
        // group matches, or a JSONException interrupts the scan, leftPosition stays -1.
        if (resultList.size() > 0) {
            try {
                leftParent:
                for (int i = 0; i < jsonArray.length(); i++) {
                    for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                        if (resultList.get(resultList.size() - 1).menu_code.equals(jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code"))) {
                            leftPosition = i;
                            break leftParent;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With nothing selected yet, the first group starts highlighted.
            leftPosition = 0;
        }
        setRightRecyclerView(leftPosition);
    }

    public LeftAdapter(JSONArray jsonArray, List<Result_Select> resultList, boolean hasTitle) {
        this.jsonArray = jsonArray;
        this.resultList = resultList;
        this.hasTitle = hasTitle;
        if (resultList.size() > 0) {
            try {
                leftParent:
                for (int i = 0; i < jsonArray.length(); i++) {
                    for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("list_2").length(); j++) {
                        if (resultList.get(resultList.size() - 1).menu_code.equals(jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code"))) {
                            leftPosition = i;
                            break leftParent;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the two-argument constructor, an empty selection here starts at index 1
            // rather than 0.
            leftPosition = 1;
        }
        setRightRecyclerView(leftPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_search_left_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LeftViewHolder) {
            setLeftView((LeftViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // One row per group, header rows included.
        return jsonArray.length();
    }

    private void setLeftView(LeftViewHolder holder, final int position) {
        try {
            // A group with no entries is drawn as a header: white text on a fixed orange
            // background and no count. The empty listener replaces any click action that a
            // recycled holder still carries.
            if (jsonArray.getJSONObject(position).getJSONArray("list_2").length() == 0) {
                holder.TV_left_text.setText(jsonArray.getJSONObject(position).getString("level_1_name"));
                holder.TV_left_text.setTextColor(Color.parseColor("#FFFFFF"));
                holder.LL_left_item.setBackgroundColor(Color.parseColor("#ff945a"));
                holder.LL_left_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                holder.TV_left_count.setVisibility(View.GONE);
            } else {
                holder.LL_left_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection is updated before the subclass is notified. This method
                        // calls no notify, so the highlight only moves once rows are bound again.
                        leftPosition = position;
                        setRightRecyclerView(position);
                    }
                });
                holder.TV_left_text.setText(jsonArray.getJSONObject(position).getString("level_1_name"));

                // The count covers every matching pair of entry and selected item, so duplicates
                // count again. For example, a group with codes A and B and a resultList of [A, B,
                // A] shows 3.
                int count = 0;
                if (resultList != null && resultList.size() > 0) {
                    try {
                        for (int i = 0; i < jsonArray.getJSONObject(position).getJSONArray("list_2").length(); i++) {
                            for (Result_Select item : resultList) {
                                if (item.menu_code.equals(jsonArray.getJSONObject(position).getJSONArray("list_2").getJSONObject(i).getString("code"))) {
                                    count++;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The selected row gets black text on the selected drawable, and every other row
                // gets orange text on the normal drawable. The count badge follows the same rule
                // in both branches.
                if (leftPosition == position) {
                    holder.TV_left_text.setTextColor(Color.parseColor("#000000"));
                    holder.LL_left_item.setBackgroundResource(R.drawable.bg_left_selected);
                    if(count > 0){
                        holder.TV_left_count.setVisibility(View.VISIBLE);
                        holder.TV_left_count.setText(count + "");
                    }else{
                        holder.TV_left_count.setVisibility(View.GONE);
                    }

                } else {
                    holder.TV_left_text.setTextColor(Color.parseColor("#ff8942"));
                    holder.LL_left_item.setBackgroundResource(R.drawable.bg_left_normal);
                    if(count > 0){
                        holder.TV_left_count.setVisibility(View.VISIBLE);
                        holder.TV_left_count.setText(count + "");
                    }else{
                        holder.TV_left_count.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the index of the chosen group, or -1 from the one-argument constructor.
     */
    public abstract void setRightRecyclerView(int position);
}
