/*
 * Drives a one-to-one chat screen: it reads the conversation id from the launching intent, hands
 * it to a presenter of type P, and shows the presenter's assembled items in a RecyclerView through
 * ChatMessageAdapter. Live messages arrive through a listener registered with IMManager under the
 * peer id and are appended on the main thread, while older history is pulled in by the refresh
 * layout's pull gesture. Text, emoji, photos, camera shots and voice come in through
 * BottomChatViewManager callbacks and click handlers, and each send waits on the IM login check.
 * Send progress flows back through one shared ProgressListener that updates item status in place.
 * The input panel, keyboard watcher, presenter callbacks and IM listener are torn down in
 * onDestroy.
 */
package com.dorvatia.love.modul.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.refresh.MaterialRefreshLayout;
import com.dorvatia.love.common.refresh.RefreshStateAdapter;
import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.recyclerview.RecyclerViewUtils;
import com.dorvatia.love.core.StatusBarTint;
import com.dorvatia.love.core.StoragePaths;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.VoiceManager;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.MessageListener;
import com.dorvatia.love.im.callback.ProgressListener;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.modul.chat.emoji.BottomChatViewManager;
import com.dorvatia.love.modul.chat.message.TextHolder;
import com.dorvatia.love.modul.chat.presenter.BaseChatPresenter;
import com.dorvatia.love.modul.chat.view.ChatMessageView;
import com.dorvatia.love.modul.liveroom.widget.keyboard.EmptyKeyboardListener;
import com.dorvatia.love.modul.liveroom.widget.keyboard.KeyboardWatcher;
import com.dorvatia.love.modul.photo.ui.PhotoMultiSelectActivity;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.modul.splash.ui.callback.PermissionCallback;
import com.dorvatia.love.modul.user.ui.UserInfoActivity;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

/**
 * Subclasses supply the conversation type and the presenter; the type goes both to the adapter
 * flags and to the presenter when the conversation loads.
 */
