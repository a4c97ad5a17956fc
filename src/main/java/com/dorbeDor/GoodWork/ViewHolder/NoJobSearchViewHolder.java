/*
 * Holds the single NoValue text view of an empty-result row, so an adapter can set its message
 * without repeating the lookup.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class NoJobSearchViewHolder extends RecyclerView.ViewHolder {
    public TextView NoValue;

    public NoJobSearchViewHolder(View itemView) {
        super(itemView);
        NoValue = itemView.findViewById(R.id.NoValue);
    }
}
