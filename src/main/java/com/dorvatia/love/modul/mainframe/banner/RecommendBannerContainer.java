/*
 * Frame layout hosting a BannerGallery of recommendation cards with 20 px spacing between them.
 * setBanners loads the list and turns on auto-scroll and swiping only for two or more items, then
 * selects position size * 1000. Each selection change passes the real selected index to the
 * adapter through applySelection. A click acts only on the centred card. After a login check it
 * opens the live room for a live entry or the user profile otherwise, then reports the real
 * 1-based position.
 */
package com.dorvatia.love.modul.mainframe.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.mainframe.entity.HomePageListInfo;
import com.zaltatro.common.AppHelper;

import java.util.List;

public class RecommendBannerContainer extends FrameLayout {
  private BannerGallery gallery;

  private RecommendCardAdapter adapter;

  public RecommendBannerContainer(@NonNull Context context) {
    this(context, null);
  }

  public RecommendBannerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecommendBannerContainer(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the repeating timer when the view leaves the window, so no further scroll ticks are
    // posted.
    if (gallery != null) {
      gallery.stopAutoScroll();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    gallery = (BannerGallery) findViewById(R.id.fx_banner_gallery);
    adapter = new RecommendCardAdapter(getContext());

    gallery.setSpacing(20);
    gallery.setAdapter(adapter);

    // The parent at inflation time becomes the pager. setGalleryPager can replace it later.
    gallery.setPager((ViewGroup) getParent());
    gallery.setLongClickable(false);
    gallery.setUnselectedAlpha(1);
    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickThrottle.acceptClick1s()) {
          return;
        }
        if (adapter == null) {
          return;
        }
        // Tapping a neighbouring, partly visible card does nothing. Only the selected card opens.
        if (gallery.getSelectedItemPosition() != position) {
          return;
        }
        HomePageListInfo.HomePageListEntity entry = adapter.getRealItem(position);
        // The entry is looked up before the login check. When the check fails, nothing is opened
        // and no click is reported.
        if (!AppHelper.checkLoginState()) {
          return;
        }
        if (entry != null) {
          // A live entry opens its room. Any other entry opens the user's profile by its id.
          if (entry.isLivingStatus()) {
            ActivityNavigator.openLiveRoom(getContext(), entry.roomId, 3, 0L);
          } else {
            ActivityNavigator.openUserInfo(getContext(), entry.kugouId);
          }

          //click
          EventReporter.reportEvent("qb_homepage_top_click",
              String.valueOf(adapter.getRealPosition(position) + 1));
        }
      }
    });
    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The indicator path runs first, then the adapter learns the new selection.
        updateIndicator();
        applySelection();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    updateIndicator();
  }

  private void applySelection() {
    if (adapter == null) {
      return;
    }
    int selectedItemPosition = gallery.getSelectedItemPosition();
    int position = adapter.getRealPosition(selectedItemPosition);
    // The adapter receives the real index, not the raw gallery position.
    adapter.setSelectedPosition(position);
  }

  private void updateIndicator() {
    if (adapter == null) {
      return;
    }
    int selectedItemPosition = gallery.getSelectedItemPosition();
    int position = adapter.getRealPosition(selectedItemPosition);
    notifyIndicator(position);
  }

  private void notifyIndicator(int selectedPos) {
    if (adapter == null) {
      return;
    }
    List<HomePageListInfo.HomePageListEntity> items = adapter.getItems();

    int count = items.size();
  }

  public void setGalleryPager(ViewGroup pager) {
    if (gallery != null) {
      gallery.setPager(pager);
    }
  }

  public void setBanners(List<HomePageListInfo.HomePageListEntity> items) {
    // A null or empty list leaves the current cards in place.
    if (gallery == null || adapter == null || items == null || items.isEmpty()) {
      return;
    }
    adapter.setItems(items);
    int size = items.size();
    // One card turns off both the timer and swiping, so the card stays fixed and taps are checked
    // against the 5 px slop.
    if (size <= 1) {
      gallery.stopAutoScroll();
      gallery.setFling(false);
    } else {
      gallery.startAutoScroll();
      gallery.setFling(true);
    }

    // The same order as the clan banner container. With several cards, the first show event comes
    // from the timer's first tick rather than from setTotal.
    gallery.setSelection(size * 1000);
    gallery.setTotal(size);
  }
}
