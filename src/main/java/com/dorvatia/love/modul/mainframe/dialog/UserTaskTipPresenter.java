/*
 * Presenter that keeps a task tip view in step with task state from two sources: a server query
 * keyed by task type, and two IM message listeners. Query results and completion messages are
 * cached per task type in tipEntities. loadTaskTip checks this cache to skip a query when the
 * cached task is complete, or when a type 0 request comes after a type 1 or 2 tip is cached.
 * closedByUser blocks further loads until a pushed message shows the tip again. The listeners are
 * registered in the constructor and removed in detachView.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.immessage.ShowMeTabRedPointMsg;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.liveroom.entity.UserTaskShcMsg;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.mainframe.ui.message.views.CpTaskTipView;
import com.dorvatia.love.modul.me.entity.UserTaskTipEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.HashMap;
import java.util.List;

public class UserTaskTipPresenter extends BasePresenter {

    private static final String TAG = "com.dorvatia.love.modul.mainframe.b.p";

    private CpTaskTipView tipView;

    /**
     * Latest tip per task type. Later query results or completion messages overwrite earlier ones.
     */
    private HashMap<Integer, UserTaskTipEntity> tipEntities = new HashMap<Integer, UserTaskTipEntity>();

    /** 当前任务类型，默认 -1 */
    private int taskType = -1;

    /**
     * When true, pushed messages show the tip even if the task type does not match.
     */
    private boolean forceShow = false;

    /**
     * Set by the close button. loadTaskTip then does nothing until a pushed message reopens the
     * tip.
     */
    private boolean closedByUser = false;

    public UserTaskTipPresenter(Activity context) {
        super(context);
        // Listeners are registered for each instance, so detachView must run to remove them.
        IMManager.getInstance().addMessageListener(8002, giftTaskListener);
        IMManager.getInstance().addMessageListener(8003, taskCompleteListener);
    }

    public UserTaskTipPresenter(Activity context, int taskType) {
        this(context);
        this.taskType = taskType;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        if (view != null) {
            // attachView must run before loadTaskTip or any pushed message, because those paths
            // use tipView directly.
            tipView = (CpTaskTipView) view.findViewById(R.id.cp_task_tip_layout);
            tipView.setOnCloseClickListener(new CpTaskTipView.CloseListener() {
                @Override
                public void onClose() {
                    closedByUser = true;
                }
            });
        }
    }

    public void loadTaskTip(final int type) {
        this.taskType = type;
        // The requested type is stored even when the method returns early, so later pushed
        // messages are matched against it.
        UserTaskTipEntity tipEntity = tipEntities.containsKey(type) ? tipEntities.get(type) : null;
        // A type 0 request is dropped once a type 1 or 2 tip is cached. For example, after a type
        // 1 result, loadTaskTip(0) returns at once.
        if (type == 0 && (tipEntities.containsKey(1) || tipEntities.containsKey(2))) {
            return;
        }

        if (closedByUser || !UserSession.isLoggedIn() ||
                (tipEntity != null && tipEntity.isComplete())) {
            // 未登录时收起提示并清空缓存
            if (!UserSession.isLoggedIn()) {
                tipView.hide();
                tipEntities.clear();
            }
            return;
        }

        // Each call that passes the checks queries again. The cache only stops queries for
        // completed tasks or the type 0 case above.
        LiveApiRequests.queryTaskTips(type, 0, new ResponseCallbacks.ResponseCallback<List<UserTaskTipEntity>>() {

            @Override
            public void onSuccess(List<UserTaskTipEntity> response) {
                handleTipList(response);
            }

            public void handleTipList(List<UserTaskTipEntity> response) {
                if (tipView == null || response == null || response.isEmpty()) {
                    // A missing view or an empty result goes through onFail, which hides a visible
                    // tip.
                    onFail(-1, "");
                    return;
                }
                for (UserTaskTipEntity e : response) {
                    // When one response has duplicate task types, the last entry wins.
                    tipEntities.put(e.taskType, e);
                }

                UserTaskTipEntity tipEntity = tipEntities.containsKey(type) ? tipEntities.get(type) : null;
                // A type 1 request falls back to the cached type 0 tip when no type 1 entry
                // exists.
                if (tipEntity == null && type == 1) {
                    tipEntity = tipEntities.containsKey(0) ? tipEntities.get(0) : null;
                }
                // Entries with tipType 2 are cached but are not shown by this path.
                if (tipEntity != null && tipEntity.tipType != 2) {
                    tipView.setTipText(tipEntity.tips);
                    tipView.setTaskSche(tipEntity.tipType);
                    if (!tipView.isShown()) {
                        tipView.show();
                    }
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (tipView != null && tipView.isShown()) {
                    tipView.hide();
                }
            }

            // Network errors leave the tip as it is.
            @Override
            public void onNetworkError() {

            }
        });

    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    /**
     * closedByUser is not cleared here, so a user's close is still in effect after a reset.
     */
    public void reset() {
        tipView.hide();
        tipEntities.clear();
        onDestroy();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Removes the same listener instances that the constructor added.
        IMManager.getInstance().removeMessageListener(8002, giftTaskListener);
        IMManager.getInstance().removeMessageListener(8003, taskCompleteListener);
    }

    @Override
    public void onEventMainThread(IntObjectPair e) {
        if (e == null) {
            return;
        }
        switch (e.code) {
            case 258:
                //FALL THROUGH
            case 260:
                reset();
                break;
        }
    }

    /**
     * Handles IM message 8002. It always sets progress stage 3 and hides the small tip, but shows
     * the tip only when forceShow is set.
     */
    private TypedCommandDispatcher<ShowMeTabRedPointMsg> giftTaskListener = new TypedCommandDispatcher<ShowMeTabRedPointMsg>(ShowMeTabRedPointMsg.class) {

        @Override
        public void onContent(ShowMeTabRedPointMsg content) {
            FxLogger.d(TAG, "userTaskGiftsListener :" + content);
            if (content != null) {
                tipView.setTipText(content.desc);
            }
            tipView.setTaskSche(3);
            tipView.hideSmallTip();

            if (!tipView.isShown() && forceShow) {
                tipView.show();
                // Showing the tip again clears an earlier user close, so loads resume.
                closedByUser = false;
            }
        }
    };

    private TypedCommandDispatcher<UserTaskShcMsg> taskCompleteListener = new TypedCommandDispatcher<UserTaskShcMsg>(UserTaskShcMsg.class) {

        @Override
        public void onContent(UserTaskShcMsg m) {
            FxLogger.d(TAG, "userTaskCompleteListener :" + m);
            // Only messages for which isRoomOutTask holds update the view.
            if (m != null && m.isRoomOutTask()) {
                tipView.setTaskSche(m.tipType);

                // 展示完成任务的提示和进度条
                if (m.tipType == 2) {
                    tipView.setSmallTipTv(m.tips);
                    // Stage 2 caches an entry built from the message for its task type. Later
                    // loadTaskTip calls for that type check this entry before querying.
                    tipEntities.put(m.taskType, new UserTaskTipEntity(m));
                } else if (m.tipType == 3) {
                    // Stage 3 falls back to a default reward text when tips is empty.
                    tipView.setTipText(TextUtils.isEmpty(m.tips) ? "您有一个奖励待领取" : m.tips);
                    tipView.hideSmallTip();
                } else {
                    tipView.setTipText(m.tips);
                    tipView.hideSmallTip();
                }

                // The tip opens when the message type matches the current taskType or when
                // forceShow is set. For example, taskType 0 with a type 1 message matches.
                if (!tipView.isShown() && (isTaskMatch(taskType, m.taskType) || forceShow)) {
                    tipView.show();
                    closedByUser = false;
                }
            }
        }
    };

    /**
     * 检查任务类型是否一致
     */
    private boolean isTaskMatch(int type, int messageType) {
        // Types 0 and 1 count as one group. Any other types match only when equal, so (2, 2)
        // matches but (2, 0) does not.
        if (type == 1 || type == 0) {
            if (messageType == 1 || messageType == 0) {
                return true;
            }
        } else if (type == messageType) {
            return true;
        }
        return false;
    }

}
