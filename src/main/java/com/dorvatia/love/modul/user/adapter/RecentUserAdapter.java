/*
 * Builds list rows for recently logged-in users, each showing a username and a clear icon. Rows
 * are reused through the convertView tag, and each clear icon carries its RecentUserInfo as tag so
 * one shared click listener, set with setClickListener, can tell which user was tapped.
 */
package com.dorvatia.love.modul.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseListAdapter;
import com.dorvatia.love.modul.user.entity.RecentUserInfo;

import java.util.List;

/**
 * 最近登录用户列表adapter
 */
public class RecentUserAdapter extends BaseListAdapter<RecentUserInfo>{

    LayoutInflater inflater;
    View.OnClickListener clickListener;

    public RecentUserAdapter(Context ctx, List<RecentUserInfo> datas) {
        this(ctx, 0, datas);
    }

    public RecentUserAdapter(Context ctx, int postion, List<RecentUserInfo> datas){
        super(datas);
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Set this before rows are drawn; rows bound earlier keep the listener they had, and null
     * leaves the icons without a handler.
     */
    public void setClickListener(View.OnClickListener listener){
        clickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentUserHolder holder ;
        // The holder is stored as the view's tag on first inflate, so recycled views skip the
        // findViewById lookups.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.fx_login_user_item, parent, false);
            holder = new RecentUserHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.fx_login_username);
            holder.clearView = (ImageView) convertView.findViewById(R.id.fa_input_clean_img);
            convertView.setTag(holder);
        }else{
            holder = (RecentUserHolder) convertView.getTag();
        }

        RecentUserInfo info = getItem(position);
        holder.nameView.setText(info.getUsername());
        // Tag and listener are reset on every bind because a recycled icon still carries the
        // previous row's user.
        holder.clearView.setTag(info);
        holder.clearView.setOnClickListener(clickListener);
        return convertView;

    }

    static class RecentUserHolder{
        TextView nameView;
        ImageView clearView;
    }
}
