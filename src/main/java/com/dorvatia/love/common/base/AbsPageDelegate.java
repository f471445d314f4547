/*
 * Adds page-number bookkeeping on top of PtrRefreshDelegate's pull-to-refresh and state views.
 * Callers start with refresh or loadNextPage, which build a PageItem for the next page and hand it
 * to the subclass's requestPage. The subclass answers through onLoadingSuccess, onLoadingFailed or
 * onLoadingCancelled. loadingPage holds the request in flight and each of those callbacks clears
 * it; currentPage advances only on success, and lastSuccessPage is the point that failure or
 * cancellation rolls back to. hasMore is recomputed after each success from the caller's flag or
 * from the returned item count.
 */
package com.dorvatia.love.common.base;

import android.app.Activity;
import android.util.Log;

import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public abstract class AbsPageDelegate extends PtrRefreshDelegate{

    protected int currentPage;
    private int lastSuccessPage;
    /**
     * The request currently in flight, or null when idle; loadNextPage compares it by value to
     * drop duplicate requests.
     */
    private PageItem loadingPage = null;
    private final int pageSize ;
    private final int firstPage ;
    private boolean hasMore = true;

    public AbsPageDelegate(Activity activity, int pageSize, int firstPage) {
        super(activity, true, true);
        this.firstPage = firstPage;
        this.pageSize = pageSize;
        // Starting one below firstPage makes the first loadNextPage target firstPage itself.
        // Example: with firstPage 1, currentPage starts at 0 and the next target is 1.
        this.currentPage = firstPage - 1;
        this.lastSuccessPage = currentPage;

    }

    public AbsPageDelegate(Activity activity, int pageSize) {
        this(activity, pageSize, 1);
    }

    @Override
    public void refresh(boolean scrollAndClear) {
        // Skips only when a valid first-page request with the same flag is already running; a
        // first-page load with the other flag still proceeds, and loadNextPage then marks the old
        // one invalid.
        if(loadingPage != null && loadingPage.isFirstPage() && (!loadingPage.isInvalid()) && scrollAndClear == loadingPage.refresh){
            FxLogger.verbose("AbsPageDelegate","refresh is loading!");
            return;
        }
        // Rewinding below firstPage makes loadNextPage target firstPage.
        currentPage = firstPage - 1;
        loadNextPage(scrollAndClear);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public boolean isFirstPage(int page) {
        return firstPage == page;
    }


    @Override
    final protected void requestData(boolean clear) {
        // Builds a first-page request and passes it straight on, leaving currentPage and
        // loadingPage unchanged.
        PageItem c = new PageItem(clear, firstPage, pageSize);
        requestPage(c);
    }

    public void loadNextPage(boolean clear) {
        if(!canLoad()){
            return;
        }
        final int targetPage = currentPage + 1;
        PageItem c = new PageItem(clear, targetPage, pageSize);
        // PageItem.equals compares refresh, page, pageSize and invalid, so a repeat call for the
        // same page with the same clear flag, made while that request is pending, is dropped.
        if(loadingPage != null&&(!loadingPage.isInvalid())  && c.equals(loadingPage) ){
            FxLogger.debug("AbsPageDelegate","page is loading!");
            return;
        }
        // A new first-page request supersedes whatever is pending: the old PageItem is flagged
        // invalid so it no longer blocks refresh or matches as a duplicate.
        if(targetPage == firstPage ){
            if(loadingPage != null){
                loadingPage.invalid = true;
            }

        }
        loadingPage = c;
        // Only a first-page load enters the pending state, which may start the pull-to-refresh
        // animation through autoRefresh.
        if (targetPage == firstPage) {
            showPending();
        }
        requestPage(c);

    }



    public boolean hasNextPage() {
        return hasMore;
    }

    /**
     * 测量是否有下一页
     */
    protected boolean measureNextPage(int loadedPageSize) {
        // A full page means more may follow: with pageSize 20, a result of 20 gives true, while 19
        // or 0 gives false. Zero is rejected first, so a pageSize of 0 never reports more.
        Log.d("AbsPageDelegate", "measureNexPage() called with: " + "loadedPageSize = [" + loadedPageSize + "], equals = [" + (this.pageSize > loadedPageSize) + "]");
        return (loadedPageSize != 0 && loadedPageSize >= this.pageSize);
    }

    public void onLoadingSuccess(int loadedSize, boolean isCache, long cacheTime, boolean hasNextPage) {
        resetPullRefreshing();
        // A success with no pending request, for example after a cancel or failure, stops after
        // resetting the pull flag.
        if(loadingPage == null){
            FxLogger.debug("AbsPageDelegate","onLoadingSuccess, mCurrentLoadingPage == -1 " );
            return;
        }
        // The page just loaded becomes current and becomes the rollback point for later failures.
        currentPage = loadingPage.page;
        lastSuccessPage = currentPage;
        boolean noNext = false;
        // The caller's hasNextPage wins; only when it is false does measureNextPage decide from
        // the item count.
        if (hasNextPage) {
            this.hasMore = true;
        } else {
            boolean equals = measureNextPage(loadedSize);
            if (!equals) {
                this.hasMore = false;
                noNext = true;
            } else {
                this.hasMore = true;
            }
        }
        // Cleared before the UI calls and the refresh below, because refresh refuses to start
        // while a valid first-page request is pending.
        loadingPage = null;

        completeRefresh();
        if (hasData()) {
            showError();
        }else{
            showContent();
        }

        // A cached first page older than cacheTimeout starts a network refresh and returns before
        // onNoNextPage runs. Example: cacheTimeout 60000 with cacheTime 70000 ms ago triggers it.
        if (isCache && cacheEnabled && (System.currentTimeMillis() - cacheTime) >= cacheTimeout) {
            FxLogger.info("AbsPageDelegate","--->cache timeout refresh");
            if(currentPage == firstPage){
                refresh(true);
                return;
            }
        }

        if(noNext){
            onNoNextPage(isFirstPage(currentPage));
        }
    }

    @Override
    public void onLoadingCancelled() {
        // Drops the pending request and rolls currentPage back, so the next loadNextPage retries
        // the same target page.
        loadingPage = null;
        currentPage = lastSuccessPage;
        super.onLoadingCancelled();
    }

    @Override
    public void onLoadingFailed(boolean scrollAndClear, Integer errorCode, String errorMessage) {
        loadingPage = null;
        currentPage = lastSuccessPage;
        super.onLoadingFailed (scrollAndClear, errorCode, errorMessage);

    }

    /**
     * The subclass performs the fetch for item and reports back through one of the onLoading
     * callbacks.
     */
    protected abstract void requestPage(PageItem item);


    /**
     * Closes the superclass's two-argument success entry point: it logs a warning and resets the
     * pull flag, with no page or state change.
     */
    @Deprecated
    @Override
    public final void onLoadingSuccess(boolean hasData, long cacheTime) {
        FxLogger.warn("AbsPageDelegate","请求方法错误!");
        resetPullRefreshing();
    }

    @Override
    protected void autoRefresh() {
        //只有在第一页的时候 才下拉刷新
        if(loadingPage == null || loadingPage.isFirstPage()){
            super.autoRefresh();
        }
    }

    @Override
    protected void completeRefresh() {
        super.completeRefresh();
    }

    /**
     * Hook run after a success when no further page is expected; isFirstPage tells whether only
     * the first page was loaded. The default only logs.
     */
    protected void onNoNextPage(boolean isFirstPage){
        Log.d("AbsPageDelegate", "onNoNextPage() called with: " + "isFirstPage = [" + isFirstPage + "]");
    }


    /**
     * Inner rather than static so that isFirstPage can read the enclosing firstPage. The delegate
     * sets invalid when a newer first-page request replaces this one.
     */
    public class PageItem {
        boolean refresh;
        int page;
        int pageSize;
        boolean invalid;

        public PageItem(boolean refresh, int page, int pageSize) {
            this.refresh = refresh;
            this.page = page;
            this.pageSize = pageSize;
        }

        public boolean isInvalid(){
            return invalid;
        }
        public boolean isRefresh() {
            return refresh;
        }

        public int getPage() {
            return page;
        }

        public int getPageSize() {
            return pageSize;
        }

        public boolean isFirstPage() {
            return page == AbsPageDelegate.this.firstPage;
        }

        @Override
        public boolean equals(Object o) {
            if(o == null){
                return false;
            }
            if(!(o instanceof PageItem)){
                return false;
            }
            PageItem p = (PageItem)o;
            return  p.invalid == invalid&&p.pageSize == pageSize&&p.page == page&&p.refresh == refresh;
        }

        @Override
        public int hashCode() {
            int result = (refresh ? 1 : 0);
            result = 31 * result + page;
            result = 31 * result + pageSize;
            result = 31 * result + (invalid ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PageItem{" +
                    "refresh=" + refresh +
                    ", page=" + page +
                    ", pageSize=" + pageSize +
                    ", isInvalid=" + invalid +
                    '}';
        }
    }
}
