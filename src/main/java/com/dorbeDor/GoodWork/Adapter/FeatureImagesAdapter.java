/*
 * Shows a list of images loaded by URL with Glide, caching them on disk. It reports a tapped
 * image's position and URL to an optional listener set through setOnImageClickListener.
 */
package com.dorbeDor.GoodWork.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mitevio.mobile.R;

import java.util.List;

public class FeatureImagesAdapter extends RecyclerView.Adapter<FeatureImagesAdapter.ImageViewHolder> {


    private Context context;
    private List<String> imageUrls; // 存儲圖片 URL 列表
    private OnImageClickListener onImageClickListener; // 點擊監聽器接口
    public interface OnImageClickListener {
        void onImageClick(int position, String imageUrl);
    }
    /**
     * Can be set or replaced at any time. Rows read the field when tapped, so rows that are
     * already bound pick up the new listener.
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    public FeatureImagesAdapter(Context context, List<String> imageUrls) {
        // Keeps the caller's list as given. getItemCount reads its size each time, so the caller
        // must notify the adapter after changing it.
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 獲取 item_feature_image.xml 佈局文件
        View view = LayoutInflater.from(context).inflate(R.layout.item_feature_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // 獲取當前位置的圖片 URL
        String imageUrl = imageUrls.get(position);
        // 使用 Glide 加載圖片到 ImageView
        Glide.with(context)
                .load(imageUrl) // 圖片 URL
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 快取策略
                .into(holder.imageView); // 目標 ImageView

        // The lambda captures position and imageUrl from this bind; with no listener set, taps do
        // nothing.
        holder.itemView.setOnClickListener(v ->{
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(position, imageUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    // 內部類，用於持有 item 視圖的引用
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;    // 圖片顯示視圖

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.IV_Feature_Image);
        }
    }
}
