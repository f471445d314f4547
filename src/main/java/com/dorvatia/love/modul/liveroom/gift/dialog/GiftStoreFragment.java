/*
 * Shows the room's gift catalogue as pages of four-column grids in a ViewPager, tracks which gift
 * is selected and reports the loading state to a presenter. onCreateView runs initViews, which
 * creates the presenter and the pager adapter, loads pages from the GiftPageManager singleton and
 * arms a one-time reload before the first draw; it then reports loading and preselects the first
 * gift. The adapter takes page views from a pool, and PageHolder.populate returns the old grid
 * items to a second pool before binding each gift through GiftItemHolder. The selection is shared
 * through GiftStoreDialog.giftTabGift, the static selectedGift and selectedView, and item clicks
 * and binding both update all three.
 */
package com.dorvatia.love.modul.liveroom.gift.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.guard.ViewListenerAttacher;
import com.dorvatia.love.common.image.ImageLoadListener;
import com.dorvatia.love.common.widget.CircleIndicator;
import com.dorvatia.love.common.widget.PreviewAnimImageView;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.presenter.GiftPagePresenter;
import com.dorvatia.love.modul.liveroom.gift.pager.GiftPageManager;
import com.dorvatia.love.modul.liveroom.gift.ui.GiftUi;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GiftStoreFragment extends MainTabFragment
        implements GiftUi.GiftView
{
    /**
     * Static, so other code can reach the current pager; onDestroyView nulls it together with
     * adapter and presenter.
     */
    public static ViewPager giftPager;
    public static GiftPagerAdapter adapter;

    /**
     * The adapter reads pages through this static field, so initViews must assign it before
     * creating the adapter.
     */
    public static GiftPageManager giftManager;

    public static GiftUi.GiftViewCallback presenter;
    /**
     * True while a gift chosen from GiftStoreDialog.entrySource should be reselected when its item
     * is bound; a user click clears it.
     */
    private boolean restoreSelection = false;
    /**
     * Static, so it outlives this instance; once set, a later initViews skips the first-gift
     * fallback.
     */
    private static GiftStoreFragment.SelectedGift selectedGift;
    private View pagerLayout;
    /**
     * Weak references let pooled views be collected; a cleared reference pops as null and the
     * caller inflates a fresh view.
     */
    private Stack<WeakReference<View>> holderPool;
    private Stack<WeakReference<View>> itemPool;
    private View rootView;
    private LayoutInflater inflater;
    private CircleIndicator indicator;
    /**
     * The item currently shown as selected, kept so it can be deselected when the selection moves.
     */
    private View selectedView = null;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        public void onPageScrollStateChanged(int state)
        {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        // Only a page change updates the indicator here; data changes update it through the
        // adapter's notifyDataSetChanged.
        public void onPageSelected(int position)
        {
            updateIndicator();
        }
    };

    @Override
    public Activity getActivity3() {
        return super.getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clear the shared fields when they still belong to this instance's view.
        if (rootView != null && giftPager != null && rootView.findViewById(R.id.fa_gift_viewpager) == giftPager) {
            giftPager.setAdapter(null);
            giftPager = null;
            adapter = null;
            presenter = null;
        }
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Clicks rejected by ClickThrottle are dropped before any state changes.
            if (!ClickThrottle.acceptClick300ms())
                return;
            // bind sets this tag as its last step, so an item that has never been bound has no
            // gift and the click is ignored.
            GiftListInfo.GiftList gift = (GiftListInfo.GiftList)v.getTag(R.id.fa_gridlayout);
            if (gift != null) {
                // Clicking a gift equal to the current selection changes nothing.
                if (gift.equals(GiftStoreDialog.giftTabGift)) {
                    return;
                }
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    setItemSelected(selectedView, false);
                }
                GiftStoreDialog.giftTabGift = gift;
                selectedView = v;
                v.setSelected(true);
                setItemSelected(v, true);
                // A manual choice ends the restore, so later rebinding does not move the selection
                // back to the entry gift.
                restoreSelection = false;
            }
        }
    };

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // initViews must run before the next two calls, because it creates the presenter used by
        // setGiftLoading and the pagerLayout and giftManager used by selectFirstGift.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.layout_gift_fragment, container, false);
        initViews(rootView);
        setGiftLoading(true, (int) RoomState.getCurrentChatId());
        selectFirstGift();
        return rootView;
    }

    public void initViews(View rootView)
    {
        inflater = LayoutInflater.from(activity);
        giftManager = GiftPageManager.getInstance();
        // The presenter must exist before adapter.reload, which calls presenter.onConfirm whenever
        // there are pages.
        presenter = new GiftPagePresenter(this);

        pagerLayout = rootView.findViewById(R.id.fa_gift_viewpager_layout);

        giftPager = (ViewPager)rootView.findViewById(R.id.fa_gift_viewpager);
        adapter = new GiftPagerAdapter();
        giftPager.setAdapter(adapter);
        // The pre-draw listener below reloads again once the root has been laid out, when the
        // container width and height read by populate are known.
        adapter.reload();

        giftPager.setOnPageChangeListener(this.pageChangeListener);
        indicator = ((CircleIndicator)rootView.findViewById(R.id.fa_circle_indicator));
        this.indicator.setFillColor(activity.getResources().getColor(R.color.fa_c_acacac));
        this.indicator.setStrokeColor(activity.getResources().getColor(R.color.yd_default_primary_color));
        final ViewListenerAttacher attacher = new ViewListenerAttacher();
        attacher.attach(rootView, new ViewTreeObserver.OnPreDrawListener()
        {
            public boolean onPreDraw()
            {
                if (attacher != null) {
                    attacher.detach();
                }
                adapter.reload();
                // Returning false cancels this draw pass, so the frame is drawn again after the
                // reload.
                return false;
            }
        });
        presenter.onCancel();

        // A positive entrySource is looked up as a gift id; when found, it becomes selectedGift
        // and arms the restore.
        if (GiftStoreDialog.entrySource > 0) {
            GiftListInfo.GiftList g = giftManager.getGiftById(GiftStoreDialog.entrySource);
            if (g != null)
            {
                selectedGift = new GiftStoreFragment.SelectedGift(g.id, g.num, g.page, g.price);
                restoreSelection = true;
            }
        }
        // Fallback: the first gift of page 0, stored with a count of 1 and page 0.
        if (selectedGift == null)
        {
            List<GiftListInfo.GiftList> gifts = giftManager.getPageGifts(0);
            if ((gifts != null) && (!gifts.isEmpty()))
                try {
                    GiftListInfo.GiftList g = gifts.get(0);
                    selectedGift = new GiftStoreFragment.SelectedGift(g.id, 1, 0, g.price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
    
    /**
     * Sets the shared selection to the first gift of page 0 and shows the pager only when that
     * page has gifts; bind can still move the selection to a restored entry gift, because the
     * restore check wins there.
     */
    private void selectFirstGift() {
		if(giftManager != null && giftManager.getPageGifts(0) != null && giftManager.getPageGifts(0).size() > 0) {
			GiftStoreDialog.giftTabGift = giftManager.getPageGifts(0).get(0);
			pagerLayout.setVisibility(View.VISIBLE);
			updateIndicator();
		}
	}


    private void updateIndicator()
    {
        // Reads the current page's PageInfo for the size and index shown by the indicator; with no
        // pages both stay 0.
        int pageCount = giftManager.getPageCount();
        int index = 0;
        int size = 0;
        if (pageCount > 0)
        {
            int page = giftPager.getCurrentItem();
            GiftPageManager.PageInfo pageInfo = giftManager.getPageInfo(page);
            size = pageInfo.getSize();
            index = pageInfo.getIndex();
        }
        // A single page needs no indicator
        if (size <= 1) {
            size = 0;
            index = 0;
        }
        if (this.indicator != null)
            this.indicator.setPages(size, index);
    }

    @Override
    public void updateLayout(boolean show, boolean load)
    {
        // The load flag does not change the outcome here; only show decides whether to reload.
        if ((show) && (adapter != null))
            adapter.reload();
    }

    @Override
    public View getContentView()
    {
        return this.pagerLayout;
    }

    @Override
    public void setCallback(GiftUi.GiftViewCallback callback) {

    }

    /**
     * Reuses a pooled page when its reference is still live; new pages get a PageHolder tag, which
     * instantiateItem casts without checking.
     */
    private View obtainPageView()
    {
        View view = null;
        if ((this.holderPool != null) && (!holderPool.isEmpty())) {
            view = this.holderPool.pop().get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fa_liveroom_giftstore_page_layout, null);

            view.setTag(new PageHolder(view));
        }
        return view;
    }

    private void recyclePageView(View pageView) {
        if (this.holderPool == null) {
            this.holderPool = new Stack<>();
        }
        // Only views tagged with a PageHolder go back into the pool.
        if ((pageView.getTag() != null) && ((pageView.getTag() instanceof PageHolder)))
            this.holderPool.push(new WeakReference<>(pageView));
    }

    private View obtainItemView(int tag)
    {
        View view = null;
        if ((this.itemPool != null) && (!itemPool.isEmpty())) {
            view = this.itemPool.pop().get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fa_liveroom_giftstore_page_item, null);
            view.setTag(new GiftItemHolder(view));
        }

        // The listener is set again on each reuse because recycleItems clears it.
        view.setOnClickListener(this.itemClickListener);
        return view;
    }

    /**
     * Changes only the image's selected look; callers set the view's own selected state
     * separately.
     */
    private void setItemSelected(View itemview, boolean select) {
        View contentView = itemview.findViewById(R.id.fa_gift_image);
        if ((contentView != null) && ((contentView instanceof PreviewAnimImageView)))
            ((PreviewAnimImageView) contentView).setGiftSelect(select);
    }
    
    private void recycleItems(GridLayout grid) {
        if (this.itemPool == null) {
            this.itemPool = new Stack<>();
        }
        // Clears each child's listener and pools only children holding a GiftItemHolder.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            child.setOnClickListener(null);
            if (!(child.getTag() instanceof GiftItemHolder))
                continue;
            this.itemPool.push(new WeakReference<>(child));
        }

        // Emptying the grid detaches the pooled views, since an Android view can have only one
        // parent before it is added to another grid.
        grid.removeAllViews();
    }

    public void setGiftLoading(boolean loading, int chatId) {
        // A local copy, so the null check and the call see the same presenter.
        GiftUi.GiftViewCallback presenter = GiftStoreFragment.presenter;
        if (presenter != null) {
            presenter.onSelectionChanged(loading, chatId);
        }
    }
    
    

    /**
     * A snapshot of the gift to restore or fall back to, taken from GiftPageManager data in
     * initViews.
     */
    public static class SelectedGift
    {
        public int id;
        int num;
        int page;
        int price;

        SelectedGift(int id, int num, int page, int price)
        {
            this.id = id;
            this.num = num;
            this.page = page;
            this.price = price;
        }
    }

    /**
     * Keeps copies of the manager's page infos and paged gift lists, refreshed together by reload.
     */
    public class GiftPagerAdapter extends PagerAdapter {
        private List<GiftPageManager.PageInfo> pageGifts = new ArrayList<>();
        private List<List<GiftListInfo.GiftList>> pageLists = new ArrayList<>();
        private int count;

        public GiftPagerAdapter() {
        }

        public void reload() {
            this.pageGifts.clear();
            this.pageLists.clear();
            // count comes from getPageCount, not from the list sizes; getGiftsForPage returns null
            // for any position at or beyond the size of pageGifts.
            this.count = GiftStoreFragment.giftManager.getPageCount();
            this.pageGifts.addAll(GiftStoreFragment.giftManager.getPageInfos());
            this.pageLists.addAll(GiftStoreFragment.giftManager.getPagedGifts());
            // The presenter is told to confirm only when pages exist; it must be non-null at this
            // point.
            if (this.count != 0) {
                GiftStoreFragment.presenter.onConfirm();
            }
            notifyDataSetChanged();
        }

        /**
         * Maps a pager position to its PageInfo, whose index picks the list in pageLists; if
         * position 2 has a PageInfo with index 0, pageLists.get(0) is returned.
         */
        public List<GiftListInfo.GiftList> getGiftsForPage(int page) {
            if (page < 0)
                return null;
            if (page >= this.pageGifts.size()) {
                return null;
            }
            GiftPageManager.PageInfo info = this.pageGifts.get(page);
            List<GiftListInfo.GiftList> gifts = this.pageLists.get(info.getIndex());

            return gifts;
        }

        /**
         * Every data change also refreshes the indicator, so the dots follow reloads.
         */
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            GiftStoreFragment.this.updateIndicator();
        }

        public int getCount() {
            return this.count;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            View pageView = (View)object;
            container.removeView(pageView);
            // Destroyed pages go back to the pool for the next instantiateItem.
            GiftStoreFragment.this.recyclePageView(pageView);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // populate calls size() on this list, so position must have a PageInfo.
            List<GiftListInfo.GiftList> pagegifts = getGiftsForPage(position);
            View pageview = GiftStoreFragment.this.obtainPageView();
            GiftStoreFragment.PageHolder pageHolder = (GiftStoreFragment.PageHolder)pageview.getTag();
            pageHolder.populate(pagegifts, container.getWidth(), container.getHeight());
            container.addView(pageview);
            return pageview;
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE: each notifyDataSetChanged makes ViewPager destroy and rebuild every
            // page with the reloaded data.
            return -2;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The page layout's root view is itself the GridLayout.
     */
    private class PageHolder
    {
        private GridLayout grid;

        public PageHolder(View pageView)
        {
            this.grid = ((GridLayout)pageView);
        }

        public void populate(List<GiftListInfo.GiftList> gifts, int width, int height) {
            GiftStoreFragment.this.recycleItems(this.grid);

            int column = 4;
            // Example: a 1080 px wide container gives 270 px items; with a 300 px minimum
            // dimension, itemHeight is max(270, 300) = 300.
            int itemWidth = width / column;

            int gridItemMinHeight = GiftStoreFragment.this.activity.getResources().getDimensionPixelOffset(R.dimen.fa_liveroom_giftstore_item_height);

            int itemHeight = Math.max(itemWidth, gridItemMinHeight);
            for (int i = 0; i < gifts.size(); i++) {
                GiftListInfo.GiftList gift = gifts.get(i);
                // Column index 0 to 3, stored on the view under fa_gift_tips_position.
                final int position = i % column;
                boolean isFirstColumn = position == 0;
                View view = GiftStoreFragment.this.obtainItemView(gift.id);
                view.setTag(R.id.fa_gift_tips_position, Integer.valueOf(position));
                ((GiftStoreFragment.GiftItemBinder)view.getTag()).bind(gift, isFirstColumn, true);
                ViewGroup.LayoutParams curLayoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                this.grid.addView(view, curLayoutParams);
            }
        }
    }

    /**
     * Caches an item's child views and fills them from one gift, including its selected state.
     */
    private class GiftItemHolder
            implements GiftStoreFragment.GiftItemBinder
    {
        private View itemView;
        private TextView coinText;
        private TextView coinLabel;
        private TextView nameText;
        private PreviewAnimImageView giftImage;
        private ImageView flagIcon;
        private TextView flagText;
        private View leftDivider;
        private View rightDivider;
        private View bottomDivider;
        private String cornerMarkerUrl;

        public GiftItemHolder(View itemView)
        {
            this.itemView = itemView;
            this.leftDivider = itemView.findViewById(R.id.fa_gift_left_divider);
            // All three dividers are hidden once at construction, and bind never shows them.
            this.leftDivider.setVisibility(View.GONE);
            this.rightDivider = itemView.findViewById(R.id.fa_gift_right_divider);
            this.rightDivider.setVisibility(View.GONE);
            this.bottomDivider = itemView.findViewById(R.id.fa_gift_bottom_divider);
            this.bottomDivider.setVisibility(View.GONE);
            this.giftImage = ((PreviewAnimImageView)itemView.findViewById(R.id.fa_gift_image));
            this.nameText = ((TextView)itemView.findViewById(R.id.fa_gift_name));
            this.coinText = ((TextView)itemView.findViewById(R.id.fa_gift_coin));
            this.coinLabel = ((TextView)itemView.findViewById(R.id.fa_gift_coin_txt));
            this.flagIcon = ((ImageView)itemView.findViewById(R.id.fa_gift_flag_icon));
            this.flagText = ((TextView)itemView.findViewById(R.id.fa_gift_flag_name));
        }

        public void bind(final GiftListInfo.GiftList gift, boolean isFirstColumn, boolean tips)
        {
            this.giftImage.setGiftId(gift.id);
            this.nameText.setText(gift.name);
            this.coinText.setText(String.valueOf(gift.price));
            this.coinLabel.setVisibility(View.VISIBLE);

            // mobileImage is used unless empty, in which case imageTrans is used; mobileImage must
            // be non-null.
            String image = gift.mobileImage.isEmpty() ? gift.imageTrans : gift.mobileImage;
            getCommonHelper().displayImage(image, this.giftImage, R.color.fa_transparent);
			// Reused views may carry an earlier gift's styling, so the flag text is reset on each
			// bind.
			flagText.setTextColor(getResources().getColor(R.color.fa_white));
			flagText.setBackgroundDrawable(null);
			flagText.setPadding(0, 0, 0, 0);
			
			// Stored before the load starts, so the callback can compare against the latest
			// binding.
			this.cornerMarkerUrl = gift.cornerMarkerImage;
			if(!TextUtils.isEmpty(gift.cornerMarkerImage)) {
				getCommonHelper().loadBitmapAsync(getContext(), gift.cornerMarkerImage, new ImageLoadListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Ignore results for a marker this holder no longer shows
						if(cornerMarkerUrl != null && cornerMarkerUrl.equals(imageUri)) {
							// Example: with a 40 px layout height, a 60x30 bitmap has a ratio of
							// 2.0 and is scaled to 80x40; a layout height of 0 skips scaling.
							int height = flagIcon.getLayoutParams().height;
							if(loadedImage.getHeight() != height && height != 0) {
								float ratio = loadedImage.getWidth() * 1f / loadedImage.getHeight();
								int width = (int) (height * ratio);
								loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, true);
							}
							flagIcon.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, String failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
				flagIcon.setVisibility(View.VISIBLE);
			}else{
				flagIcon.setVisibility(View.GONE);
			}
            
            // Restoring the entry gift wins over the shared selection while restoreSelection is
            // set.
            boolean restored = (GiftStoreFragment.this.restoreSelection) && (GiftStoreFragment.selectedGift != null) && (GiftStoreFragment.selectedGift.id == gift.id);
            // Without a shared selection or a restore, the item shows as unselected.
            if ((GiftStoreDialog.giftTabGift == null) && (!restored)) {
                setSelected(false);
            } else if ((!gift.equals(GiftStoreDialog.giftTabGift)) && (!restored)) {
                setSelected(false);
            } else {
                // Selection moves to this item: the previous view is cleared, and this view and
                // its gift become the shared selection.
                if (GiftStoreFragment.this.selectedView != null) {
                    GiftStoreFragment.this.selectedView.setSelected(false);
                    GiftStoreFragment.this.setItemSelected(GiftStoreFragment.this.selectedView, false);
                }
                GiftStoreFragment.this.selectedView = this.itemView;
                GiftStoreDialog.giftTabGift = gift;
                setSelected(true);
            }

            // The click listener reads the bound gift from this tag.
            this.itemView.setTag(R.id.fa_gridlayout, gift);
        }

        public void setSelected(boolean select) {
            if ((this.itemView != null) && (this.giftImage != null)) {
                this.itemView.setSelected(select);
                this.giftImage.setGiftSelect(select);
            }
        }
    }

    /**
     * Lets populate bind an item through its view tag without depending on the holder class.
     */
    private static interface GiftItemBinder
    {
        public abstract void bind(GiftListInfo.GiftList gift, boolean isFirstColumn, boolean tips);
    }
}
