/*
 * Fills a list with a single placeholder row. Its message is picked by the value given at
 * construction: 1 and 4 each use one string resource, while 2 and 3 each join two strings with a
 * blank line between them.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.ViewHolder.NoJobSearchViewHolder;

public class NoValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    int value;

    public NoValueAdapter(Context mContext, int value) {
        this.mContext = mContext;
        this.value = value;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoJobSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_value, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoJobSearchViewHolder) {
            // Any value outside 1 to 4 leaves the text that the layout already has.
            switch (value) {
                case 1:
                    ((NoJobSearchViewHolder) holder).NoValue.setText(R.string.Search_Textviiew_no_value);
                    break;
                case 2:
                    ((NoJobSearchViewHolder) holder).NoValue.setText(String.format("%s\n\n%s", mContext.getResources().getString(R.string.GoodJob_Record2), mContext.getResources().getString(R.string.GoodJob_Record3)));
                    break;
                case 3:
                    ((NoJobSearchViewHolder) holder).NoValue.setText(String.format("%s\n\n%s", mContext.getResources().getString(R.string.GoodJob_Favority2), mContext.getResources().getString(R.string.GoodJob_Favority3)));
                    break;
                case 4:
                    ((NoJobSearchViewHolder) holder).NoValue.setText(R.string.IMlist_noValue);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always exactly one placeholder row.
        return 1;
    }
}
