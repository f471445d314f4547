/*
 * Fills a two-column grid of date rooms from the room-index endpoint, twenty per page. bindView
 * must run first: it attaches the view and builds the adapter over the items list, which each load
 * then changes in place before notifying the adapter. refresh asks for page 1 and replaces the
 * list; scrolling near the end asks for page + 1 and appends only entries not already shown. The
 * loading flag keeps the scroll listener from starting a second request while one is pending, and
 * page and hasNextPage move only when data comes back. A tap opens the room once the login check
 * passes.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.mainframe.adapter.DateListAdapter;
import com.dorvatia.love.modul.mainframe.entity.DateListEntity;
import com.dorvatia.love.modul.mainframe.entity.DateListInfo;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The date tab: the rooms where a matchmaker looks for partners, two a row. A tap opens the room;
 * scrolling to the end loads the next page.
 */
public class PartnerListPresenter extends BasePresenter implements DateListAdapter.OnDateClickListener {

    private static final int PAGE_SIZE = 20;

    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced,
     * and notifyDataSetChanged shows each change.
     */
    private final List<DateListEntity> items = new ArrayList<>();
    private DateListAdapter adapter;
    private TextView emptyText;
    /**
     * The last page whose data came back; it stays put when a request fails.
     */
    private int page = 1;
    private boolean hasNextPage;
    private boolean loading;

    public PartnerListPresenter(Activity activity) {
        super(activity);
    }

    public void bindView(View view) {
        attachView(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fa_recyclerview);
        emptyText = (TextView) view.findViewById(R.id.cp_date_empty_tv);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DateListAdapter(getContext(), items);
        adapter.setOnDateClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Loads once the last visible position reaches the second-to-last item: with 20
                // items shown, position 18 coming into view asks for page + 1. hasNextPage is
                // false until the first answer, so scrolling before refresh loads nothing.
                if (hasNextPage && !loading && layoutManager.findLastVisibleItemPosition() >= items.size() - 2) {
                    load(page + 1);
                }
            }
        });
    }

    public void refresh() {
        load(1);
    }

    /**
     * loading is set before the request and cleared in both callbacks, so an answer of either kind
     * lets the scroll listener load again.
     */
    private void load(final int requestPage) {
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", requestPage);
        params.put("pageSize", PAGE_SIZE);
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.LIVE_ROOM_INDEX.getUrl()).useGet()
            .putAllParams(params).execute(new SafeApiCallback<DateListInfo>() {
                @Override
                public void handleData(DateListInfo data) {
                    loading = false;
                    if (isUnavailable() || adapter == null) {
                        return;
                    }
                    // page advances only here, so after a page + 1 request without data the next
                    // scroll asks for the same page again.
                    page = requestPage;
                    hasNextPage = data.hasNextPage();
                    // Page 1 replaces the list, as refresh needs; every other page appends.
                    if (requestPage == 1) {
                        items.clear();
                    }
                    if (data.list != null) {
                        for (DateListEntity entity : data.list) {
                            // contains goes by DateListEntity's equals, so an entry that a later
                            // page repeats is not shown twice.
                            if (!items.contains(entity)) {
                                items.add(entity);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void handleResponse(HttpResponse<BaseResponseEntity<DateListInfo>> response) {
                    loading = false;
                    // When an answer has no data, the empty text shows only if nothing was loaded
                    // before, so a later page that fails leaves the shown rooms in place.
                    if (!isUnavailable() && emptyText != null && items.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    @Override
    public void onDateClicked(DateListEntity date) {
        if (!AppHelper.checkLoginState()) {
            return;
        }
        ActivityNavigator.openLiveRoom(getContext(), date.ownerRoomId, 5, 0L);
    }
}
