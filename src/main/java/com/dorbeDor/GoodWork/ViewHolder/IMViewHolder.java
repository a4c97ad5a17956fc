/*
 * Holds the views of one list row, found once by id when RecyclerView creates the holder, so an
 * adapter can set texts and attach listeners on each bind without searching again. The row has a
 * RelativeLayout control area, three LinearLayouts, four ImageViews and seven TextViews, and every
 * one of their ids must exist in the inflated layout.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class IMViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout RL_Control;
        public LinearLayout LL,LL_More,LL_Job;
        public ImageView IV_Job,IV_Block,IV_Delete,IV_Save;
        /**
         * TV_Company here is looked up by R.id.TV_Company, unlike the favorites holder whose field
         * of the same name uses R.id.TV_CompanyName, so the two row layouts name this view
         * differently.
         */
        public TextView TV_Date,TV_Company,TV_Job,TV_Company_Who,TV_yes123,TV_Message,TV_Count;
        public IMViewHolder(View view) {
            super(view);
            RL_Control = (RelativeLayout) view.findViewById(R.id.RL_Control);
            LL = (LinearLayout) view.findViewById(R.id.LL);
            LL_More = (LinearLayout) view.findViewById(R.id.LL_More);
            LL_Job = (LinearLayout) view.findViewById(R.id.LL_Job);
            IV_Job = (ImageView) view.findViewById(R.id.IV_Job);
            IV_Block = (ImageView) view.findViewById(R.id.IV_Block);
            IV_Delete = (ImageView) view.findViewById(R.id.IV_Delete);
            IV_Save = (ImageView) view.findViewById(R.id.IV_Save);
            TV_Date = (TextView) view.findViewById(R.id.TV_Date);
            TV_Company = (TextView) view.findViewById(R.id.TV_Company);
            TV_Job = (TextView) view.findViewById(R.id.TV_Job);
            TV_Company_Who = (TextView) view.findViewById(R.id.TV_Company_Who);
            TV_yes123 = (TextView) view.findViewById(R.id.TV_yes123);
            TV_Message = (TextView) view.findViewById(R.id.TV_Message);
            TV_Count = (TextView) view.findViewById(R.id.TV_Count);

        }
    }
