/*
 * Process-wide singleton that splits a gift list into pages of at most eight, stamps each gift
 * with its page index and keeps a flat list for lookup by id. It also stores a per-account list of
 * recently used gift ids in SharedPrefs; recordRecentGift updates that list and then rebuilds the
 * pages from the last list passed to setGiftList. getGiftById returns null for an unknown id.
 */
package com.dorvatia.love.modul.liveroom.gift.pager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.JsonHelper;
import com.zaltatro.common.AppHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GiftPageCache {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GiftPageCache instance;
    /**
     * One inner list per page, in page order; getPageGifts returns these lists themselves.
     */
    private List<List<GiftListInfo.GiftList>> pagedGifts = new ArrayList<>();
    /**
     * Every non-null gift from the last setGiftList call, in input order.
     */
    private List<GiftListInfo.GiftList> allGifts = new ArrayList<>();
    private List<PageInfo> pageInfos = new ArrayList<>();
    /**
     * Last non-null input, kept so that recordRecentGift can rebuild the pages.
     */
    private GiftListInfo giftInfo;
    private int giftCount = 0;
    private int pageCount = 0;

    private GiftPageCache() {
    }

    @NonNull
    public static GiftPageCache getInstance() {
        if (instance == null) {
            synchronized (GiftPageCache.class) {
                if (instance == null) {
                    instance = new GiftPageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Example: 17 gifts give pages of 8, 8 and 1, so pageCount is 3 and giftCount is 17.
     */
    public void setGiftList(GiftListInfo giftList) {
        if (giftList == null) {
            return;
        }
        // giftInfo is stored before the null-list check, so an input with a null list replaces
        // giftInfo but leaves the previous pages and counts as they were.
        this.giftInfo = giftList;
        List<List<GiftListInfo.GiftList>> giftMap = new ArrayList<>();
        List<GiftListInfo.GiftList> list = new ArrayList<>();
        List<GiftListInfo.GiftList> targetList = new ArrayList<>();
        // The first page exists before any gift is read, so an empty list still yields one empty
        // page and pageCount 1.
        giftMap.add(list);

        if (giftList.giftList == null) return;

        targetList.addAll(giftList.giftList);

        int size = 0;
        // Starts at 1 for that first page and grows with each added page, so it always equals
        // giftMap.size().
        int pageCount = giftMap.size();
        Iterator<GiftListInfo.GiftList> iterator = targetList.iterator();
        while (iterator.hasNext()) {
            GiftListInfo.GiftList item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }

            List<GiftListInfo.GiftList> currentList = giftMap.get(giftMap.size() - 1);
            // A new page opens only when the last one already holds eight.
            if (currentList.size() >= 8) {
                currentList = new ArrayList<>();
                giftMap.add(currentList);
                pageCount++;
            }
            currentList.add(item);
            size++;
        }
        this.pageCount = pageCount;
        this.giftCount = size;

        //进行页码对应的分页
        allGifts.clear();
        // targetList no longer holds null items, because the loop removed them.
        allGifts.addAll(targetList);
        pagedGifts.clear();
        pageInfos.clear();
        // index moves in step with i, so each gift's page field matches its position in
        // pagedGifts.
        int index = -1;
        int count = giftMap.size();
        for (int i = 0; i < count; i++) {
            index++;
            List<GiftListInfo.GiftList> pageList = giftMap.get(i);
            if (pageList != null && !pageList.isEmpty()) {
                for (GiftListInfo.GiftList gift : pageList) {
                    // This writes into the gift objects from the caller's list, so the caller sees
                    // the new page numbers too.
                    gift.page = index;
                }
            }
            // Every PageInfo carries the total page count as size and its own position as index.
            pageInfos.add(new PageInfo(count, i));
        }
        pagedGifts.addAll(giftMap);
    }

    /********************************************最近常用 start*******************************************/
    private List<Integer> loadRecentGiftIds() {
        // The key includes the current account id, so each account has its own list; the default
        // is empty text.
        String json = (String) SharedPrefs.readSharedData(AppHelper.getApplication(), "KEY_RECENT_GIFT_IDS" + UserSession.getAccountId(), "");
        if (!TextUtils.isEmpty(json)) {
            List<Integer> idList = JsonUtils.gson.fromJson(json, new TypeToken<List<Integer>>() {
            }.getType());
            return idList;
        }
        // Null means nothing is stored for this account yet.
        return null;
    }

    public void recordRecentGift(GiftListInfo.GiftList gift) {
        if (gift == null) {
            return;
        }
        // Example: stored [5, 3], recording 3 removes it and puts it first, giving [3, 5]; with
        // nothing stored the result is [3].
        List<Integer> list = loadRecentGiftIds();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i);
                if (id == gift.id) {
                    list.remove(i);
                }
            }
            list.add(0, gift.id);
        } else {
            list = new LinkedList<>();
            list.add(new Integer(gift.id));
        }
        SharedPrefs.writeSharedData(AppHelper.getApplication(),
            "KEY_RECENT_GIFT_IDS" + UserSession.getAccountId(),
            JsonHelper.toJson(list));
        // Rebuilds the pages only if setGiftList has already received a list.
        if (giftInfo != null) {
            setGiftList(giftInfo);
        }
    }
    /********************************************最近常用 end*******************************************/

    public List<List<GiftListInfo.GiftList>> getPagedGifts() {
        return pagedGifts;
    }

    /**
     * Linear search over allGifts; returns null when the id is not present or no list has been
     * set.
     */
    public GiftListInfo.GiftList getGiftById(int giftId) {
        for (GiftListInfo.GiftList gift : allGifts) {
            if (giftId == gift.id) {
                return gift;
            }
        }
        return null;
    }

    public PageInfo getPageInfo(int position) {
        // Only the upper bound is checked, so the position must not be negative.
        if (position >= pageInfos.size()) {
            return null;
        }
        return pageInfos.get(position);
    }

    public List<PageInfo> getPageInfos() {
        return pageInfos;
    }

    public List<GiftListInfo.GiftList> getPageGifts(int page) {
        // Both bounds are checked; the PageInfo index equals the page number, so this reads
        // pagedGifts at that page.
        if (page < 0 ) {
            return null;
        }
        if (page >= pageInfos.size()) {
            return null;
        }
        PageInfo pageInfo = getPageInfo(page);
        List<GiftListInfo.GiftList> giftList = pagedGifts.get(pageInfo.getIndex());
        return giftList;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * 页面信息
     */
    public static class PageInfo {
        /**
         * 页面总数
         */
        int size;
        /**
         * 页面索引
         */
        int index;

        /**
         * @param size 页面列表size
         * @param index 页面索引
         * */
        public PageInfo(int size, int index) {
            // size is the total page count, not the number of gifts on this page.
            this.size = size;
            this.index = index;
        }

        public int getSize() {
            return size;
        }

        public int getIndex() {
            return index;
        }
    }
}
