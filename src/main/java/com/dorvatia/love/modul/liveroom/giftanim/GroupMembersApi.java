/*
 * Sends group-member queries through LiveApiRequests and passes each outcome to a MembersCallback
 * as a list of member items. Success and failure both reach the caller through that one callback.
 * A success response with no result, no data or no member list still calls onSuccess, with a null
 * result, so callers must handle a null list. Only fetchMembersWithCount also reports a total
 * count, and it does so before passing on the list or the failure.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersEntity;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersItemEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

/**
 * Adapters that unwrap BaseResponseEntity<GroupMembersEntity> into its memberInfo list. Code,
 * headers, body, error and tag are copied into a new HttpResponse.
 */
public class GroupMembersApi {

    /**
     * Adds a total-count hook to ResponseCallback. In this class only fetchMembersWithCount calls
     * onTotalCount, and always before onSuccess or onFailure.
     */
    public interface MembersCallback<T> extends ResponseCallback<T> {
        void onTotalCount(int i);
    }

    /**
     * Passes roomId, page and userName to queryGroupMembers in that order and does not report a
     * total count.
     */
    public static void fetchMembers(MembersCallback<List<GroupMembersItemEntity>> listener, long roomId, int page, String userName) {
        LiveApiRequests.queryGroupMembers(new ResponseCallback<BaseResponseEntity<GroupMembersEntity>>() {
            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<GroupMembersEntity>> httpResponse) {
                // A failure carries no result list. The error and tag are passed through so the
                // caller can inspect them.
                listener.onFailure(new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, null, httpResponse.error, httpResponse.tag));
            }

            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<GroupMembersEntity>> httpResponse) {
                HttpResponse response;
                // Every link of result, data and memberInfo is checked. If any one is null, the
                // response is passed on with a null result instead of throwing.
                if (httpResponse.result != null && httpResponse.result.data != null && ((GroupMembersEntity) httpResponse.result.data).memberInfo != null) {
                    response = new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, ((GroupMembersEntity) httpResponse.result.data).memberInfo, httpResponse.error, httpResponse.tag);
                } else {
                    response = new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, null, httpResponse.error, httpResponse.tag);
                }
                listener.onSuccess(response);
            }
        }, roomId, page, userName);
    }

    /**
     * Passes tabType, roomId, page and userName to queryGroupMembersByType in that order. The
     * result is unwrapped the same way as in fetchMembers.
     */
    public static void fetchMembersPage(MembersCallback<List<GroupMembersItemEntity>> listener, long tabType, int roomId, int page, String userName) {
        LiveApiRequests.queryGroupMembersByType(new ResponseCallback<BaseResponseEntity<GroupMembersEntity>>() {
            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<GroupMembersEntity>> httpResponse) {
                listener.onFailure(new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, null, httpResponse.error, httpResponse.tag));
            }

            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<GroupMembersEntity>> httpResponse) {
                HttpResponse response;
                if (httpResponse.result != null && httpResponse.result.data != null && ((GroupMembersEntity) httpResponse.result.data).memberInfo != null) {
                    response = new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, ((GroupMembersEntity) httpResponse.result.data).memberInfo, httpResponse.error, httpResponse.tag);
                } else {
                    response = new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, null, httpResponse.error, httpResponse.tag);
                }
                listener.onSuccess(response);
            }
        }, tabType, roomId, page, userName);
    }

    /**
     * The page number is captured by the anonymous callback. There it decides whether an empty
     * success resets the total count.
     */
    public static void fetchMembersWithCount(MembersCallback<List<GroupMembersItemEntity>> listener, final long roomId, final int page, int PAGE_SIZE) {
        LiveApiRequests.queryGroupMembersPage(new ResponseCallback<BaseResponseEntity<GroupMembersEntity>>() {
            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<GroupMembersEntity>> httpResponse) {
                HttpResponse response = new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, null, httpResponse.error, httpResponse.tag);
                // On failure the total is reported as 0 before the failure itself, whatever the
                // page number.
                listener.onTotalCount(0);
                listener.onFailure(response);
            }

            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<GroupMembersEntity>> httpResponse) {
                HttpResponse response;
                if (httpResponse.result == null || httpResponse.result.data == null || ((GroupMembersEntity) httpResponse.result.data).memberInfo == null) {
                    // An empty success resets the count only on page 1. An empty later page, such
                    // as page 3, makes no onTotalCount call, so a count already reported stands.
                    if (page == 1) {
                        listener.onTotalCount(0);
                    }
                    response = new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, null, httpResponse.error, httpResponse.tag);
                    listener.onSuccess(response);
                    return;
                }
                // The total comes from totalCount in the response body and is delivered before the
                // list.
                listener.onTotalCount(((GroupMembersEntity) httpResponse.result.data).totalCount);
                response = new HttpResponse(httpResponse.code, httpResponse.headers, httpResponse.body, ((GroupMembersEntity) httpResponse.result.data).memberInfo, httpResponse.error, httpResponse.tag);
                listener.onSuccess(response);
            }
        }, roomId, page, PAGE_SIZE);
    }
}
