/*
 * Drives the live room's date-progress status view from a phase number that arrives two ways:
 * refreshPhase pulls it over HTTP, and phaseListener receives pushes under IM message id 9999. The
 * listener is registered in the constructor and removed in onDestroy. Both paths feed applyPhase,
 * which records the phase, posts it as a sticky PositionEvent, routes role-filtered tips to
 * toasts, tap text or dispatched room messages, and sets the status label. Phase 4 can start a
 * TickCountdown that rewrites and bounces the label, and its finish calls pollStatus to retry
 * startDateRoom. attachView must run before any phase is applied, because applyPhase writes to the
 * bound views.
 */
package com.dorvatia.love.modul.liveroom.dateprocess;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.chat.date.DateFormatUtils;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.DatePhaseEntity;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.HandSuccEntity;
import com.dorvatia.love.modul.liveroom.event.PositionEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftDto;
import com.dorvatia.love.modul.liveroom.publichat.chatitem.CoupleTipChatItem;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.util.ui.DisplayUtils;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.multitask.timer.TickCountdown;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DateProcessDelegate extends BaseRoomPresenter {

    private ImageView guestExchangeImg;
    private TextView guestExchangeStatus;
    private View processView;

    /**
     * Last phase applied by applyPhase. The tick animation's end listener checks it, so the label
     * only toggles while the phase is still 4.
     */
    private int phase;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts startDateRoom attempts since the last success. pollStatus raises it before each
     * request, and the data callback resets it to 0.
     */
    private int failCount;
    /**
     * Text toasted when processView is tapped. It is set from the latest matching "tips" entry and
     * kept across phases until another tips entry replaces it.
     */
    private String tipText;

    //计时
    private TickCountdown countdownTimer;
    /**
     * Ticks counted since the countdown started; every third one plays the label animation. It is
     * reset to 0 on cancel and on finish.
     */
    private int tickCount;
    private TranslateAnimation tickAnimation;
    /**
     * Most recent formatted remaining time. The animation end listener reuses it to put the
     * countdown back on the label.
     */
    private String countdownText;

    public DateProcessDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
        // Registered at construction. onDestroy removes this same listener instance under the same
        // id.
        IMManager.getInstance().addMessageListener(9999, phaseListener);
    }

    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);
        bindViews(contentView);
    }

    /**
     * The root view itself becomes processView, which applyPhase shows or hides. Tapping it toasts
     * the current tipText, and does nothing while no tip text has been set.
     */
    private void bindViews(View contentView) {
        processView = contentView;
        guestExchangeImg = (ImageView) contentView.findViewById(R.id.cp_live_guest_exchange_img);
        guestExchangeStatus = (TextView) contentView.findViewById(R.id.cp_live_guest_exchange_status);
        processView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//提示阶段的
                if(!TextUtils.isEmpty(tipText)){
                    ToastUtils.showShort(tipText);
                }
            }
        });
    }

    /**
     * Pulls the current phase for the chat id. Any running countdown is cancelled first, so a
     * timer from an earlier phase 4 stops writing to the label. A new timer starts only if the
     * fetched phase is again 4 with a positive countdown.
     */
    public void refreshPhase() {
        cancelCountdown();
        LiveApiRequests.queryDatePhase(RoomState.getChatId(), new SafeApiCallback<DatePhaseEntity>() {
            @Override
            public void handleData(DatePhaseEntity datePhaseEntity) {
                if (isUnavailable()) {
                    return;
                }
                if (datePhaseEntity != null) {
                    // fromServer is false here, so notify and chat tips, which applyPhase only
                    // emits for pushes, are not replayed on a refresh. Tips and mmHelper entries
                    // still apply.
                    applyPhase(datePhaseEntity, false);
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<DatePhaseEntity>> responseEntity) {
                if (isUnavailable()) {
                    return;
                }
                // In the handleResponse path the whole status view is hidden rather than left
                // showing an earlier phase.
                processView.setVisibility(View.GONE);
            }
        });
    }

    // 延迟1秒请求，失败时重试，连续失败3次后停止
    public void pollStatus() {
        // Only role 1 polls. Each call schedules one startDateRoom attempt 1000 ms later on the
        // main handler, so onDestroy's removeCallbacksAndMessages drops a pending attempt. Trace
        // of repeated handleResponse outcomes: failCount goes 1, 2, 3. The first two schedule
        // another call and the third stops, so at most three attempts run in a row before a
        // success resets the count.
        if (handler != null && RoomState.resolveRole() == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    failCount++;
                    LiveApiRequests.startDateRoom(RoomState.getChatId(), RoomState.getAudienceUid(), RoomState.getGuestUid(), new SafeApiCallback<String>() {
                        @Override
                        public void handleData(String s) {
                            failCount = 0;
                        }

                        @Override
                        public void handleResponse(HttpResponse<BaseResponseEntity<String>> responseEntity) {
                            if (failCount < 3) {
                                pollStatus();
                            }
                        }
                    });
                }
            }, 1000);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the push listener, then stops the countdown, the label animation and every
        // runnable on the handler. Those runnables include pending poll attempts and the delayed
        // 1000102 dispatch from phaseListener.
        IMManager.getInstance().removeMessageListener(9999, phaseListener);
        cancelCountdown();
        if (guestExchangeStatus != null) {
            guestExchangeStatus.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 6个阶段的阶段切换
     */
    private void applyPhase(DatePhaseEntity datePhaseEntity, boolean fromServer) {
        // Shared by the poll and push paths; fromServer is true only for pushes. Tips are filtered
        // by the viewer's role, their placeholders are filled, and each tip is routed by its
        // showObj. The status label is then set from the phase number.
        if (datePhaseEntity == null) {
            return;
        }
        FxLogger.debug("DateProcessDeleagate datePhaseEntity.getPhase()" + datePhaseEntity.getPhase() + fromServer);
        phase = datePhaseEntity.getPhase();
        // Sticky, so an EventBus subscriber that registers later still receives the latest phase.
        EventBus.getDefault().postSticky(new PositionEvent(phase));
        List<DatePhaseEntity.TipEntity> tipEntities = datePhaseEntity.getTips();
        if (tipEntities != null && tipEntities.size() > 0) {
            // Maps the resolved role to a single bit: roles 2 and 3 become 2, role 1 becomes 4,
            // and any other role becomes 1.
            int role = RoomState.resolveRole();
            if (role == 2 || role == 3) {
                role = 2;
            } else if (role == 1) {
                role = 4;
            } else {
                role = 1;
            }
            for (DatePhaseEntity.TipEntity tipEntity : tipEntities) {
                String content = "";
                // A tip applies when its role field has this bit set. Example: tip role 6 (binary
                // 110) matches masks 2 and 4 but not 1, while tip role 1 matches only mask 1. Null
                // entries are skipped.
                if (tipEntity != null && role == (tipEntity.role & role)) {
                    content = tipEntity.content;
                    // Fills %value%, %maleName% and %femaleName%. If a replacement value is null,
                    // String.replace throws and the exception is swallowed. That placeholder and
                    // any later ones stay unreplaced, but the tip is still routed.
                    try {
                        content = content.replace("%value%", datePhaseEntity.getValue());
                        content = content.replace("%maleName%", datePhaseEntity.getMaleName());
                        content = content.replace("%femaleName%", datePhaseEntity.getFemaleName());
                    } catch (Exception e) {

                    }

                    // Notify tips act only on pushes. Phases below 5 toast the text, phase 5
                    // dispatches 1000101 with a HandSuccEntity holding the entity and text, and
                    // phase 6 or higher does nothing.
                    if ("notify".equals(tipEntity.showObj)) {
                        if (fromServer) {
                            if (datePhaseEntity.getPhase() < 5) {
                                ToastUtils.showShort(content);
                            } else if (datePhaseEntity.getPhase() == 5) {
                                dispatchMessage(obtainMessage(1000101, new HandSuccEntity(datePhaseEntity, content)));
                            }
                        }
                    } else if ("tips".equals(tipEntity.showObj)) {
                        try {
                            // Stored for the tap handler in bindViews instead of being shown
                            // immediately.
                            tipText = content;
                        } catch (Exception e) {
                            if (phase == 4) {
                                tipText = AppResources.getString(R.string.cp_live_guest_exchange_click_tip);
                            } else {
                                tipText = AppResources.getString(R.string.cp_live_date_love_each_tip);
                            }
                        }
                    } else if ("mmHelper".equals(tipEntity.showObj)) {
                        // Dispatched on both the poll and push paths, so a refresh can repeat it.
                        dispatchMessage(obtainMessage(1000100, content));
                    } else if ("chat".equals(tipEntity.showObj)) {
                        // Push only. The chat item gets both the filled text and the raw template
                        // with its placeholders.
                        if (fromServer) {
                            dispatchMessage(obtainMessage(1000105, new CoupleTipChatItem(content, datePhaseEntity.getFemaleName(), datePhaseEntity.getMaleName(), tipEntity.content)));
                        }
                    }
                }
            }
        }

        // The label shows only for a positive phase while both guest and viewer actors are set.
        // Phase 0 or a missing actor hides the whole view, though the tips above have already been
        // routed.
        if (datePhaseEntity.getPhase() > 0 && RoomState.getGuestActor() != null&&RoomState.getViewerActor()!=null) {
            processView.setVisibility(View.VISIBLE);
            String text = "";
            if (datePhaseEntity.getPhase() == 1) {
                text = AppResources.getString(R.string.cp_live_date_status_ing_text);
            } else if (datePhaseEntity.getPhase() == 2) {
                text = AppResources.getString(R.string.cp_live_date_status_ing_text);
            } else if (datePhaseEntity.getPhase() == 3) {
                text = AppResources.getString(R.string.cp_live_date_status_ing_text);
            } else if (datePhaseEntity.getPhase() == 4) {
                text = AppResources.getString(R.string.cp_live_date_status_love_each_text);
                // Countdown time is multiplied by 1000 for use as milliseconds; for example, 30
                // becomes 30000 ms of one-second ticks. A value of 0 or less starts no timer and
                // leaves any running one in place.
                if (datePhaseEntity.getCountdownTime() > 0) {
                    startCountdown(datePhaseEntity.getCountdownTime() * 1000);
                }
            } else if (datePhaseEntity.getPhase() == 5) {
                text = AppResources.getString(R.string.cp_live_date_status_hand_succ_text);
                // Phases 5 and 6 stop the phase-4 countdown so its ticks cannot overwrite the
                // success text.
                cancelCountdown();
            } else if (datePhaseEntity.getPhase() == 6) {
                text = AppResources.getString(R.string.cp_live_date_status_hand_succ_text);
                cancelCountdown();
                // Phase 6 also dispatches 1000106, on both the poll and push paths.
                dispatchMessage(obtainMessage(1000106));
            }

            guestExchangeStatus.setText(text);
        } else {
            processView.setVisibility(View.GONE);
        }
    }

    /**
     * Plays one gift of giftId, with notice and degradation turned off, labelled with the given
     * name plus a fixed suffix. It does this by dispatching 1000064 to the room. Phases 4 and 5
     * pass an empty name.
     */
    private void sendPhaseGift(String name, int giftId) {
        dispatchMessage(obtainMessage(1000064, new GiftDto.Builder(giftId, 1).setNeedNotice(false).setNeedDegradation(false)
                .setSenderName(name + "对你很心动哦").setSendernameMaxWidth(240).build()));

    }

    /**
     * 开始倒计时
     */
    private void startCountdown(long millisInFuture) {
        // Replaces any running timer, so only one countdown writes the label at a time. Ticks
        // arrive every 1000 ms.
        cancelCountdown();
        countdownTimer = new TickCountdown(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText = DateFormatUtils.formatDuration(millisUntilFinished);
                // The final second is skipped so onFinish can set the plain label. Every other
                // tick writes the formatted time and counts toward the animation, so the third,
                // sixth, ninth and later counted ticks play a bounce.
                if (guestExchangeStatus != null && guestExchangeStatus.getText() != null && millisUntilFinished > 1000) {
                    if (guestExchangeStatus.getText().toString().startsWith("")) {
                        guestExchangeStatus.setText("" + countdownText + " ");
                    }
                    tickCount++;
                    if (tickCount % 3 == 0) {
                        playTickAnimation();

                    }
                }
            }

            @Override
            public void onFinish() {
                // Restores the love-each text and starts pollStatus. Since pollStatus only acts
                // for role 1, other roles just see the label reset.
                if (guestExchangeStatus != null) {
                    guestExchangeStatus.clearAnimation();
                    guestExchangeStatus.setText(AppResources.getString(R.string.cp_live_date_status_love_each_text));
                    pollStatus();
                }
                tickCount = 0;
            }
        };
        countdownTimer.start();
    }

    /**
     * Resets tickCount so the next countdown's animation cadence starts from zero. Does nothing if
     * no timer was ever created.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            tickCount = 0;
        }
    }

    private void playTickAnimation() {
        // Built once and reused: a 300 ms upward slide of 60 px that snaps back to its start at
        // the end, because fillAfter is false.
        if (tickAnimation == null) {
            tickAnimation = new TranslateAnimation(0, 0, 0, -60);
            tickAnimation.setDuration(300);
            tickAnimation.setFillAfter(false);
            tickAnimation.setFillBefore(true);
            tickAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each bounce toggles the label: the love-each text becomes the last countdown
                    // text, and anything else becomes the love-each text. Outside phase 4 the
                    // label is left as is.
                    if (phase == 4 && guestExchangeStatus != null && guestExchangeStatus.getText() != null) {
                        String loveEachStr = AppResources.getString(R.string.cp_live_date_status_love_each_text);
                        if (loveEachStr.equals(guestExchangeStatus.getText().toString())) {
                            guestExchangeStatus.setText("" + countdownText + " ");
                        } else {
                            guestExchangeStatus.setText(loveEachStr);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        if (guestExchangeStatus != null) {
            guestExchangeStatus.startAnimation(tickAnimation);
        }
    }

    /**
     * Handles pushed phases by applying them with fromServer true, then playing a phase gift.
     * Phase 2 plays 10010002 for role 3 with the male name, and phase 3 plays 10010003 for role 2
     * with the female name. Phases 4 and 5 play for every role with no name. Names are ellipsized
     * to fit 80 dp at 24 sp.
     */
    private TypedCommandDispatcher<DatePhaseEntity> phaseListener = new TypedCommandDispatcher<DatePhaseEntity>(DatePhaseEntity.class) {
        @Override
        public void onContent(DatePhaseEntity datePhaseEntity) {
            if (datePhaseEntity != null) {// 长连接的信息直接执行阶段切换
                applyPhase(datePhaseEntity, true);
                if (datePhaseEntity.getPhase() == 2 && RoomState.resolveRole() == 3) {
                    String name = DisplayUtils.ellipsize(datePhaseEntity.getMaleName(), DisplayUtils.dp2px(getContext(), 80), DisplayUtils.sp2px(getContext(), 24));
                    sendPhaseGift(name, 10010002);
                } else if (datePhaseEntity.getPhase() == 3 && RoomState.resolveRole() == 2) {
                    String name = DisplayUtils.ellipsize(datePhaseEntity.getFemaleName(), DisplayUtils.dp2px(getContext(), 80), DisplayUtils.sp2px(getContext(), 24));
                    sendPhaseGift(name, 10010003);
                } else if (datePhaseEntity.getPhase() == 4) {
                    sendPhaseGift("", 10010001);
                } else if (datePhaseEntity.getPhase() == 5) {
                    sendPhaseGift("", 10010004);
                    // For roles 2 and 3, phase 5 also dispatches 1000102 two seconds later on the
                    // shared handler, so onDestroy cancels it if the room closes first.
                    if (handler != null && (RoomState.resolveRole() == 3 || RoomState.resolveRole() == 2)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dispatchMessage(BaseRoomPresenter.obtainMessage(1000102));
                            }
                        }, 2000);
                    }
                }
            }
        }
    };
}
