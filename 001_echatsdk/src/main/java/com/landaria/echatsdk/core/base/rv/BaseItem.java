package com.landaria.echatsdk.core.base.rv;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a BaseItemAdapter: it names its layout and fills the row's views.
 */
public abstract class BaseItem {

    @LayoutRes
    public abstract int bindLayout();

    public abstract void bind(@NonNull BaseItemAdapter.ItemViewHolder holder, int position);

    public long getItemId() {
        return RecyclerView.NO_ID;
    }
}
