/*
 * Loads the visitor list one page at a time and deletes single visitors, pushing each result into
 * a VisitorView. The presenter keeps two pieces of state: currentPage, which every load moves
 * before its request is sent, and hasNextPage, which each successful load sets so hasMore can
 * answer. A load whose page is 1 replaces the list. Any later page is appended instead. A
 * first-page load and a successful delete also post a VisitorEvent on the default EventBus, so
 * other listeners learn of the change. Failed loads show a loading error, and failed deletes show
 * a toast.
 */
package com.dorvatia.love.modul.lookme.presenter;

import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.ApiCallback;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.chat.conversation.bean.VisitorBean;
import com.dorvatia.love.modul.lookme.bean.VisitorEvent;
import com.dorvatia.love.modul.lookme.callback.VisitorView;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

public class VisitorPresenter {
    private VisitorView view;
    private int currentPage = 1;
    private boolean hasNextPage;

    public VisitorPresenter(VisitorView view) {
        this.view = view;
    }

    /**
     * A refresh resets to page 1, and any other call asks for the next page. The counter is stored
     * before the request is sent and is restored if a load-more fails.
     */
    public void loadVisitors(final boolean isRefresh) {
        // Captured so a failed load-more can return the counter here, for example from 4 back to
        // 3.
        final int previousPage = this.currentPage;
        int currentPage;
        if (isRefresh) {
            currentPage = 1;
        } else {
            currentPage = this.currentPage + 1;
        }
        // The field is set before the request goes out, so a second call made while this one is
        // pending counts from the already-advanced page.
        this.currentPage = currentPage;
        final int pageSize = 20;
        // These constants are passed to the request unchanged.
        final int queryTimeDesc = 2;
        LiveApiRequests.queryVisitorList(this.currentPage, pageSize, queryTimeDesc, new SafeApiCallback<VisitorBean>() {
            @Override
            public void handleData(VisitorBean data) {
                // Only the value 1 means more pages exist; any other value stops further
                // load-more.
                hasNextPage = data.hasNextPage == 1;
                // This reads the field, not the local, so it follows whichever load last set the
                // counter.
                if (VisitorPresenter.this.currentPage == 1) {
                    view.setVisitors(data.visitorList);
                    EventBus.getDefault().post(new VisitorEvent(VisitorEvent.REFRESH_VISITOR));
                } else {
                    view.appendVisitors(data.visitorList);
                }
                view.setLastRefreshTime(System.currentTimeMillis());
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<VisitorBean>> response) {
                FxLogger.error("VisitorPresenter", response);
                // The rollback happens only when the counter still holds the page this call set.
                // With previousPage 3, the call set the counter to 4; if another load has since
                // moved it elsewhere, it is left alone.
                if (!isRefresh && VisitorPresenter.this.currentPage == previousPage + 1) {
                    VisitorPresenter.this.currentPage = previousPage;
                }
                view.showError(false, 0, AppResources.getString(R.string.fa_common_loading_fail));
            }
        });
    }

    public void deleteVisitor(final long id) {
        LiveApiRequests.deleteVisitor(id, new ApiCallback<Void>() {
            @Override
            public void handleData(Void data) {
                view.removeVisitor(id);
                EventBus.getDefault().post(new VisitorEvent(VisitorEvent.DEL_VISITOR));
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<Void>> response) {
                // This fallback text is used when the response, its body or the body's msg is
                // missing or empty.
                String msg = "删除失败";
                if (response != null && response.body != null && !TextUtils.isEmpty(response.body.msg)) {
                    msg = response.body.msg;
                }
                ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * This returns the hasNextPage value set by the last successful load, and false before any
     * load.
     */
    public boolean hasMore() {
        return hasNextPage;
    }
}
