/*
 * Process-wide singleton that pages a gift list eight per page, stamps each gift with its page
 * index and keeps a flat copy for lookups. It saves recently used gift ids per account in
 * SharedPrefs and re-pages the last stored list after each recording. Its logic is the same as
 * GiftPageCache, except that getGiftById never returns null and getPageGifts also checks pageInfos
 * for null.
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

public class GiftPageManager {
    /**
     * volatile supports the double-checked locking in getInstance.
     */
    private static volatile GiftPageManager instance;
    /**
     * Pages in order, eight gifts at most each; getPageGifts hands these lists out directly.
     */
    private List<List<GiftListInfo.GiftList>> pagedGifts = new ArrayList<>();
    private List<GiftListInfo.GiftList> allGifts = new ArrayList<>();
    private List<PageInfo> pageInfos = new ArrayList<>();
    /**
     * Last non-null input, used by recordRecentGift to rebuild the pages.
     */
    private GiftListInfo giftInfo;
    private int giftCount = 0;
    /**
     * Always equals the number of pages, including the single empty page made for an empty list.
     */
    private int pageCount = 0;

    private GiftPageManager() {
    }

    @NonNull
    public static GiftPageManager getInstance() {
        if (instance == null) {
            synchronized (GiftPageManager.class) {
                if (instance == null) {
                    instance = new GiftPageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: 9 gifts give pages of 8 and 1, so pageCount is 2 and giftCount is 9; null entries
     * are dropped before counting.
     */
    public void setGiftList(GiftListInfo giftList) {
        if (giftList == null) {
            return;
        }
        // Stored even when the inner list is null, in which case the method returns before any
        // page state changes.
        this.giftInfo = giftList;
        List<List<GiftListInfo.GiftList>> giftMap = new ArrayList<>();
        List<GiftListInfo.GiftList> list = new ArrayList<>();
        List<GiftListInfo.GiftList> targetList = new ArrayList<>();
        // Seeds the first page so there is always a last page to append to.
        giftMap.add(list);

        if (giftList.giftList == null) return;

        targetList.addAll(giftList.giftList);

        int size = 0;
        // Begins at 1 for the seeded page and rises once for each page added below.
        int pageCount = giftMap.size();
        Iterator<GiftListInfo.GiftList> iterator = targetList.iterator();
        while (iterator.hasNext()) {
            GiftListInfo.GiftList item = iterator.next();
            if (item == null) {
                iterator.remove();
                continue;
            }

            List<GiftListInfo.GiftList> currentList = giftMap.get(giftMap.size() - 1);
            // A page that already holds eight gifts is closed and a new one is started.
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
        // allGifts is rebuilt from scratch, so gifts from an earlier call do not linger.
        allGifts.addAll(targetList);
        pagedGifts.clear();
        pageInfos.clear();
        int index = -1;
        int count = giftMap.size();
        for (int i = 0; i < count; i++) {
            index++;
            List<GiftListInfo.GiftList> pageList = giftMap.get(i);
            if (pageList != null && !pageList.isEmpty()) {
                // Writes the page index into the caller's gift objects.
                for (GiftListInfo.GiftList gift : pageList) {
                    gift.page = index;
                }
            }
            // size on each PageInfo is the total page count.
            pageInfos.add(new PageInfo(count, i));
        }
        pagedGifts.addAll(giftMap);
    }

    /********************************************最近常用 start*******************************************/
    private List<Integer> loadRecentGiftIds() {
        // The account id is appended to the key, keeping recent lists apart per account.
        String json = (String) SharedPrefs.readSharedData(AppHelper.getApplication(), "KEY_RECENT_GIFT_IDS" + UserSession.getAccountId(), "");
        if (!TextUtils.isEmpty(json)) {
            List<Integer> idList = JsonUtils.gson.fromJson(json, new TypeToken<List<Integer>>() {
            }.getType());
            return idList;
        }
        // Returned when nothing is stored for this account.
        return null;
    }

    public void recordRecentGift(GiftListInfo.GiftList gift) {
        if (gift == null) {
            return;
        }
        // Matching ids are removed and the id is then put at the front; for example [7, 2] with 2
        // recorded becomes [2, 7].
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
            // With no saved list, a new one holds only this id.
            list.add(new Integer(gift.id));
        }
        SharedPrefs.writeSharedData(AppHelper.getApplication(), 
            "KEY_RECENT_GIFT_IDS" + UserSession.getAccountId(),
            JsonHelper.toJson(list));
        // Re-pages the last gift list so the pages are rebuilt after each recording.
        if (giftInfo != null) {
            setGiftList(giftInfo);
        }
    }
    /********************************************最近常用 end*******************************************/

    public List<List<GiftListInfo.GiftList>> getPagedGifts() {
        return pagedGifts;
    }

    /**
     * Never returns null: an id that is not found, or a lookup before any list is set, gets a
     * fallback gift.
     */
    public GiftListInfo.GiftList getGiftById(int giftId) {
        for (GiftListInfo.GiftList gift : allGifts) {
            if (giftId == gift.id) {
                return gift;
            }
        }
        // A new fallback object is built on each miss, with id 1, price 10, classId 1 and fixed
        // image URLs; its page field is never set by setGiftList.
        GiftListInfo.GiftList _default = new GiftListInfo.GiftList();
        _default.id = 1;
        _default.name = "玫瑰";
        _default.price = 10;
        _default.classId = 1;
        _default.image = "http://cdn.example/images/giftres/1/8ebeaed48b44988260c2a67b1f60b5a7.png";
        _default.imageTrans = "http://cdn.example/images/giftres/1/e54aaa45e38a50f3f73af92c975f3917.png";
        return _default;
    }

    public PageInfo getPageInfo(int position) {
        // Only the upper bound is checked, so a negative position must not be passed.
        if (position >= pageInfos.size()) {
            return null;
        }
        return pageInfos.get(position);
    }

    public List<PageInfo> getPageInfos() {
        return pageInfos;
    }

    public List<GiftListInfo.GiftList> getPageGifts(int page) {
        if (page < 0 ) {
            return null;
        }
        // Out-of-range pages, including pages asked for before any list is set, return null.
        if (pageInfos == null || page >= pageInfos.size()) {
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
            // size holds the total page count and index holds this page's position.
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
