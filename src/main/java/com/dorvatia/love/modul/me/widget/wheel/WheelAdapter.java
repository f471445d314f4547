package com.dorvatia.love.modul.me.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Text rows for a WheelView. A row is inflated from the item layout and its text (from
 * getItemText) goes to the text view with the given id; with no layout a plain centred TextView
 * is made. Subclasses give the count and the texts.
 */
public abstract class WheelAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    protected int emptyItemResourceId;
    private List<DataSetObserver> observers;

    protected WheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getItemCount();

    protected abstract CharSequence getItemText(int index);

    public void setTextViewResId(int id) {
        this.itemTextResourceId = id;
    }

    /**
     * Row labels are not kept between builds: each is read from getItemText when its row is made.
     */
    protected void updateLabelCache() {
    }

    @Override
    public int getItemsCount() {
        return getItemCount();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(emptyItemResourceId, parent);
        }
        return convertView;
    }

    private View getView(int resource, ViewGroup parent) {
        if (resource == 0) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.DKGRAY);
            view.setTextSize(16);
            view.setLines(1);
            view.setPadding(0, 12, 0, 12);
            return view;
        }
        return inflater.inflate(resource, parent, false);
    }

    private TextView getTextView(View view, int textResource) {
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        View found = textResource != 0 ? view.findViewById(textResource) : null;
        return found instanceof TextView ? (TextView) found : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /** The rows changed: the wheel rebuilds them. */
    public void notifyDataChanged() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }

    /** The rows are no longer valid: the wheel drops its cached views. */
    public void notifyDataInvalidated() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onInvalidated();
            }
        }
    }
}
