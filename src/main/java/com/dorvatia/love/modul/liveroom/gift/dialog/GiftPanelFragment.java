/*
 * Builds the gift-picker panel of a live room: a ViewPager of GridLayout pages, four gifts per
 * row, filled from the shared GiftPageCache singleton. The pager, its adapter, the cache, the
 * presenter callback and the pending selection are static, so other code can reach them, and only
 * the instance that owns the current pager clears them. Page and item views are pooled in
 * weak-reference stacks and rebound on reuse. Tapping a tile or binding the matching gift writes
 * GiftStoreDialog.warehouseGift and moves the highlight held in selectedView. The circle indicator
 * follows the group the current page belongs to.
 */
package com.dorvatia.love.modul.liveroom.gift.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.dorvatia.love.common.widget.CircleIndicator;
import com.dorvatia.love.common.widget.PreviewAnimImageView;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.presenter.GiftRetryPresenter;
import com.dorvatia.love.modul.liveroom.gift.pager.GiftPageCache;
import com.dorvatia.love.modul.liveroom.gift.ui.GiftUi;
import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GiftPanelFragment extends MainTabFragment implements GiftUi.GiftView {
    private View root;
    public static ViewPager pager;
    public static GiftPagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    public static GiftPageCache giftStore;
    public static GiftUi.GiftViewCallback giftCallback;
    private View pagerLayout;
    private CircleIndicator indicator;
    private static GiftSelection selection;
    private Stack<WeakReference<View>> recycledPages;
    private Stack<WeakReference<View>> recycledItems;

    private boolean selectionPending = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews must set giftCallback and giftStore before requestGiftList and
        // selectDefaultGift read them. The chat id is cast to int before it is handed to the
        // callback.
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.layout_gift_fragment, container, false);
        initViews(root);
        requestGiftList(true, (int) RoomState.getCurrentChatId());
        selectDefaultGift();
        return root;
    }

    public void initViews(View view) {
        inflater = LayoutInflater.from(activity);

        // 数据结果的存储
        giftStore = GiftPageCache.getInstance();
        // The presenter is created before the adapter, because the reload() call below calls
        // giftCallback.onConfirm() whenever the cache already has pages.
        giftCallback = new GiftRetryPresenter(this);

        pagerLayout = view.findViewById(R.id.fa_gift_viewpager_layout);
        pager = (ViewPager) view.findViewById(R.id.fa_gift_viewpager);
        pagerAdapter = new GiftPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // This first reload runs before layout, so the container width is still 0 and any page
        // built now would get zero-width tiles.
        pagerAdapter.reload();
        pager.setOnPageChangeListener(pageChangeListener);

        indicator = (CircleIndicator) view.findViewById(R.id.fa_circle_indicator);
        indicator.setFillColor(activity.getResources().getColor(R.color.fa_c_acacac));
        indicator.setStrokeColor(activity.getResources().getColor(R.color.yd_default_primary_color));
        final ViewListenerAttacher attacher = new ViewListenerAttacher();
        // One-shot pre-draw hook: it removes itself, then reloads so pages are rebuilt at the real
        // width. getItemPosition returns POSITION_NONE, so the existing pages are dropped and
        // rebuilt. Returning false cancels this one frame, so the zero-width pages are not drawn.
        attacher.attach(view, new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (attacher != null) {
                    attacher.detach();
                }
                pagerAdapter.reload();
                return false;
            }

        });
        giftCallback.onCancel();

        // A positive entry source is looked up as a gift id. When the cache holds it, its count
        // and page are kept, and the pending flag lets that tile win the highlight when it is
        // bound.
        if (GiftStoreDialog.entrySource > 0) {
            GiftListInfo.GiftList item = giftStore.getGiftById(GiftStoreDialog.entrySource);
            if (item != null) {
                selection = new GiftSelection(item.id, item.num, item.page, item.price);
                selectionPending = true;
            }
        }

        // selection is static, so this default from the first gift of page 0 (count 1, page 0) is
        // only made while no earlier instance or entry source has set one.
        if (selection == null) {
            List<GiftListInfo.GiftList> g = giftStore.getPageGifts(0);
            if (g != null && !g.isEmpty()) {
                try {
                    GiftListInfo.GiftList defaultItem = g.get(0);
                    selection = new GiftSelection(defaultItem.id, 1, 0, defaultItem.price);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Activity getActivity3() {
        return super.getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clear the shared fields when they still belong to this instance's view.
        if (root != null && pager != null && root.findViewById(R.id.fa_gift_viewpager) == pager) {
            pager.setAdapter(null);
            pager = null;
            pagerAdapter = null;
            giftCallback = null;
        }
    }

    private void selectDefaultGift() {
        // The default chosen gift is the first gift of page 0, or none when that page is missing
        // or empty. Tiles compare against this value when they are bound.
        if (giftStore.getPageGifts(0) != null && giftStore.getPageGifts(0).size() > 0) {
            GiftStoreDialog.warehouseGift = giftStore.getPageGifts(0).get(0);
        } else {
            GiftStoreDialog.warehouseGift = null;
        }
        pagerLayout.setVisibility(View.VISIBLE);
        updateIndicator();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator();
        }
    };

    /**
     * Maps the pager position to a PageInfo: its size is the dot count and its index the
     * highlighted dot. For example, size 3 and index 1 give three dots with the second lit. A size
     * of 0 or 1 gives zero dots. The pager is only read when the cache reports pages.
     */
    private void updateIndicator() {
        int pageCount = giftStore.getPageCount();
        int indicatorCount = 0;
        int pageSize = 0;
        int pageIndex = 0;
        if (pageCount > 0) {
            pageIndex = pager.getCurrentItem();
            GiftPageCache.PageInfo page = giftStore.getPageInfo(pageIndex);
            pageSize = page.getSize();
            pageIndex = page.getIndex();
        }
        // a single page shows no indicator
        if (pageSize <= 1) {
            pageIndex = 0;
        } else {
            indicatorCount = pageSize;
        }
        if (indicator != null) {
            indicator.update(indicatorCount, pageIndex);
        }
    }

    @Override
    public View getContentView() {
        return pagerLayout;
    }


    @Override
    public void setCallback(GiftUi.GiftViewCallback callback) {
    }

    /**
     * Only a resize rebuilds the pages; needAnim is not read.
     */
    @Override
    public void updateLayout(boolean needResize, boolean needAnim) {
        if (needResize) {
            if (pagerAdapter != null) {
                pagerAdapter.reload();
            }
        }
    }

    /**
     * Pooled views are held weakly, so a popped reference may already be cleared; then a fresh
     * page is inflated and tagged with its PageBinder.
     */
    private View obtainPage() {
        View view = null;
        if (recycledPages != null && !recycledPages.isEmpty()) {
            WeakReference<View> exist = recycledPages.pop();
            view = exist.get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fa_liveroom_giftstore_page_layout, null);
            view.setTag(new PageBinder(view));
        }
        return view;
    }

    private void recyclePage(View view) {
        if (recycledPages == null) {
            recycledPages = new Stack<WeakReference<View>>();
        }
        // Only views carrying a PageBinder tag go back to the pool, because obtainPage casts the
        // tag to PageBinder.
        Object binder = view.getTag();
        if (binder != null && binder instanceof PageBinder) {
            recycledPages.push(new WeakReference<View>(view));
        }
    }


    private View obtainItemView(int id) {
        View view = null;
        if (recycledItems != null && !recycledItems.isEmpty()) {
            WeakReference<View> exist = recycledItems.pop();
            view = exist.get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fa_liveroom_giftstore_page_item, null);
            view.setTag(new GiftItemHolder(view));
        }
        // The listener is attached on every fetch because recycleItems removes it when a tile goes
        // back to the pool.
        view.setOnClickListener(itemClickListener);
        return view;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks closer together than the throttle allows are dropped, as are tiles with no
            // bound gift and taps on the gift already chosen.
            if (!ClickThrottle.acceptClick300ms()) {
                return;
            }
            GiftListInfo.GiftList gift = (GiftListInfo.GiftList) v.getTag(R.id.fa_gridlayout);
            if (gift == null) {
                return;
            }
            if (gift.equals(GiftStoreDialog.warehouseGift)) {
                return;
            }
            // selectedView may belong to a page that was already destroyed; it is cleared all the
            // same before the new tile takes over.
            if (selectedView != null) {
                selectedView.setSelected(false);
                setGiftItemSelected(selectedView, false);
            }

            GiftStoreDialog.warehouseGift = gift;

            selectedView = v;
            v.setSelected(true);
            setGiftItemSelected(v, true);
            // After a real tap the pending entry selection no longer forces its tile to be
            // highlighted on later binds.
            selectionPending = false;
        }
    };

    private void setGiftItemSelected(View view, boolean selected) {
        View imageView = view.findViewById(R.id.fa_gift_image);
        if (imageView != null && (imageView instanceof PreviewAnimImageView)) {
            ((PreviewAnimImageView) imageView).setGiftSelect(selected);
        }
    }

    /**
     * Each child loses its click listener before removal, so a pooled tile cannot fire for a gift
     * it no longer shows. Only tiles with a GiftItemHolder tag are pooled.
     */
    private void recycleItems(GridLayout layout) {
        if (recycledItems == null) {
            recycledItems = new Stack<WeakReference<View>>();
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            view.setOnClickListener(null);
            if (view.getTag() instanceof GiftItemHolder) {
                recycledItems.push(new WeakReference<View>(view));
            }
        }
        layout.removeAllViews();
    }

    /**
     * The tile currently shown as selected, shared by the click listener and GiftItemHolder.bind
     * so only one tile is highlighted at a time.
     */
    private View selectedView = null;

    private interface ItemBinder {
        void bind(GiftListInfo.GiftList gift, boolean isFirst, boolean isSelectedAddition);
    }

    /**
     * The page view must itself be a GridLayout, since the constructor casts the whole view.
     */
    private class PageBinder {
        GridLayout gridLayout;

        public PageBinder(View view) {
            gridLayout = (GridLayout) view;
        }

        /**
         * Clears the grid first, so rebinding a reused page never stacks tiles on top of the old
         * ones.
         */
        public void bindGifts(List<GiftListInfo.GiftList> giftlist, int width, int height) {
            recycleItems(gridLayout);

            // four gifts per row
            int itemWidth = (width) / 4;
            // Each tile is a quarter of the width and at least as tall as it is wide. For example,
            // a width of 1080 gives 270 px wide tiles, 270 px or the dimension value high,
            // whichever is larger.
            int itemHeight = Math.max(itemWidth, activity.getResources().getDimensionPixelOffset(R.dimen.fa_liveroom_giftstore_item_height));

            for (int i = 0; i < giftlist.size(); i++) {
                GiftListInfo.GiftList save = giftlist.get(i);
                boolean isSelectedAddition = true;
                // Column within the row, for example gift 5 gives column 1. It is stored under its
                // own tag key, so the untagged holder read by getTag() is kept.
                int position = i % 4;
                boolean isFirstColumn = position == 0;

                View view = obtainItemView(save.id);
                view.setTag(R.id.fa_gift_tips_position, position);
                ItemBinder binder = (ItemBinder) view.getTag();
                binder.bind(save, isFirstColumn, isSelectedAddition);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemHeight);

                gridLayout.addView(view, params);
            }
        }
    }

    /**
     * Built once per inflated tile; the three dividers are hidden here and never shown again by
     * bind.
     */
    private class GiftItemHolder implements ItemBinder {
        private View itemView;

        private View leftDivider;
        private View rightDivider;
        private View bottomDivider;
        private PreviewAnimImageView giftImage;
        private TextView nameView;
        private TextView coinView;
        private TextView coinTextView;
        private String cornerMarkerImage;

        private ImageView flagIcon;
        private TextView flagNameView;

        public GiftItemHolder(View view) {
            itemView = view;
            leftDivider = view.findViewById(R.id.fa_gift_left_divider);
            leftDivider.setVisibility(View.GONE);
            rightDivider = view.findViewById(R.id.fa_gift_right_divider);
            rightDivider.setVisibility(View.GONE);
            bottomDivider = view.findViewById(R.id.fa_gift_bottom_divider);
            bottomDivider.setVisibility(View.GONE);
            giftImage = (PreviewAnimImageView) view.findViewById(R.id.fa_gift_image);
            nameView = (TextView) view.findViewById(R.id.fa_gift_name);
            coinView = (TextView) view.findViewById(R.id.fa_gift_coin);
            coinTextView = (TextView) view.findViewById(R.id.fa_gift_coin_txt);
            flagIcon = (ImageView) view.findViewById(R.id.fa_gift_flag_icon);
            flagNameView = (TextView) view.findViewById(R.id.fa_gift_flag_name);
        }

        @Override
        public void bind(GiftListInfo.GiftList save, boolean isFirstColumn, boolean isSelectedAddition) {
            giftImage.setGiftId(save.id);
            nameView.setText(save.name);
            coinView.setText(String.valueOf(save.price));
            coinTextView.setVisibility(View.VISIBLE);
            flagIcon.setVisibility(View.GONE);
            flagNameView.setVisibility(View.VISIBLE);

            String uri = "";
            // The mobile image is preferred, and the imageTrans URI is used only when it is empty.
            if (save.mobileImage.isEmpty()) {
                uri = save.imageTrans;
            } else {
                uri = save.mobileImage;
            }

            getCommonHelper().displayImageSimple(uri, giftImage, R.color.fa_transparent);
            flagNameView.setTextColor(getResources().getColor(R.color.fa_white));
            flagNameView.setPadding(15, 4, 15, 4);
            // Counts above 99 are capped: 150 shows "99+", and 7 shows "7".
            flagNameView.setText(save.num > 99 ? "99+" : save.num + "");


            cornerMarkerImage = save.cornerMarkerImage;

            // A pending entry selection matches by id alone, so that tile is highlighted even when
            // warehouseGift already names another gift.
            final boolean acceptSelectionPending = selectionPending && selection != null && selection.giftId == save.id;

            if (GiftStoreDialog.warehouseGift == null && !acceptSelectionPending)  //未选中任何礼物
            {
                setSelectedState(false);
            } else if (!save.equals(GiftStoreDialog.warehouseGift) && !acceptSelectionPending) {
                setSelectedState(false);
            } else {
                // This tile takes the highlight: the old one is cleared and warehouseGift is set
                // to this gift, so a pending match overrides the page-0 default.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    setGiftItemSelected(selectedView, false);
                }

                selectedView = itemView;
                GiftStoreDialog.warehouseGift = save;
                setSelectedState(true);
            }
            // Set last, under a keyed tag, so the click listener can read the gift without
            // replacing the holder tag.
            itemView.setTag(R.id.fa_gridlayout, save);
        }

        public void setSelectedState(boolean state) {
            if (null != itemView && null != giftImage) {
                itemView.setSelected(state);
                giftImage.setGiftSelect(state);
            }
        }
    }

    public class GiftPagerAdapter extends PagerAdapter {

        public GiftPagerAdapter() {
        }

        private int pageCount;
        private List<GiftPageCache.PageInfo> pageInfos = new ArrayList<GiftPageCache.PageInfo>();
        private List<List<GiftListInfo.GiftList>> pageGifts = new ArrayList<List<GiftListInfo.GiftList>>();

        /**
         * Takes a snapshot of the cache's page infos and paged gift lists. When pages exist the
         * presenter is told through onConfirm before the pager is notified.
         */
        public void reload() {
            pageInfos.clear();
            pageGifts.clear();
            pageCount = giftStore.getPageCount();
            pageInfos.addAll(giftStore.getPageInfos());
            pageGifts.addAll(giftStore.getPagedGifts());
            if (pageCount != 0) {
                giftCallback.onConfirm();
            }
            notifyDataSetChanged();
        }

        /**
         * Positions outside the page-info range give null. A valid position picks its PageInfo,
         * and that page's getIndex() selects the list in pageGifts.
         */
        public List<GiftListInfo.GiftList> getGiftsAt(int position) {
            if (position < 0) {
                return null;
            }
            if (position >= pageInfos.size()) {
                return null;
            }
            GiftPageCache.PageInfo page = pageInfos.get(position);
            List<GiftListInfo.GiftList> gifts = pageGifts.get(page.getIndex());
            return gifts;
        }

        /**
         * Every data change also refreshes the indicator, so the dots follow a reload without a
         * page change.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateIndicator();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removed pages go back to the page pool; their tiles are pooled later, when the page is
         * rebound.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            recyclePage(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            List<GiftListInfo.GiftList> data = getGiftsAt(position);
            View view = obtainPage();
            PageBinder binder = (PageBinder) view.getTag();
            // The container's current size is passed in; before layout this is 0, which is why
            // initViews reloads again at pre-draw.
            binder.bindGifts(data, container.getWidth(), container.getHeight());
            container.addView(view);
            return view;
        }

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live
         * pages from the new snapshot.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * The gift that should open as selected: its id, count, page and price, taken from the entry
     * source or from page 0's first gift.
     */
    public static class GiftSelection {
        GiftSelection(int giftId, int giftNum, int page, int price) {
            this.giftId = giftId;
            this.giftNum = giftNum;
            this.page = page;
            this.price = price;
        }

        public int giftId;
        int giftNum;
        int page;
        int price;
    }

    /**
     * Does nothing once onDestroyView has cleared the static callback; otherwise both arguments
     * are passed to onSelectionChanged as they are.
     */
    public void requestGiftList(boolean isPorait, int activeId) {
        if (giftCallback != null) {
            giftCallback.onSelectionChanged(isPorait, activeId);
        }
    }
}
