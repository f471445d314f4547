/*
 * Frame layout that wires a BannerGallery, a ClanBannerAdapter and a circle indicator together
 * once inflation finishes. setBanners loads the list and turns on auto-scroll and swiping only
 * when there are two or more items. It then selects a position deep in the looping range so the
 * user can scroll both ways. Selection changes map the gallery position back to a real index for
 * the indicator. A click on a web-type banner opens its URL with account parameters, or shows
 * login when signed out.
 */
package com.dorvatia.love.modul.mainframe.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.widget.CircleIndicator;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

import java.util.List;

public class ClanBannerContainer extends FrameLayout {
  private BannerGallery gallery;
  private CircleIndicator indicator;
  private ClanBannerAdapter adapter;

  public ClanBannerContainer(@NonNull Context context) {
    this(context, null);
  }

  public ClanBannerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ClanBannerContainer(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the repeating timer, so it no longer posts work for a view that has left the window.
    if (gallery != null) {
      gallery.stopAutoScroll();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    gallery = (BannerGallery) findViewById(R.id.fx_banner_gallery);
    indicator = (CircleIndicator) findViewById(R.id.fx_circle_indicator);
    indicator.setRadius(2);
    indicator.setFillColor(Color.parseColor("#4c000000"));
    indicator.setStrokeColor(Color.parseColor("#ffffffff"));

    adapter = new ClanBannerAdapter();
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
        ClanBannerEntity entry = adapter.getBanner(position);
        // Only type 1 entries with a non-empty URL react to clicks. Other entries are ignored and
        // no click is reported.
        if (entry != null && !TextUtils.isEmpty(entry.url) && entry.type == 1) {
          // After this branch the click is reported in both cases, with the real 1-based index.
          if (UserSession.isLoggedIn()) {
            String url = entry.url;
            // Appends k and t query parameters, joined with & when the URL already has a query.
            // For example, a.html?x=1 becomes a.html?x=1&k=...&t=...
            url += (url.contains("?") ? "&" : "?") + "k=" + UserSession.getAccountId() + "&t=" + UserSession.getUserSig();
            AppHelper.openBrowserWithOptions(getContext(), url, "", true, false, true);
          } else {
            AppHelper.showLogin(getContext());
          }
          //click
          EventReporter.reportEventWithParams("qb_banner_homepage_click",
              String.valueOf(adapter.toRealPosition(position) + 1),
              String.valueOf(entry.bannerId));
        }
      }
    });
    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        refreshIndicator();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // Sets the first indicator state before any banners have been set.
    refreshIndicator();
  }

  private void refreshIndicator() {
    if (adapter == null) return;

    int selectedItemPosition = gallery.getSelectedItemPosition();
    int position = adapter.toRealPosition(selectedItemPosition);
    updateIndicator(position);
  }

  private void updateIndicator(int selectedPos) {
    if (adapter == null || indicator == null) return;
    List<ClanBannerEntity> items = adapter.getItems();
    indicator.update(items.size(), selectedPos);
    // A single banner hides the indicator but keeps its space, because it uses INVISIBLE rather
    // than GONE.
    indicator.setVisibility(items.size() > 1 ? VISIBLE : INVISIBLE);
  }

  public void setGalleryPager(ViewGroup pager) {
    if (gallery != null) {
      gallery.setPager(pager);
    }
  }

  public void setBanners(List<ClanBannerEntity> items) {
    // A null or empty list leaves the current banners in place.
    if (gallery == null || adapter == null || items == null || items.isEmpty()) {
      return;
    }
    adapter.setItems(items);
    int size = items.size();
    if (size <= 1) {
      gallery.stopAutoScroll();
      gallery.setFling(false);
    } else {
      gallery.startAutoScroll();
      gallery.setFling(true);
    }
    // Starting at size * 1000 lands on real index 0 with many positions on either side. For
    // example, 4 banners select position 4000, which maps to 0.
    gallery.setSelection(size * 1000);
    // startAutoScroll runs before the total is set. On the first load of several banners, no show
    // event is sent here, and index 1 is first reported on the timer's first tick, three seconds
    // later.
    gallery.setTotal(size);
  }
}
