/*
 * Runs the bottom input area of a chat screen: the text field, the emoji panel, the "more" options
 * panel, a hold-to-talk voice button and a strip of quick-reply chips. initialize must run before
 * any other method, because it loads the saved keyboard height and binds every view. Button clicks
 * go to the activity, which is expected to call back into toggleEmotionPanel, toggleMorePanel and
 * onVoiceInputToggle. The flags isEmotionHidden, keyboardShowing and scrollHiddenByPanel together
 * decide which panel and strip are visible. Voice recording is started and stopped from the touch
 * listener, and VoiceManager reports back through the RecordProgressListener methods at the end.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.VoiceManager;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.util.MessageUtils;
import com.dorvatia.love.modul.chat.BaseChatActivity;
import com.dorvatia.love.modul.chat.message.TextHolder;
import com.dorvatia.love.modul.splash.SplashConfig;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.zaltatro.common.ui.InterceptKeyPreImeEditText;
import com.zaltatro.common.utils.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implementing RecordProgressListener lets startRecording(this) route progress and finish
 * callbacks back into onRecordProgress and onRecordFinished.
 */
public class BottomChatViewManager implements VoiceManager.RecordProgressListener {
    private BaseChatActivity activity;
    private InputMethodManager inputMethodManager;
    private InterceptKeyPreImeEditText inputEditText;
    private ImageView emotionButton;
    private ImageView photoButton;
    private ImageView cameraButton;
    private TextView sendButton;
    private ImageView moreButton;
    private ImageView voiceSwitchButton;
    private ConstraintLayout moreOptionsView;
    private EmotionPanel emotionPanel;
    private HorizontalScrollView fastReplyScrollView;
    private LinearLayout fastReplyLayout;
    private TextView photoText;
    private TextView cameraText;
    private View editWrapper;
    /**
     * When true, the emoji button shows the emoji icon. toggleEmotionPanel picks its open or close
     * branch from this flag, not from the panel's real visibility, so the two can drift apart if
     * one is changed without the other.
     */
    private boolean isEmotionHidden;
    /**
     * Holds the Y of ACTION_DOWN on the voice button. A later Y more than 100 px above it counts
     * as the cancel zone.
     */
    private float touchStartY = 0.0f;
    private TextView voiceInputText;
    private ChatInputListener listener;
    private ArrayList<String> quickReplies = new ArrayList<>();
    /**
     * Set on down, cleared by a move outside the cancel zone, and recomputed on release.
     * onRecordFinished reads it to decide whether a voice message is sent.
     */
    private boolean voiceCancelled;
    /**
     * Last measured keyboard height in pixels, persisted in default SharedPreferences. It starts
     * at defaultKeyboardHeight when nothing is stored.
     */
    private int keyboardHeight;
    private final int defaultKeyboardHeight;
    private SharedPreferences preferences;
    /**
     * Tracked by this class rather than queried from the system. The show and hide helpers set it,
     * and onKeyboardVisibilityChanged overwrites it.
     */
    private boolean keyboardShowing;
    /**
     * When true, the next hideEmotionPanel leaves the quick-reply strip hidden and clears the
     * flag. This stops the emoji-panel close from re-showing a strip that the more panel or voice
     * mode hid.
     */
    private boolean scrollHiddenByPanel;
    /**
     * Read only in setupViews, so a change takes effect only for instances initialized afterwards.
     */
    public static boolean quickRepliesEnabled = true;
    private EmojiSelectListener selectListener;

    public interface ChatInputListener {
        void onRecordStart();

        void onRecordFinish();

        void onRecordTooShort();

        void onRecordCancelZone();

        void onRecordProgress(long duration);
    }

    public interface EmojiSelectListener {
        void onEmojiSelected(IMMessage message);
    }

    public BottomChatViewManager() {
        this.keyboardHeight = 0;
        // 250 dp converted to pixels. It is also the threshold below which a measured keyboard
        // height never resizes the emoji panel.
        this.defaultKeyboardHeight = DensityUtil.dpToPx(250);
        this.isEmotionHidden = true;
        this.keyboardShowing = false;
        this.scrollHiddenByPanel = false;
    }

    /**
     * The activity's content view must already be set, because setupViews finds every view by id
     * in it.
     */
    public void initialize(BaseChatActivity activity) {
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.keyboardHeight = this.preferences.getInt("com.dorvatia.love.keyboard_height", this.defaultKeyboardHeight);
        setupViews();
    }

