/*
 * Binds the views of one favorites row into public fields once, when RecyclerView creates the
 * holder, so an adapter can fill the texts and hook up the three icons on each bind without
 * searching the view tree again.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

/**
 * The fields are public so the adapter can set them directly.
 */
public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout LL,LL_Sub;
        public TextView TV_Date,TV_Company,TV_JobName,TV_Department,TV_Department_Sub;
        public ImageView IV_Type,IV_Block,IV_Delete;
        public FavoriteViewHolder(View view) {
            super(view);
            LL = (LinearLayout) view.findViewById(R.id.LL);
            LL_Sub = (LinearLayout) view.findViewById(R.id.LL_Sub);
            TV_Date = (TextView) view.findViewById(R.id.TV_Date);
            // The field name and the id differ: TV_Company is looked up by R.id.TV_CompanyName, so
            // renaming that id in the layout means changing this line, not the field.
            TV_Company = (TextView) view.findViewById(R.id.TV_CompanyName);
            TV_JobName = (TextView) view.findViewById(R.id.TV_JobName);
            TV_Department = (TextView) view.findViewById(R.id.TV_Department);
            TV_Department_Sub = (TextView) view.findViewById(R.id.TV_Department_Sub);
            IV_Type = (ImageView) view.findViewById(R.id.IV_Type);
            IV_Block = (ImageView) view.findViewById(R.id.IV_Block);
            IV_Delete = (ImageView) view.findViewById(R.id.IV_Delete);
        }
    }
