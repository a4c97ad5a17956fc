/*
 * Shows search hits in a RecyclerView, one row per SearchResultItem, all built from the same
 * right-item layout. A row whose code equals the menu_code of any entry in the Result_Select list
 * is drawn in the highlight color with its tick shown, and other rows are black with no tick.
 * Tapping a row passes its stored left and right positions to the subclass through
 * onSearchItemClick.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.Models.SearchResultItem;
import com.dorbeDor.GoodWork.ViewHolder.RightViewHolder;

import java.util.List;

import org.json.JSONArray;

public abstract class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchResultItem> searchResults;
    private String searchText;
    private List<Result_Select> resultList;
    private JSONArray jsonArray;
    private Context context;

    /**
     * Keeps the caller's lists by reference, so later changes to searchResults or resultList show
     * on the next rebind.
     */
    public SearchResultAdapter(Context context, List<SearchResultItem> searchResults, String searchText, JSONArray jsonArray, List<Result_Select> resultList) {
        this.context = context;
        this.searchResults = searchResults;
        this.searchText = searchText;
        this.jsonArray = jsonArray;
        this.resultList = resultList;

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not consulted, so every row gets the same holder type.
        return new RightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_search_right_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RightViewHolder){
            setSearchResultView((RightViewHolder)holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    private void setSearchResultView(RightViewHolder holder, int position){
        SearchResultItem item = searchResults.get(position);

        holder.icon_search.setVisibility(View.VISIBLE);
        holder.LL_right_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is captured at bind time, so a tap reports the positions of the item this
                // row showed when it was last bound.
                onSearchItemClick(item.leftPosition, item.rightPosition);
            }
        });
        // Text color and tick are reset on every bind because holders are reused; without this a
        // recycled row could keep an earlier row's highlight.
        holder.TV_Right_text.setText(item.itemName);
        holder.TV_Right_text.setTextColor(Color.parseColor("#000000"));
        holder.IV_right_tick.setVisibility(View.GONE);
        // Highlight items that are already selected
        for(Result_Select select:resultList){
            // Matching compares codes, not names, and stops at the first hit; itemCode must be
            // non-null or equals throws.
            if(item.itemCode.equals(select.menu_code)){
                holder.TV_Right_text.setTextColor(Color.parseColor("#e40177"));
                holder.IV_right_tick.setVisibility(View.VISIBLE);
                break;
            }
        }

    }


    public abstract void onSearchItemClick(int leftPosition, int rightPosition);
    public abstract void updateUI();
}
