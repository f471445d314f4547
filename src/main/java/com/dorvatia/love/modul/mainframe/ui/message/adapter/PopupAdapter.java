/*
 * Lists titled actions for a popup, showing only each action's title in a recycled row.
 */
package com.dorvatia.love.modul.mainframe.ui.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.mainframe.ui.message.bean.TitledAction;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;

import java.util.ArrayList;
import java.util.List;

public class PopupAdapter extends BaseAdapter {

    private List<TitledAction> items = new ArrayList<>();

    public void setItems(List<TitledAction> items) {
        // The given list is kept by reference, and the change notification is posted through
        // TaskFacade.executeImmediate rather than called directly.
        this.items = items;
        TaskFacade.executeImmediate(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its holder is stored in the
        // tag so later binds can skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp_conversation_pop_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_action_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TitledAction item = (TitledAction) getItem(position);
        holder.titleView.setText(item.getTitle());

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
    }
}
