/*
 * Shows system messages as a chat screen. It plugs SystemMessageAdapter and SystemMessagePresenter
 * into BaseChatActivity and closes itself when an IntHolder event arrives.
 */
package com.dorvatia.love.modul.chat.sys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.widget.recyclerview.LinearSpacingDecoration;
import com.dorvatia.love.modul.chat.BaseChatActivity;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.message.IntHolder;
import com.dorvatia.love.modul.chat.presenter.BaseChatPresenter;
import com.zaltatro.common.utils.DensityUtil;

public class SystemMessageActivity extends BaseChatActivity<BaseChatPresenter<SystemMessageView>> implements View.OnClickListener, SystemMessageView {

    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);
    }

    @Override
    protected int getConversationType() {
        return 65536;
    }

    @Override
    protected ChatMessageAdapter createAdapter() {
        // Supplies the adapter whose HTML and link handling sets this screen apart from other
        // chats.
        return new SystemMessageAdapter(this);
    }

    @Override
    protected void showError() {
        // Builds the presenter before the views and the conversation load, then adds 20dp of
        // vertical spacing between message rows.
        presenter = createPresenter();
        initViews();
        initExtras();
        loadConversation();
        messageList.addItemDecoration(new LinearSpacingDecoration(DensityUtil.dipToPx(20), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected BaseChatPresenter<SystemMessageView> createPresenter() {
        return new SystemMessagePresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is handled; clicks on other views are ignored.
        if (v.getId() == R.id.base_activity_title_back_btn) {
            onBackPressed();
        }
    }

    /**
     * Follows the EventBus onEventMainThread convention, so once registered it receives each
     * posted IntHolder on the main thread. It closes the screen whatever value the holder carries,
     * including the 111 and 222 events that LinkSpans posts.
     */
    public void onEventMainThread(IntHolder intHolder) {
        if (intHolder != null)
            finish();
    }
}
