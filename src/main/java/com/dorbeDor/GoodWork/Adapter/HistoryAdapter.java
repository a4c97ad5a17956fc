/*
 * Lists saved search history from DBUtility, followed by an optional block of hot-search keywords,
 * in one RecyclerView. With no history, the first row is a notice row and the keywords start at
 * position 1; otherwise the keywords start right after the last history row. Tapping a history row
 * or a keyword hands a search-filter JSONObject to the abstract funHistory. The delete icon is
 * passed to an OnDeleteClickListener supplied by the owner. getItemCount, getItemViewType and the
 * keyword offset in onBindViewHolder all follow this one layout, so they must change together.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.Database.SearchHistoryModel;
import com.dorbeDor.GoodWork.Models.KeyWordModel;
import com.dorbeDor.GoodWork.ViewHolder.HistoryViewHolder;
import com.dorbeDor.Search.DBUtility;
import com.dorbeDor.global.global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_NO_HISTORY = 0;
    private static final int VIEW_TYPE_HISTORY_ITEM = 1;
    private static final int VIEW_TYPE_HOT_SEARCH_ITEM = 3;

    private List<KeyWordModel> hotSearchKeywords = new ArrayList<>();
    /**
     * True only while hotSearchKeywords holds items; it is set by setHotSearchKeywords.
     */
    private boolean showHotSearchSection = false;

    /**
     * History rows loaded from the database. removeItem and clearItems change only this in-memory
     * list.
     */
    ArrayList<SearchHistoryModel> histories;
    Context mContext;
    DBUtility dbUtility;
    private OnDeleteClickListener mDeleteListener;
    private OnListEmptyListener mListEmptyListener;

    /**
     * Gets the record id, its Order and the row's adapter position. The owner handles the record
     * itself and can call removeItem with that position.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(String hisRecordId, int order, int position);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.mDeleteListener = listener;
    }

    public interface OnListEmptyListener {
        // 當列表變為空時觸發
        void onListEmpty();

        // 當列表不再為空時觸發
        void onListNotEmpty();
    }

    /**
     * The listener is told whether histories is empty after construction, updateHistories,
     * removeItem, clearItems and setHotSearchKeywords.
     */
    public void setOnListEmptyListener(OnListEmptyListener listener) {
        this.mListEmptyListener = listener;
    }

    /**
     * Loads history from the database at once. mListEmptyListener is still null at this point, so
     * the check below notifies nobody; a listener set later hears the state on the next update.
     */
    public HistoryAdapter(Context context) {
        mContext = context;
        dbUtility = new DBUtility(mContext);
        histories = dbUtility.getSearchHistory();
        checkListEmptyState(); // 在初始化時檢查列表是否為空
    }


    /**
     * Reloads the whole list from the database and redraws every row.
     */
    public void updateHistories() {
        histories = dbUtility.getSearchHistory();
        notifyDataSetChanged();
        checkListEmptyState(); // 在更新列表後檢查其空狀態
    }

    private void checkListEmptyState() {
        if (mListEmptyListener != null) {
            if (histories.isEmpty()) {
                mListEmptyListener.onListEmpty();
            } else {
                mListEmptyListener.onListNotEmpty();
            }
        }
    }

    /**
     * Example: with 3 history rows and 2 keywords, positions 0-2 are history and 3-4 are hot
     * search. With no history and 2 keywords, 0 is the notice row and 1-2 are hot search.
     */
    @Override
    public int getItemViewType(int position) {
        if (histories.isEmpty()) {
            if (position == 0) {
                return VIEW_TYPE_NO_HISTORY; // 無歷史紀錄的提示項佔第一個位置
            }
            // 如果有熱門搜尋，其項目緊接在提示項之後
            if (showHotSearchSection && position >= 1 && position < (1 + hotSearchKeywords.size())) {
                return VIEW_TYPE_HOT_SEARCH_ITEM;
            }
        }else{
            // 歷史紀錄項目
            if (position < histories.size()) {
                return VIEW_TYPE_HISTORY_ITEM;
            }
            // 如果有熱門搜尋，其項目緊接在歷史紀錄項目之後
            if (showHotSearchSection) {  // 確保有資料才算進去 history ++ hotkey
                int hotSearchStartPos = histories.size();
                if (position >= hotSearchStartPos && position < (hotSearchStartPos + hotSearchKeywords.size())) {
                    return VIEW_TYPE_HOT_SEARCH_ITEM;
                }
            }
        }

        // Positions outside both ranges fall back to the default type 0, the same value as
        // VIEW_TYPE_NO_HISTORY.
        return super.getItemViewType(position);
    }




    /**
     * All three types inflate the same layout and holder; only the binding differs.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NO_HISTORY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_history, parent, false);
            return new HistoryViewHolder(view); // 或者一個專用的提示 ViewHolder
        } else if (viewType == VIEW_TYPE_HOT_SEARCH_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_history, parent, false);
            return new HistoryViewHolder(view); // 重用 HistoryViewHolder，但會調整其內部顯示
        }else {
            // VIEW_TYPE_HISTORY_ITEM
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_history, parent, false);
            return new HistoryViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;

        if (holder instanceof HistoryViewHolder) {
            // The notice row hides both icons and drops any click listener left by a recycled row.
            if (getItemViewType(position) == VIEW_TYPE_NO_HISTORY) {
                historyHolder.IV_log_g.setVisibility(View.GONE);
                historyHolder.IM_DL.setVisibility(View.GONE);
                historyHolder.TV_History.setText("目前尚未有歷史搜尋紀錄喔！");
                historyHolder.TV_History.setTextColor(Color.parseColor("#000000"));
                historyHolder.LL_History.setClickable(false); // 禁用點擊
                historyHolder.LL_History.setOnClickListener(null);

            } else if (viewType == VIEW_TYPE_HISTORY_ITEM) {
                // --- 歷史紀錄項目的綁定邏輯 ---
                historyHolder.IV_log_g.setVisibility(View.VISIBLE);
                historyHolder.IM_DL.setVisibility(View.VISIBLE);
                historyHolder.TV_History.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // History rows start at position 0, so position indexes histories directly.
                setHistoryView(historyHolder, histories.get(position));
            }else if (viewType == VIEW_TYPE_HOT_SEARCH_ITEM) {
                historyHolder.IV_log_g.setVisibility(View.GONE);
                historyHolder.IM_DL.setVisibility(View.GONE);
                historyHolder.TV_History.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                // Keyword rows get a 20dp start margin converted to pixels: 40px at density 2.0,
                // 60px at 3.0.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) historyHolder.TV_History.getLayoutParams();
                final int desiredMarginDp = 20; // 左邊距 (dp)
                float density = mContext.getResources().getDisplayMetrics().density;
                int marginStartPx = (int) (desiredMarginDp * density);                    params.setMarginStart(marginStartPx); // 使用 setMarginStart 來設定起始邊距
                historyHolder.TV_History.setLayoutParams(params);

                // With 3 history rows, position 3 gives index 0. With no history, position 1 gives
                // index 0, because the notice row takes position 0.
                int keywordIndex;
                if (histories.isEmpty()) {
                    // 當 histories 為空時，position 1 對應到 hotSearchKeywords 的索引 0
                    keywordIndex = position - 1;
                } else {
                    // 當 histories 不為空時，正常的偏移量計算
                    keywordIndex = position - histories.size();
                }
                KeyWordModel keyword = hotSearchKeywords.get(keywordIndex);

                historyHolder.TV_History.setText("# " + keyword.word);
                historyHolder.TV_History.setTextColor(Color.parseColor("#ff8942"));

                historyHolder.LL_History.setClickable(true); // 讓使用者可以點擊

                // 點擊時搜尋
                historyHolder.LL_History.setOnClickListener(v -> {
                    try {
                        // Builds a keyword-only search: page size 30, page 0, every list filter
                        // empty and every numeric range at 0. It then calls funHistory with
                        // StoreID 0 and the keyword as title.
                        JSONObject jsonObject = new JSONObject(); // 初始化為空物件

                        jsonObject.put("pnum", 30);
                        jsonObject.put("action", "jobsearch");
                        jsonObject.put("keyword", keyword.word);
                        jsonObject.put("workType", "000000000");
                        // --- 處理空陣列 ---
                        jsonObject.put("WcodeList", new JSONArray());
                        jsonObject.put("JcodeList", new JSONArray());
                        jsonObject.put("HideJcodeList", new JSONArray());
                        jsonObject.put("ZoneList", new JSONArray());
                        jsonObject.put("SchoolList", new JSONArray());
                        jsonObject.put("MetroSiteList", new JSONArray());
                        jsonObject.put("Indzonecode", new JSONArray());
                        jsonObject.put("charmList", new JSONArray());
                        jsonObject.put("nowsList", new JSONArray());
                        jsonObject.put("MapList", new JSONArray());
                        jsonObject.put("HDList", new JSONArray());

                        // --- 處理排序和日期 ---
                        jsonObject.put("SortType", 1);
                        jsonObject.put("ModifyDateSel", 0);
                        jsonObject.put("WorkingTime", "00000");

                        // --- 處理工作年資 ---
                        jsonObject.put("workyearsBegin", 0);
                        jsonObject.put("workyearsEnd", 0);

                        // --- 處理薪資 ---
                        jsonObject.put("SalaryType", 0);
                        jsonObject.put("SalaryBegin", 0);
                        jsonObject.put("SalaryEnd", 0);
                        jsonObject.put("hideNoMoney", false);
                        jsonObject.put("page", 0);

                        // 調用 funHistory 方法
                        funHistory(jsonObject, 0, keyword.word);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is 1 for the notice row or the history size, plus the keyword count when the
        // section is shown; for example, no history and 4 keywords gives 5.
        int itemCount = 0;

        Log.e("yabe", "getItemCount() - histories.size: " + histories.size());


        if (histories.isEmpty()) {
            Log.e("yabe", "histories.isEmpty() ");
            itemCount = 1; // "無歷史紀錄"提示項佔一項
        } else {
            Log.e("yabe", "histories.isnotEmpty() ");
            itemCount = histories.size(); // 歷史紀錄項目
        }

        // 檢查是否顯示「熱門搜尋」
        if (showHotSearchSection) {
            // 如果要顯示熱門搜尋，則將熱門搜尋項目的數量加到總數上
            itemCount += hotSearchKeywords.size();
        }

        return itemCount;
    }

    /**
     * A row tap rebuilds the stored filter from its JSON string; a malformed string is caught and
     * the tap does nothing.
     */
    private void setHistoryView(HistoryViewHolder holder, SearchHistoryModel historie) {
        holder.TV_History.setText(historie.key);
        holder.LL_History.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    funHistory(new JSONObject(historie.jsonObject), 0, historie.key);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
        holder.LL_History.setClickable(true);
        holder.IM_DL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDeleteListener != null) {
                    // getAdapterPosition is read at tap time, so it reflects earlier removals. It
                    // can be NO_POSITION, which removeItem ignores.
                    mDeleteListener.onDeleteClick(historie.hisRecordId, historie.Order, holder.getAdapterPosition());
                } else {
                    if (global.isTesting) {
                        Log.w("HistoryAdapter", "IM_DL 點擊，但 hisRecordId 無效或 mDeleteListener 未設定。");
                    }
                }
            }
        });

    }

    /**
     * 從列表中移除指定位置的項目並通知。
     *
     * @param position 要移除的項目的位置。
     */
    public void removeItem(int position) {
        if (position != RecyclerView.NO_POSITION && position < histories.size()) {
            histories.remove(position);
            // The last history row gives its place to the "no history" row, so the count stays.
            if (histories.isEmpty()) notifyItemChanged(position); else notifyItemRemoved(position);
            checkListEmptyState();
        }
    }

    /**
     * Empties only the in-memory list; nothing here touches the database.
     */
    public void clearItems() {
        if (histories != null) {
            histories.clear();
            notifyDataSetChanged(); // 通知 RecyclerView 資料已全部移除
            checkListEmptyState();
        }
    }



    /**
     * 設定熱門搜尋關鍵字列表。
     * @param keywords 熱門搜尋關鍵字列表。
     */
    public void setHotSearchKeywords(List<KeyWordModel> keywords) {
        // 清空舊的熱門搜尋資料
        hotSearchKeywords.clear();

        // 檢查傳入的列表，如果有效就添加資料
        if (keywords != null && !keywords.isEmpty()) {
            // Copies the entries into the adapter's own list, so later changes to the argument
            // list do not affect the rows.
            hotSearchKeywords.addAll(keywords);
            showHotSearchSection = true; // 有資料才顯示區塊
            for (KeyWordModel model : keywords) {
            }
        } else {
            // 如果傳入的 keywords 是空的或 null，則不顯示熱門搜尋區塊
            showHotSearchSection = false;
        }
        // Redraws everything, since the keyword block may appear, vanish or change size.
        notifyDataSetChanged();
        checkListEmptyState();
    }


    /**
     * Receives the search filter, a StoreID that this class always passes as 0, and the history
     * key or keyword as title.
     */
    public abstract void funHistory(JSONObject Filteritem, int StoreID, String title);
}
