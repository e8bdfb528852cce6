/*
 * Lets each item choose its layout and fill its own row, so one adapter can show mixed rows. The
 * layout resource id is both the view type and the id inflated for new holders. The adapter never
 * notifies changes itself.
 */
package com.landaria.echatsdk.core.base.rv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose items lay out and bind themselves; the view type is the item's layout.
 */
public class BaseItemAdapter<T extends BaseItem> extends RecyclerView.Adapter<BaseItemAdapter.ItemViewHolder> {

    /**
     * setItems keeps the caller's list itself, and updateAll changes that same list, so the held
     * list must be mutable.
     */
    public List<T> mItems = new ArrayList<>();

    public BaseItemAdapter(boolean hasStableIds) {
        setHasStableIds(hasStableIds);
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> items) {
        mItems = items;
    }

    /**
     * Replaces the contents of the held list; the caller notifies the changes.
     */
    public void updateAll(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id lets onCreateViewHolder inflate viewType directly; items with
        // the same layout share recycled holders.
        return mItems.get(position).bindLayout();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, each item must return a distinct id; the BaseItem default is NO_ID.
        return mItems.get(position).getItemId();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        mItems.get(position).bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public <V extends View> V findViewById(int id) {
            // The cast to V is unchecked; asking for the wrong view type fails with
            // ClassCastException where the result is assigned.
            return itemView.findViewById(id);
        }
    }
}
