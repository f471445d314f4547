/*
 * Binds a list of chat groups mixed with title rows and tracks whether a top batch and a bottom
 * batch have been added. topCount and bottomStart use -1 to mean that no batch of that kind has
 * arrived. Both add methods append to the end of the one shared list and refresh the whole list.
 * reset sets both markers back to -1 and clears the items without sending a change notification.
 */
package com.dorvatia.love.modul.mainframe.ui.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupListTitleBean;
import com.zaltatro.common.ui.recycler.ItemViewHolder;
import com.zaltatro.common.ui.recycler.SimpleRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;

import java.util.List;

public class GroupListAdapter extends SimpleRecyclerAdapter<GroupInfoItemEntity> {

    /**
     * True until the first batch of either kind arrives; reset makes it true again.
     */
    private boolean initialLoading = true;
    /**
     * The first top batch sets this to 0, and each later top batch adds its size.
     */
    private int topCount = -1;
    /**
     * After the first bottom batch this holds the list size before that batch plus one; for
     * example, 4 existing items give 5.
     */
    private int bottomStart = -1;

    private final String peopleCountFormat = AppResources.getString(R.string.text_people_count);

    private final RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(25));


    public GroupListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindData(@NonNull ItemViewHolder holder, @Nullable GroupInfoItemEntity entity, int position, int layoutId) {
        // A null entry is logged and left unbound.
        if (entity == null) {
            Log.d("InnerGroupListAdapter", "onMultiTypeConnect() called with: null entity");
            return;
        }
        // Title rows must be GroupListTitleBean, because the layout id decides the cast.
        if (layoutId == R.layout.view_inner_group_title_item) {
            bindTitle(holder, (GroupListTitleBean) entity, position);
        } else if (layoutId == R.layout.view_inner_group_item) {
            bindGroup(holder, entity, position);
        }
    }

    private void bindGroup(ItemViewHolder holder, GroupInfoItemEntity entity, int position) {

        ImageView userAvatar = (ImageView) holder.findView(R.id.inner_friend_item_avatar);
        // The default group avatar shows until the logo loads; the image is then center-cropped
        // and its corners rounded.
        Glide.with(userAvatar.getContext())
                .load(entity.getUserLogo())
                .apply(new RequestOptions()
                    .placeholder(R.drawable.default_group_avatar)
                    .transforms(new CenterCrop(), roundedCorners))
                .into(userAvatar);

        ((TextView) holder.findView(R.id.inner_group_item_title)).setText(entity.getGroupName());
        ((TextView) holder.findView(R.id.inner_group_item_sig)).setText(entity.getIntroduction());

        TextView location = (TextView) holder.findView(R.id.inner_group_item_location);
        View dividerView = holder.findView(R.id.divider);
        // The location and its divider are always shown or hidden together.
        if (TextUtils.isEmpty(entity.getLocation())) {
            dividerView.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
        } else {
            location.setVisibility(View.VISIBLE);
            location.setText(entity.getLocation());
            dividerView.setVisibility(View.VISIBLE);
        }

        TextView memberCount = (TextView) holder.findView(R.id.group_member_count_tv);
        memberCount.setText(String.format(peopleCountFormat, entity.getMemberSize()));

        // The second setText replaces the first, so the view ends up showing the girl count in the
        // people-count format.
        TextView maleCount = (TextView) holder.findView(R.id.group_female_count_tv);
        maleCount.setText(String.valueOf(entity.getGirlSize()));
        maleCount.setText(String.format(peopleCountFormat, entity.getGirlSize()));
    }

    private void bindTitle(ItemViewHolder holder, GroupListTitleBean bean, int position) {
        ((TextView) holder.findView(R.id.inner_group_title_view)).setText(bean.text);
    }

    public void reset() {
        bottomStart = -1;
        topCount = -1;
        initialLoading = true;
        items.clear();
    }

    public void addTopGroups(List<GroupInfoItemEntity> items) {
        // Any batch, even an empty one, ends the initial loading state.
        initialLoading = false;
        if (isTopEmpty()) {
            topCount = 0;
            this.items.addAll(items);
            notifyDataSetChanged();
        } else {
            this.items.addAll(items);
            notifyDataSetChanged();
            topCount += items.size();
        }
    }

    public void addBottomGroups(List<GroupInfoItemEntity> items) {
        initialLoading = false;
        // Only the first bottom batch records where the bottom section starts; later batches just
        // append.
        if (isBottomEmpty()) {
            bottomStart = this.items.size() + 1;
            this.items.addAll(items);
            notifyDataSetChanged();
        } else {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public boolean isInitialLoading() {
        return initialLoading;
    }

    public boolean isTopEmpty() {
        return topCount == -1;
    }

    public boolean isBottomEmpty() {
        return bottomStart == -1;
    }

    /**
     * Position is compared with bottomStart. While bottomStart is -1, every position of 0 or more
     * returns true.
     */
    public boolean isFooterPosition(int position) {
        return position >= bottomStart;
    }
}
