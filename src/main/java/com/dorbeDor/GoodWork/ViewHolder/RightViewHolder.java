/*
 * Caches the text, tick icon, search icon and RelativeLayout container of a right-column list row
 * for an adapter to bind.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class RightViewHolder extends RecyclerView.ViewHolder {
    public TextView TV_Right_text;
    public ImageView IV_right_tick,icon_search;
    public RelativeLayout LL_right_item;

    public RightViewHolder(View itemView) {
        super(itemView);
        TV_Right_text = itemView.findViewById(R.id.TV_right_text);
        LL_right_item = itemView.findViewById(R.id.LL_right_item);
        // LL_right_item is a RelativeLayout despite its LL prefix, found under R.id.LL_right_item.
        IV_right_tick = itemView.findViewById(R.id.IV_right_tick);
        icon_search = itemView.findViewById(R.id.icon_search);
    }
}