    private void setupViews() {
        this.emotionPanel = (EmotionPanel) this.activity.findViewById(R.id.chat_edit_emotion_panel);
        // The panel is bound to the same EditText id that inputEditText uses below, so emojis go
        // into the field the user types in.
        this.emotionPanel.setup((EditText) this.activity.findViewById(R.id.liveroom_publicchat_et));
        this.moreOptionsView = (ConstraintLayout) this.activity.findViewById(R.id.chat_more_low_view);
        this.photoButton = (ImageView) this.activity.findViewById(R.id.cp_chat_photo);
        this.cameraButton = (ImageView) this.activity.findViewById(R.id.cp_chat_camera);
        this.photoText = (TextView) this.activity.findViewById(R.id.cp_chat_photo_tv);
        this.cameraText = (TextView) this.activity.findViewById(R.id.cp_chat_camera_tv);
        this.fastReplyScrollView = (HorizontalScrollView) this.activity.findViewById(R.id.cp_fast_reply_scrollview);
        this.fastReplyLayout = (LinearLayout) this.activity.findViewById(R.id.cp_fast_reply_layout);
        // This runs before editWrapper is looked up, because it only needs emotionPanel and
        // keyboardHeight.
        updateEmotionPanelHeight();
        this.editWrapper = this.activity.findViewById(R.id.chat_edit_wrapper);
        this.editWrapper.setVisibility(View.VISIBLE);
        this.inputEditText = (InterceptKeyPreImeEditText) this.activity.findViewById(R.id.liveroom_publicchat_et);
        this.inputEditText.setOnClickListener(this.activity);
        this.voiceInputText = (TextView) this.activity.findViewById(R.id.tv_voice_input);
        this.voiceSwitchButton = (ImageView) this.activity.findViewById(R.id.img_voice_input_switch);
        this.voiceSwitchButton.setOnClickListener(this.activity);
        this.sendButton = (TextView) this.activity.findViewById(R.id.chat_edit_send_btn);
        this.sendButton.setOnClickListener(this.activity);
        this.moreButton = (ImageView) this.activity.findViewById(R.id.img_chat_more);
        this.moreButton.setOnClickListener(this.activity);
        this.emotionButton = (ImageView) this.activity.findViewById(R.id.chat_edit_emotion_btn);
        this.emotionButton.setOnClickListener(this.activity);
        this.cameraText.setOnClickListener(this.activity);
        this.cameraButton.setOnClickListener(this.activity);
        this.photoText.setOnClickListener(this.activity);
        this.photoButton.setOnClickListener(this.activity);
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Empty text shows the more button; any text swaps it for the send button.
                BottomChatViewManager.this.updateSendAndMoreButtons(TextUtils.isEmpty(s.toString()));
            }
        });
        this.inputEditText.setOnKeyPreImeListener(new InterceptKeyPreImeEditText.OnKeyPreImeListener() {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // For a key arriving before the IME while both the emoji panel and the tracked
                // keyboard are up, the panel is closed. Returning false still lets the key reach
                // normal handling.
                if (BottomChatViewManager.this.isEmotionPanelShown()) {
                    if (BottomChatViewManager.this.keyboardShowing) {
                        BottomChatViewManager.this.hideEmotionPanel();
                    }
                }
                return false;
            }
        });
        this.voiceInputText.setOnTouchListener(this.voiceTouchListener);
        // Chips are built only once here, so a later config change is not picked up by this
        // instance.
        if (quickRepliesEnabled) {
            pickQuickReplies();
            addQuickReplyViews();
        }
    }

    /**
     * Picks the quick-reply texts from the splash config, hiding the strip when there are none.
     * With more than 3 texts, it draws random indexes and skips ones already chosen until 3
     * distinct texts are held; for example, 5 texts yield 3 in random order. With 1 to 3 texts,
     * all are taken in config order. Results are appended to quickReplies without clearing it.
     */
    public void pickQuickReplies() {
        final ArrayList<String> senders = SplashConfig.getInstance().getQuickChatTexts();
        if (senders == null || senders.size() <= 0) {
            this.fastReplyScrollView.setVisibility(View.GONE);
            return;
        }
        if (senders.size() > 3) {
            while (this.quickReplies.size() < 3) {
                try {
                    int randomIndex = new Random().nextInt(senders.size());
                    if (!this.quickReplies.contains(senders.get(randomIndex))) {
                        this.quickReplies.add(senders.get(randomIndex));
                    }
                } catch (Exception e) {
                }
            }
            return;
        }
        this.quickReplies.addAll(senders);
    }

    /**
     * Adds one rounded TextView chip per chosen reply to the horizontal layout. Each tap is sent
     * out as an event rather than being written into the input field.
     */
    public void addQuickReplyViews() {
        if (this.quickReplies != null && this.quickReplies.size() > 0) {
            for (int i = 0; i < this.quickReplies.size(); i++) {
                final String text = this.quickReplies.get(i);
                final TextView textView = new TextView(this.activity);
                textView.setText(text);
                textView.setTextColor(this.activity.getResources().getColor(R.color.fa_c_666666));
                textView.setTextSize(14.0f);
                // -2 is WRAP_CONTENT, so each chip is as wide as its text and 35 dp tall.
                textView.setLayoutParams(new LinearLayout.LayoutParams(-2, SystemUtils.dpToPx(this.activity, 35.0f)));
                // 17 is Gravity.CENTER.
                textView.setGravity(17);
                textView.setPadding(SystemUtils.dpToPx(this.activity, 10.0f), 0, SystemUtils.dpToPx(this.activity, 10.0f), 0);
                textView.setBackgroundResource(R.drawable.bg_gray_efefef_35_corner);
                LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                // The first chip gets a 15 dp left margin, the last gets 5 dp left and 15 dp
                // right, and the rest get 5 dp left. A single chip takes only the first branch, so
                // it has no right margin.
                if (i == 0) {
                    slp.setMargins(SystemUtils.dpToPx(this.activity, 15.0f), 0, 0, 0);
                } else if (i == this.quickReplies.size() - 1) {
                    slp.setMargins(SystemUtils.dpToPx(this.activity, 5.0f), 0, SystemUtils.dpToPx(this.activity, 15.0f), 0);
                } else {
                    slp.setMargins(SystemUtils.dpToPx(this.activity, 5.0f), 0, 0, 0);
                }
                textView.setLayoutParams(slp);
                this.fastReplyLayout.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks that ClickThrottle rejects are dropped, so rapid taps do not send
                        // the same reply twice.
                        if (!ClickThrottle.acceptClick1s()) {
                            return;
                        }
                        EventReporter.onEvent("qb_chat_quick_message_click");
                        // The text is posted as a TextHolder on the default EventBus, and
                        // whichever subscriber receives it handles the sending.
                        EventBus.getDefault().post(new TextHolder(text));
                    }
                });
            }
        }
    }

    /**
     * Open branch: forces text mode, hides the keyboard and more panel, raises the panel to at
     * least the default height, and disables sliding. Close branch: restores the emoji icon, asks
     * for the keyboard and caps the panel at keyboardHeight, but leaves the panel view itself
     * visible.
     */
    public void toggleEmotionPanel() {
        if (this.emotionPanel == null) {
            return;
        }
        if (this.isEmotionHidden) {
            this.isEmotionHidden = false;
            this.emotionButton.setImageResource(R.drawable.cp_chat_keyboard_ic);
            this.emotionPanel.setVisibility(View.VISIBLE);
            switchToTextInput();
            hideSoftKeyboard();
            // hideMorePanel re-shows the quick-reply strip; it is hidden again a few lines below.
            hideMorePanel();
            applyPanelHeight(true);
            BaseChatActivity baseChatActivity = this.activity;
            if (baseChatActivity != null) {
                baseChatActivity.scrollToBottom();
                this.activity.setSlidingEnabled(false);
            }
            if (this.fastReplyScrollView != null) {
                this.fastReplyScrollView.setVisibility(View.GONE);
                // Cleared so that a later hideEmotionPanel brings the strip back.
                this.scrollHiddenByPanel = false;
                return;
            }
            return;
        }
        this.isEmotionHidden = true;
        this.emotionButton.setImageResource(R.drawable.ic_chat_emotion_normal);
        showSoftKeyboard();
        applyPanelHeight(false);
        BaseChatActivity chatActivity = this.activity;
        if (chatActivity != null) {
            chatActivity.scrollToBottom();
            this.activity.setSlidingEnabled(true);
        }
        if (this.fastReplyScrollView != null) {
            this.fastReplyScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the more panel is shown, this closes it and either hides the keyboard (if tracked as
     * showing) or brings it back. Otherwise it opens the more panel after forcing text mode and
     * hiding the keyboard and emoji panel. In the open branch, hideEmotionPanel runs before
     * scrollHiddenByPanel is set, so only a later hide sees the flag.
     */
    public void toggleMorePanel() {
        if (this.moreOptionsView.isShown()) {
            hideEmotionPanel();
            if (isKeyboardShowing()) {
                hideSoftKeyboard();
                if (this.fastReplyScrollView != null) {
                    this.fastReplyScrollView.setVisibility(View.GONE);
                    this.scrollHiddenByPanel = true;
                }
            } else {
                if (this.fastReplyScrollView != null) {
                    this.fastReplyScrollView.setVisibility(View.VISIBLE);
                }
                showSoftKeyboard();
            }
            hideMorePanel();
        } else {
            switchToTextInput();
            hideSoftKeyboard();
            hideEmotionPanel();
            showMorePanel();
            if (this.fastReplyScrollView != null) {
                this.fastReplyScrollView.setVisibility(View.GONE);
                this.scrollHiddenByPanel = true;
            }
            BaseChatActivity baseChatActivity = this.activity;
            if (baseChatActivity != null) {
                baseChatActivity.scrollToBottom();
                this.activity.setSlidingEnabled(false);
            }
        }
    }

    /**
     * Adds 45° only when the rotation is a multiple of 90, so repeated calls leave 45 unchanged.
     * Paired with hideMorePanel, each open and close cycle turns the button by a further 90°: 0 to
     * 45 to 90.
     */
    private void showMorePanel() {
        float rotation = this.moreButton.getRotation();
        if (rotation % 90.0f == 0.0f) {
            rotation += 45.0f;
        }
        this.moreButton.setRotation(rotation);
        this.moreOptionsView.setVisibility(View.VISIBLE);
    }

    /**
     * The counterpart to showMorePanel: adds 45° only from an odd-45 angle, so 45 becomes 90 and
     * 90 stays 90. It always makes the strip visible.
     */
    private void hideMorePanel() {
        float rotation = this.moreButton.getRotation();
        if (rotation % 90.0f == 45.0f) {
            rotation += 45.0f;
        }
        this.moreButton.setRotation(rotation);
        this.moreOptionsView.setVisibility(View.GONE);
        if (this.fastReplyScrollView != null) {
            this.fastReplyScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument is true when the input text is empty.
     */
    private void updateSendAndMoreButtons(boolean disabled) {
        if (disabled) {
            this.sendButton.setEnabled(false);
            this.sendButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.VISIBLE);
            return;
        }
        this.sendButton.setEnabled(true);
        this.sendButton.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.GONE);
    }

    /**
     * Hides the panel and resets the emoji icon state. The strip is re-shown unless
     * scrollHiddenByPanel asks to keep it hidden this one time.
     */
    private void hideEmotionPanel() {
        this.emotionPanel.setVisibility(View.GONE);
        resetEmotionIconOnClose();
        BaseChatActivity baseChatActivity = this.activity;
        if (baseChatActivity != null) {
            baseChatActivity.setSlidingEnabled(true);
        }
        if (this.scrollHiddenByPanel) {
            this.scrollHiddenByPanel = false;
        } else if (this.fastReplyScrollView != null) {
            this.fastReplyScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * keyboardShowing turns true at once, although the IME is only requested 50 ms later on the
     * EditText's message queue, after focus has been requested.
     */
    private void showSoftKeyboard() {
        this.keyboardShowing = true;
        this.inputEditText.requestFocus();
        this.inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtils.showSoftInput(BottomChatViewManager.this.activity, BottomChatViewManager.this.inputEditText);
            }
        }, 50);
    }

    /**
     * Refreshes the panel height before hiding, so the panel takes on the last keyboard height
     * that was recorded. The hide is attempted only while the input method manager reports active.
     */
    private void hideSoftKeyboard() {
        this.keyboardShowing = false;
        updateEmotionPanelHeight();
        if (this.inputMethodManager.isActive()) {
            this.inputEditText.requestFocus();
            InputMethodManager inputMethodManager = this.inputMethodManager;
            inputMethodManager.hideSoftInputFromWindow(this.inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * Layout params are reassigned only when the margin actually changes, which avoids a needless
     * relayout. The wrapper's params must be ConstraintLayout params.
     */
    private void setEditWrapperBottomMargin(int margin) {
        View view = this.editWrapper;
        if (view != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            int oldMargin = layoutParams.bottomMargin;
            if (oldMargin != margin) {
                layoutParams.bottomMargin = margin;
                this.editWrapper.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Resizes only when the measured keyboard is taller than the default, capping the height at
     * half the screen plus 100 px. For example, on a 2000 px screen a 1200 px keyboard gives
     * min(1200, 1100) = 1100.
     */
    private void updateEmotionPanelHeight() {
        if (this.emotionPanel != null && this.keyboardHeight > this.defaultKeyboardHeight) {
            ViewGroup.LayoutParams params = this.emotionPanel.getLayoutParams();
            params.height = Math.min(this.keyboardHeight, (DensityUtil.getScreenHeight(this.activity) >> 1) + 100);
            this.emotionPanel.setLayoutParams(params);
        }
    }

    /**
     * Opening raises the height to at least the default, and closing lowers it to at most
     * keyboardHeight; both are then capped at half the screen plus 100 px. For example, with
     * height 500, default 700 and a 1800 px screen, opening gives max(500, 700) = 700, and
     * min(700, 1000) = 700.
     */
    private void applyPanelHeight(boolean useDefault) {
        if (this.emotionPanel == null) {
            return;
        }
        ViewGroup.LayoutParams params = this.emotionPanel.getLayoutParams();
        if (useDefault) {
            params.height = Math.max(params.height, this.defaultKeyboardHeight);
        } else {
            params.height = Math.min(params.height, this.keyboardHeight);
        }
        params.height = Math.min(params.height, (DensityUtil.getScreenHeight(this.activity) >> 1) + 100);
        this.emotionPanel.setLayoutParams(params);
    }

    /**
     * The voice button's visibility decides the direction. Entering voice mode first asks for
     * microphone and storage permission and switches only when it is allowed; dismissing does
     * nothing. Leaving voice mode returns to text with the keyboard.
     */
    public void onVoiceInputToggle() {
        if (!this.voiceInputText.isShown()) {
            NecessaryPermissionHelper.requestMicAndStoragePermission(this.activity, this.activity.getString(R.string.permission_audio_input), new SplashCallbacks.Listener() {
                @Override
                public void onAllowed() {
                    BottomChatViewManager.this.switchToVoiceInput();
                }

                @Override
                public void onDismissed() {
                }
            });
            return;
        }
        switchToTextInput();
        showSoftKeyboard();
    }

    /**
     * Hides the text field, keyboard, emoji panel and more panel. It sets scrollHiddenByPanel so
     * the next hideEmotionPanel keeps the strip hidden.
     */
    private void switchToVoiceInput() {
        this.voiceInputText.setVisibility(View.VISIBLE);
        this.inputEditText.setVisibility(View.GONE);
        updateSendAndMoreButtons(true);
        hideMorePanel();
        hideSoftKeyboard();
        this.emotionPanel.setVisibility(View.GONE);
        resetEmotionIconOnClose();
        this.voiceSwitchButton.setImageResource(R.drawable.cp_chat_keyboard_ic);
        BaseChatActivity baseChatActivity = this.activity;
        if (baseChatActivity != null) {
            baseChatActivity.setSlidingEnabled(false);
        }
        this.scrollHiddenByPanel = true;
        if (this.fastReplyScrollView != null) {
            this.fastReplyScrollView.setVisibility(View.GONE);
        }
    }

    private void switchToTextInput() {
        // INVISIBLE keeps the voice button's layout space, while the EditText is made GONE in
        // voice mode.
        this.voiceInputText.setVisibility(View.INVISIBLE);
        this.inputEditText.setVisibility(View.VISIBLE);
        this.voiceSwitchButton.setImageResource(R.drawable.cp_input_voice_normal);
        BaseChatActivity baseChatActivity = this.activity;
        if (baseChatActivity != null) {
            baseChatActivity.setSlidingEnabled(true);
        }
        if (this.fastReplyScrollView != null) {
            this.fastReplyScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Consumes every event by returning true, so the voice button gets the full down, move and up
     * sequence.
     */
    View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN /*0*/:
                    Log.d("BottomChatViewManager", "mTvInputVoice + DOWN");
                    // Starting in the cancelled state means the first move outside the cancel zone
                    // calls onRecordStart again and then clears the flag.
                    BottomChatViewManager.this.voiceCancelled = true;
                    BottomChatViewManager.this.touchStartY = event.getY();
                    if (BottomChatViewManager.this.listener != null) {
                        BottomChatViewManager.this.listener.onRecordStart();
                    }
                    BottomChatViewManager.this.voiceInputText.setText(BottomChatViewManager.this.activity.getString(R.string.up_voice_end));
                    BottomChatViewManager.this.voiceInputText.setBackgroundResource(R.drawable.bg_voice_inputing);
                    VoiceManager.getInstance().startRecording(BottomChatViewManager.this);
                    break;
                case MotionEvent.ACTION_MOVE /*2*/:
                    Log.d("BottomChatViewManager", "mTvInputVoice + MOVE");
                    // Coordinates are view-relative pixels. For example, down at y = 300 and a
                    // move to y = 180 gives -120, which is below -100 and so in the cancel zone.
                    if (event.getY() - BottomChatViewManager.this.touchStartY < -100.0f) {
                        BottomChatViewManager.this.voiceCancelled = true;
                        if (BottomChatViewManager.this.listener != null) {
                            BottomChatViewManager.this.listener.onRecordCancelZone();
                        }
                    } else {
                        if (BottomChatViewManager.this.voiceCancelled && BottomChatViewManager.this.listener != null) {
                            BottomChatViewManager.this.listener.onRecordStart();
                        }
                        BottomChatViewManager.this.voiceCancelled = false;
                    }
                    BottomChatViewManager.this.voiceInputText.setText(BottomChatViewManager.this.activity.getString(R.string.up_voice_end));
                    break;
                case MotionEvent.ACTION_UP /*1*/:
                case MotionEvent.ACTION_CANCEL /*3*/:
                    Log.d("BottomChatViewManager", "mTvInputVoice + UP + CANCEL");
                    BottomChatViewManager.this.voiceInputText.setBackgroundResource(R.drawable.bg_gray_15_corner);
                    BottomChatViewManager.this.voiceInputText.setText(BottomChatViewManager.this.activity.getString(R.string.touch_voice_input));
                    // Only the release position counts, so a finger that slid up and came back
                    // down is not cancelled.
                    BottomChatViewManager.this.voiceCancelled = event.getY() - BottomChatViewManager.this.touchStartY < -100.0f;
                    if (BottomChatViewManager.this.listener != null) {
                        // The listener's onRecordFinish fires on every release. Whether a voice
                        // message is produced is decided later in onRecordFinished.
                        BottomChatViewManager.this.listener.onRecordFinish();
                    }
                    VoiceManager.getInstance().stopRecording();
                    break;
            }
            return true;
        }
    };

    /**
     * If the panel is visible and marked open, it is marked closed and the keyboard flag is set,
     * without hiding the panel view. The strip is always made visible.
     */
    public void resetEmotionButton() {
        if (isEmotionPanelShown() && !this.isEmotionHidden) {
            this.isEmotionHidden = true;
            this.keyboardShowing = true;
            this.emotionButton.setImageResource(R.drawable.ic_chat_emotion_normal);
        }
        if (this.fastReplyScrollView != null) {
            this.fastReplyScrollView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isEmotionPanelShown() {
        EmotionPanel panel = this.emotionPanel;
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * After this, emotionPanel is null, so methods that dereference it, such as
     * isEmotionPanelVisible and hideEmotionPanel, must not be called again.
     */
    public void release() {
        this.emotionPanel.release();
        this.activity = null;
        this.emotionPanel = null;
    }

    public void clearInput() {
        this.inputEditText.setText("");
        // The list scrolls to the bottom only when something is covering the lower screen.
        if (isKeyboardShowing() || isEmotionPanelVisible()) {
            this.activity.scrollToBottom();
        }
    }

    public void refreshActivityLayout() {
        if (isKeyboardShowing() || isEmotionPanelVisible()) {
            this.activity.scrollToBottom();
        }
    }

    public String getInputText() {
        return this.inputEditText.getText().toString().trim();
    }

    /**
     * Each of the emoji panel, the keyboard and the more panel is checked on its own, so several
     * can close in one call. The method returns true if any closed, and sliding is always
     * re-enabled.
     */
    public boolean closePanels() {
        boolean closed = false;
        if (isEmotionPanelVisible()) {
            setEditWrapperBottomMargin(0);
            hideEmotionPanel();
            closed = true;
        }
        if (isKeyboardShowing()) {
            hideSoftKeyboard();
            closed = true;
        }
        if (this.moreOptionsView.isShown()) {
            hideMorePanel();
            setEditWrapperBottomMargin(0);
            closed = true;
        }
        BaseChatActivity baseChatActivity = this.activity;
        if (baseChatActivity != null) {
            baseChatActivity.setSlidingEnabled(true);
        }
        return closed;
    }

    public boolean isKeyboardShowing() {
        return this.keyboardShowing;
    }

    /**
     * Called from outside with the keyboard's real state, and ignored once the activity is
     * finishing or destroyed. On hide: if the emoji panel is up, it took the keyboard's place, so
     * the flag drops and the icon shows the keyboard. Otherwise the panel state is reset. On show:
     * a new height is persisted and applied.
     */
    public void onKeyboardVisibilityChanged(boolean keyboardShown, int newKeyboardHeight) {
        BaseChatActivity baseChatActivity = this.activity;
        if (baseChatActivity != null && !baseChatActivity.isFinishedFlag() && !this.activity.isDestroyed() && !this.activity.isFinishing()) {
            this.keyboardShowing = keyboardShown;
            if (!keyboardShown) {
                setEditWrapperBottomMargin(0);
                if (!isEmotionPanelShown()) {
                    resetEmotionIconState();
                    hideEmotionPanel();
                } else {
                    this.keyboardShowing = false;
                    this.emotionButton.setImageResource(R.drawable.cp_chat_keyboard_ic);
                }
            } else {
                if (this.keyboardHeight != newKeyboardHeight) {
                    this.preferences.edit().putInt("com.dorvatia.love.keyboard_height", newKeyboardHeight).apply();
                    this.keyboardHeight = newKeyboardHeight;
                    updateEmotionPanelHeight();
                }
                if (!(this.emotionPanel == null || isEmotionPanelShown())) {
                    // A GONE panel becomes INVISIBLE, so it takes layout space without drawing;
                    // isEmotionPanelShown still reports false for it.
                    this.emotionPanel.setVisibility(View.INVISIBLE);
                }
                BaseChatActivity chatActivity = this.activity;
                if (chatActivity != null) {
                    chatActivity.scrollToBottom();
                }
            }
        }
    }

    /**
     * Resets only the icon and flag, not the panel's visibility; resetEmotionIconOnClose below
     * does exactly the same.
     */
    private void resetEmotionIconState() {
        this.emotionButton.setImageResource(R.drawable.ic_chat_emotion_normal);
        this.isEmotionHidden = true;
    }

    private void resetEmotionIconOnClose() {
        this.emotionButton.setImageResource(R.drawable.ic_chat_emotion_normal);
        this.isEmotionHidden = true;
    }

    public void onBackPressed() {
        if (isKeyboardShowing()) {
            // keyboardShowing is not changed here; it updates when onKeyboardVisibilityChanged
            // reports the hide.
            SystemUtils.hideSoftInput(this.activity);
        } else if (isEmotionPanelVisible()) {
            hideEmotionPanel();
        }
    }

    /**
     * Unlike isEmotionPanelShown, this does not check for null, so it must not be called after
     * release.
     */
    public boolean isEmotionPanelVisible() {
        return this.emotionPanel.getVisibility() == View.VISIBLE;
    }

    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }

    public void setSelectListener(EmojiSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * With a listener: a cancelled recording ends the call without a message, and one shorter than
     * 1000 ms (for example 800 ms) reports too short. Otherwise the listener gets onRecordFinish
     * and the voice file becomes a message for selectListener. Without a listener, the message is
     * built whatever the cancel state or duration.
     */
    @Override
    public void onRecordFinished(long duration) {
        ChatInputListener chatInputListener = this.listener;
        if (chatInputListener != null) {
            if (this.voiceCancelled) {
                chatInputListener.onRecordFinish();
                return;
            } else if (duration < 1000) {
                chatInputListener.onRecordTooShort();
                return;
            } else {
                chatInputListener.onRecordFinish();
            }
        }
        if (this.selectListener != null) {
            this.selectListener.onEmojiSelected(MessageUtils.createVoiceMessage(VoiceManager.getInstance().getFilePath(), duration));
        }
    }

    @Override
    public void onRecordProgress(long duration) {
        ChatInputListener chatInputListener = this.listener;
        if (chatInputListener != null) {
            chatInputListener.onRecordProgress(duration);
        }
    }
}
