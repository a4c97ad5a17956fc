/*
 * Holds direct references to every control of a filter form row, looked up once in the constructor
 * so an adapter can read and toggle options without searching the view tree again. Fields are
 * declared in groups: an LL_ layout, an LL2_ layout and the option TextViews of that group. The
 * constructor fills them in the same order. The layout behind the passed view must hold every id
 * used here, and each id must sit on a view of the cast class, or the holder cannot be built.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each category stores an LL_ and an LL2_ layout side by side; this class only keeps both
         * references, so any difference in their roles is set by the layout and the adapter.
         */
        public LinearLayout LL_EmploymentType,LL2_EmploymentType;
        public TextView TV_FullTime,TV_PartTime,TV_Student;
        public LinearLayout LL_Characteristic,LL2_Characteristic;
        public TextView TV_Exclusive,TV_24H,TV_Despatch,TV_Experience_Free,TV_Big_Business,TV_Years_later;
        public LinearLayout LL_ModifyDate,LL2_ModifyDate;
        public TextView TV_Time_Whatever,TV_Time_Today,TV_Time_Three,TV_Time_OneWeek,TV_Time_TwoWeek,TV_Time_OneMonth;
        public LinearLayout LL_WokingTime,LL2_WokingTime;
        public TextView TV_Day,TV_Night,TV_Holiday,TV_Turn,TV_AllNight;
        public LinearLayout LL_Vacation,LL2_Vacation;
        public TextView TV_Vacation_Provision,TV_Vacation_TwoDays,TV_Vacation_OneDays,TV_Vacation_Scheduling;
        /**
         * The salary group carries more than tap options: besides its two group layouts it keeps
         * LL_Money and LL_Money_Edit and three EditText fields. Each of the three EditTexts is a
         * separate view, and each needs its own id in the layout.
         */
        public LinearLayout LL_Salary,LL2_Salary,LL_Money,LL_Money_Edit;public EditText Edit_Money,Edit_Money_E,Edit_Money_F;
        public TextView TV_Salary_Whatever,TV_Salary_Month,TV_Salary_Time,TV_Salary_Day,TV_Salary_Year;
        /**
         * LL_Fourteen_Months is a third layout in this group, looked up separately from the
         * TextView TV_Fourteen_Months.
         */
        public LinearLayout LL_Charm,LL2_Charm,LL_Fourteen_Months;
        public TextView TV_Forty_Thousand,TV_Seven_Hundred_Thousand,TV_Fourteen_Months,TV_High_Bonus,TV_Overseas;
        public LinearLayout LL_OtherTag,LL2_OtherTag;
        public TextView TV_Old_People,TV_Two_Work;
        /**
         * TV_Orz stands alone, with no group layouts of its own, between the other-tag group and
         * the qualification group.
         */
        public TextView TV_Orz;
        /**
         * The qualification group has a third layout, LL_Qualification_Under, next to the
         * TextViews TV_Qualification_Under, TV_Qualification_Between and TV_Qualification_Over.
         */
        public LinearLayout LL_Qualification,LL2_Qualification,LL_Qualification_Under;
        /**
         * Nine numbered options plus a Whatever option and three more follow. Adding another
         * numbered option needs a new field, a new layout id and a new lookup line in the
         * constructor.
         */
        public TextView TV_Qualification_Whatever,TV_Qualification1,TV_Qualification2,TV_Qualification3,TV_Qualification4,TV_Qualification5,TV_Qualification6,TV_Qualification7,TV_Qualification8,TV_Qualification9,TV_Qualification_Under,TV_Qualification_Between,TV_Qualification_Over;
        /**
         * LL_Job has no paired LL2_ layout and no option TextViews in this holder.
         */
        public LinearLayout LL_Job;
        /**
         * LL_HideNoMoney sits next to TV_HideNoMoney, while TV_HideJob has no layout field of its
         * own here.
         */
        public LinearLayout LL_Exclude,LL2_Exclude,LL_HideNoMoney;
        public TextView TV_HideNoMoney,TV_HideJob;
        /**
         * LL_HideP and LL2_HideP form the last group, with TV_HideDespatch as its only option
         * view.
         */
        public LinearLayout LL_HideP,LL2_HideP;
        public TextView TV_HideDespatch;

        /**
         * Runs once per created holder, and RecyclerView then reuses the holder for later rows.
         * Text, selection or input state set on these views during one bind stays on them when
         * another row is bound into the same holder, unless the adapter resets it.
         */
        public FilterViewHolder(View view) {
            super(view);
            // Each lookup is followed by an explicit cast that checks the view class at run time.
            // If an id sits on a TextView where a LinearLayout is expected, a ClassCastException
            // is thrown here, while the holder is created, not later during bind.
            LL_EmploymentType =(LinearLayout)view.findViewById(R.id.LL_EmploymentType);
            LL2_EmploymentType =(LinearLayout)view.findViewById(R.id.LL2_EmploymentType);
            TV_FullTime=(TextView)view.findViewById(R.id.TV_FullTime);
            TV_PartTime=(TextView)view.findViewById(R.id.TV_PartTime);
            TV_Student=(TextView)view.findViewById(R.id.TV_Student);
            LL_Characteristic =(LinearLayout)view.findViewById(R.id.LL_Characteristic);
            LL2_Characteristic =(LinearLayout)view.findViewById(R.id.LL2_Characteristic);
            TV_Exclusive=(TextView)view.findViewById(R.id.TV_Exclusive);
            TV_24H=(TextView)view.findViewById(R.id.TV_24H);
            TV_Despatch=(TextView)view.findViewById(R.id.TV_Despatch);
            TV_Experience_Free=(TextView)view.findViewById(R.id.TV_Experience_Free);
            TV_Big_Business=(TextView)view.findViewById(R.id.TV_Big_Business);
            TV_Years_later=(TextView)view.findViewById(R.id.TV_Years_later);
            LL_ModifyDate=(LinearLayout)view.findViewById(R.id.LL_ModifyDate);
            LL2_ModifyDate=(LinearLayout)view.findViewById(R.id.LL2_ModifyDate);
            TV_Time_Whatever=(TextView)view.findViewById(R.id.TV_Time_Whatever);
            TV_Time_Today=(TextView)view.findViewById(R.id.TV_Time_Today);
            TV_Time_Three=(TextView)view.findViewById(R.id.TV_Time_Three);
            TV_Time_OneWeek=(TextView)view.findViewById(R.id.TV_Time_OneWeek);
            TV_Time_TwoWeek=(TextView)view.findViewById(R.id.TV_Time_TwoWeek);
            TV_Time_OneMonth=(TextView)view.findViewById(R.id.TV_Time_OneMonth);
            // Uses R.id.LL_WokingTime; the field and the id share this spelling, so renaming one
            // means renaming the other and the id in the layout too.
            LL_WokingTime=(LinearLayout)view.findViewById(R.id.LL_WokingTime);
            LL2_WokingTime=(LinearLayout)view.findViewById(R.id.LL2_WokingTime);
            TV_Day=(TextView)view.findViewById(R.id.TV_Day);
            TV_Night=(TextView)view.findViewById(R.id.TV_Night);
            TV_Holiday=(TextView)view.findViewById(R.id.TV_Holiday);
            TV_Turn=(TextView)view.findViewById(R.id.TV_Turn);
            TV_AllNight=(TextView)view.findViewById(R.id.TV_AllNight);
            LL_Vacation=(LinearLayout)view.findViewById(R.id.LL_Vacation);
            LL2_Vacation=(LinearLayout)view.findViewById(R.id.LL2_Vacation);
            TV_Vacation_Provision=(TextView)view.findViewById(R.id.TV_Vacation_Provision);
            TV_Vacation_TwoDays=(TextView)view.findViewById(R.id.TV_Vacation_TwoDays);
            TV_Vacation_OneDays=(TextView)view.findViewById(R.id.TV_Vacation_OneDays);
            TV_Vacation_Scheduling=(TextView)view.findViewById(R.id.TV_Vacation_Scheduling);
            LL_Salary=(LinearLayout)view.findViewById(R.id.LL_Salary);
            LL2_Salary=(LinearLayout)view.findViewById(R.id.LL2_Salary);
            // These money views are searched in the whole row view like every other lookup, so for
            // this code they need not be children of LL_Salary.
            LL_Money=(LinearLayout)view.findViewById(R.id.LL_Money);
            LL_Money_Edit=(LinearLayout)view.findViewById(R.id.LL_Money_Edit);
            Edit_Money=(EditText)view.findViewById(R.id.Edit_Money);
            Edit_Money_E=(EditText)view.findViewById(R.id.Edit_Money_E);
            Edit_Money_F=(EditText)view.findViewById(R.id.Edit_Money_F);
            TV_Salary_Whatever=(TextView)view.findViewById(R.id.TV_Salary_Whatever);
            TV_Salary_Month=(TextView)view.findViewById(R.id.TV_Salary_Month);
            TV_Salary_Time=(TextView)view.findViewById(R.id.TV_Salary_Time);
            TV_Salary_Day=(TextView)view.findViewById(R.id.TV_Salary_Day);
            TV_Salary_Year=(TextView)view.findViewById(R.id.TV_Salary_Year);
            LL_Charm=(LinearLayout)view.findViewById(R.id.LL_Charm);
            LL2_Charm=(LinearLayout)view.findViewById(R.id.LL2_Charm);
            LL_Fourteen_Months=(LinearLayout)view.findViewById(R.id.LL_Fourteen_Months);
            TV_Forty_Thousand=(TextView)view.findViewById(R.id.TV_Forty_Thousand);
            TV_Seven_Hundred_Thousand=(TextView)view.findViewById(R.id.TV_Seven_Hundred_Thousand);
            TV_Fourteen_Months=(TextView)view.findViewById(R.id.TV_Fourteen_Months);
            TV_High_Bonus=(TextView)view.findViewById(R.id.TV_High_Bonus);
            TV_Overseas=(TextView)view.findViewById(R.id.TV_Overseas);
            LL_OtherTag=(LinearLayout)view.findViewById(R.id.LL_OtherTag);
            LL2_OtherTag=(LinearLayout)view.findViewById(R.id.LL2_OtherTag);
            TV_Old_People=(TextView)view.findViewById(R.id.TV_Old_People);
            TV_Two_Work=(TextView)view.findViewById(R.id.TV_Two_Work);
            TV_Orz=(TextView)view.findViewById(R.id.TV_Orz);
            LL_Qualification=(LinearLayout)view.findViewById(R.id.LL_Qualification);
            LL2_Qualification=(LinearLayout)view.findViewById(R.id.LL2_Qualification);
            LL_Qualification_Under=(LinearLayout)view.findViewById(R.id.LL_Qualification_Under);
            TV_Qualification_Whatever=(TextView)view.findViewById(R.id.TV_Qualification_Whatever);
            TV_Qualification1=(TextView)view.findViewById(R.id.TV_Qualification1);
            TV_Qualification2=(TextView)view.findViewById(R.id.TV_Qualification2);
            TV_Qualification3=(TextView)view.findViewById(R.id.TV_Qualification3);
            TV_Qualification4=(TextView)view.findViewById(R.id.TV_Qualification4);
            TV_Qualification5=(TextView)view.findViewById(R.id.TV_Qualification5);
            TV_Qualification6=(TextView)view.findViewById(R.id.TV_Qualification6);
            TV_Qualification7=(TextView)view.findViewById(R.id.TV_Qualification7);
            TV_Qualification8=(TextView)view.findViewById(R.id.TV_Qualification8);
            TV_Qualification9=(TextView)view.findViewById(R.id.TV_Qualification9);
            TV_Qualification_Under=(TextView)view.findViewById(R.id.TV_Qualification_Under);
            TV_Qualification_Between=(TextView)view.findViewById(R.id.TV_Qualification_Between);
            TV_Qualification_Over=(TextView)view.findViewById(R.id.TV_Qualification_Over);
            LL_Job=(LinearLayout)view.findViewById(R.id.LL_Job);
            LL_Exclude=(LinearLayout)view.findViewById(R.id.LL_Exclude);
            LL2_Exclude=(LinearLayout)view.findViewById(R.id.LL2_Exclude);
            LL_HideNoMoney=(LinearLayout)view.findViewById(R.id.LL_HideNoMoney);
            TV_HideNoMoney=(TextView)view.findViewById(R.id.TV_HideNoMoney);
            TV_HideJob=(TextView)view.findViewById(R.id.TV_HideJob);
            // The last lookups; a field declared above without a matching line here would stay
            // null.
            LL_HideP =(LinearLayout)view.findViewById(R.id.LL_HideP);
            LL2_HideP =(LinearLayout)view.findViewById(R.id.LL2_HideP);
            TV_HideDespatch=(TextView)view.findViewById(R.id.TV_HideDespatch);
        }
    }