public abstract class BaseChatActivity<P extends BaseChatPresenter> extends BaseUIActivity implements View.OnClickListener,
        ChatMessageView, BottomChatViewManager.ChatInputListener, BottomChatViewManager.EmojiSelectListener {

    // ----- base views -----
    protected RecyclerView messageList;
    protected MaterialRefreshLayout refreshLayout;

    /**
     * Created in initViews through createAdapter; several handlers here change its item list
     * directly, so each change is followed by a matching notify call.
     */
    protected ChatMessageAdapter messageAdapter;

    // ----- title -----
    protected ConstraintLayout subTopBarContainer;
    protected ImageView backButton;
    protected TextView titleText;
    protected ImageView rightButton;

    // ----- bottom manager  -----
    @Nullable protected BottomChatViewManager inputPanel;

    // ***** recordTips *****

    protected ImageView recordingIcon;
    protected TextView recordingTips,countdownText;
    protected View recordingView;


    // ***** dating *****
    protected LinearLayout datingLayout;
    protected ImageView datingAnim;

    // ***** online status *****
    protected LinearLayout onlineStatusLayout;
    protected TextView onlineStatusText;

    // ***** mvp *****
    protected P presenter;

    // ***** controller *****
    private KeyboardWatcher keyboardHelper;
    private ConstraintLayout titleWrapper;
    /**
     * Holds the profile fetched when an avatar is tapped; after the profile page returns (request
     * code 1), refreshPeerProfile compares it with a fresh query.
     */
    private PeerProfile peerProfile;

    // ***** temp *****
    private static String tempImagePrefix = StoragePaths.userImageDir + "IMG_";
    /**
     * Set by openCamera just before the camera starts and read back when a request-code 15 result
     * arrives; it holds the path of the image to send.
     */
    protected String pendingImagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tints the status bar with the same colour initViews gives the title wrapper.
        StatusBarTint statusBarTint = StatusBarTint.with(this);
        statusBarTint.setColor(getResources().getColor(R.color.cp_c_f6f6f6));
        statusBarTint.apply();

        // The layout must be set before showError runs, because initViews looks up every view in
        // it.
        setContentView(R.layout.layout_base_chat_activity);
        showError();
    }

    /**
     * Sets up the screen in a fixed order: the presenter first, since loadConversation and the
     * refresh listener call it; then the input panel, so the list listeners made in initViews find
     * it non-null; then views, subclass extras, the conversation load and the subclass hook; and
     * last the panel's listeners. Running loadConversation before initViews would leave
     * refreshLayout null there.
     */
    protected void showError() {
        presenter = createPresenter();
        peerProfile = new PeerProfile();
        // 初始化成员变量
        inputPanel = new BottomChatViewManager();

        // 负责初始化view
        initViews();
        // 初始化其他数据
        initExtras();
        // 加载聊天数据
        loadConversation();

        onViewsReady();

        bindInputListeners();
    }

    private void bindInputListeners() {
        // Hands this activity to the panel, then registers it as both input listener and
        // emoji-select listener; this runs after initViews, so the views already exist.
        inputPanel.initialize(this);
        inputPanel.setListener(this);
        inputPanel.setSelectListener(this);
    }

    /**
     * A missing intent or an empty conversation_id shows a toast and finishes the activity, and
     * nothing is registered. Otherwise the refresh indicator stays on until showMessages,
     * appendMessages or onRangeChanged turns it off.
     */
    protected void loadConversation() {
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("conversation_id"))) {
            ToastUtils.showLong(R.string.invalid_conversation);
            finish();
        } else {
            refreshLayout.setRefreshing(true);
            String conversationId = getIntent().getStringExtra("conversation_id");
            // The peer id must be set before the listener is registered, since the listener key is
            // read back from the presenter and onDestroy removes it by the same key.
            presenter.setPeerId(conversationId);
            presenter.sendText(getConversationType(), conversationId);
            IMManager.getInstance().addNamedListener(presenter.getPeerId(), new MessageListener<IMMessage>() {
                @Override
                public void onMessages(final List<IMMessage> conversations) {
                    showList(conversations);
                }
            });
            // Marks as read with a null message; resetImListener repeats this call on destroy.
            IMManager.getInstance().markAsRead((TIMMessage) null);
        }
    }

    /**
     * IM listener callbacks may arrive on any thread, but adapter changes must run on the main
     * thread. Calls made off the main thread are posted to the RecyclerView's queue, and the check
     * compares thread ids with the main looper's thread.
     */
    private void showList(final List<IMMessage> conversations) {
        if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()){
            appendList(conversations);
        } else {
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    appendList(conversations);
                }
            });
        }
    }

    private void appendList(List<IMMessage> conversations) {
        // The presenter turns the IM messages into list items, which the adapter appends.
        messageAdapter.addItems(presenter.assembleChatMessages2(conversations));
        // inputPanel is nulled in onDestroy, so a post that runs after teardown still appends but
        // skips the scroll.
        if(inputPanel!=null){
            scrollToBottom();
        }
    }


    protected void initViews() {
        // ****** content ******
        refreshLayout = (MaterialRefreshLayout) findView(R.id.chat_record_list_wrapper);
        titleWrapper = (ConstraintLayout) findView(R.id.normal_activity_title_wrapper);
        titleWrapper.setBackgroundColor(getResources().getColor(R.color.cp_c_f6f6f6));
        // Pulling down loads older history. With an empty list the presenter loads with a null
        // anchor; otherwise it anchors on the first visible item. If that position is outside the
        // list, no load is requested.
        refreshLayout.setRefreshListener(new RefreshStateAdapter() {
            @Override
            public void onShow() {
                List<BaseChatItem> records = messageAdapter.getItems();
                if(records == null || records.size() == 0){
                    presenter.loadMessages(null);
                } else {
                    // For example, with 30 items and item 4 at the top, records.get(4) is the
                    // anchor.
                    int index = RecyclerViewUtils.getFirstVisibleItemPosition(messageList);
                    if (index >= 0 && index < records.size()) {
                        presenter.loadMessages(records.get(index));
                    }
                }
            }
        });
        // Only the pull-down gesture is enabled.
        refreshLayout.setLoadMoreEnable(false);

        // The refresh listener above reads messageAdapter, which is safe because it only fires on
        // a user pull, after this method has set the adapter.
        messageAdapter = createAdapter();
        messageAdapter.setFlags(getConversationType());
        messageList = (RecyclerView) findView(R.id.chat_record_list);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag calls the panel's back handling; the null check covers scroll
                // events after onDestroy.
                if (inputPanel == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    inputPanel.onBackPressed();
                }
            }
        });
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down on the list closes open panels. Returning false lets the
                // RecyclerView still handle the touch for scrolling and clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN && inputPanel != null) {
                    inputPanel.closePanels();
                }

                return false;
            }
        });
        messageList.setItemAnimator(new DefaultItemAnimator());
        // Item clicks go to onItemChildClick, which switches on the clicked view's id, so
        // subclasses can override that one method.
        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<BaseChatItem>() {
            @Override
            public void onItemClick(View view, @Nullable BaseChatItem data, int position) {
                onItemChildClick(view, data, position);
            }
        });

        // ***** title 标题 *****
        rightButton = (ImageView) findViewById(R.id.base_activity_right_btn);
        rightButton.setOnClickListener(this);
        datingLayout = (LinearLayout) findViewById(R.id.cp_dating_layout);
        datingAnim = (ImageView) findViewById(R.id.cp_dating_anim);
        onlineStatusLayout = (LinearLayout) findViewById(R.id.cp_online_status_layout);
        onlineStatusText = (TextView) findViewById(R.id.cp_online_status_text);

        titleText = (TextView) findViewById(R.id.base_activity_title_tv);
        backButton = (ImageView) findViewById(R.id.base_activity_title_back_btn);
        backButton.setImageResource(R.drawable.fa_nav_back);
        backButton.setOnClickListener(this);
        subTopBarContainer = (ConstraintLayout) findView(R.id.chat_room_sub_top_bar_container);

        // ***** record tips *****
        recordingIcon = (ImageView) findViewById(R.id.recording_icon);
        recordingTips = (TextView) findViewById(R.id.recording_tips);
        countdownText = (TextView)findViewById(R.id.tv_count_down);
        recordingView = findViewById(R.id.recording_view);

        // setupTitle needs titleText, so it runs last.
        setupTitle();
    }

    protected void onItemChildClick(View view, BaseChatItem data, int position) {
        switch (view.getId()) {
            case R.id.img_send_error:
                // The failed entry is taken out of the list before resending. The size check makes
                // a stale position a no-op.
                // When IM is not logged in, a toast is shown and no resend happens.
                if (isImLoggedIn()) {
                    if (messageAdapter.getItems().size() > position) {
                        messageAdapter.getItems().remove(position);
                        messageAdapter.notifyItemRemoved(position);
                    }
                    // The entry is resent through the presenter with the shared status listener,
                    // which updates its status in the list.
                    presenter.sendMessageWithTimestamp(data, messageStatusListener);
                }
                break;
            case R.id.chat_item_avatar:
                // The profile is loaded before the profile page opens so that onActivityResult can
                // compare it with a fresh query afterwards.
                if (peerProfile != null) {
                    peerProfile.loadProfile(data.getFromUserId());
                }
                long userKuGouId = 0;
                // Only an all-digit id is parsed, e.g. "10234" gives 10234. An empty or non-digit
                // id leaves 0, and no page opens.
                if (!TextUtils.isEmpty(data.getFromUserId()) && TextUtils.isDigitsOnly(data.getFromUserId())) { // kugouId类型为long
                    userKuGouId = Long.parseLong(data.getFromUserId());
                }
                if (userKuGouId != 0) {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("KEY_KUGOU_ID", userKuGouId);
                    // Request code 1 makes onActivityResult run refreshPeerProfile whatever the
                    // result code.
                    this.startActivityForResult(intent, 1);
                }
                break;
        }
    }

    protected ChatMessageAdapter createAdapter() {
        return new ChatMessageAdapter(this);
    }

    protected void setupTitle() {
        // With no intent the title is the empty string; a missing title extra gives null, which
        // TextView shows as empty text.
        String peerId = getIntent() != null ? getIntent().getStringExtra("title") : "";
        titleText.setText(peerId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any voice message that is playing.
        if (VoiceManager.getInstance().isPlaying()) {
            VoiceManager.getInstance().stopPlaying();
        }
    }

    @Override
    public void showMessages(List<BaseChatItem> conversations) {
        Log.d("BaseChatActivity", "onMessageLoaded");
        refreshLayout.setRefreshing(false);
        if (conversations != null && conversations.size() > 0) {
            int firstVisibleItemPosition = RecyclerViewUtils.getFirstVisibleItemPosition(messageList);
            messageAdapter.addItemsAt(firstVisibleItemPosition, conversations);
        }
    }

    @Override
    public void appendMessages(List<BaseChatItem> messages) {
        Log.d("BaseChatActivity", "refreshMessageList");
        refreshLayout.setRefreshing(false);
        if (messages != null) {
            messageAdapter.setItems(messages);
            messageList.scrollToPosition(Math.max(messageAdapter.getItemCount() - 1, 1));
        }
    }

    @Override
    public void onRangeChanged(int errCode, int msg) {
        Log.d("BaseChatActivity", "loadMessageFailed() called with: errCode = [" + errCode + "], errCode1 = [" + msg + "]");
        refreshLayout.setRefreshing(false);
    }

    /**
     * Text is sent only when it is non-empty and IM is logged in, as checked by showError(String).
     * The input is cleared in every case, even when nothing was sent.
     */
    protected void sendMessage(String text, ProgressListener listener) {
        if (showError(text)) {
            presenter.sendToPeer(text, listener);
        }
        if(inputPanel!=null) {
            inputPanel.clearInput();
        }
    }

    /**
     * Card variant used by onEventMainThread; instead of clearing the input, it asks the panel to
     * refresh its layout.
     */
    protected void sendMessage(String text, ProgressListener listener, boolean isTextcard) {
        if(showError(text)) {
            presenter.sendToPeerConditional(text, listener,isTextcard);
        }
        if (inputPanel != null) {
            inputPanel.refreshActivityLayout();
        }
    }

    /**
     * Returns false for null or empty text without a toast; otherwise it returns the login check,
     * which shows a toast on failure.
     */
    private boolean showError(String text) {
        if(TextUtils.isEmpty(text)){
            return false;
        }
        return isImLoggedIn();
    }

    /**
     * When IM is not logged in, shows a toast asking the user to leave and re-enter, and returns
     * false so the caller skips sending.
     */
    private boolean isImLoggedIn() {
        if (!IMManager.getInstance().isLoggedIn()) {
            ToastUtils.showShort("IM未登录成功，退出重进");
            return false;
        }
        return true;
    }

    public void scrollToBottom() {
        RecyclerViewUtils.scrollToLastItem(messageList, messageAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.liveroom_publicchat_et:
                if(inputPanel==null){
                    return;
                }
                // focus
                inputPanel.resetEmotionButton();
                break;
            // Sends the typed text with the shared status listener; sendMessage clears the input
            // afterwards.
            case R.id.chat_edit_send_btn:
                if(inputPanel==null){
                    return;
                }
                // send text
                sendMessage(inputPanel.getInputText(), messageStatusListener);
                break;

            case R.id.base_activity_title_back_btn:
                // finish
                closeChat();
                break;
            case R.id.base_activity_right_btn:
                // rightButton clicked
                onRightButtonClick();
                break;

            case R.id.chat_edit_emotion_btn:
                // enable emotion panel
                if(inputPanel==null){
                    return;
                }
                inputPanel.toggleEmotionPanel();
                break;

            case R.id.img_chat_more:
                // enable more panel
                if(inputPanel==null){
                    return;
                }
                inputPanel.toggleMorePanel();
                break;

            // Camera and photo entries both need the message-pictures switch from SplashConfig;
            // when it is off, a toast says the feature is unavailable.
            case R.id.cp_chat_camera:
            case R.id.cp_chat_camera_tv:
                // open camara
                boolean liveSwitch = SplashConfig.getInstance().isMessageSendPicsOpen();
                if (liveSwitch) {
                    openCamera();
                } else {
                    ToastUtils.showShort("该功能暂时不可使用");
                }
                break;

            case R.id.cp_chat_photo:
            case R.id.cp_chat_photo_tv:
                // open photo
                boolean openSwitch = SplashConfig.getInstance().isMessageSendPicsOpen();
                if (openSwitch) {
                    pickPhoto();
                } else {
                    ToastUtils.showShort("该功能暂时不可使用");
                }
                break;

            case R.id.img_voice_input_switch:
                // open record
                if(inputPanel==null){
                    return;
                }
                inputPanel.onVoiceInputToggle();
                break;

            default:
                break;
        }
    }


    /**
     * Sends a TextHolder's text with isTextcard set to true; a null holder is ignored.
     */
    public void onEventMainThread(TextHolder holder) {
        if (holder != null) {
            sendMessage(holder.text, messageStatusListener, true);
        }
    }


    // *************************** 发图 **************************

    private void pickPhoto() {
        // Storage permission is requested with an explanatory dialog. On approval the photo picker
        // opens with request code 17, which onActivityResult handles; dismissal does nothing.
        NecessaryPermissionHelper.requestPermissionsWithDialog(this, "需要获取（存储）权限，用于从相册选择图片发送", "",
                new PermissionCallback() {
            @Override
            public void onAllowed() {
                PhotoMultiSelectActivity.start(BaseChatActivity.this, 0, 1, 17);
            }

            @Override
            public void onDismissed() {

            }
        }, NecessaryPermissionHelper.STORAGE_PERMISSIONS);
    }

    private void openCamera() {
        // Camera permission is requested first; dismissal does nothing.
        NecessaryPermissionHelper.requestCameraPermission(this, getString(R.string.permission_carame_input), new PermissionCallback() {
            @Override
            public void onAllowed() {
                // Each shot gets a unique file name from the current millisecond under the user
                // image directory, and pendingImagePath keeps it for the result.
                pendingImagePath = tempImagePrefix + System.currentTimeMillis() + ".jpg";
                FileIoUtils.touchFile(pendingImagePath, 1);
                TakingUserImageUtil.startCameraWithOutput(BaseChatActivity.this, false, false, pendingImagePath);
            }

            @Override
            public void onDismissed() {

            }
        });
    }


    @Override
    public void onEmojiSelected(IMMessage message) {
        if (isImLoggedIn()) {
            presenter.sendMessage(message, messageStatusListener);
        }
    }


    // ********************* 录音相关 **************************

    @Override
    public void onRecordStart() {
        Log.d("BaseChatActivity", "startRecording");
        // Record callbacks post their UI work to recordingView so it runs on the main thread.
        recordingView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("BaseChatActivity", "startRecording post");
                // Any voice message that is playing is stopped so it does not overlap the
                // recording.
                VoiceManager.getInstance().stopPlaying();
                recordingView.setVisibility(View.VISIBLE);
                recordingIcon.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
                recordingIcon.setImageResource(R.drawable.cp_anim_recording_volume);
                // recordingAnimation is assigned only here, so the other record callbacks, which
                // call stop on it, expect a start to have come first.
                recordingAnimation = (AnimationDrawable) recordingIcon.getDrawable();
                recordingAnimation.start();
                // -1 is the colour int for opaque white.
                recordingTips.setTextColor(-1);
                recordingTips.setText(getString(R.string.scoll_up_cancle));
            }
        });
    }

    @Override
    public void onRecordProgress(long time) {
        Log.d("BaseChatActivity", "recordingTime duration " + time);
        // Seconds left equal the maximum record seconds minus the whole elapsed seconds. Example:
        // a 60-second limit and time 52,300 ms gives 60 - 52 = 8.
        final int remaining = IMManager.getInstance().getConversationCache().getConfig().getMaxRecordSeconds() - (int) (time / 1000);
        // Only values from 0 up to one below countdownThreshold update the UI; with 8 the
        // countdown shows "8", and negative values are ignored.
        if (countdownThreshold > remaining && remaining>=0) {
            recordingView.post(new Runnable() {
                @Override
                public void run() {
                    // From 1 upward the countdown number is shown, replacing the animation the
                    // first time. At 0 the too-long icon and text take its place.
                    if(remaining>=1){
                        // The isShown check makes the switch happen once, so later ticks only
                        // update the number.
                        if (!countdownText.isShown()) {
                            recordingAnimation.stop();
                            recordingIcon.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            recordingTips.setText("即将发送语音");
                        }
                        countdownText.setText(remaining + "");
                    } else {
                        recordingIcon.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                        recordingIcon.setImageResource(R.drawable.cp_recording_too_long);
                        recordingTips.setText("说话时间超长");
                    }
                }
            });

        }
    }


    @Override
    public void onRecordFinish() {
        Log.d("BaseChatActivity", "stopRecording");
        // The overlay hides 500 ms after the finish, and the animation stops at that moment.
        recordingView.postDelayed(new Runnable() {
            public void run() {
                Log.d("BaseChatActivity", "stopRecording postDelayed 500");
                recordingAnimation.stop();
                recordingView.setVisibility(View.GONE);
            }
        }, 500);
    }

    @Override
    public void onRecordTooShort() {
        Log.d("BaseChatActivity", "tooShortRecording");
        // The error state shows at once, and the overlay hides after 1000 ms; both are posted on
        // the same view, so they run in that order.
        recordingView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("BaseChatActivity", "tooShortRecording post");
                recordingAnimation.stop();
                recordingIcon.setImageResource(R.drawable.cp_recoding_error_waring);
                recordingTips.setTextColor(-1);
                recordingTips.setText(getString(R.string.voice_time_too_short));
            }
        });
        recordingView.postDelayed(new Runnable() {
            public void run() {
                Log.d("BaseChatActivity", "tooShortRecording postDelayed 1000");
                recordingView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onRecordCancelZone() {
        Log.d("BaseChatActivity", "cancelRecording");
        // Only the icon and tip change here; hiding the overlay is left to the finish and
        // too-short callbacks.
        recordingView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("BaseChatActivity", "cancelRecording post");
                recordingIcon.setImageResource(R.drawable.cp_cancel_recording);
                recordingTips.setText(getString(R.string.up_hand_cancle));
            }
        });
    }


    // ************************** 由子类完成的 **************************

    protected void onRightButtonClick(){

    }

    /**
     * Runs after initViews and before loadConversation, so subclasses can already use the views
     * here.
     */
    protected void initExtras() {
        // empty, for sub class implement
    }

    /**
     * Runs after loadConversation has started the load and registered the listener, but before the
     * input panel's listeners are bound.
     */
    protected void onViewsReady() {
        // empty, for sub class
    }

    /**
     * Passed to the adapter flags and, with the conversation id, to presenter.sendText.
     */
    protected abstract int getConversationType();

    /**
     * Called first in setup, before any view exists.
     */
    protected abstract P createPresenter();

    // ************************** message status listener **************************

    private final ProgressListener messageStatusListener = new ProgressListener() {
        @Override
        public void onProgress(IMMessage message, int code, int desc) {
            // Scans backward from the newest item for the one equal to the message, sets its
            // status to code and redraws that row. A null entry ends the whole callback early,
            // which also skips the desc handling below.
            for (int i = messageAdapter.getItemCount() - 1; i >= 0; i--) {
                if (messageAdapter.getItems().get(i) == null) {
                    return;
                }
                if (messageAdapter.getItems().get(i).equals(message)) {
                    messageAdapter.getItems().get(i).setStatus(code);
                    messageAdapter.notifyItemChanged(i);
                    break;
                }
            }
            // When desc is 20007, a hint item is added at the end. If removeHintMessage reports
            // that one was removed, the new hint is appended and shown as a move from the
            // second-last slot to the last. Otherwise it is a plain insert, followed by a scroll
            // to the bottom.
            if (desc == 20007) {
                if (presenter.removeHintMessage((List<IMMessage>) (List) messageAdapter.getItems())) {
                    messageAdapter.addItem(presenter.createHintMessage());
                    messageAdapter.notifyItemMoved(messageAdapter.getItems().size() - 2, messageAdapter.getItems().size() - 1);
                } else {
                    messageAdapter.addItem(presenter.createHintMessage());
                    messageAdapter.notifyItemInserted(messageAdapter.getItems().size() - 1);
                    messageList.scrollToPosition(Math.max(messageAdapter.getItemCount() - 1, 1));
                }

            } else if(desc == 0x2717) {
                // For this desc the presenter updates a hint and returns its index. A positive
                // index redraws from there to the end, e.g. index 7 of 10 redraws 3 rows;
                // otherwise the last row is treated as inserted and the list scrolls down.
                int index = presenter.refreshHintMessage((List<IMMessage>) (List) messageAdapter.getItems());
                if(index>0){
                    messageAdapter.notifyItemRangeChanged(index, messageAdapter.getItemCount()-index);
                } else {
                    messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
                    messageList.scrollToPosition(Math.max(messageAdapter.getItemCount() - 1, 1));
                }
            }
            Log.d("BaseChatActivity", "onMessageStatusChange() called with: message = [" + message + "], status = [" + code + "]");
        }
    };

    /**
     * Set in onRecordStart and used by the later record callbacks.
     */
    private AnimationDrawable recordingAnimation;

    /**
     * The countdown appears once fewer than this many seconds remain.
     */
    private int countdownThreshold = 10;

    private void closeChat() {
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 判断软键盘是否弹出
        if (hasFocus && keyboardHelper == null
                && !isDestroyed()
                && !isFinishing()) {
            // Created once, on the first focus gain while the activity is still live; the null
            // check stops later focus changes from making more watchers. onDestroy dismisses it.
            keyboardHelper = new KeyboardWatcher();
            keyboardHelper.show(BaseChatActivity.this, new EmptyKeyboardListener(){
                @Override
                public void onKeyboardStateChanged(int state, int height) {
                    super.onKeyboardStateChanged(state, height);
                    if(inputPanel!=null) {
                        // A state of 0 is passed to the panel as true, together with the reported
                        // height.
                        inputPanel.onKeyboardVisibilityChanged(state == 0, height);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel. If none was open, it hides a keyboard that is showing,
        // and only when neither applies does the activity go back.
        if(inputPanel==null){
            super.onBackPressed();
        } else {
            if(!inputPanel.closePanels()){
                if(inputPanel.isKeyboardShowing()){
                    SystemUtils.hideSoftInput(this);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * 处理返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the avatar click and is handled whatever the result. Code 17
        // is the photo picker, and 15 sends the file at pendingImagePath, which openCamera set.
        if (requestCode == 1) {
            // 刷新用户资料
            refreshPeerProfile();
        } else if (resultCode == RESULT_OK && requestCode == 17) {
            if (data == null) return;
            // The list from select_photos goes to the presenter unchanged; an absent or empty list
            // sends nothing.
            List photoIndexes = data.getParcelableArrayListExtra("select_photos");
            if (photoIndexes == null || photoIndexes.isEmpty()) return;
            if (isImLoggedIn()) {
                presenter.sendPhotos(photoIndexes, messageStatusListener);
            }
        }else if(resultCode == RESULT_OK && requestCode== 15){
            if (isImLoggedIn()) {
                presenter.sendLocalFile(pendingImagePath, messageStatusListener);
            }
        }

    }

    /**
     * 显示用户资料
     * 有区别直接刷新
     */
    private void refreshPeerProfile() {
        // peerId is empty when no avatar was tapped or when the tapped user was the own account,
        // and then nothing is refreshed.
        String peerId = peerProfile.getPeerId();
        if (!TextUtils.isEmpty(peerId)) {
            TIMUserProfile profile = IMManager.getInstance().queryUserProfile(peerId);
            // Only a changed nickname or face URL triggers the update. Every item from that user
            // gets the new nickname, face URL and gender before one full redraw.
            if (peerProfile.isProfileChanged(profile)) {
                Log.i("BaseChatActivity", "需要刷新用户资料");
                // 找出相关消息项 逐个刷新
                for (BaseChatItem item : messageAdapter.getItems()) {
                    if (peerId.equals(item.getFromUserId())) {
                        // 刷新
                        item.contentText = profile.getNickName();
                        item.contentExtra = profile.getFaceUrl();
                        item.getBaseContent().setGender(profile.getGender());
                    }
                }
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Protected so subclasses can change what is done on destroy; by default it repeats the
     * mark-as-read call.
     */
    protected void resetImListener() {
        IMManager.getInstance().markAsRead((TIMMessage) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel is released and nulled, which turns the null-checked callbacks above into
        // no-ops from this point on.
        if(inputPanel!=null){
            inputPanel.release();
            inputPanel = null;
        }
        if(keyboardHelper!=null) {
            keyboardHelper.dismiss();
        }

        if(presenter !=null){
            presenter.clearPendingCallbacks();
        }

        resetImListener();
        // Removes the listener registered in loadConversation, using the same peer-id key.
        IMManager.getInstance().removeNamedListener(presenter.getPeerId());
    }

}
