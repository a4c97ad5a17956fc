/*
 * Shows the top-level groups of a JSON picker menu as the left-hand list of a half-screen picker,
 * and hands the matching right-hand list to the subclass through setRightRecyclerView. Each array
 * element is read for "level_1_name" and a "list_2" array. Groups whose list_2 is empty are drawn
 * greyed and ignore taps. Other groups store the tapped index in leftPosition and then call
 * setRightRecyclerView with it. The constructor makes that call once with index 0, so the first
 * group's list is ready before any tap.
 */
package com.dorbeDor.login.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.ViewHolder.LeftViewHolder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 半屏選單(Picker)專用 左側列表 Adapter
 */
public abstract class PickViewLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private JSONArray jsonArray;
    /**
     * Also decides which row gets the selected colours in setLeftView.
     */
    private int leftPosition = 0;   //左側預設選項
    /**
     * Only read in setLeftView: when true, group names get a leading full-width space.
     */
    private boolean hasTitle = false;

    public PickViewLeftAdapter(String json) {
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs during construction, from the superclass constructor, so subclass field
        // initialisers have not run yet when the override executes.
        setRightRecyclerView(leftPosition);
    }

    //初始化左側Holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_search_left_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LeftViewHolder) {
            setLeftView((LeftViewHolder) holder, position);
        }
    }

    //點選左側項目時, 顯示對應的右側列表
    public abstract void setRightRecyclerView(int position);

    @Override
    public int getItemCount() {
        // One row per top-level group, whether or not its list_2 is empty.
        return jsonArray.length();
    }

    //設置左側資料內容到item上
    private void setLeftView(final LeftViewHolder holder, final int position) {
        try {
            //若此左側項目下沒有對應的list_2項目, 則當作無選單的選項
            if (jsonArray.getJSONObject(position).getJSONArray("list_2").length() == 0) {
                holder.TV_left_text.setText(jsonArray.getJSONObject(position).getString("level_1_name"));
                holder.TV_left_text.setTextColor(Color.parseColor("#5b5b5b"));
                holder.LL_left_item.setBackgroundColor(Color.parseColor("#f5f5f5"));
                // The no-op listener replaces any listener left on a recycled holder, so a tap on
                // an empty group cannot reopen another group's list.
                holder.LL_left_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.TV_left_count.setVisibility(View.GONE);
            } else {//若有選單

                holder.LL_left_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is stored before the callback so that rows bound afterwards
                        // see the new selection when they compare leftPosition.
                        leftPosition = position;
                        setRightRecyclerView(position);
                    }
                });
                holder.TV_left_text.setText(hasTitle ? "　" + jsonArray.getJSONObject(position).getString("level_1_name") : jsonArray.getJSONObject(position).getString("level_1_name"));

                //設置左側item的字體色與底色
                holder.TV_left_count.setVisibility(View.GONE);
                // Only the row equal to leftPosition is drawn black on white, starting with row 0.
                if (leftPosition == position) { //[選取中] 設置選取的項目顏色不同,更改TextColor與BackgroundColor
                    holder.TV_left_text.setTextColor(Color.parseColor("#000000")); //選取時字體顏色-黑
                    holder.LL_left_item.setBackgroundColor(Color.parseColor("#ffffff")); //選取時左框底色-白
                } else {    //[未選取]
                    holder.TV_left_text.setTextColor(Color.parseColor("#ff945a")); //未選取時字體顏色-橘
                    holder.LL_left_item.setBackgroundColor(Color.parseColor("#fffbe4")); //未選取時左框底色-淡黃
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
