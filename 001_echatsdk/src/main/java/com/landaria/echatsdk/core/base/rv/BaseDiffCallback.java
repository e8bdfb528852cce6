package com.landaria.echatsdk.core.base.rv;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DiffUtil callback over an old and a new item list; subclasses say when two items are the same
 * and when their contents match.
 */
public abstract class BaseDiffCallback<T> extends DiffUtil.Callback {

    public List<T> oldList = new ArrayList<>();
    public final List<T> newList;

    public BaseDiffCallback(List<T> newList) {
        this.newList = newList;
    }

    public void setOldList(List<T> oldList) {
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }
}
