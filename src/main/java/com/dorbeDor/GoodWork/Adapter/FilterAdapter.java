/*
 * Drives a scrollable filter screen for a job search, where position 0 is one large filter panel
 * and every later position is a row for an entry loaded from the local hide list in DBUtility.
 * Taps on the panel's option chips flip boolean flags in the shared FilterModel. Each tap then
 * calls notifyDataSetChanged so the whole panel rebinds and recolors from the model, and then
 * calls the abstract updateButtonCounts. Salary text fields are parsed into integers on each edit
 * and written straight into filterModel.salary. Subclasses supply the search, list and hide-list
 * navigation plus the count refresh, and read the live model through getFelter.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.HidePModel;
import com.dorbeDor.GoodWork.Interface_View_Loading;
import com.dorbeDor.GoodWork.Models.FilterModel;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.GoodWork.ViewHolder.FilterViewHolder;
import com.dorbeDor.GoodWork.ViewHolder.HistoryViewHolder;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_HidePData;
import com.dorbeDor.global.SP_Json_data2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract adapter: a concrete subclass must implement funToSearch, funToList, funToHideList and
 * updateButtonCounts, which the panel's listeners call. Row 0 is always the filter panel, so the
 * hide-list entries are offset by one.
 */
public abstract class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Controls whether the hide-list rows are counted in getItemCount. It starts true and is
     * flipped by a tap on the LL_HideP header.
     */
    boolean showHideList = true;
    /**
     * One-shot flag, so section expand/collapse state is set from the model only on the first
     * bind. Later rebinds, triggered on every chip tap, leave each section as the user last
     * toggled it.
     */
    boolean initView = true;
    Context mContext;
    FilterModel filterModel;
    /**
     * Only its size is read here. A non-empty list highlights TV_HideJob and forces the exclude
     * section open on first bind.
     */
    List<Result_Select> hide_jobResultList;
    Interface_View_Loading findJob;
    /**
     * Rows 1..n of the list come from this, index i shown at adapter position i+1. Deletions
     * remove from it in place, and postHideData replaces it with a fresh database read.
     */
    ArrayList<HidePModel> hideList;
    /**
     * Raw text last typed into the single salary field. getMoney parses it, and a non-numeric
     * value becomes 0.
     */
    private String _money;
    private String S_F;
    private String S_E;
    /**
     * The watchers are kept so the previous one can be detached before a new one is attached on
     * rebind. Without that, every chip tap would stack another listener on the same EditText.
     */
    private TextWatcher moneyWatcher;
    private TextWatcher moneyFWatcher;
    private TextWatcher moneyEWatcher;
    DBUtility dbUtility;
    /**
     * Reads the hide list from the database synchronously at construction, so the first
     * getItemCount already includes those rows.
     */
    public FilterAdapter(Context mContext, Interface_View_Loading findJob, FilterModel filterModel, List<Result_Select> hide_jobResultList) {
        this.mContext = mContext;
        this.findJob = findJob;
        this.filterModel = filterModel;
        this.hide_jobResultList = hide_jobResultList;
        dbUtility = new DBUtility(mContext);
        hideList = dbUtility.getHideList();
    }
    /**
     * Type 0 inflates the filter panel layout. Any other type inflates a hide-list row, matching
     * getItemViewType, which returns only 0 or 1.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType== 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycleview_item_filter, parent, false);
            return new FilterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycleview_item_history, parent, false);
            return new HistoryViewHolder(view);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on holder class rather than position. The view type set in onCreateViewHolder
        // guarantees position 0 gets a FilterViewHolder.
        if( holder instanceof  FilterViewHolder) {
            final FilterViewHolder holder2 = (FilterViewHolder) holder;
            setFilterVIew(holder2);
        } else if( holder instanceof  HistoryViewHolder) {
            // Shifts past the filter panel at position 0, e.g. adapter position 3 reads hideList
            // index 2. The final local is captured by the delete listener below.
            final int pos=position-1;
            final HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
            historyViewHolder.TV_History.setText(hideList.get(pos).p_name);
            // Applies the highlighted row style (background, accent text color, close icon, spacer
            // shown, logo hidden) only while the list is shown and non-empty. Otherwise the
            // layout's defaults remain.
            if(showHideList && hideList.size()>0) {
                holder.itemView.setBackgroundColor(Color.parseColor("#fffbe4"));
                historyViewHolder.IV_log_g.setVisibility(View.GONE);
                historyViewHolder.SP_show_space.setVisibility(View.VISIBLE);
                historyViewHolder.TV_History.setTextColor(Color.parseColor("#ff8942"));
                historyViewHolder.IM_DL.setImageResource(R.drawable.icon_close_o);
            }
            // Deleting a row sends a delete request and also removes the entry locally at once.
            // The callbacks are all empty, so the local removal does not wait for or depend on the
            // server's answer.
            historyViewHolder.IM_DL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Api_HidePData(mContext,new Post_method() {
                        @Override
                        public void method_notConnection() {
                        }
                        @Override
                        public void method_OK(String html) {
                        }

                        @Override
                        public void method_Timeout_OK() {
                        }
                        @Override
                        public void method_Timeout_Cancel() {
                        }
                    }).del(hideList.get(pos).p_id);
                    // Removes the entry from the database first and then from the in-memory list,
                    // keeping both in step. The index is read before remove(pos) shifts later
                    // entries down.
                    dbUtility.deleteHideLide(hideList.get(pos).p_id);
                    hideList.remove(pos);
                    // A full refresh is needed rather than a single-item removal notice. Every
                    // remaining row captured its pos at bind time, and those indices are stale
                    // after the shift.
                    notifyDataSetChanged();
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the filter panel. Any position above it is a hide-list row.
        return position > 0 ? 1 : 0;
    }
    @Override
    public int getItemCount() {
        // With the hide list collapsed, only the filter panel is shown. With it expanded and, for
        // example, 4 saved entries, the count is 5.
        return showHideList?hideList.size()+1:1;
    }
    /**
     * Rebinds the whole panel from filterModel. Every chip's color and background is recomputed
     * here, which is why each click handler only mutates the model and calls notifyDataSetChanged
     * instead of recoloring the tapped view.
     */
    private void setFilterVIew(final FilterViewHolder holder2) {
        // Expands sections from the model only on the first bind, then clears the flag. After
        // that, expansion is controlled solely by header taps in setLLOnClick.
        if (initView) {
            initView = false;
            initView(holder2);
        }
        // Each section pairs a header layout (LL_...) with a collapsible body (LL2_...). The
        // header listener toggles the body and its arrow icon.
        setLLOnClick(holder2.LL_EmploymentType, holder2.LL2_EmploymentType);
        setSelect(filterModel.workType.fullTime, holder2.TV_FullTime);
        setSelect(filterModel.workType.partTime, holder2.TV_PartTime);
        setSelect(filterModel.workType.servitor, holder2.TV_Student);
        setLLOnClick(holder2.LL_Characteristic, holder2.LL2_Characteristic);
        setSelect(filterModel.characteristic.exclusive, holder2.TV_Exclusive);
        setSelect(filterModel.characteristic._24h, holder2.TV_24H);
        setSelect(filterModel.characteristic.despatch, holder2.TV_Despatch);
        setSelect(filterModel.characteristic.experienceFree, holder2.TV_Experience_Free);
        setSelect(filterModel.characteristic.bigBusiness, holder2.TV_Big_Business);
        setSelect(filterModel.characteristic.yearslater, holder2.TV_Years_later);
        setLLOnClick(holder2.LL_ModifyDate, holder2.LL2_ModifyDate);
        setSelect(filterModel.modifyDate.whatever, holder2.TV_Time_Whatever);
        setSelect(filterModel.modifyDate.today, holder2.TV_Time_Today);
        setSelect(filterModel.modifyDate.three, holder2.TV_Time_Three);
        setSelect(filterModel.modifyDate.oneWeek, holder2.TV_Time_OneWeek);
        setSelect(filterModel.modifyDate.twoWeek, holder2.TV_Time_TwoWeek);
        setSelect(filterModel.modifyDate.oneMonth, holder2.TV_Time_OneMonth);
        setLLOnClick(holder2.LL_WokingTime, holder2.LL2_WokingTime);
        setSelect(filterModel.workingTime.day, holder2.TV_Day);
        setSelect(filterModel.workingTime.night, holder2.TV_Night);
        setSelect(filterModel.workingTime.holiday, holder2.TV_Holiday);
        setSelect(filterModel.workingTime.turn, holder2.TV_Turn);
        setSelect(filterModel.workingTime.allNight, holder2.TV_AllNight);
        setLLOnClick(holder2.LL_Vacation, holder2.LL2_Vacation);
        setSelect(filterModel.vacation.provision, holder2.TV_Vacation_Provision);
        setSelect(filterModel.vacation.twoDays, holder2.TV_Vacation_TwoDays);
        setSelect(filterModel.vacation.oneDays, holder2.TV_Vacation_OneDays);
        setSelect(filterModel.vacation.scheduling, holder2.TV_Vacation_Scheduling);
        setLLOnClick(holder2.LL_Salary, holder2.LL2_Salary);
        setSelect(filterModel.salary.whatever, holder2.TV_Salary_Whatever);
        setSelect(filterModel.salary.month, holder2.TV_Salary_Month);
        setSelect(filterModel.salary.time, holder2.TV_Salary_Time);
        setSelect(filterModel.salary.day, holder2.TV_Salary_Day);
        setSelect(filterModel.salary.year, holder2.TV_Salary_Year);
        setLLOnClick(holder2.LL_Charm, holder2.LL2_Charm);
        setSelect(filterModel.charm.fortyThousand, holder2.TV_Forty_Thousand);
        setSelect(filterModel.charm.sevenHundredThousand, holder2.TV_Seven_Hundred_Thousand);
        // The fourteen-months option puts its text color on the TextView but its background and
        // click target on the surrounding LinearLayout. For that reason it is styled by hand
        // instead of through setSelect, which expects both on one TextView.
        holder2.TV_Fourteen_Months.setTextColor(filterModel.charm.fourteenMonths ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.LL_Fourteen_Months.setBackgroundResource(filterModel.charm.fourteenMonths ? R.drawable.bg_text_on : R.drawable.bg_text);
        // The toggle flips the flag, rebinds so the colors above are recomputed, and then lets the
        // subclass refresh its counts.
        holder2.LL_Fourteen_Months.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterModel.charm.fourteenMonths = !filterModel.charm.fourteenMonths;
                notifyDataSetChanged();
                updateButtonCounts();
            }
        });
        setSelect(filterModel.charm.highBonus, holder2.TV_High_Bonus);
        setSelect(filterModel.charm.overseas, holder2.TV_Overseas);
        // Shows the years-later chip only while the current time lies strictly inside a window
        // read from stored preferences. Both bounds are parsed with the 12-digit yyyyMMddHHmm
        // pattern, and a time exactly equal to either bound hides the chip.
        try {
            SP_Json_data2 sp_json_data2=new SP_Json_data2(mContext);
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmm");
            Date today=new Date();
            Date y_f=simpleDateFormat.parse(sp_json_data2.getYear_later_fromdate());
            Date y_t=   simpleDateFormat.parse(sp_json_data2.getYear_later_todate());
            if(today.getTime()> y_f.getTime() && today.getTime() < y_t.getTime()) {
                holder2.TV_Years_later.setVisibility(View.VISIBLE);
            } else {
                holder2.TV_Years_later.setVisibility(View.INVISIBLE);
            }
        } catch (ParseException e) {
            // An unparseable stored bound hides the chip. INVISIBLE, unlike GONE, keeps its space
            // in the layout, so neighbouring chips do not shift.
            holder2.TV_Years_later.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
        setLLOnClick(holder2.LL_OtherTag, holder2.LL2_OtherTag);
        setSelect(filterModel.other.oldPeople, holder2.TV_Old_People);
        setSelect(filterModel.other.twoWork, holder2.TV_Two_Work);
        setSelect(filterModel.other.orz, holder2.TV_Orz);
        setLLOnClick(holder2.LL_Qualification, holder2.LL2_Qualification);
        setSelect(filterModel.qualification.whatever, holder2.TV_Qualification_Whatever);
        // The qualification chips are styled directly and then given listeners in a second pass.
        // setSelect is not used here, though the result is the same colors and backgrounds.
        holder2.TV_Qualification_Under.setTextColor(filterModel.qualification.under ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification_Between.setTextColor(filterModel.qualification.between ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification_Over.setTextColor(filterModel.qualification.over ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification1.setTextColor(filterModel.qualification.qualification1 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification2.setTextColor(filterModel.qualification.qualification2 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification3.setTextColor(filterModel.qualification.qualification3 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification4.setTextColor(filterModel.qualification.qualification4 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification5.setTextColor(filterModel.qualification.qualification5 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification6.setTextColor(filterModel.qualification.qualification6 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification7.setTextColor(filterModel.qualification.qualification7 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification8.setTextColor(filterModel.qualification.qualification8 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification9.setTextColor(filterModel.qualification.qualification9 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_Qualification_Under.setBackgroundResource(filterModel.qualification.under ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification_Between.setBackgroundResource(filterModel.qualification.between ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification_Over.setBackgroundResource(filterModel.qualification.over ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification1.setBackgroundResource(filterModel.qualification.qualification1 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification2.setBackgroundResource(filterModel.qualification.qualification2 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification3.setBackgroundResource(filterModel.qualification.qualification3 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification4.setBackgroundResource(filterModel.qualification.qualification4 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification5.setBackgroundResource(filterModel.qualification.qualification5 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification6.setBackgroundResource(filterModel.qualification.qualification6 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification7.setBackgroundResource(filterModel.qualification.qualification7 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification8.setBackgroundResource(filterModel.qualification.qualification8 ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.TV_Qualification9.setBackgroundResource(filterModel.qualification.qualification9 ? R.drawable.bg_text_on : R.drawable.bg_text);
        // Every qualification chip shares the single ID-dispatching listener.
        // TV_Qualification_Whatever already got it through setSelect above.
        setTextViewOnClick(holder2.TV_Qualification_Under);
        setTextViewOnClick(holder2.TV_Qualification_Between);
        setTextViewOnClick(holder2.TV_Qualification_Over);
        setTextViewOnClick(holder2.TV_Qualification1);
        setTextViewOnClick(holder2.TV_Qualification2);
        setTextViewOnClick(holder2.TV_Qualification3);
        setTextViewOnClick(holder2.TV_Qualification4);
        setTextViewOnClick(holder2.TV_Qualification5);
        setTextViewOnClick(holder2.TV_Qualification6);
        setTextViewOnClick(holder2.TV_Qualification7);
        setTextViewOnClick(holder2.TV_Qualification8);
        setTextViewOnClick(holder2.TV_Qualification9);
        // The salary input shown depends on the pay-unit choice. "whatever" hides both inputs,
        // year shows a single amount field backed by salary.coco, and any other case shows a
        // from/to range backed by SalaryBegin/SalaryEnd. That other case includes no unit selected
        // at all.
        if (filterModel.salary.whatever) {
            holder2.LL_Money.setVisibility(View.GONE);
            holder2.LL_Money_Edit.setVisibility(View.GONE);
        } else if (filterModel.salary.year) {
            holder2.LL_Money.setVisibility(View.GONE);
            holder2.LL_Money_Edit.setVisibility(View.VISIBLE);
            // Detaches the watcher from the previous bind before attaching a new one. The new
            // watcher is stored in moneyWatcher so the next bind can remove it.
            holder2.Edit_Money.removeTextChangedListener(moneyWatcher);
            holder2.Edit_Money.addTextChangedListener(moneyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    setMoney(s.toString());
                }
            });
            // Runs after the watcher is attached, so setText fires it and writes the value back
            // through setMoney. For example, coco 500 becomes "500" and is parsed back to 500. An
            // empty field parses to 0, so a non-positive coco is normalised to 0.
            if (filterModel.salary.coco > 0) {
                holder2.Edit_Money.setText(filterModel.salary.coco + "");
            } else {
                holder2.Edit_Money.setText("");
            }
        } else {
            // Range mode: the fields are filled before their watchers are swapped. Any watcher
            // still attached from the previous bind sees the text and writes the same number back
            // into the model.
            holder2.LL_Money_Edit.setVisibility(View.GONE);
            holder2.LL_Money.setVisibility(View.VISIBLE);
            // Zero or negative bounds display as an empty field instead of "0". An empty field,
            // once parsed, becomes 0 again.
            if (filterModel.salary.SalaryBegin > 0) {
                holder2.Edit_Money_F.setText(filterModel.salary.SalaryBegin + "");
            } else {
                holder2.Edit_Money_F.setText("");
            }
            if (filterModel.salary.SalaryEnd > 0) {
                holder2.Edit_Money_E.setText(filterModel.salary.SalaryEnd + "");
            } else {
                holder2.Edit_Money_E.setText("");
            }
            // Same replace-not-stack pattern as the single amount field. Each edit is parsed into
            // SalaryBegin or SalaryEnd on every keystroke.
            holder2.Edit_Money_F.removeTextChangedListener(moneyFWatcher);
            holder2.Edit_Money_F.addTextChangedListener(moneyFWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    setS_F(s.toString());
                }
            });
            holder2.Edit_Money_E.removeTextChangedListener(moneyEWatcher);
            holder2.Edit_Money_E.addTextChangedListener(moneyEWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    setS_E(s.toString());
                }
            });
        }
        // The "from" choice (qualification1..5) decides which "to" chips (qualification6..9)
        // appear and their labels. With qualification1, all four show "3年" through "10年". Each
        // later "from" removes the lowest label and hides one more chip from the right. When none
        // of the five is set, the texts and visibility from the previous bind are left as they
        // were.
        if (filterModel.qualification.qualification1) {
            holder2.TV_Qualification6.setText("3年");
            holder2.TV_Qualification7.setText("5年");
            holder2.TV_Qualification8.setText("7年");
            holder2.TV_Qualification9.setText("10年");
            holder2.TV_Qualification_Between.setVisibility(View.VISIBLE);
            holder2.TV_Qualification6.setVisibility(View.VISIBLE);
            holder2.TV_Qualification7.setVisibility(View.VISIBLE);
            holder2.TV_Qualification8.setVisibility(View.VISIBLE);
            holder2.TV_Qualification9.setVisibility(View.VISIBLE);
        } else if (filterModel.qualification.qualification2) {
            holder2.TV_Qualification6.setText("5年");
            holder2.TV_Qualification7.setText("7年");
            holder2.TV_Qualification8.setText("10年");
            holder2.TV_Qualification_Between.setVisibility(View.VISIBLE);
            holder2.TV_Qualification6.setVisibility(View.VISIBLE);
            holder2.TV_Qualification7.setVisibility(View.VISIBLE);
            holder2.TV_Qualification8.setVisibility(View.VISIBLE);
            holder2.TV_Qualification9.setVisibility(View.INVISIBLE);
        } else if (filterModel.qualification.qualification3) {
            holder2.TV_Qualification6.setText("7年");
            holder2.TV_Qualification7.setText("10年");
            holder2.TV_Qualification_Between.setVisibility(View.VISIBLE);
            holder2.TV_Qualification6.setVisibility(View.VISIBLE);
            holder2.TV_Qualification7.setVisibility(View.VISIBLE);
            holder2.TV_Qualification8.setVisibility(View.INVISIBLE);
            holder2.TV_Qualification9.setVisibility(View.INVISIBLE);
        } else if (filterModel.qualification.qualification4) {
            holder2.TV_Qualification6.setText("10年");
            holder2.TV_Qualification_Between.setVisibility(View.VISIBLE);
            holder2.TV_Qualification6.setVisibility(View.VISIBLE);
            holder2.TV_Qualification7.setVisibility(View.INVISIBLE);
            holder2.TV_Qualification8.setVisibility(View.INVISIBLE);
            holder2.TV_Qualification9.setVisibility(View.INVISIBLE);
        } else if (filterModel.qualification.qualification5) {
            holder2.TV_Qualification_Between.setVisibility(View.INVISIBLE);
            holder2.TV_Qualification6.setVisibility(View.INVISIBLE);
            holder2.TV_Qualification7.setVisibility(View.INVISIBLE);
            holder2.TV_Qualification8.setVisibility(View.INVISIBLE);
            holder2.TV_Qualification9.setVisibility(View.INVISIBLE);
        }
        // The row holding the under/over range choices is shown only while "between" is selected.
        if (filterModel.qualification.between) {
            holder2.LL_Qualification_Under.setVisibility(View.VISIBLE);
        } else {
            holder2.LL_Qualification_Under.setVisibility(View.GONE);
        }
        // Navigation actions are delegated to the subclass. The adapter only wires the taps.
        holder2.LL_Job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funToList();
            }
        });
        setLLOnClick(holder2.LL_Exclude, holder2.LL2_Exclude);
        setSelect(filterModel.exclude.hide_despatch, holder2.TV_HideDespatch);
        holder2.TV_HideNoMoney.setTextColor(filterModel.exclude.hide_noMoney ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.LL_HideNoMoney.setBackgroundResource(filterModel.exclude.hide_noMoney ? R.drawable.bg_text_on : R.drawable.bg_text);
        holder2.LL_HideNoMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterModel.exclude.hide_noMoney = !filterModel.exclude.hide_noMoney;
                notifyDataSetChanged();
                updateButtonCounts();
            }
        });
        // TV_HideJob is not a model flag; a tap opens the subclass's hide-list screen. Its
        // highlight reflects whether hide_jobResultList has any entries.
        holder2.TV_HideJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funToHideList();
            }
        });
        holder2.TV_HideJob.setTextColor(hide_jobResultList.size() > 0 ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        holder2.TV_HideJob.setBackgroundResource(hide_jobResultList.size() > 0 ? R.drawable.bg_text_on : R.drawable.bg_text);
        // Sets the hide-list arrow from showHideList and the list size on every bind, so it also
        // stays correct after deletions empty the list.
        updateHideArrowIcon(holder2);
        // Toggles the hide-list rows. Expanding reloads the list from the database via
        // postHideData. Collapsing needs a refresh so getItemCount drops to 1 and the rows
        // disappear.
        holder2.LL_HideP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideList = !showHideList;
                if (showHideList) {
                    postHideData(holder2.LL2_HideP);
                } else {
                    notifyDataSetChanged();
                }
                updateHideArrowIcon(holder2);
            }
        });
        // LL2_HideP is shown when the hide list is empty and hidden otherwise. It follows the list
        // size, not showHideList.
        if (hideList.size() == 0) {
            holder2.LL2_HideP.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_HideP.setVisibility(View.GONE);
        }
        // The three salary fields all start a search on any editor action.
        holder2.Edit_Money.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                funToSearch();
                // Returning false lets the EditText still run its default handling for the action
                // after the search is started.
                return false;
            }
        });
        holder2.Edit_Money_E.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                funToSearch();
                return false;
            }
        });
        holder2.Edit_Money_F.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                funToSearch();
                return false;
            }
        });
    }
    /**
     * Discards all selections by replacing the model with a fresh instance. Any reference obtained
     * earlier from getFelter keeps the old selections. initView is not reset, so expanded sections
     * stay expanded.
     */
    public void funFelterReload() {
        filterModel = new FilterModel();
        notifyDataSetChanged();
    }
    /**
     * Called from the salary fields' editor actions; the subclass runs the search.
     */
    public abstract void funToSearch();
    public abstract void funToList();
    public abstract void funToHideList();
    /**
     * Returns the live model that every chip tap mutates in place, not a snapshot.
     */
    public FilterModel getFelter() {
        return filterModel;
    }
    /**
     * Parses the last single-field salary text. Empty, null, non-numeric or out-of-range text
     * returns 0; for example "abc" gives 0, and "99999999999" exceeds int range and also gives 0.
     */
    public int getMoney() {
        try {
            return Integer.parseInt(_money);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
    /**
     * Stores the raw text and mirrors its parsed value into salary.coco. Text that cannot be
     * parsed clears the stored amount to 0.
     */
    private void setMoney(String s) {
        _money = s;
        filterModel.salary.coco = getMoney();
    }
    /**
     * Same parsing rule as getMoney, applied to the range's lower bound text.
     */
    public int getS_F() {
        try {
            return Integer.parseInt(S_F);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
    /**
     * Called on every edit of the lower-bound field. It keeps SalaryBegin in step with the text,
     * with 0 for anything unparseable.
     */
    public void setS_F(String s) {
        S_F = s;
        filterModel.salary.SalaryBegin = getS_F();
    }
    /**
     * Same parsing rule as getMoney, applied to the range's upper bound text.
     */
    public int getS_E() {
        try {
            return Integer.parseInt(S_E);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
    /**
     * Called on every edit of the upper-bound field. It keeps SalaryEnd in step with the text,
     * with 0 for anything unparseable.
     */
    public void setS_E(String s) {
        S_E = s;
        filterModel.salary.SalaryEnd = getS_E();
    }
    /**
     * Styles a chip from its flag: white text with the bg_text_on background when checked, #ff8942
     * text with bg_text otherwise. It also attaches the shared click dispatcher, which identifies
     * the chip by its view ID.
     */
    private void setSelect(Boolean checked, TextView view) {
        view.setTextColor(checked ? Color.parseColor("#ffffff") : Color.parseColor("#ff8942"));
        view.setBackgroundResource(checked ? R.drawable.bg_text_on : R.drawable.bg_text);
        setTextViewOnClick(view);
    }
    /**
     * The expanded state lives only in the body's visibility, not in the model. Because of that, a
     * tap reads the current visibility and inverts it.
     */
    private void setLLOnClick(final LinearLayout LL, final LinearLayout LL2) {
        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show means the body was visible before this tap, so it is now collapsing and
                // gets the closed arrow.
                boolean show = LL2.getVisibility() == View.VISIBLE;
                LL2.setVisibility(show ? View.GONE : View.VISIBLE);
                // The header's arrow is looked up by the tag "arrow_icon". A header without such a
                // tagged view still toggles its body, just without an icon change.
                ImageView arrowIcon = LL.findViewWithTag("arrow_icon");
                if (arrowIcon != null) {
                    if (show) {
                        arrowIcon.setImageResource(R.drawable.icon_sort_close2_g);
                    } else {
                        arrowIcon.setImageResource(R.drawable.icon_sort_open2_g);
                    }
                }
            }
        });
    }
    /**
     * One listener body serves every chip and branches on the clicked view's ID. An ID with no
     * matching branch does nothing. Every matched branch mutates the model, rebinds the panel to
     * recolor chips, and calls updateButtonCounts.
     */
    private void setTextViewOnClick(TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain flags (work type, characteristic, working time, vacation, charm, other,
                // exclude) toggle freely, so any number can be on together. The groups handled
                // further down follow single-choice rules.
                int iID = v.getId();
                if (iID == R.id.TV_FullTime) {
                    filterModel.workType.fullTime = !filterModel.workType.fullTime;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_PartTime) {
                    filterModel.workType.partTime = !filterModel.workType.partTime;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Student) {
                    filterModel.workType.servitor = !filterModel.workType.servitor;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Exclusive) {
                    filterModel.characteristic.exclusive = !filterModel.characteristic.exclusive;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_24H) {
                    filterModel.characteristic._24h = !filterModel.characteristic._24h;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Despatch) {
                    filterModel.characteristic.despatch = !filterModel.characteristic.despatch;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Experience_Free) {
                    filterModel.characteristic.experienceFree = !filterModel.characteristic.experienceFree;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Big_Business) {
                    filterModel.characteristic.bigBusiness = !filterModel.characteristic.bigBusiness;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Years_later) {
                    filterModel.characteristic.yearslater = !filterModel.characteristic.yearslater;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Time_Whatever) {
                    // Modify-date options behave as a single choice that can be cleared. Tapping
                    // the selected one turns it off, leaving none selected. Tapping another clears
                    // the whole group first, so at most one is ever set.
                    if (filterModel.modifyDate.whatever) {
                        filterModel.modifyDate.whatever = false;
                    } else {
                        initModifyDate();
                        filterModel.modifyDate.whatever = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Time_Today) {
                    if (filterModel.modifyDate.today) {
                        filterModel.modifyDate.today = false;
                    } else {
                        initModifyDate();
                        filterModel.modifyDate.today = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Time_Three) {
                    if (filterModel.modifyDate.three) {
                        filterModel.modifyDate.three = false;
                    } else {
                        initModifyDate();
                        filterModel.modifyDate.three = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Time_OneWeek) {
                    if (filterModel.modifyDate.oneWeek) {
                        filterModel.modifyDate.oneWeek = false;
                    } else {
                        initModifyDate();
                        filterModel.modifyDate.oneWeek = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Time_TwoWeek) {
                    if (filterModel.modifyDate.twoWeek) {
                        filterModel.modifyDate.twoWeek = false;
                    } else {
                        initModifyDate();
                        filterModel.modifyDate.twoWeek = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Time_OneMonth) {
                    if (filterModel.modifyDate.oneMonth) {
                        filterModel.modifyDate.oneMonth = false;
                    } else {
                        initModifyDate();
                        filterModel.modifyDate.oneMonth = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Day) {
                    filterModel.workingTime.day = !filterModel.workingTime.day;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Night) {
                    filterModel.workingTime.night = !filterModel.workingTime.night;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Holiday) {
                    filterModel.workingTime.holiday = !filterModel.workingTime.holiday;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Turn) {
                    filterModel.workingTime.turn = !filterModel.workingTime.turn;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_AllNight) {
                    filterModel.workingTime.allNight = !filterModel.workingTime.allNight;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Vacation_Provision) {
                    filterModel.vacation.provision = !filterModel.vacation.provision;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Vacation_TwoDays) {
                    filterModel.vacation.twoDays = !filterModel.vacation.twoDays;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Vacation_OneDays) {
                    filterModel.vacation.oneDays = !filterModel.vacation.oneDays;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Vacation_Scheduling) {
                    filterModel.vacation.scheduling = !filterModel.vacation.scheduling;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Salary_Whatever) {
                    // Salary unit uses the same single-choice-or-none rule as modify date. The
                    // unit chosen here also switches the salary input mode on the next bind.
                    if (filterModel.salary.whatever) {
                        filterModel.salary.whatever = false;
                    } else {
                        initSalary();
                        filterModel.salary.whatever = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Salary_Month) {
                    if (filterModel.salary.month) {
                        filterModel.salary.month = false;
                    } else {
                        initSalary();
                        filterModel.salary.month = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Salary_Time) {
                    if (filterModel.salary.time) {
                        filterModel.salary.time = false;
                    } else {
                        initSalary();
                        filterModel.salary.time = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Salary_Day) {
                    if (filterModel.salary.day) {
                        filterModel.salary.day = false;
                    } else {
                        initSalary();
                        filterModel.salary.day = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Salary_Year) {
                    if (filterModel.salary.year) {
                        filterModel.salary.year = false;
                    } else {
                        initSalary();
                        filterModel.salary.year = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Forty_Thousand) {
                    filterModel.charm.fortyThousand = !filterModel.charm.fortyThousand;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Seven_Hundred_Thousand) {
                    filterModel.charm.sevenHundredThousand = !filterModel.charm.sevenHundredThousand;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_High_Bonus) {
                    filterModel.charm.highBonus = !filterModel.charm.highBonus;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Overseas) {
                    filterModel.charm.overseas = !filterModel.charm.overseas;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification_Whatever) {
                    // Qualification chips act as radio buttons that cannot be deselected. Tapping
                    // an already selected chip changes nothing, and only the rebind and count
                    // refresh run.
                    if (filterModel.qualification.whatever == false) {
                        initQualification();
                        filterModel.qualification.whatever = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification_Between) {
                    // Choosing "between" resets whatever/under/over through
                    // initQualificationBetween, then selects between with the lowest "to" option
                    // (chip 6) as its default bound.
                    if (filterModel.qualification.between == false) {
                        initQualificationBetween();
                        filterModel.qualification.between = true;
                        filterModel.qualification.qualification6 = true;
                        filterModel.qualification.qualification7 = false;
                        filterModel.qualification.qualification8 = false;
                        filterModel.qualification.qualification9 = false;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification_Under) {
                    // Under and over share the same reset as between. Only the tapped one is set
                    // afterwards, so between, under and over exclude one another.
                    if (filterModel.qualification.under == false) {
                        initQualificationBetween();
                        filterModel.qualification.under = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification_Over) {
                    if (filterModel.qualification.over == false) {
                        initQualificationBetween();
                        filterModel.qualification.over = true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification1) {
                    // Picking a "from" level clears the other four and "whatever".
                    // initFromQualification(false) may also switch on between with chip 6 as
                    // default, depending on filterModel.isSelect2().
                    if (filterModel.qualification.qualification1 == false) {
                        initFromQualification(false);
                        filterModel.qualification.qualification1=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification2) {
                    if (filterModel.qualification.qualification2 == false) {
                        initFromQualification(false);
                        filterModel.qualification.qualification2=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification3) {
                    if (filterModel.qualification.qualification3 == false) {
                        initFromQualification(false);
                        filterModel.qualification.qualification3=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification4) {
                    if (filterModel.qualification.qualification4 == false) {
                        initFromQualification(false);
                        filterModel.qualification.qualification4=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification5) {
                    // qualification5 is the only "from" option handled with isOver true. It sets
                    // over unless under is already chosen and clears between, matching the bind
                    // step that hides the between and "to" chips.
                    if (filterModel.qualification.qualification5 == false) {
                        initFromQualification(true);
                        filterModel.qualification.qualification5=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification6) {
                    // "To" chips 6..9 form their own single choice. initToQualification clears all
                    // four before the tapped one is set.
                    if (filterModel.qualification.qualification6 == false) {
                        initToQualification();
                        filterModel.qualification.qualification6=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification7) {
                    if (filterModel.qualification.qualification7 == false) {
                        initToQualification();
                        filterModel.qualification.qualification7=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification8) {
                    if (filterModel.qualification.qualification8 == false) {
                        initToQualification();
                        filterModel.qualification.qualification8=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Qualification9) {
                    if (filterModel.qualification.qualification9 == false) {
                        initToQualification();
                        filterModel.qualification.qualification9=true;
                    }
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_HideDespatch) {
                    filterModel.exclude.hide_despatch = !filterModel.exclude.hide_despatch;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Old_People) {
                    filterModel.other.oldPeople = !filterModel.other.oldPeople;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Two_Work) {
                    filterModel.other.twoWork = !filterModel.other.twoWork;
                    notifyDataSetChanged();
                    updateButtonCounts();
                } else if (iID == R.id.TV_Orz) {
                    filterModel.other.orz = !filterModel.other.orz;
                    notifyDataSetChanged();
                    updateButtonCounts();
                }
            }
        });
    }
    /**
     * Runs once, on the first bind. It opens each section whose group reports a selection in
     * filterModel and collapses the rest, so existing filters are visible on arrival.
     */
    private void initView(FilterViewHolder holder2) {
        if (filterModel.isSelectWorkType()) {
            holder2.LL2_EmploymentType.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_EmploymentType.setVisibility(View.GONE);
        }
        if (filterModel.isSelectCharacteristic()) {
            holder2.LL2_Characteristic.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_Characteristic.setVisibility(View.GONE);
        }
        if (filterModel.isSelectModifyDate()) {
            holder2.LL2_ModifyDate.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_ModifyDate.setVisibility(View.GONE);
        }
        if (filterModel.isSelectWorkingTime()) {
            holder2.LL2_WokingTime.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_WokingTime.setVisibility(View.GONE);
        }
        if (filterModel.isSelectVacation()) {
            holder2.LL2_Vacation.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_Vacation.setVisibility(View.GONE);
        }
        if (filterModel.isSelectSalary()) {
            holder2.LL2_Salary.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_Salary.setVisibility(View.GONE);
        }
        if (filterModel.isSelectCharm()) {
            holder2.LL2_Charm.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_Charm.setVisibility(View.GONE);
        }
        if (filterModel.isSelectOther()) {
            holder2.LL2_OtherTag.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_OtherTag.setVisibility(View.GONE);
        }
        if (filterModel.isSelectQualification()) {
            holder2.LL2_Qualification.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_Qualification.setVisibility(View.GONE);
        }
        // The exclude section also opens when hide_jobResultList has entries, because the
        // TV_HideJob chip inside it shows that state even with no exclude flag set.
        if (filterModel.isSelectExclude() || hide_jobResultList.size() > 0) {
            holder2.LL2_Exclude.setVisibility(View.VISIBLE);
        } else {
            holder2.LL2_Exclude.setVisibility(View.GONE);
        }
    }
    /**
     * Clears the whole modify-date group. Callers set the chosen flag afterwards, which keeps the
     * group to one selection.
     */
    private void initModifyDate() {
        filterModel.modifyDate.whatever = false;
        filterModel.modifyDate.today = false;
        filterModel.modifyDate.three = false;
        filterModel.modifyDate.oneWeek = false;
        filterModel.modifyDate.twoWeek = false;
        filterModel.modifyDate.oneMonth = false;
    }
    /**
     * Clears the whole salary-unit group. Callers set the chosen flag afterwards, which keeps the
     * group to one selection.
     */
    private void initSalary() {
        filterModel.salary.whatever = false;
        filterModel.salary.month = false;
        filterModel.salary.time = false;
        filterModel.salary.day = false;
        filterModel.salary.year = false;
    }
    /**
     * Clears every qualification flag except whatever. Its only caller sets whatever right after,
     * so no specific level or range remains selected.
     */
    private void initQualification() {
        filterModel.qualification.under = false;
        filterModel.qualification.between = false;
        filterModel.qualification.over = false;
        filterModel.qualification.qualification1 = false;
        filterModel.qualification.qualification2 = false;
        filterModel.qualification.qualification3 = false;
        filterModel.qualification.qualification4 = false;
        filterModel.qualification.qualification5 = false;
        filterModel.qualification.qualification6 = false;
        filterModel.qualification.qualification7 = false;
        filterModel.qualification.qualification8 = false;
        filterModel.qualification.qualification9 = false;
    }
    /**
     * Resets whatever and the three range modes before the caller sets one of them. When
     * filterModel.isSelect1() holds, it also restores qualification1 and chip 6 as the default
     * from/to pair.
     */
    private void initQualificationBetween() {
        filterModel.qualification.whatever = false;
        filterModel.qualification.between = false;
        filterModel.qualification.over = false;
        filterModel.qualification.under = false;
        // Whether this branch runs depends on FilterModel.isSelect1(), whose rule is defined in
        // the model.
        if (filterModel.isSelect1()) {
            filterModel.qualification.qualification1 = true;
            filterModel.qualification.qualification6 = true;
        }
    }
    /**
     * Resets the five "from" levels and whatever before the caller sets the tapped level. isOver
     * selects the qualification5 path; all other levels take the else branch.
     */
    private void initFromQualification(boolean isOver) {
        filterModel.qualification.whatever = false;
        filterModel.qualification.qualification1 = false;
        filterModel.qualification.qualification2 = false;
        filterModel.qualification.qualification3 = false;
        filterModel.qualification.qualification4 = false;
        filterModel.qualification.qualification5 = false;
        // The over path keeps an existing "under" choice instead of forcing "over". Either way it
        // clears between and chip 6, so no range bound stays selected while those chips are
        // hidden.
        if (isOver) {
            if (filterModel.qualification.under==false) {
                filterModel.qualification.over=true;
            }
            filterModel.qualification.between=false;
            filterModel.qualification.qualification6=false;
        } else {
            // When FilterModel.isSelect2() holds, the new "from" level gets a between range with
            // chip 6 as the only selected "to" bound.
            if (filterModel.isSelect2()) {
                filterModel.qualification.between=true;
                filterModel.qualification.qualification6=true;
                filterModel.qualification.qualification7=false;
                filterModel.qualification.qualification8=false;
                filterModel.qualification.qualification9=false;
            }
        }
    }
    /**
     * Clears all four "to" bounds so that the caller's single assignment leaves exactly one of
     * chips 6..9 selected.
     */
    private void initToQualification() {
        filterModel.qualification.qualification6 = false;
        filterModel.qualification.qualification7 = false;
        filterModel.qualification.qualification8 = false;
        filterModel.qualification.qualification9 = false;
    }
    /**
     * Reloads the hide list from the database each time it is expanded, so entries added elsewhere
     * appear.
     */
    private void postHideData(final LinearLayout LL2) {
        hideList = dbUtility.getHideList();
        // An empty reload shows the LL2_HideP view and skips the refresh, since the item count
        // stays at 1 anyway. A non-empty reload hides it and refreshes so the rows are added.
        if (hideList.size() == 0) {
            LL2.setVisibility(View.VISIBLE);
        } else {
            LL2.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }
    /**
     * The hide-list arrow shows the open icon only when rows are actually visible, meaning
     * expanded and non-empty. An expanded but empty list shows the closed icon.
     */
    private void updateHideArrowIcon(FilterViewHolder holder2) {
        ImageView arrowIcon = holder2.LL_HideP.findViewById(R.id.IV_12_title_close);
        if (arrowIcon != null) {
            if (showHideList && hideList.size() > 0) {
                arrowIcon.setImageResource(R.drawable.icon_sort_open2_g);
            } else {
                arrowIcon.setImageResource(R.drawable.icon_sort_close2_g);
            }
        }
    }
    /**
     * Called after every model change made by a tap. The subclass recomputes whatever counts it
     * shows; the adapter passes no arguments, and the subclass reads the state through getFelter.
     */
    public abstract void updateButtonCounts();
}
