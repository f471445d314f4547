/*
 * Drives a pull-to-refresh layout and a LoadingStateController for a list screen. bindView looks
 * up both views by id, wires pull gestures to onPullRefresh and list scrolling to an optional
 * LoadMoreListener, then replays the last state. Each show method records a stateCode before
 * touching the state view, so a state set before bindView is redrawn by restoreState once the view
 * exists; most of them also end the refresh animation. Subclasses supply requestData and hasData
 * and report results through the onLoadingSuccess, onLoadingFailed and onLoadingCancelled
 * callbacks.
 */
package com.dorvatia.love.common.base;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.LoadingStateController;
import com.dorvatia.love.common.widget.ptr.PtrDefaultHandler;
import com.dorvatia.love.common.widget.ptr.PtrFrameLayout;
import com.dorvatia.love.common.widget.ptr.PtrStateListener;
import com.dorvatia.love.common.widget.ptr.indicator.PtrIndicator;

public abstract class PtrRefreshDelegate extends BaseController{


    /**
     * Read only in bindView, so a change made through the setters after binding takes effect only
     * at the next bindView.
     */
    private boolean stateViewEnabled;
    private boolean ptrEnabled;
    private boolean loadEnabled = true;

    //last shown state, replayed when the view is bound
    private int stateCode = 0;
    private String errorMessage = null;

    //content layout id
    private int contentViewId = R.id.fa_common_pulltorefresh_layout;
    /**
     * Both ids default to the same value, so by default the state controller treats the
     * pull-to-refresh layout itself as its content view.
     */
    private int ptrLayoutId = R.id.fa_common_pulltorefresh_layout;
    private LoadingStateController stateView;

    private PtrFrameLayout ptrLayout;
    private LoadMoreListener loadMoreListener;
    /**
     * Age in milliseconds after which cached data triggers a refresh; it is consulted only when
     * cacheEnabled is true.
     */
    protected long cacheTimeout;
    protected boolean cacheEnabled = false;
    private boolean autoRefreshEnabled = true;

    protected boolean cacheRefreshing = false;
    /**
     * True only during a refresh the user dragged (auto refreshes are excluded); every loading
     * callback resets it.
     */
    protected boolean pullRefreshing;

    public PtrRefreshDelegate(Activity activity, boolean stateViewEnabled, boolean ptrEnabled) {
        super(activity);
        this.stateViewEnabled = stateViewEnabled;
        this.ptrEnabled = ptrEnabled;
    }

    public void setPtrEnabled(boolean ptrEnabled) {
        this.ptrEnabled = ptrEnabled;
    }

    public void setStateViewEnabled(boolean stateViewEnabled) {
        this.stateViewEnabled = stateViewEnabled;
    }

    public void setAutoRefreshEnabled(boolean autoRefreshEnabled) {
        this.autoRefreshEnabled = autoRefreshEnabled;
    }

    @Override
    public void bindView(View view){
        super.bindView(view);
        if(stateViewEnabled){
            // The controller wraps the view found by contentViewId; restoreState then redraws
            // whatever state was recorded before binding.
            getStateView().bindView(view, view.findViewById(contentViewId));
            restoreState();
        }
        if(ptrEnabled){
            // Precondition when ptrEnabled is set: the root must contain a PtrFrameLayout with
            // ptrLayoutId, or the calls below throw.
            ptrLayout = (PtrFrameLayout) view.findViewById(ptrLayoutId);
            ptrLayout.setResistance(1.7f);
            ptrLayout.setKeepHeaderWhenRefresh(true);
            ptrLayout.disableWhenHorizontalMove(true);
            ptrLayout.setPtrHandler(new PtrDefaultHandler(){

                @Override
                public void onReset() {
                    super.onReset();
                    // Routes each reset of the layout to this class's onRefreshBegin hook.
                    PtrRefreshDelegate.this.onRefreshBegin();
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout layout) {
                    // Refreshes started by autoRefresh are not counted as user pulls.
                    if (layout != null && (!layout.isAutoRefresh())) {
                        pullRefreshing = true;
                    }
                    onPullRefresh();
                }
            });

            ptrLayout.addPtrStateListener(new PtrStateListener(){

                @Override
                public void onUIReset(PtrFrameLayout layout) {
                }

                @Override
                public void onUIRefreshPrepare(PtrFrameLayout layout) {
                }

                @Override
                public void onUIRefreshBegin(PtrFrameLayout layout) {

                }

                @Override
                public void onUIRefreshComplete(PtrFrameLayout layout) {
                }

                @Override
                public void onUIPositionChange(PtrFrameLayout layout, boolean isInit, byte state, PtrIndicator indicator) {
                    onPtrPositionChanged(layout, isInit, state, indicator);
                }
            });
            bindScrollListener();
        }

    }

