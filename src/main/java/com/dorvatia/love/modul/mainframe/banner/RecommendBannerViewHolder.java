/*
 * Hosts the home page banner strip inside a RecyclerView item, keeping the banner container hidden
 * from construction until bindBanner is called. bindBanner makes the item full width and 120dp
 * tall, and adds 15dp side margins to the container only when there is exactly one banner. It then
 * passes any non-null list to the container and shows the container only if that list has at least
 * one entry.
 */
package com.dorvatia.love.modul.mainframe.banner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.mainframe.entity.HomePageListInfo;

import java.util.List;

public class RecommendBannerViewHolder extends RecyclerView.ViewHolder{
    RecommendBannerContainer bannerContainer;
    public RecommendBannerViewHolder(View itemView) {
        super(itemView);
        bannerContainer = (RecommendBannerContainer) itemView.findViewById(R.id.fx_banner_layout);
        // Starts hidden so an item that is never bound, or is bound with no banners, takes up no
        // visible banner space.
        bannerContainer.setVisibility(View.GONE);
    }

    public void bindBanner(List<HomePageListInfo.HomePageListEntity> banners) {
        final int bannerHeight = SystemUtils.dpToPx(itemView.getContext(), 120);
        final ViewGroup.MarginLayoutParams tmpParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        // The item's params are copied from tmpParams before any margins are set, so the item
        // itself gets no side margins; only the container's params copied later pick them up.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(tmpParams));
        // With a single banner, the container is inset 15dp on each side; with zero or several, it
        // gets the same full-width, 120dp params but no margins.
        if(banners != null && banners.size() == 1) {
            tmpParams.setMargins(SystemUtils.dpToPx(itemView.getContext(), 15f), 0,
                    SystemUtils.dpToPx(itemView.getContext(), 15f),0);
            bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(tmpParams));
        }else{
            bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(tmpParams));
        }

        // A null list leaves bannerSize at 0 and skips setBanners, so the container keeps its
        // previous banners but is hidden below; an empty list is still passed on and also hidden.
        int bannerSize = 0;
        if (banners != null) {
            bannerSize = banners.size();
            bannerContainer.setBanners(banners);
        }

        if (bannerSize > 0) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }
}
