/*
 * Shows a home section's postDictionary entries as a three-column grid of image-and-title tiles,
 * each opening its entry's link. The constructor calls init, which inflates the layout and
 * installs a non-scrolling grid manager, and then setRecyclerView, which attaches the adapter.
 * Each bound tile loads its image with Glide, logs the entry's own clickID when tapped, and
 * darkens its title while pressed.
 */
package com.mitevio.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorbeDor.Gson.Gson_Home_Info;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.apis.Api_Log;
import com.dorbeDor.global.global;

import java.util.List;

public class Home_RecyclerView {
    Context mContext;
    View recyclerView;
    Gson_Home_Info.Home item;
    RecyclerView home_recyclerView;

    public Home_RecyclerView(Context context, Gson_Home_Info.Home item) {
        mContext = context;
        this.item = item;
        init();
        // init must run first, because setRecyclerView uses home_recyclerView, which stays null
        // until init finds it.
        setRecyclerView();
    }

    public View getView() {
        return recyclerView;
    }

    public void setRecyclerView() {
        // Calling this again installs a fresh adapter over the same list, which re-binds every
        // tile.
        home_recyclerView.setAdapter(new MyAdapter(item.postDictionary));
    }

    private void init() {
        recyclerView = LayoutInflater.from(mContext).inflate(R.layout.home_recycler, null);
        home_recyclerView = recyclerView.findViewById(R.id.home_recyclerView);
        final GridLayoutManager layoutManager =
                new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
        home_recyclerView.setLayoutManager(layoutManager);
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        List<Gson_Home_Info.PostDictionary> arrList;

        MyAdapter(List<Gson_Home_Info.PostDictionary> arrList) {
            this.arrList = arrList;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated through the Activity's inflater with no parent. The context must therefore
            // be an Activity, and the item's XML layout params are not applied.
            View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.recycler_item, null);
            return new MyAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, final int position) {

            viewHolder.textView.setText(arrList.get(position).title);

            try {
                // The destroyed-or-finishing check only logs, and only while testing; the image
                // load below still goes ahead.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        if (global.isTesting)
                            Log.e("yabe", "檢查 Activity 是否還活著: Activity is destroyed, skip image loading");
                    }
                }

                // Any exception thrown while starting the Glide load is caught and logged while
                // testing, so a failing tile does not crash the list.
                Glide.with(mContext).load(arrList.get(position).imageUrl).into(viewHolder.imageView);
            } catch (Exception e) {
                if (global.isTesting) Log.e("yabe", "Error loading image with Glide", e);
            }

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured as final from this bind call and indexes arrList when
                    // the click happens.
                    new Api_Log(mContext).position_Tracking(arrList.get(position).clickID);
                    new open_browser_webview(mContext, arrList.get(position).toUrl);
                }
            });

            viewHolder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        viewHolder.textView.setTextColor(Color.rgb(0, 0, 0));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        viewHolder.textView.setTextColor(Color.rgb(112, 112, 112));
                    }
                    // Returning false lets the click listener still receive the event. The title
                    // turns black on press and returns to grey on release or cancel.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // The tile count equals the list size, so an empty list shows an empty grid.
            return arrList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout itemLayout;
            ImageView imageView;
            TextView textView;

            public ViewHolder(View v) {
                super(v);

                itemLayout = (LinearLayout) v.findViewById(R.id.recycler_view);
                imageView = (ImageView) v.findViewById(R.id.recycler_image);
                textView = (TextView) v.findViewById(R.id.recycler_text);
            }
        }
    }
}
