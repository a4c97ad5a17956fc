/*
 * Keeps three views of one job row, the SwipeLayout container, the menu view found by
 * item_hide_menu and a hide layout, so the swipe setup can reach them.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.mitevio.mobile.R;

public class JobViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields have package access, so only classes in this ViewHolder package can read
         * them.
         */
        SwipeLayout swipeLayout;
        View rightMenu;
        LinearLayout hideLayout;

        public JobViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
            rightMenu = v.findViewById(R.id.item_hide_menu);
            hideLayout = (LinearLayout) v.findViewById(R.id.LL_Hide);

        }
    }
