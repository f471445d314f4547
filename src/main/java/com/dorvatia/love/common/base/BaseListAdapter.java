package com.dorvatia.love.common.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter{

    /**
     * setItems copies the list, so the caller's list is not kept. getItems returns this live list,
     * and changes through it need notifyDataSetChanged.
     */
    protected ArrayList<T> items;
    public boolean autoHideEmpty = false;

    public BaseListAdapter() {
        items = new ArrayList<>();
    }

    public BaseListAdapter(List<T> list) {
        items = new ArrayList<>();
        setItems(list);
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (item != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }
}