    /**
     * 设置内容view
     */
    public void setContentViewId(int contentViewId) {
        this.contentViewId = contentViewId;
    }


    /**
     * 设置整体布局view
     */
    public void setPtrLayoutId(int ptrLayoutId) {
        this.ptrLayoutId = ptrLayoutId;
    }

    public PtrFrameLayout getPtrLayout() {
        return ptrLayout;
    }

    /**
     * 绘制界面 不同状态的界面
     */
    private void restoreState(){
        // The codes mirror the show methods: 0 content, 1 pending, 2 network error, 3 loading, 4
        // error message, 5 no data, 6 error.
        if(stateCode == 0){
            showContent();
        }else if(stateCode == 2){
            showNetworkError();
        }else if(stateCode == 1){
            showPending();
        }else if(stateCode == 3){
            showLoading();
        }else if(stateCode == 4){
            showErrorMessage(errorMessage);
        }else if(stateCode == 5){
            showNoData();
        }else if(stateCode == 6){
            showError();
        }
    }

    /**
     * 实现加载状态的view
     */
    public LoadingStateController getStateView() {
        // Created on first request, and the show methods skip it until then; its refresh button
        // routes to onRetryClicked.
        if (stateView == null) {
            stateView = new LoadingStateController(activity);
            stateView.setRefreshClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClicked();
                }
            });
        }
        return stateView;
    }

    private void bindScrollListener() {
        if (loadMoreListener == null) {
            return;
        }
        if (ptrLayout == null || ptrLayout.getChildCount() == 0) {
            return;
        }
        final View v = ptrLayout.getChildAt(0);
        // Only a ListView that is the layout's first child gets the scroll listener.
        if (v instanceof ListView) {
            ListView listView = (ListView) v;
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private boolean atEnd;

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Load more fires only when scrolling settles with the end reached, not on
                    // every scroll event.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadMoreListener != null && atEnd) {
                        loadMoreListener.onLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Reaching the second-to-last item counts as the end. Example: with 50 items,
                    // first visible 40 and 9 visible, 49 >= 49 gives true.
                    atEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
                }
            });
        }
    }

    /**
     * 检查是否状态不符合时 不请求
     */
    public boolean canLoad() {
        // Gate checked by refresh and by AbsPageDelegate.loadNextPage; by default it allows
        // loading every time.
        return true;
    }

    /**
     * 刷新数据
     */
    public void refresh(boolean clear) {
        if(canLoad()){
            // The pending state is shown before the request so that the refresh animation can
            // start at once.
            showPending();
            requestData(clear);
        }
    }

    /**
     * 请求数据
     */
    protected abstract void requestData(boolean isPull);

    /**
     * 显示稍后
     */
    protected void showLoading() {
        stateCode = 3;
        if (stateView != null) {
            if (hasData()) {
                stateView.showLoading();
            } else {
                stateView.showContent();
            }
        }
        completeRefresh();
    }

    /**
     * 显示错误
     */
    protected void showError() {
        stateCode = 6;
        if (stateView != null) {
            stateView.showEmpty();
        }
        completeRefresh();
    }

    /**
     * 显示错误
     */
    protected void showErrorText(String text) {
        stateCode = 6;
        if (stateView != null) {
            stateView.showEmpty(text, -1);
        }
        completeRefresh();
    }

    /**
     * 默认错误
     */
    protected void showDefaultError() {
        showErrorMessage(null);
    }

    /**
     * 显示错误
     */
    protected void showErrorMessage(String message) {
        // The raw message, possibly null, is stored so restoreState can replay it; the
        // controller's default error text is substituted for display only.
        errorMessage = message;
        stateCode = 4;
        if (stateView != null) {
            if (message == null) {
                message = (String) stateView.getErrorText();
            }
            if (hasData()) {
                stateView.showLoadFailed(message, stateView.getErrorImage());
            } else {
                stateView.showContent();
            }
        }
        completeRefresh();
    }

    /**
     * 显示无数据
     */
    protected void showNoData() {
        stateCode = 5;
        if (stateView != null) {
            stateView.showMaintain();
        }
        completeRefresh();
    }


    /**
     * 显示无网络
     */
    protected void showNetworkError() {
        stateCode = 2;
        if (stateView != null) {
            stateView.showNetError();
        }
        completeRefresh();
    }

    /**
     * 显示稍后
     */
    protected void showPending() {
        stateCode = 1;
        // With data present, it falls through to showContent, which records stateCode 0 instead of
        // 1; with no data it starts the animation through autoRefresh, which subclasses may
        // restrict.
        if (hasData()) {
            showContent();
        } else {
            if (stateView != null) {
                stateView.showContent();
            }
            autoRefresh();
        }
    }

    /**
     * 显示内容
     */
    protected void showContent() {
        stateCode = 0;
        if (stateView != null) {
            if (hasData()) {
                stateView.showLoading();
            } else {
                stateView.showContent();
            }
        }
        completeRefresh();
    }

    /**
     * 是否有数据
     */
    protected abstract boolean hasData();

    protected void completeRefresh() {
        if (ptrLayout != null) {
            ptrLayout.refreshComplete();
        }
    }

    /**
     * Does nothing when autoRefreshEnabled is off or no layout is bound.
     */
    protected void autoRefresh() {
        if(!autoRefreshEnabled){
            return;
        }
        if (ptrLayout != null) {
            ptrLayout.autoRefresh();
        }
    }

    /**
     * 资源数据加载完成
     */
    public void onLoadingSuccess(boolean isRefresh, long loadedSize){
        // Forwards with hasNextPage set to false.
        onLoadingSuccess(isRefresh, loadedSize, false);
    }

    /**
     * 资源数据加载完成
     */
    public void onLoadingSuccess(boolean fromNetwork, long loadedSize, boolean hasNextPage) {
        resetPullRefreshing();
        completeRefresh();
        if (hasData()) {
            showError();
        }else{
            showContent();
        }
        // The cache-age check runs only when hasNextPage is false and the first flag is true. It
        // subtracts loadedSize from the current time in milliseconds, and once the result reaches
        // cacheTimeout it marks cacheRefreshing and calls refresh(true).
        if(!hasNextPage&&fromNetwork){
            if (cacheEnabled && (System.currentTimeMillis() - loadedSize) >= cacheTimeout) {
                cacheRefreshing = true;
                refresh(true);
            }
        }
    }

    /**
     * 资源加载完被取消
     */
    public void onLoadingCancelled() {
        resetPullRefreshing();
        completeRefresh();
        // After a cancel, the loading state is shown only when data is present; otherwise the
        // state view is left as it was.
        if (hasData()) {
           showLoading();
        }
    }

    /**
     * 资源加载失败
     */
    public void onLoadingFailed(boolean refresh, Integer errorCode, String errorMessage) {
        onLoadingFailedQuiet(refresh, errorCode, errorMessage, false);
    }

    /**
     * 资源加载失败
     */
    public void onLoadingFailedQuiet(boolean refresh, Integer errorCode, String errorMessage, boolean isQuiet) {
        resetPullRefreshing();
        completeRefresh();
        // A refresh failure clears cacheRefreshing; failures show the
        // default error unless quiet.
        if (refresh) {
            cacheRefreshing = false;
            if (!isQuiet) {
                showDefaultError();
            }
        } else {
            if(isQuiet){
                return;
            }
           showDefaultError();
        }
    }

    /**
     * Called first in every loading callback, so the next pull is detected afresh.
     */
    public void resetPullRefreshing() {
        pullRefreshing = false;
    }

    protected void onRetryClicked() {
        // refresh is overridable, so in AbsPageDelegate this restarts from the first page.
        cacheRefreshing = false;
        refresh(true);
    }

    protected void onPullRefresh() {
        // A user pull is treated as a fresh refresh, not a cache-driven one.
        cacheRefreshing = false;
        refresh(true);
    }


    /**
     * Hook run each time the pull layout resets; empty by default.
     */
    protected void onRefreshBegin() {

    }

    protected void onPtrPositionChanged(PtrFrameLayout layout, boolean isInit, byte state, PtrIndicator indicator) {
    }

    /**
     * Callback for reaching the end of the list once scrolling has stopped.
     */
    public interface LoadMoreListener{
        void onLoadMore();
    }

}
