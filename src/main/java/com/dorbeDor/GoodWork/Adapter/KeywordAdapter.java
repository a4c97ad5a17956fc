/*
 * Shows a RecyclerView of keyword rows from KeyWordModel items, choosing the layout from each
 * item's type. Type 2 is a separator row whose line is hidden only at position 0, and every other
 * type is a keyword row. In a type 1 row, every case-insensitive match of the search keyword is
 * drawn in orange. A type 4 row shows a log icon, and any other type shows a "#" title with orange
 * text. Tapping a keyword row passes its word to funKeyWord, which a subclass must supply.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;
import com.dorbeDor.GoodWork.Models.KeyWordModel;
import com.dorbeDor.GoodWork.ViewHolder.KeywordViewHolder;

import java.util.List;

public abstract class KeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Read by position for both the view type and the binding, so it must not change without
     * notifying the adapter.
     */
    public List<KeyWordModel> mData;

    /**
     * Stays null when the two-argument constructor is used, and then no text is highlighted.
     */
    private String mSearchKeyword;

    public KeywordAdapter(Context context, List<KeyWordModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    public KeywordAdapter(Context context, List<KeyWordModel> data, String keyword) {
        this.mContext = context;
        this.mData = data;
        this.mSearchKeyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Only type 2 uses the separator layout; every other type value, including 1 and 4, uses
        // the keyword layout.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycleview_item_keyword2, parent, false);
            return new KeywordViewHolder2(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycleview_item_keyword, parent, false);
            return new KeywordViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type doubles as the RecyclerView view type, and onCreateViewHolder and
        // setKeywordView both branch on it.
        return mData.get(position).type;
    }

    /**
     * Called with the tapped row's word; the subclass decides what selecting a keyword does.
     */
    public abstract void funKeyWord(String word);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KeywordViewHolder) {
            KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
            setKeywordView(viewHolder, mData.get(position));
        } else if (holder instanceof KeywordViewHolder2) {
            final KeywordViewHolder2 viewHolder = (KeywordViewHolder2) holder;
            // The separator line is set both ways because holders are reused. A separator at the
            // top of the list shows no line.
            viewHolder.Separation_line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void setKeywordView(KeywordViewHolder viewHolder,
                                KeyWordModel data) {
        SpannableStringBuilder builderHighlight = null;
        String word = data.word;
        String keyword = mSearchKeyword;
        // The same orange, #ff8942, is used for the keyword highlight and for the hashtag-row
        // text.
        int red = Color.parseColor("#ff8942");

        int startIndex = 0;
        // 搜尋字串不為空時，將顯示的字串設為紅色
        if (data.type == 1) {
            viewHolder.IV_search_g.setVisibility(View.VISIBLE);
            viewHolder.IV_log_g.setVisibility(View.GONE);
            viewHolder.TV_Title.setVisibility(View.GONE);

            // Highlighting needs a non-empty keyword that occurs in the word regardless of case;
            // otherwise builderHighlight stays null.
            if (keyword != null && !keyword.isEmpty() && word.toLowerCase().contains(keyword.toLowerCase())) {
                builderHighlight = new SpannableStringBuilder(word);
                String tmpword = word.toLowerCase();
                String tmpKeyWord = keyword.toLowerCase();

                // Finds each match in the lowercased copy and colors the same range in the
                // original word. The search then continues after the match, so matches never
                // overlap: with word "aaaa" and keyword "aa", the ranges are 0-2 and 2-4, not 1-3.
                while (startIndex != -1) {
                    startIndex = tmpword.indexOf(tmpKeyWord, startIndex);
                    if (startIndex != -1) {
                        builderHighlight.setSpan(
                                new ForegroundColorSpan(red),
                                startIndex,
                                startIndex + keyword.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startIndex = startIndex + keyword.length();
                    }
                }
                viewHolder.TV_Keyword.setText(builderHighlight);
            }
        } else {
            if (data.type == 4) {
                viewHolder.IV_search_g.setVisibility(View.GONE);
                viewHolder.IV_log_g.setVisibility(View.VISIBLE);
                viewHolder.TV_Title.setVisibility(View.GONE);
            } else {
                viewHolder.IV_search_g.setVisibility(View.GONE);
                viewHolder.IV_log_g.setVisibility(View.GONE);
                viewHolder.TV_Title.setVisibility(View.VISIBLE);
                viewHolder.TV_Title.setText("#");
                // Only rows whose type is neither 1 nor 4 set this orange text color.
                viewHolder.TV_Keyword.setTextColor(Color.parseColor("#ff8942"));
            }
        }

        // 若沒有搜搜字串則顯示預存字串
        if (builderHighlight != null) {
            viewHolder.TV_Keyword.setText(builderHighlight);
        } else {
            viewHolder.TV_Keyword.setText(word);
        }


        // A new listener is set on each bind, replacing the previous item's listener on a reused
        // holder.
        viewHolder.LL_Keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funKeyWord(data.word);
            }
        });
    }

    /**
     * Holder for the separator row, with only the separator image to show or hide.
     */
    private class KeywordViewHolder2 extends RecyclerView.ViewHolder {
        ImageView Separation_line;

        public KeywordViewHolder2(View itemView) {
            super(itemView);
            Separation_line = itemView.findViewById(R.id.Separation_line);
        }
    }
}
