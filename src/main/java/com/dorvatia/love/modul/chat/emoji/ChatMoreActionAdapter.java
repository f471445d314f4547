/*
 * Backs a grid of action cells, where each EmotionTabItem in the list gives an optional icon
 * resource and an optional title string resource that getView binds into a reused cell layout. The
 * list is read on every call, so its size and order decide which cells appear.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;

import java.util.List;

/**
 * EmotionTabItem适配器
 */
public class ChatMoreActionAdapter extends BaseAdapter {

    private Context context;
    
    private List<EmotionTabItem> actions;
    
    public ChatMoreActionAdapter(Context context, List<EmotionTabItem> actions) {
        this.context = context;
        this.actions = actions;
    }
    
    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated only when no recycled cell is offered; otherwise the old view is
        // rebound in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fa_chat_more_action_item, parent, false);
        }
        
        EmotionTabItem action = actions.get(position);
        // Ids of zero or below leave the ImageView as the layout or an earlier binding left it,
        // and the same holds for the title below.
        if (action.getIconResId() > 0) {
            ImageView iconViews = (ImageView) convertView.findViewById(R.id.img_action);
            iconViews.setImageResource(action.getIconResId());
        }
        
        if (action.getTitleResId() > 0) {
           TextView titles = (TextView) convertView.findViewById(R.id.tv_action_name);
            titles.setText(context.getString(action.getTitleResId()));
        }
        
        return convertView;
    }
    
}
