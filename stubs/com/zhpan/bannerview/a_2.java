package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import banner.ItemViewHolder;

/**
 * Stand-in for the BannerViewPager library's page adapter (served obfuscated as {@code a_2}): a
 * RecyclerView adapter over the pager's data; a subclass gives the page layout ({@link #d}) and
 * binds one page ({@link #b}).
 */
public abstract class a_2<T> extends RecyclerView.Adapter<ItemViewHolder> {
    private final List<T> data = new ArrayList<>();

    /** Binds page {@code position} of {@code pageSize} to its data. */
    public abstract void b(ItemViewHolder holder, T data, int position, int pageSize);

    /** The layout of a page of this view type. */
    public abstract int d(int viewType);

    void setData(List<? extends T> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    List<T> getData() {
        return data;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(d(viewType), parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        b(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
