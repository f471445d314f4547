/*
 * Runs the public chat panel of a live room. It turns IM messages and typed IM commands (user
 * entered group, entered room, enter-room history, start and stop singing) into chat items in a
 * RecyclerView, and it manages the input bar, the soft keyboard and the emoji panel. The
 * constructor registers the command listeners and reads the saved keyboard height. attachView must
 * run before any chat item arrives, because the listeners write through messageAdapter. enterRoom
 * then logs into IM if needed, attaches the group message listener and, in live rooms, starts and
 * polls the push connection. onDestroy undoes the registrations and cancels the pending handler
 * callbacks.
 */
package com.dorvatia.love.modul.liveroom.publichat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.common.widget.recyclerview.RecyclerViewUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.MessageListener;
import com.dorvatia.love.im.callback.ProgressListener;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.emoji.EmotionPanel;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.TouchListenerDelegate;
import com.dorvatia.love.modul.liveroom.entity.UserEnterGroundMsg;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.EnterRoomMsg;
import com.dorvatia.love.modul.liveroom.immessage.StartOrStopSingMsg;
import com.dorvatia.love.modul.liveroom.immessage.SystemMsg;
import com.dorvatia.love.modul.liveroom.media.ChatWrapperLayout;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.BaseChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.EnterGroundChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.EnterRoomChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.PublicChatUserItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.SingStatusChatItem;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.SystemChatItem;
import com.dorvatia.love.modul.liveroom.websocket.LiveRoomSocketImpl;
import com.dorvatia.love.modul.liveroom.widget.keyboard.KeyboardWatcher;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.ui.InterceptKeyPreImeEditText;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zaltatro.dorvatia.push.websocket.PushImpl;
import com.tencent.imsdk.TIMCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the room presenter for the chat panel and as the single click listener for the
 * placeholder text, the edit text, the emoji toggle and the send button, which onClick tells apart
 * by view id.
 */
public class PublicChatDelegate extends BaseRoomPresenter implements View.OnClickListener {

    /**
     * Refreshed by refreshChatLayout and bindSystemViewState; bindSystemViewState does not
     * null-check it, so it needs attachView to have run first.
     */
    private ChatWrapperLayout chatWrapper;

    // im消息列表
    private RecyclerView messageList;
    /**
     * Created in attachView; every chat item, whether from IM messages, commands or EventBus
     * system text, ends up in this adapter.
     */
    private PublicChatAdapter messageAdapter;
    /**
     * True between ACTION_DOWN and ACTION_UP on the message list; while it is true, new items are
     * appended without auto-scrolling so the user's scroll position is kept.
     */
    private boolean touching = false;

    /**
     * Set only by groupJoinCallback; in non-live rooms validateInput blocks sending until it is
     * true, and resume re-selects the conversation only when it is true.
     */
    private boolean joinedGroup;

    // 输入栏
    private ViewGroup inputRoot;
    private TextView sendButton;// 点击发送弹幕
    private InterceptKeyPreImeEditText inputEdit;// 输入弹幕控件
    private ImageView emotionToggle;
    private EmotionPanel emotionPanel;
    /**
     * Icons swapped on emotionToggle: the keyboard icon while the emoji panel is the active input,
     * and the emotion icon while typing or closed.
     */
    private int keyboardIconRes;
    private int emotionIconRes;

    // 聊天内容所在的控件
    private ViewGroup chatContainer;

    /**
     * Its top edge in the window is the boundary touchListener uses to tell taps inside the bottom
     * area from taps above it.
     */
    private ViewGroup bottomLayout;

    private ViewGroup bottomBar; // 点击弹幕的view
    private TextView inputTextView;

    // 键盘高度
    private int keyboardHeight = 0;
    /**
     * True when the toggle shows the emotion icon, meaning the panel is not the active input;
     * onClick, resume, hideInputBar and restoreBottomBar keep it in step with the icon.
     */
    private boolean emotionHidden = true;
    /**
     * Whether the soft keyboard is taken to be open. showKeyboard sets it, hideKeyboard clears it,
     * and onKeyboardStateChanged overwrites it with the real state.
     */
    private boolean inputActive = false;

