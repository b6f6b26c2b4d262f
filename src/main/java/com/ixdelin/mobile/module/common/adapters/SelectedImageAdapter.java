/*
 * Lists the chosen images and adds one extra cell at the end that calls the listener's onAddClick.
 * It reuses ImageGridAdapter's holder and static loader. It reads the caller's list live, so a
 * caller that changes the list must notify the adapter itself.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.errand.R;

import java.util.List;

/**
 * The chosen images followed by an add cell that calls onAddClick.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {
    private final Context context;
    /**
     * The caller's own list, also returned by getData. It must not be null, because getItemCount
     * calls size on it.
     */
    private final List<String> data;
    private final OnAddClickListener listener;

    public SelectedImageAdapter(Context context, List<String> data, OnAddClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    public List<String> getData() {
        return data;
    }

    @Override
    public ImageGridAdapter.ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageGridAdapter.ImageHolder(LayoutInflater.from(context).inflate(R.layout.common_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageGridAdapter.ImageHolder holder, int position) {
        if (position < data.size()) {
            ImageGridAdapter.load(holder.imageView, data.get(position));
            // Clears a listener left behind when this recycled view last held the add cell.
            holder.itemView.setOnClickListener(null);
        } else {
            // A null tag makes any load still pending for the image this view last showed skip it,
            // so the add icon stays.
            holder.imageView.setTag(null);
            holder.imageView.setImageResource(android.R.drawable.ic_input_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, two images give three cells and position 2 is the add cell; an empty list
        // shows only the add cell.
        return data.size() + 1;
    }

    public interface OnAddClickListener {
        void onAddClick();
    }
}
