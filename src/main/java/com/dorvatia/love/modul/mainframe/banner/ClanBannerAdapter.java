/*
 * Adapter that shows a list of banners as a near-endless loop. With two or more items it reports
 * 100000 positions and maps each one back to a real item by modulo. It binds each row's image from
 * the banner's image URL.
 */
package com.dorvatia.love.modul.mainframe.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseListAdapter;
import com.dorvatia.love.common.utils.SystemUtils;
import com.zaltatro.common.AppHelper;

public class ClanBannerAdapter extends BaseListAdapter<ClanBannerEntity> {

  public ClanBannerAdapter() {
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.fx_livehall_banner_layout, parent, false);

      // Each row is fixed at 90 dp high and takes the full parent width (-1 is MATCH_PARENT).
      int itemHeight = SystemUtils.dpToPx(convertView.getContext(), 90);
      convertView.setLayoutParams(new Gallery.LayoutParams(-1, itemHeight));
    }

    ImageView bannerImageview = (ImageView) convertView.findViewById(R.id.banner_imageview);
    ClanBannerEntity banner = getBanner(position);
    if (banner != null) {
      convertView.setTag(banner);
      // Stores the adapter position under the image view id, next to the entity in the default
      // tag.
      convertView.setTag(R.id.banner_imageview, Integer.valueOf(position));
    }

    if (banner != null) {
      AppHelper.getLoginListener().displayImageSimple(banner.image, bannerImageview, R.drawable.fx_banner_default_bg);
    }
    return convertView;
  }

  public int toRealPosition(int selectedItemPosition) {
    if (items.size() == 0) {
      return 0;
    }
    // Example: with 3 items, position 3000 maps to 0 and position 3001 maps to 1.
    return selectedItemPosition % items.size();
  }

  public ClanBannerEntity getBanner(int selectedItemPosition) {
    if (items != null && toRealPosition(selectedItemPosition) < items.size()) {
      return items.get(toRealPosition(selectedItemPosition));
    }
    return null;
  }

  @Override
  public int getCount() {
    // Zero or one item is returned as the real count, so a single banner cannot loop.
    if (items.size() <= 1) {
      return items.size();
    }
    return 10000 * 10;
  }
}
