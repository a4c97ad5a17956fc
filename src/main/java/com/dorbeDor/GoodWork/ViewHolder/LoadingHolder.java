/*
 * Holds an image and a text found by the ids resume_loading and resume_last, looked up once when
 * the holder is created so an adapter can change them on bind.
 */
package com.dorbeDor.GoodWork.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevio.mobile.R;

public class LoadingHolder extends RecyclerView.ViewHolder {
        public ImageView resume_loading;
        public TextView resume_last;

        public LoadingHolder(View v) {
            super(v);

            resume_loading = (ImageView) v.findViewById(R.id.resume_loading);
            resume_last = (TextView) v.findViewById(R.id.resume_last);
        }
    }