    /**
     * Last status read from PushImpl, written only in startPushConnection and its posted
     * runnables; 4 is the value the code waits for before sending in live rooms.
     */
    private int connectStatus;
    private int roomState;
    /**
     * Capacity of messageHistory; duplicate filtering only covers this many of the most recent
     * message ids.
     */
    private final int maxHistorySize = 20;
    /**
     * Insertion-ordered map that evicts its oldest entry once a put pushes the size over 20. For
     * example, storing the 21st id drops the first one stored, so a late resend of that first
     * message would pass the filter again.
     */
    private Map<String, IMMessage> messageHistory = new LinkedHashMap<String, IMMessage>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > maxHistorySize;
        }
    };

    /**
     * Set by initGroupChat and null before it runs. Both enter-room listeners require it to be
     * non-null and equal to the command's group id.
     */
    private String groupId;

    /**
     * Delay between status polls in startPushConnection, used both by the reconnect poll and by
     * the 3 s loading check.
     */
    private int refreshIntervalMs = 2000;
    /**
     * Bound to the main looper, so the polling runnables run on the UI thread; onDestroy clears
     * every callback posted to it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public PublicChatDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);

        // Command listeners are registered in the constructor, before attachView, so a command
        // that arrives before the views exist would reach addChatItem while messageAdapter is
        // still null.
        IMManager.getInstance().addMessageListener(4002, userEnterListener);
        IMManager.getInstance().addMessageListener(1015, enterRoomListener);
        IMManager.getInstance().addMessageListener(1023, enterRoomHistoryListener);
        IMManager.getInstance().addMessageListener(6005, startSingListener);
        IMManager.getInstance().addMessageListener(6006, stopSingListener);

        // The keyboard height saved by onKeyboardStateChanged survives across rooms. It is 0 until
        // one is stored, and then restoreEmotionPanelHeight leaves the panel height unchanged.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emotionMinHeight = (int) activity.getResources().getDimension(
                R.dimen.fa_liveroom_emoticon_layout_min_height);
        keyboardHeight = prefs.getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    /**
     * Finds the views, wires the input, keyboard and list listeners, builds the adapter and
     * registers touchListener with the room's touch delegate. It must run before enterRoom,
     * because enterRoom shows chatContainer.
     */
    @Override
    public void attachView(View container) {
        chatContainer = (ViewGroup) container.findViewById(R.id.cp_liveroom_chat);
        bottomLayout = (ViewGroup) container.findViewById(R.id.cp_live_room_bottom_layout);
        bottomBar = (ViewGroup) container.findViewById(R.id.cp_live_room_bottom_bar);
        chatWrapper = (ChatWrapperLayout) container.findViewById(R.id.cp_liveroom_chat_wrapper);

        inputTextView= (TextView) container.findViewById(R.id.fa_liveroom_input_ftv);
        inputTextView.setOnClickListener(this);
        sendButton = (TextView) container.findViewById(R.id.fa_id_mobile_live_room_input_send);
        messageList = (RecyclerView) container.findViewById(R.id.liveroom_publicchat_list);

        inputRoot = (ViewGroup) container.findViewById(R.id.message_input_root);
        inputEdit = (InterceptKeyPreImeEditText) container.findViewById(
                R.id.fa_id_mobile_live_room_input_edit);
        // Runs before the IME sees the key. When the emoji panel is up while the keyboard is
        // active, it closes the panel and switches back to resize mode. It returns false so the
        // IME still handles the key.
        inputEdit.setOnKeyPreImeListener(new InterceptKeyPreImeEditText.OnKeyPreImeListener() {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (isEmotionPanelVisible() && inputActive) {
                    setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    closeEmotionPanel();
                }
                return false;
            }
        });

        inputEdit.setOnClickListener(this);

        emotionPanel = (EmotionPanel) container.findViewById(R.id.fa_id_mobile_live_room_input_emoticon);
        emotionPanel.setup(inputEdit);
        emotionToggle = (ImageView) container.findViewById(R.id.fa_id_mobile_live_room_input_emotion2);
        emotionToggle.setOnClickListener(this);

        // Caps typed or pasted input at 50 chars; emojis inserted by EmotionPanel count against
        // the same limit.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        keyboardIconRes = R.drawable.cp_chat_keyboard_ic;
        emotionIconRes = R.drawable.ic_chat_emotion_normal;

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Whitespace-only text still enables the button; sendMessage trims it and
            // validateInput then rejects it as empty.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });

        messageList.setLayoutManager(new FixLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Returns false so the RecyclerView still scrolls normally. ACTION_UP also hides the soft
        // input, so touching the list dismisses the keyboard.
        messageList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        SystemUtils.hideSoftInput(activity);
                        break;
                }
                return false;
            }
        });

        // Adds 6 dp above the first item only, and 6 dp below and 10 dp left of every item, so the
        // gap between items is 6 dp rather than 12.
        messageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.top = DensityUtil.dip2px(6);
                }
                outRect.bottom = DensityUtil.dip2px(6);
                outRect.left = DensityUtil.dip2px(10);
            }
        });

        messageAdapter = new PublicChatAdapter(activity, delegate);
        // Clicks on user-related items dispatch 1000036 with a user id. Non-positive ids are
        // ignored, so items without a real id do nothing.
        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<BaseChatItem>() {

            @Override
            public void onItemClick(View view, @Nullable BaseChatItem item, int position) {
                Log.d(TAG, "onItemClicked() called with: view = [" + view + "], o = [" + item + "], position = ["
                        + position + "]");

                if (item instanceof PublicChatUserItem) {
                    // The id is parsed from nickName with a default of 0; a non-numeric nick such
                    // as "abc" yields 0 and the click is dropped.
                    long userId = StringUtils.parseLongOrDefault(((PublicChatUserItem) item).nickName, 0);
                    if (userId > 0) {
                        dispatchMessage(obtainMessage(1000036, userId));
                    }
                } else if (item instanceof EnterGroundChatItem) {
                    // For enter-group items the result depends on which child view was clicked:
                    // the row and the avatar dispatch the user id, while the message text builds
                    // an enter-group message.
                    if (view != null) {
                        if (view.getId() == R.id.cp_enter_ground_item_layout) {
                            if (((EnterGroundChatItem) item).userId > 0) {
                                dispatchMessage(obtainMessage(1000036,
                                        ((EnterGroundChatItem) item).userId));
                            }
                        } else if (view.getId() == R.id.public_chat_user_chat_item_message) {
                            if (((EnterGroundChatItem) item).userId > 0) {
                                EnterGroundChatItem itme = (EnterGroundChatItem) item;
                                // The message copies the item's group fields and sets invite to 0
                                // before it is dispatched.
                                UserEnterGroundMsg msg = new UserEnterGroundMsg();
                                msg.invite = 0;
                                msg.memberSize = itme.memberSize;
                                msg.groupManager = itme.groupManager;
                                msg.groupName = itme.groupName;
                                msg.kugouId = itme.userId;
                                msg.nickName = itme.nickName;
                                // With forced visibility or role 1 this opens the group chat
                                // instead of dispatching 1000048, and msg is left unused.
                                if (RoomState.isForceVisible() || RoomState.resolveRole() == 1) {
                                    // openGroupChat needs an Activity, so nothing opens when the
                                    // view's context is some other Context.
                                    if (view.getContext() instanceof Activity) {
                                        // 打开相亲群
                                        ActivityNavigator.openGroupChat((Activity) view.getContext(),
                                                RoomState.getOwnerId(), RoomState.getCursor(), RoomState.getCursor());
                                    }
                                } else {
                                    dispatchMessage(obtainMessage(1000048, msg));
                                }

                            }
                        } else if (view.getId() == R.id.public_chat_user_chat_item_avatar) {
                            if (((EnterGroundChatItem) item).userId > 0) {
                                dispatchMessage(obtainMessage(1000036,
                                        ((EnterGroundChatItem) item).userId));
                            }
                        }
                    }


                } else if (item instanceof EnterRoomChatItem) {
                    long userId = ((EnterRoomChatItem) item).userId;
                    if (userId > 0) {
                        dispatchMessage(obtainMessage(1000036,
                                ((EnterRoomChatItem) item).userId));
                    }

                } else if (item instanceof SingStatusChatItem) {
                    long userId = ((SingStatusChatItem) item).userId;
                    // For sing-status items only avatar clicks react; clicks on other parts of the
                    // row are ignored.
                    if (view.getId() == R.id.public_chat_user_chat_item_avatar && userId > 0) {
                        dispatchMessage(obtainMessage(1000036,
                                ((SingStatusChatItem) item).userId));
                    }

                }


            }
        });

        messageList.setAdapter(messageAdapter);

        sendButton.setOnClickListener(this);

        // The room-wide delegate forwards touches to touchListener so taps above the bottom bar
        // can close the keyboard or panel; onDestroy removes it again.
        TouchListenerDelegate delegate = getRoomDelegate().getDelegate();
        if (delegate != null) {
            delegate.addTouchListener(touchListener);
        }
    }

    /**
     * Receives batches of IM messages for the group or, in live rooms, for all conversations. It
     * filters them against messageHistory and hands the rest to dispatchMessages.
     */
    private MessageListener<IMMessage> messageListener = new MessageListener<IMMessage>() {

        @Override
        public void onMessages(List<IMMessage> imMessages) {
            if (isUnavailable()) {
                Log.i(TAG, "the message host is invalid.");
                return;
            }

            // Works on a copy so the listener's caller keeps its list untouched while duplicates
            // are removed here.
            final List<IMMessage> newImMessage = new ArrayList<>();
            newImMessage.addAll(imMessages);
            // 过滤重复的消息
            Iterator<IMMessage> iterator = newImMessage.iterator();
            while (iterator.hasNext()) {
                IMMessage temp = iterator.next();
                // An id seen earlier, including earlier in the same batch, is dropped. A batch [a,
                // b, a] therefore shows a and b once, because the first a is recorded before the
                // second is checked.
                if (messageHistory.containsKey(temp.getId())) {
                    iterator.remove(); // 重复的消息丢弃
                    continue;
                }

                messageHistory.put(temp.getId(), temp);
            }

            dispatchMessages(newImMessage);
        }
    };

    /**
     * Passed to quitAllGroups by initGroupChat in non-live rooms; its outcome decides whether
     * sending is allowed there.
     */
    private TypedListener groupJoinCallback = new TypedListener() {
        @Override
        public void onContent(Object result) {
            if (isUnavailable()) {
                Log.i(TAG, "the join group host is invalid.");
                return;
            }
            joinedGroup = true;

            // Selects the group conversation with the same group id and type value that resume
            // uses again.
            IMManager.getInstance().setCurrentConversation(IMConversation.createConversation(groupId, 131072));

            dispatchWhat(1000088);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            Log.e(TAG, "onError() called with: errCode = [" + errCode + "], errMsg = [" + errMsg + "]");
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.showShort(errMsg);
            }
            // Any error clears the flag, so validateInput shows the group-join failure toast on
            // the next send.
            joinedGroup = false;
        }
    };

    /**
     * Each complete UserEnterGroundMsg becomes an EnterGroundChatItem appended to the list.
     */
    private TypedCommandDispatcher<UserEnterGroundMsg> userEnterListener =
            new TypedCommandDispatcher<UserEnterGroundMsg>(UserEnterGroundMsg.class) {
                @Override
                public void onContent(UserEnterGroundMsg content) {
                    //过滤不完整的幽灵进群消息
                    //幽灵进群消息体包含kugouId，若无kugouId，则内容不完整
                    if (content.kugouId > 0) {
                        addChatItem(EnterGroundChatItem.fromMsg(content));
                    }
                }
            };

    /**
     * Only onBatch renders anything; onContent just defers to the superclass.
     */
    private TypedCommandDispatcher<EnterRoomMsg> enterRoomListener =
            new TypedCommandDispatcher<EnterRoomMsg>(EnterRoomMsg.class) {

                @Override
                public void onContent(EnterRoomMsg content) {
                    super.onContent(content);
                }

                @Override
                public void onBatch(List<IMCommand<EnterRoomMsg>> msgList) {
                    super.onBatch(msgList);
                    // Only the first command of the batch is read, so later entries in the same
                    // batch are not shown.
                    EnterRoomMsg content = msgList.get(0).getContent();
                    // 过滤不完整的幽灵进群消息
                    //幽灵进群消息体包含kugouId，若无kugouId，则内容不完整
                    if (groupId !=null && content.getKugouId() > 0 && groupId.equals(msgList.get(0).getGroupId())) {
                        addChatItem(EnterRoomChatItem.fromMsg(content));

                        // When the entering user is the logged-in account, 1000087 is also
                        // dispatched after the item is added.
                        if (content.getKugouId() > 0
                                && content.getKugouId() == UserSession.getAccountId()) {
                            dispatchMessage(obtainMessage(1000087));
                        }
                    }

                }
            };


    // 历史消息，进入群中都会收取，做特殊处理，添加到消息队列中
    private TypedCommandDispatcher<EnterRoomMsg> enterRoomHistoryListener =
            new TypedCommandDispatcher<EnterRoomMsg>(EnterRoomMsg.class) {

                // Only the first command is used; it is wrapped as an IMMessage and sent through
                // dispatchMessages, bypassing the messageHistory duplicate filter that
                // messageListener applies.
                @Override
                public void onBatch(List<IMCommand<EnterRoomMsg>> msgList) {
                    super.onBatch(msgList);
                    EnterRoomMsg content = msgList.get(0).getContent();
                    if (groupId != null && content.getKugouId() > 0 && groupId.equals(msgList.get(0).
                            getGroupId())) {
                        List<IMMessage> newImMessage = new ArrayList<>();
                        newImMessage.add(new IMMessage(content));
                        dispatchMessages(newImMessage);
                    }

                }
            };


    private TypedCommandDispatcher<StartOrStopSingMsg> startSingListener
            = new TypedCommandDispatcher<StartOrStopSingMsg>(StartOrStopSingMsg.class) {

        @Override
        public void onContent(StartOrStopSingMsg content) {
            // Commands for other rooms are ignored. A matching start adds a "start_sing" item and
            // dispatches 1000081 carrying the command content.
            if (content.roomId == RoomState.getChatId()) {
                addChatItem(SingStatusChatItem.fromMsg(content, "start_sing"));

                dispatchMessage(obtainMessage(1000081, content));
            }
        }
    };

    private TypedCommandDispatcher<StartOrStopSingMsg> stopSingListener
            = new TypedCommandDispatcher<StartOrStopSingMsg>(StartOrStopSingMsg.class) {

        @Override
        public void onContent(StartOrStopSingMsg content) {
            // Same room check as the start listener; a stop adds a "stop_sing" item and dispatches
            // 1000082 with no payload.
            if (content.roomId == RoomState.getChatId()) {
                addChatItem(SingStatusChatItem.fromMsg(content, "stop_sing"));

                dispatchMessage(obtainMessage(1000082));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fa_id_mobile_live_room_input_emotion2:// 替换为表情动画图标
                // Opening the panel switches to pan mode so the window is not resized while the
                // keyboard goes away. hideKeyboard first applies the saved keyboard height, and
                // adjustEmotionPanelHeight(true) then raises it to at least emotionMinHeight.
                if (emotionHidden) {
                    //显示表情栏
                    emotionHidden = false;
                    emotionToggle.setImageResource(keyboardIconRes);
                    setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    emotionPanel.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    adjustEmotionPanelHeight(true);
                } else {
                    //回到输入
                    emotionHidden = true;

                    // 显示键盘代替emotionPanel
                    emotionToggle.setImageResource(emotionIconRes);

                    // The panel stays VISIBLE here; its height is only capped at keyboardHeight.
                    // With no saved height (0), a panel 600 px tall is cut to 0.
                    setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    showKeyboard();
                    adjustEmotionPanelHeight(false);
                }
                break;
            case R.id.fa_id_mobile_live_room_input_send:// 点击发送弹幕
                // connectStatus is refreshed only in startPushConnection and its polling, and in live
                // rooms 4 is the only value that allows sending.
                if (!RoomState.isLive() || connectStatus == 4) {
                    sendMessage();
                    EventReporter.onEvent("qb_chat_send_click");
                } else {
                    ToastUtils.showShort("发送失败: 当前聊天正在连接中...");
                }
                break;
            case R.id.fa_id_mobile_live_room_input_edit:
                // Tapping the edit text while the panel is the active input only flips the flags
                // and the icon back to keyboard mode; the panel's visibility is left as it is.
                if (isEmotionPanelVisible() && !emotionHidden) { //切换到键盘模式
                    emotionHidden = true;
                    inputActive = true;
                    emotionToggle.setImageResource(emotionIconRes);
                }
                break;
            // Tapping the placeholder reports the click, dispatches 1000092 and opens the real
            // input bar with the keyboard.
            case R.id.fa_liveroom_input_ftv:
                EventReporter.reportSimpleEvent("qs_room_speaking_click");
                dispatchWhat(1000092);
                openInput();
                break;
        }
    }

    /**
     * Trims the text, validates it and sends it through IMManager. resetInput runs right after the
     * send call without waiting for the result, so the field and keyboard close at once, and the
     * callback's clearInput clears the already emptied field again.
     */
    private void sendMessage() {
        String content = inputEdit.getText().toString().trim();

        if (validateInput(content)) {
            return;
        }

        IMManager.getInstance().sendTextMessage(content,
                new ProgressListener() {
                    @Override
                    public void onProgress(IMMessage message, int status, int errorCode) {
                        Log.i(TAG, "onMessageStatusChange() called with: "
                                + "message = [" + message + "], status = [" + status + "]");

                        // Non-negative statuses clear the field; error codes 10017 and 3
                        // additionally dispatch 1000061, independent of the status.
                        if (status >= 0) {
                            clearInput();
                        }

                        if (errorCode == 10017
                                || errorCode == 3) {
                            dispatchWhat(1000061);
                        }
                    }
                });
        resetInput();
    }

    /**
     * Returns true when sending must stop, after showing a toast. Non-live rooms need a successful
     * IM login and then a joined group. Live rooms skip both checks because onClick gates them on
     * connectStatus. Empty text fails in every room.
     */
    private boolean validateInput(String content) {
        if (!RoomState.isLive()
                && !IMManager.getInstance().isLoggedIn()) {
            ToastUtils.showShort("IM未登录成功，退出重进");
            return true;
        } else if (!RoomState.isLive() && !isJoinedGroup()) {
            ToastUtils.showShort("群组加入失败");
            return true;
        }

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("发送信息不能为空!");
            return true;
        }
        return false;
    }

    /**
     * Clears the text, closes the panel if shown, then hides the keyboard only if it was active,
     * switching back to resize mode first, and finally drops focus.
     */
    private void resetInput() {
        inputEdit.setText("");
        if (isEmotionPanelVisible()) {
            closeEmotionPanel();
        }

        if (inputActive) {
            setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            hideKeyboard();
        }

        inputEdit.clearFocus();
    }

    private void clearInput() {
        inputEdit.setText("");
    }

    /**
     * Appends directly when called on the main thread. Otherwise it hands the same list to
     * TaskFacade, so callers must not modify it after this call.
     */
    private void dispatchMessages(final List<IMMessage> message) {
        // 接收消息在非主线程中，分发到主线程处理
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            appendMessages(message);
        } else {
            TaskFacade.executeImmediate(new Runnable() {
                @Override
                public void run() {
                    appendMessages(message);
                }
            });
        }

    }

    /**
     * Converts the whole batch to chat items in one addItems call, then scrolls to the last item
     * unless the user is touching the list.
     */
    private void appendMessages(List<IMMessage> message) {
        FxLogger.d(TAG, "handleNewMessageArrival");

        messageAdapter.addItems(PublicChatUserItem.fromList(message));

        FxLogger.d(TAG, "addData");
        if (isNotTouching()) {
            RecyclerViewUtils.scrollToLastItem(messageList, messageAdapter);
        }
    }

    /**
     * Public entry for single items from the command listeners and from EventBus; it follows the
     * same scroll rule as appendMessages.
     */
    public void addChatItem(BaseChatItem chatItem) {
        messageAdapter.addItem(chatItem);

        if (isNotTouching()) {
            RecyclerViewUtils.scrollToLastItem(messageList, messageAdapter);
        }
    }

    /**
     * List.remove matches by equals, so showLoadingMessage's freshly built item only removes an
     * existing one if the item type's equality covers its text. The adapter is refreshed only when
     * something was actually removed.
     */
    private void removeChatItem(BaseChatItem chatItem) {
        if (chatItem != null) {
            if (messageAdapter != null && messageAdapter.getItems() != null) {
                if (messageAdapter.getItems().remove(chatItem)) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True only when roomState equals -3.
     */
    public boolean isRoomClosed() {
        return roomState == -3;
    }

    private boolean isNotTouching() {
        boolean result = !touching;
        Log.i(TAG, " result:" + result);
        return result;
    }

    /**
     * Shows the chat area and starts IM setup. initGroupChat runs on both login success and
     * failure, so group setup always proceeds; in non-live rooms a failed login then blocks
     * sending through validateInput.
     */
    public void enterRoom() {
        // 开始监听消息
        chatContainer.setVisibility(View.VISIBLE);

        // IM登录
        if (!IMManager.getInstance().isLoggedIn()) {
            EventReporter.reportRealtimeEvent("qs_tim_login", "3");
            IMManager.getInstance().login(new TypedListener() {
                @Override
                public void onError(int errCode, String errMsg) {
                    initGroupChat();
                    EventReporter.reportEventWithThreeParams(
                            "qs_tim_login_result",
                            "3", "0", String.valueOf(errCode));
                }

                @Override
                public void onContent(Object result) {
                    initGroupChat();
                    EventReporter.reportEventWithParams("qs_tim_login_result",
                            "3", "1");
                }
            });
        } else {
            initGroupChat();
        }

        // A non-empty stream id is posted on EventBus as a SystemMsg; onEventMainThread is this
        // class's handler for that type and adds it as a system chat item.
        if (!TextUtils.isEmpty(RoomState.getStreamId())) {
            SystemMsg systemMessage = new SystemMsg(RoomState.getStreamId());
            EventBus.getDefault().post(systemMessage);
        }

        if (RoomState.isLive()) {
            if (!UserSession.isLoggedIn()) {
                AppHelper.showLogin(getContext());
            } else {
                startPushConnection();
            }
        }
    }

    /**
     * Makes sure the push agent is initialised, then polls until both the push channel and the
     * room socket report connected. A separate check shows a loading notice when the connection
     * takes longer than 3 s.
     */
    private void startPushConnection() {
        // 未初始化聊天通道，需重新初始化聊天通道
        if (FAPushAgent.get().getApplication() == null) {
            // 聊天通道初始化
            FAPushAgent.get().init(AppHelper.getApplication(),
                    PushManager.getInstance(),
                    AppHelper.getPushConfig());
            FAPushAgent.get().register();
        }

        // 进入直播间时重新启动连接
        connectStatus = PushImpl.getInstance(AppHelper.getApplication()).getStatus();
        if (connectStatus != 4) {
            EventReporter.reportSimpleEvent("qs_room_enter_uncounnect_kgcenter");
            final long startTime = System.currentTimeMillis();
            // 聊天通道开启重连
            PushImpl.getInstance(AppHelper.getApplication()).fastStart();
            // Posted without delay, so the first check runs on the next main-loop pass. It repeats
            // every refreshIntervalMs until both connections are up, then adds the user's own
            // enter item once, except for role 1.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectStatus = PushImpl.getInstance(AppHelper.getApplication()).getStatus();
                    if (connectStatus == 4) {
                        EventReporter.reportRealtimeEvent("qs_room_enter_reconnect_kgcenter_time", String
                                .valueOf(System.currentTimeMillis() - startTime));
                    }

                    if (connectStatus == 4 && LiveRoomSocketImpl.getInstance().isConnected()) {
                        if (!hasSelfEnterItem()) {
                            if (RoomState.resolveRole() != 1) {
                                addChatItem(EnterRoomChatItem.createSelf());
                            }
                        }
                    } else {
                        mainHandler.postDelayed(this, refreshIntervalMs);
                    }
                }
            });
        } else {
            EventReporter.reportSimpleEvent("qs_room_enter_counnect_kgcenter");
        }

        // 等待3s后仍未连接，则提示聊天内容加载中
        final boolean[] hasShowTimeout = {false};
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectStatus = PushImpl.getInstance(AppHelper.getApplication()).getStatus();
                if (connectStatus == 4 && LiveRoomSocketImpl.getInstance().isConnected()) {
                    if (hasShowTimeout[0]) {
                        showLoadingMessage();
                    }
                } else {
                    if (!hasShowTimeout[0]) {
                        EventReporter.reportSimpleEvent("qs_room_enter_counnect_kgcenter_3s");
                        SystemMsg systemMessage = new SystemMsg("聊天内容加载中...");
                        EventBus.getDefault().post(systemMessage);
                        hasShowTimeout[0] = true;
                    }
                    // Keeps polling until connected; only onDestroy's removeCallbacksAndMessages
                    // stops this loop earlier.
                    mainHandler.postDelayed(this, refreshIntervalMs);
                }
            }
        }, 3000);
    }

    /**
     * Linear scan for an EnterRoomChatItem whose userId equals the current user's kugou id; it
     * returns false when there are no items or no current user.
     */
    public boolean hasSelfEnterItem() {
        List<BaseChatItem> chatItems = messageAdapter.getItems();
        boolean result = false;
        if (chatItems != null && UserSession.getCurrentUser() != null) {
            for (int i = 0; i < chatItems.size(); i++) {
                BaseChatItem item = chatItems.get(i);
                if (item instanceof EnterRoomChatItem) {
                    EnterRoomChatItem enterRoomChatItem = (EnterRoomChatItem) item;
                    if (enterRoomChatItem.userId == UserSession.getCurrentUser().getKugouId()) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public boolean isJoinedGroup() {
        return joinedGroup;
    }

    // 加入群聊
    private void initGroupChat() {
        groupId = RoomState.buildChatKey();
        TextUtils.isEmpty(groupId);

        if (RoomState.isLive()) {
            IMManager.getInstance().addListener(messageListener);
        } else {
            IMManager.getInstance().quitAllGroups(groupId, "", groupJoinCallback);
            IMManager.getInstance().addNamedListener(groupId, messageListener);
        }
    }

    /**
     * Realigns the toggle state when the panel is still visible after resuming, and in non-live
     * rooms re-selects the group conversation if it was joined.
     */
    @Override
    public void resume() {
        super.resume();

        // 键盘消失
        if (isEmotionPanelVisible() && emotionHidden) {
            emotionHidden = false;
            emotionToggle.setImageResource(keyboardIconRes);

        }

        if (!RoomState.isLive() && isJoinedGroup()) {
            IMManager.getInstance().setCurrentConversation(IMConversation.createConversation(groupId, 131072));
        }
    }

    /**
     * 打开输入栏并弹出键盘
     */
    public void openInput() {
        showInputBar();
        setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showKeyboard();
    }

    /**
     * 显示输入栏
     */
    private void showInputBar() {
        bottomBar.setVisibility(View.GONE);
        inputRoot.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
    }

    /**
     * The Runnable is created once and reused. Posting it to inputRoot defers the bar swap to a
     * later UI pass, while the icon and the flag are reset immediately.
     */
    private void hideInputBar() {
        if (hideEmotionTask == null) {
            hideEmotionTask = new Runnable() {
                @Override
                public void run() {
                    inputRoot.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            };
        }
        inputRoot.post(hideEmotionTask);

        emotionToggle.setImageResource(emotionIconRes);
        emotionHidden = true;
    }

    /**
     * Same swap as hideInputBar, but done synchronously; used by closeEmotionPanel.
     */
    private void restoreBottomBar() {
        inputRoot.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        emotionToggle.setImageResource(emotionIconRes);
        emotionHidden = true;
    }

    /**
     * inputActive is set at once, but the IME request runs 50 ms later on the edit text's queue,
     * after requestFocus.
     */
    private void showKeyboard() {
        inputActive = true;
        inputEdit.requestFocus();
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtils.showSoftInput(activity, inputEdit);
            }
        }, 50);
    }

    /**
     * 软件盘消失，emoji恢复
     */
    private void hideKeyboard() {
        // Sets the panel to the saved keyboard height before the keyboard goes away, so a panel
        // opened next takes the keyboard's place at the same height.
        inputActive = false;
        restoreEmotionPanelHeight();
        if (inputMethodManager.isActive()) {// 判断是否是激活状态
            inputEdit.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Every mode this class sets also carries SOFT_INPUT_STATE_ALWAYS_HIDDEN alongside the adjust
     * flag.
     */
    private void setSoftInputMode2(int mode) {
        activity.getWindow().setSoftInputMode(mode | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hides the panel and restores the bottom bar. 1000050 is dispatched here only when the
     * keyboard is not active; otherwise the keyboard-close path in onKeyboardStateChanged
     * dispatches it.
     */
    private void closeEmotionPanel() {
        emotionPanel.setVisibility(View.GONE);
        restoreBottomBar();

        if (!inputActive) {
            dispatchMessage(obtainMessage(1000050));
        }
    }

    /**
     * 恢复表情面板的高度
     */
    private void restoreEmotionPanelHeight() {
        // Applies only when the saved height exceeds the minimum. Example: a saved 700 against a
        // minimum of 500 sets 700, while a saved 0 leaves the panel as it is.
        if (emotionPanel != null) {
            if (keyboardHeight > emotionMinHeight) {
                ViewGroup.LayoutParams layoutParams = emotionPanel.getLayoutParams();
                layoutParams.height = keyboardHeight;
                emotionPanel.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 调整表情面板的高度
     */
    private void adjustEmotionPanelHeight(boolean opening) {
        // Opening raises the height to at least emotionMinHeight; closing caps it at
        // keyboardHeight. Example: height 300 with minimum 500 opens at 500, and height 800 with
        // keyboard 700 closes at 700.
        if (emotionPanel == null) return;
        ViewGroup.LayoutParams layoutParams = emotionPanel.getLayoutParams();
        if (opening) {
            layoutParams.height = Math.max(layoutParams.height, emotionMinHeight);
        } else {
            layoutParams.height = Math.min(layoutParams.height, keyboardHeight);
        }
        emotionPanel.setLayoutParams(layoutParams);
    }

    /**
     * Whether the soft keyboard of the chat input is up.
     */
    public boolean isInputShowing() {
        return inputActive;
    }

    /**
     * False before attachView, because emotionPanel is still null then.
     */
    public boolean isEmotionPanelVisible() {
        if (emotionPanel != null) {
            return emotionPanel != null && emotionPanel.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Driven by the keyboard watcher. When the keyboard hides and the panel is not visible, the
     * input bar closes and 1000050 fires. When it hides behind a visible panel, only the icon
     * changes. When it shows with a new height, that height is saved and applied to the panel.
     */
    public void onKeyboardStateChanged(boolean shown, int keyboardHeight) {
        inputActive = shown;
        if (!shown) {

            if (!isEmotionPanelVisible()) {
                setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                hideInputBar();
                // fire input close event
                dispatchMessage(obtainMessage(1000050));
            } else {
                inputActive = false;
                emotionToggle.setImageResource(keyboardIconRes);
            }
        } else if (this.keyboardHeight != keyboardHeight) {
            // Heights are stored only on show events, so hide events never overwrite the saved
            // value.
            prefs.edit().putInt(KEY_KEYBOARD_HEIGHT, keyboardHeight).apply();
            this.keyboardHeight = keyboardHeight;
            restoreEmotionPanelHeight();
        }
    }


    /**
     * Consumes the back key only while the emoji panel is visible; otherwise the caller keeps its
     * default back handling.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // 返回表情面板
        if (keyCode == KeyEvent.KEYCODE_BACK && isEmotionPanelVisible()) {
            setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            closeEmotionPanel();
            return true;
        }

        return false;
    }

    /**
     * Touches at or below bottomLayout's top pass through untouched. An ACTION_DOWN above it is
     * consumed only if handleOutsideTouch closed something.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (bottomLayout == null) return false;

            int[] location = new int[2];
            bottomLayout.getLocationInWindow(location);

            if (event.getRawY() >= location[1]) {// 点击在底部栏区域内
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return handleOutsideTouch();
            }

            return false;
        }
    };

    /**
     * Returns true only when the panel or the keyboard was open, after closing both and clearing
     * focus, so the tap that closed them does not also reach other views.
     */
    private boolean handleOutsideTouch() {
        // 点击到底部栏外的地方，且键盘或表情面板打开
        if (isEmotionPanelVisible() || inputActive) {
            if (isEmotionPanelVisible()) {
                closeEmotionPanel();
            }

            if (inputActive) {
                setSoftInputMode2(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                hideKeyboard();
            }

            inputEdit.clearFocus();
            return true;
        }

        return false;
    }

    /**
     * Removes the touch listener, quits the group with empty callbacks and swallowed exceptions,
     * clears the IM and command listeners, and stops both status polls. It reports when push is
     * still not at 4 on exit.
     */
    @Override
    public void onDestroy() {
        TouchListenerDelegate delegate = getRoomDelegate().getDelegate();
        if (delegate != null) {
            delegate.removeTouchListener(touchListener);
        }

        super.onDestroy();
        if (!TextUtils.isEmpty(groupId)) {
            try {
                IMManager.getInstance().quitGroup(groupId, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } catch (Exception e) {

            }
        }

        IMManager.getInstance().removeNamedListener(groupId);
        IMManager.getInstance().clearListeners();

        IMManager.getInstance().removeMessageListener(4002, userEnterListener);
        IMManager.getInstance().removeMessageListener(1015, enterRoomListener);
        IMManager.getInstance().removeMessageListener(1023, enterRoomHistoryListener);
        IMManager.getInstance().removeMessageListener(6005, startSingListener);
        IMManager.getInstance().removeMessageListener(6006, stopSingListener);

        mainHandler.removeCallbacksAndMessages(null);
        if (PushImpl.getInstance(AppHelper.getApplication()).getStatus() != 4)
            EventReporter.reportSimpleEvent("qs_room_enter_uncounnect_kgcenter");//退出房间时中心服务器没有连接上
    }

    /**
     * Refreshes the wrapper if attachView has run; state and cursor do not affect what happens
     * here.
     */
    public void refreshChatLayout(int state, int cursor) {
        if (chatWrapper != null) {
            chatWrapper.refresh();
        }
    }

    public void bindSystemViewState(KeyboardWatcher systemViewStateManger) {
        chatWrapper.setSystemViewStateManager(systemViewStateManger);
        chatWrapper.refresh();
    }


    /**
     * Read from a dimension resource in the constructor and truncated to whole pixels; it is the
     * floor for the panel height when the panel opens.
     */
    private final int emotionMinHeight;
    /**
     * Key in the default SharedPreferences under which the last shown keyboard height is kept.
     */
    private static final String KEY_KEYBOARD_HEIGHT = "com.dorvatia.love.keyboard_height";

    private static final String TAG = PublicChatDelegate.class.getSimpleName();
    private SharedPreferences prefs;
    private InputMethodManager inputMethodManager;


    /**
     * Lazily built by hideInputBar and reused on each later call.
     */
    private Runnable hideEmotionTask;

    /**
     * EventBus delivers handlers named onEventMainThread on the main thread. Empty text is
     * ignored, and anything else becomes a SystemChatItem.
     */
    public void onEventMainThread(SystemMsg event) {
        if (TextUtils.isEmpty(event.getMessage())) {
            return;
        }
        addChatItem(SystemChatItem.fromText(event.getMessage()));
    }

    /**
     * Removes the loading notice that the 3 s check in startPushConnection posted, once the
     * connection is up.
     */
    public void showLoadingMessage() {
        removeChatItem(SystemChatItem.fromText("聊天内容加载中..."));
    }

    public BasePresenter asLiveRoomEvents() {
        return this;
    }
}
