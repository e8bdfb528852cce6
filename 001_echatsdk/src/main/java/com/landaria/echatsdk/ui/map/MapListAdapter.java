/*
 * RecyclerView adapter listing MapPoi places with one highlighted row. selectedIndex is shared by
 * binding and click handling. On a tap, the old and new rows are redrawn and the listener gets the
 * index and place. setItems must be called before the list is shown, since getItemCount reads
 * items directly. setItems, replaceItems, clearItems, addItems and setSelectedIndex change data
 * without notifying the RecyclerView, so callers must request a refresh themselves.
 */
package com.landaria.echatsdk.ui.map;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.model.MapPoi;

import java.util.Collections;
import java.util.List;

public class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.MapItemViewHolder> {
    public MapListAdapter() {
        this(false);
    }

    public MapListAdapter(boolean hasStableIds) {
        super();
        setHasStableIds(hasStableIds);
    }

    public interface OnItemClickListener {
        void onItemClick(int index, MapPoi mapPoi);
    }

    public class MapItemViewHolder extends RecyclerView.ViewHolder {

        public MapItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressLint("ResourceAsColor")
        public void bind(final int position, int selected) {
            TextView title = itemView.findViewById(R.id.item_title);
            TextView address = itemView.findViewById(R.id.item_address);
            // A null entry leaves both texts as they were, which on a recycled view shows the
            // previous row's text.
            MapPoi poi = items.get(position);
            if (null != poi) {
                title.setText(poi.title);
                address.setText(poi.address);
            }
            if (selected == position) {
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.echat_map_iterm_select));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: row 0 selected and row 3 tapped: old = 0, selectedIndex = 3, and
                    // rows 0 and 3 are redrawn so only row 3 keeps the highlight.
                    int old = selectedIndex;
                    selectedIndex = position;
                    // Falls back to the holder's current adapter position when the bound position
                    // is -1.
                    if (selectedIndex == -1) {
                        selectedIndex = getAdapterPosition();
                    }
                    notifyItemChanged(old);
                    notifyItemChanged(selectedIndex);
                    // The place is read at the new selected index and passed with it to the
                    // listener, if one is set.
                    MapPoi poi =
                            Collections.unmodifiableList(items).get(selectedIndex);
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(selectedIndex, poi);
                    }
                }
            });
        }
    }

    public List<MapPoi> items;
    public OnItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    public int selectedIndex = 0;

    public List<MapPoi> getUnmodifiableItems() {
        return Collections.unmodifiableList(items);
    }

    public void setItems(@NonNull final List<MapPoi> datas) {
        this.items = datas;
    }

    /**
     * Clears and refills the list passed to setItems rather than replacing it, so the caller's own
     * list changes too.
     */
    public void replaceItems(@NonNull final List<MapPoi> datas) {
        items.clear();
        items.addAll(datas);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(@NonNull final List<MapPoi> datas) {
        items.addAll(datas);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MapItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int postion) {
        return new MapItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.echat_item_map_info, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MapItemViewHolder mapItemViewHolder, int postion) {
        // The current selectedIndex decides whether this row is drawn highlighted or transparent.
        mapItemViewHolder.bind(postion, selectedIndex);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
