/*
 * Group chat screen built on BaseChatActivity, whose presenter is a GroupInfoLoader bound to this
 * view. initExtras hands it the "group_id" extra, and onViewsReady starts fetching group info.
 * showGroupInfo then sets the title, shows the introduction in a bar above the message list, and
 * syncs the group through GroupUpdater. The right button opens group details from the loaded info
 * or, failing that, from session and master ids. Returning from request 1 refetches the info, and
 * on destroy the last message is marked as read.
 */
package com.dorvatia.love.modul.chat.group;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.BaseChatActivity;
import com.dorvatia.love.modul.chat.emoji.BottomChatViewManager;
import com.dorvatia.love.modul.chat.presenter.BaseChatPresenter;
import com.dorvatia.love.modul.group.GroupUpdater;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.zaltatro.common.utils.DensityUtil;
import com.tencent.imsdk.TIMMessage;

/**
 * group chat
 */
public class GroupChatActivity extends BaseChatActivity implements GroupInfoView {
    /**
     * Created in initViews; the item decoration and showGroupInfo both read it, so they rely on
     * initViews having run.
     */
    protected TextView introductionView;

    @Override
    protected BaseChatPresenter createPresenter() {
        return bindInputListeners();
    }

    /**
     * Every presenter cast below assumes the returned object is a GroupInfoLoader, which this
     * return type guarantees.
     */
    protected GroupInfoLoader bindInputListeners() {
        return new GroupInfoLoader(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        final int spacing = DensityUtil.dpToPx(20);
        //设置公告
        messageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // introductionView is assigned later in this method; it is read only when layout
                // runs. Example: the first item gets a 20dp top gap plus the introduction's height
                // when it is visible, later items get none, and every item gets 20dp below.
                int top = pos == 0 ? (introductionView.getVisibility() == View.VISIBLE ? spacing + introductionView.getHeight() : spacing) : 0;
                outRect.set(0, top, 0, spacing);
            }
        });
        rightButton.setBackgroundResource(R.drawable.ic_group_chat_nav_right);
        // The cast assumes subTopBarContainer's parent is a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) subTopBarContainer.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(40);
        layoutParams.topMargin = DensityUtil.dpToPx(14);
        subTopBarContainer.setLayoutParams(layoutParams);
        subTopBarContainer.setBackgroundColor(Color.parseColor("#EFEFEF"));
        introductionView = new TextView(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        introductionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        introductionView.setSingleLine();
        introductionView.setMaxEms(30);
        introductionView.setPadding(DensityUtil.dpToPx(13), 0, 0, 0);
        introductionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        introductionView.setEllipsize(TextUtils.TruncateAt.END);
        introductionView.setTextColor(Color.parseColor("#666666"));
        // Stays hidden until showGroupInfo receives a non-empty introduction.
        introductionView.setVisibility(View.GONE);
        subTopBarContainer.addView(introductionView, params);
        subTopBarContainer.setVisibility(View.VISIBLE);
        // The flag is static, so turning off quick replies here holds beyond this activity
        // instance.
        BottomChatViewManager.quickRepliesEnabled = false;
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        if (getIntent() != null) {
            // A missing extra passes null through to the loader.
            String groupId = getIntent().getStringExtra("group_id");
            ((GroupInfoLoader) presenter).setGroupId(groupId);
        }
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        ((GroupInfoLoader) presenter).fetchGroupInfo();
    }

    @Override
    protected void onRightButtonClick() {
        // Falls back to opening by ids when group info has not loaded or came back null.
        if (((GroupInfoLoader) presenter).getGroupInfo() == null) {
            ActivityNavigator.openGroupDetailsById(this, ((GroupInfoLoader) presenter).getSessionId(), ((GroupInfoLoader) presenter).getMasterId());
        } else {
            ActivityNavigator.openGroupDetails(this, ((GroupInfoLoader) presenter).getGroupInfo());
        }
    }

    @Override
    protected int getConversationType() {
        return 131072;
    }

    @Override
    public void showGroupInfo(GroupInfoItemEntity data) {
        if (data == null) {
            // Null data leaves the title and introduction unchanged.
            Log.e("BaseChatActivity", "onGroupInfoReceived() called with: data = [" + data + "]");
            return;
        }
        if (TextUtils.isEmpty(data.getIntroduction())) {
            introductionView.setVisibility(View.GONE);
        } else {
            introductionView.setVisibility(View.VISIBLE);
            introductionView.setText(data.getIntroduction());
        }
        // Example: name "Hiking" with 12 members shows "Hiking(12)".
        StringBuilder stringBuilder = new StringBuilder(data.getGroupName()).append("(").append(data.getMemberSize()).append(")");
        titleText.setText(stringBuilder);
        GroupUpdater.syncGroupInfo(data.getChatTag(), data.getGroupName(), data.getUserLogo());
    }

    @Override
    public void showLoadError(String msg, int code) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 refetches on any result; result code 2 also closes this chat.
        if (requestCode == 1) {
            ((GroupInfoLoader) presenter).fetchGroupInfo();
            if (resultCode == 2) {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Any exception while marking the last message read is swallowed, so super.onDestroy
        // always runs.
        try {
            if (messageAdapter != null) {
                TIMMessage lastMessage = messageAdapter.getLastMessage();
                if (lastMessage != null) {
                    IMManager.getInstance().markAsRead(lastMessage);
                }
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
