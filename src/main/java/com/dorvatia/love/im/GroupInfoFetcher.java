/*
 * Requests detail info for a list of group ids from the Tencent IM group manager and relays the
 * outcome to an optional typed listener. Errors pass their code and text straight through, and a
 * successful result is cast to a list of group detail results and handed to onContent.
 */
package com.dorvatia.love.im;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvatia.love.im.callback.TypedListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.List;

/**
 * 远程从腾讯服务器获取群聊信息
 */
class GroupInfoFetcher {

    /**
     * 获取群组信息
     */
    public void fetchGroupInfo(@NonNull List<String> groupIds, @Nullable final TypedListener<List<TIMGroupDetailInfoResult>> listener) {
        // The callback is raw, so the result arrives as Object and is cast before use; with a null
        // listener both outcomes are dropped.
        TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack() {
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
            }

            public void onSuccess(Object o) {
                onGroupInfos((List<TIMGroupDetailInfoResult>) o);
            }

            public void onGroupInfos(List<TIMGroupDetailInfoResult> list) {
                // An empty result is passed on to the listener as well.
                if (listener != null) {
                    listener.onContent(list);
                }
            }
        });
    }
}
