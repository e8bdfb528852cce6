package com.landaria.echatsdk.ui.box;

import com.landaria.echatsdk.core.base.rv.BaseDiffCallback;
import com.landaria.echatsdk.sdk.pro.BoxItem;

import java.util.List;

/**
 * Rows are the same chat when their company ids match, and unchanged when the chats are equal.
 */
public class DiffBoxCallback extends BaseDiffCallback<BoxItem> {

    public DiffBoxCallback(List<BoxItem> newList) {
        super(newList);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).chat.getCompanyId().equals(newList.get(newItemPosition).chat.getCompanyId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).chat.equals(newList.get(newItemPosition).chat);
    }
}
