/*
 * Lists the accounts a user can switch between, drawing each as avatar, nickname and a login tag,
 * and reports a tap by the account's user id. Each entry is either a CP account, whose display
 * data comes from its nested CpMultiAccountEntity, or a plain account read from its own fields.
 * The adapter keeps a private copy of the entities that only the constructor fills, so a new set
 * of accounts needs a new adapter.
 */
package com.dorvatia.love.modul.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.CloudImageUrl;
import com.dorvatia.love.modul.user.entity.CpMultiAccountEntity;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiAccountAdapter extends RecyclerView.Adapter<MultiAccountAdapter.MultiAccountHolder> {

    /**
     * Starts empty so a null list from the constructor gives zero rows instead of a
     * NullPointerException in getItemCount.
     */
    private List<KgMultiAccountEntity> accounts = new ArrayList<>();

    private Context context;
    private OnAccountClickListener listener;

    public MultiAccountAdapter(Context context, List<KgMultiAccountEntity> entities, OnAccountClickListener listener) {
        this.context = context;
        // Copies the elements into this adapter's own list; later adds or removals on the caller's
        // list do not reach the adapter.
        if (entities != null) {
            this.accounts.addAll(entities);
        }
        this.listener = listener;
    }

    /**
     * Receives the user id of the tapped row.
     */
    public interface OnAccountClickListener {
        void onAccountClick(long userId);
    }

    @Override
    public void onBindViewHolder(MultiAccountHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public MultiAccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class MultiAccountHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nickname;
        TextView loginTag;

        public MultiAccountHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.cp_multi_account_item_userlogo);
            nickname = (TextView) itemView.findViewById(R.id.cp_multi_account_item_nickname);
            loginTag = (TextView) itemView.findViewById(R.id.cp_multi_account_item_login_tag_tv);
        }
    }

    public MultiAccountHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row gets no layout params from the RecyclerView at this
        // point.
        View view = View.inflate(context, R.layout.cp_multi_account_item_view, null);
        return new MultiAccountHolder(view);
    }

    public void bindHolder(MultiAccountHolder holder, int position) {
        final KgMultiAccountEntity account = accounts.get(position);

        if (account != null) {
            // Both branches request a 200x200 logo URL. The CP branch picks the male default when
            // sex is 1 and the female default for any other value and shows the login tag, while
            // plain accounts get a generic default and hide it; setting visibility in both
            // branches matters because holders are recycled between rows.
            if (account.isCpAccount()) {
                CpMultiAccountEntity cp = account.getCpMultiAccountEntity();
                String avatarUrl = cp.getUserLogo();
                AppHelper.getLoginListener().displayImageSimple(CloudImageUrl.getLogoSizeUrl(avatarUrl, "200x200"),
                        holder.avatar,
                        cp.getSex() == 1 ? R.drawable.cp_default_male_circle : R.drawable.cp_default_female_circle);
                holder.nickname.setText(cp.getNickName());
                holder.loginTag.setVisibility(View.VISIBLE);
            } else {
                String avatarUrl = account.getPic();
                AppHelper.getLoginListener().displayImageSimple(CloudImageUrl.getLogoSizeUrl(avatarUrl, "200x200"),
                        holder.avatar,
                        R.drawable.cp_default_header_circle);
                holder.nickname.setText(account.getNickname());
                holder.loginTag.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so the tap reports this row's account; with a
            // null listener the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAccountClick(account.getUserid());
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
