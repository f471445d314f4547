/*
 * Recycler view holder that wraps a ClanBannerContainer and keeps it hidden until bind receives a
 * non-empty banner list.
 */
package com.dorvatia.love.modul.mainframe.banner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;

import java.util.List;

public class ClanBannerViewHolder extends RecyclerView.ViewHolder {
  ClanBannerContainer bannerContainer;

  public ClanBannerViewHolder(View itemView) {
    super(itemView);
    bannerContainer = (ClanBannerContainer) itemView.findViewById(R.id.fx_banner_layout);
    bannerContainer.setVisibility(View.GONE);
  }

  public void bind(List<ClanBannerEntity> bannerItems) {
    // Fixes the row at full width and 97 dp high on every bind, whether or not banners exist.
    int height = SystemUtils.dpToPx(itemView.getContext(), 97);
    ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(-1, height);
    RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(margin);
    itemView.setLayoutParams(param);
    int size = 0;
    if (bannerItems != null) {
      size = bannerItems.size();
      bannerContainer.setBanners(bannerItems);
    }
    // A null or empty list hides the container. setBanners ignores such lists, so earlier banners
    // stay loaded but are not shown.
    if (size > 0) {
      bannerContainer.setVisibility(View.VISIBLE);
    } else {
      bannerContainer.setVisibility(View.GONE);
    }
  }
}
