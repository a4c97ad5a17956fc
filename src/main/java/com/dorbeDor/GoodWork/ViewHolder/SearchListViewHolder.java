/*
 * Looks up, once per inflated row, every view a search result row needs, and exposes them as
 * public fields for the adapter to fill and wire. The views cover title, time, company, area, pay,
 * experience, two tag FlexboxLayouts, image indicators, the save button, and the save, block and
 * hide areas inside a SwipeLayout.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.mitevio.mobile.R;

public class SearchListViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout LL;
    public RelativeLayout RL,Title,RL_Save,RL_Block,item_hide_menu,left_content_area;
    public LinearLayout top_height,LL_Hide;
    public TextView TV_Title;
    public TextView TV_Time;
    public TextView TV_Company;
    public TextView TV_Area;
    public TextView TV_Payroll;
    public TextView TV_WorkExperience;
    public TextView TV_SP,TV_Hide;
    public FlexboxLayout flexbox_bottom_info;
    public FlexboxLayout flexboxSpTags;
    public ImageView IV_Url;
    public ImageView IV_Video;
    public ImageView IV_Title;
    public SwipeLayout swipeLayout;
    public ImageButton IB_Save;

    public SearchListViewHolder(View itemView){
        super(itemView);
        // findViewById returns null for an id absent from the inflated layout, so any adapter
        // inflating more than one layout into this holder must null-check the fields it uses.
        LL = itemView.findViewById(R.id.LL);
        left_content_area = itemView.findViewById(R.id.left_content_area);
        Title = itemView.findViewById(R.id.Title);
        top_height = itemView.findViewById(R.id.top_height);
        TV_Title = itemView.findViewById(R.id.TV_Title);
        TV_Time = itemView.findViewById(R.id.TV_Time);
        TV_Company = itemView.findViewById(R.id.TV_Company);
        TV_Area = itemView.findViewById(R.id.TV_Area);
        TV_Payroll = itemView.findViewById(R.id.TV_Payroll);
        TV_WorkExperience = itemView.findViewById(R.id.TV_WorkExperience);
        TV_SP = itemView.findViewById(R.id.TV_SP);
        flexbox_bottom_info = itemView.findViewById(R.id.flexbox_bottom_info);
        // The field is camel case but the id is flexbox_sp_tags, so search the layout by id, not
        // by field name.
        flexboxSpTags = itemView.findViewById(R.id.flexbox_sp_tags);
        RL = itemView.findViewById(R.id.RL);
        IV_Url = itemView.findViewById(R.id.IV_Url);
        IV_Video = itemView.findViewById(R.id.IV_Video);
        IV_Title = itemView.findViewById(R.id.IV_Title);
        RL_Save = itemView.findViewById(R.id.RL_Save);
        RL_Block = itemView.findViewById(R.id.RL_Block);
        IB_Save = itemView.findViewById(R.id.IB_Save);
        // The swipe container comes from the daimajia swipe library and lives under the snake-case
        // id swipe_layout.
        swipeLayout = itemView.findViewById(R.id.swipe_layout);
        item_hide_menu = itemView.findViewById(R.id.item_hide_menu);
        LL_Hide = itemView.findViewById(R.id.LL_Hide);
        TV_Hide = itemView.findViewById(R.id.TV_Hide);
    }


}
