/*
 * Validates and sends gifts from a live room, and feeds gifts received over IM into the same gift
 * service. sendGift and sendGiftDirect run a chain of checks (view, activity and dto present,
 * network, login, gift chosen, then for sendGift the coin balance, then receiver and room ids) and
 * stop at the first failure with a toast or a login or wallet screen. Only when every check passes
 * is the filled GiftDO handed to GiftService. bindRoom must come before sending or receiving: it
 * sets the roomId used to build outgoing gifts and to filter incoming ones, and registers the IM
 * listener that unbindRoom later removes after destroying the service.
 */
package com.dorvatia.love.modul.liveroom.gift.agent;

import android.app.Activity;
import android.content.Context;

import com.dorvatia.love.R;
import com.dorvatia.love.common.socket.entity.GiftSendMsg;
import com.dorvatia.love.common.utils.NetworkUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.im.callback.CommandDispatcher;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.gift.base.GiftBase;
import com.dorvatia.love.modul.liveroom.gift.core.a.NoticeQueueHost;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.GiftService;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GiftAgent {
    /**
     * Only null-checked as a precondition for sending; none of its methods are called here.
     */
    protected LiveRoomHost view;
    private Activity activity;
    /**
     * Stays 0 until bindRoom is called; both send paths and the incoming-message filter read it.
     */
    private long roomId;
    private GiftService giftService;

    /**
     * Each agent gets its own GiftService facade, and unbindRoom destroys it.
     */
    public GiftAgent(Activity activity, LiveRoomHost view, boolean allInMode) {
        this.view = view;
        this.activity = activity;
        this.giftService = AnimationDownloadManager.getInstance().createFacade(activity);
    }

    /**
     * 送礼
     *
     * @param dto              {@link GiftDto}
     * @param giftAgentCallback {@link GiftAgentCallback}
     */
    public void sendGift(GiftDto dto, GiftAgentCallback giftAgentCallback) {

        // Missing context or request ends the call silently, with no toast.
        if (getView() == null
                || getActivity() == null
                || dto == null) {
            return;
        }

        // Network is checked before login, so an offline user sees the network toast rather than
        // the login screen.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShort(getActivity(), getActivity().getResources().getString(R.string.fa_no_network_tips));
            return;
        }

        //check account
        if (!UserSession.isLoggedIn()) {
            checkLogin();
            return;
        }

        if (dto.gift == null) {
            ToastUtils.showLong(activity, getActivity().getResources().getString(R.string.fa_liveroom_gift_send_gift_tips));
            return;
        }

        //check balance
        double costCoins = dto.number * dto.gift.price;
        // Cost is number times unit price; for example 3 gifts at price 10 cost 30, so a
        // getLatitude() value of 25 fails here. A negative getLatitude() value also fails,
        // whatever the cost.
        if (Double.compare(UserSession.getLatitude(), costCoins) < 0 || UserSession.getLatitude() < 0) {
            ToastUtils.showShort(activity, "金币不够，请充值");
            // Posts a GiftBase event on the default EventBus before the wallet screen opens.
            EventBus.getDefault().post(new GiftBase());
            ActivityNavigator.openMyWallet((Context) getActivity());
            return;
        }

        GiftDO giftDO = new GiftDO();
        // The two checks below read the output of fillGiftDo, so an unbound agent or a request
        // with no valid receiver stops here.
        GiftDO.fillGiftDo(giftDO, dto.gift, dto, roomId);
        if (giftDO.toId <= 0) {
            ToastUtils.showShort(activity, "收礼者信息不合法");
            return;
        }
        if (giftDO.roomId <= 0) {
            ToastUtils.showShort(activity, "房间信息未获取成功");
            return;
        }
        // The callback is passed on untouched; its progress methods are driven by the service, not
        // by this class.
        dispatchGiftToService(giftDO, dto.target, giftAgentCallback);
    }

    /**
     * 直接通过服务送礼
     *
     * @param dto              {@link GiftDto}
     * @param giftAgentCallback {@link GiftAgentCallback}
     */
    public void sendGiftDirect(GiftDto dto, GiftAgentCallback giftAgentCallback) {
        // Same checks as sendGift except the balance check, so this path can reach the service
        // when coins are short.
        if (getView() == null
                || getActivity() == null
                || dto == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShort(getActivity(), getActivity().getResources().getString(R.string.fa_no_network_tips));
            return;
        }

        //check account
        if (!UserSession.isLoggedIn()) {
            checkLogin();
            return;
        }

        if (dto.gift == null) {
            ToastUtils.showLong(activity, getActivity().getResources().getString(R.string.fa_liveroom_gift_send_gift_tips));
            return;
        }

        GiftDO giftDO = new GiftDO();
        GiftDO.fillGiftDo(giftDO, dto.gift, dto, roomId);
        if (giftDO.toId <= 0) {
            ToastUtils.showShort(activity, "收礼者信息不合法");
            return;
        }
        if (giftDO.roomId <= 0) {
            ToastUtils.showShort(activity, "房间信息未获取成功");
            return;
        }
        dispatchGiftDirectToService(giftDO, dto.target, giftAgentCallback);
    }

    public void updateGiftPage(AnimationPlayer animationPlayer, int page) {
        giftService.dispatch(animationPlayer, page);
    }

    public void updateGiftList(NoticeQueueHost noticeQueueHost) {
        giftService.setListener(noticeQueueHost);
    }

    /**
     * 将礼物进入等待队列
     *
     * @param dto 需要进队的礼物
     */
    public void dispatchGift(GiftDto dto) {
        // Null is ignored. The gift is enqueued without the login, network or id checks that the
        // send paths apply.
        if (dto != null) {
            GiftDO giftDO = dto.convertToGiftDo(dto);
            giftService.enqueueGift(giftDO);
        }
    }

    public void bindRoom(long roomId) {
        this.roomId = roomId;
        // roomId is set before the listener is registered, so the first message that arrives is
        // filtered against the new room. The listener covers both command codes 1001 and 99991.
        IMManager.getInstance().addMessageListeners(giftCommandListener, 1001, 99991);
    }

    /**
     * 请求服务派送
     *
     * @param giftDO                {@link GiftDO}
     * @param target                {@link GiftTarget}
     * @param giftAgentCallback {@link GiftAgentCallback}
     */
    private void dispatchGiftToService(GiftDO giftDO, GiftTarget target, GiftAgentCallback giftAgentCallback) {
        giftService.sendGift(giftDO, target, giftAgentCallback);
    }

    /**
     * 直接派送式调用
     *
     * @param giftDO                {@link GiftDO}
     * @param target                {@link GiftTarget}
     * @param giftAgentCallback {@link GiftAgentCallback}
     */
    private void dispatchGiftDirectToService(GiftDO giftDO, GiftTarget target, GiftAgentCallback giftAgentCallback) {
        giftService.sendGiftDirect(giftDO, target, giftAgentCallback);
    }

    /**
     * 收到的礼物推送到服务
     *
     * @param giftDO 礼物数据
     */
    private void pushGift(GiftDO giftDO) {
        giftService.enqueueGift(giftDO);
    }

    public void checkLogin() {
        if (!UserSession.isLoggedIn()) {
            AppHelper.showLogin((Context) getActivity());
        }
    }

    public void unbindRoom() {
        // The service is destroyed first, then the IM listener is removed.
        giftService.destroy();
        IMManager.getInstance().removeMessageListeners(giftCommandListener, 1001, 99991);
    }

    private Activity getActivity() {
        return activity;
    }

    private LiveRoomHost getView() {
        return view;
    }

    /**
     * Runs for each IM batch of GiftSendMsg commands while the room is bound, turning each
     * matching one into a queued GiftDO.
     */
    private final CommandDispatcher<IMCommand<GiftSendMsg>, GiftSendMsg> giftCommandListener = new CommandDispatcher<IMCommand<GiftSendMsg>, GiftSendMsg>(GiftSendMsg.class) {
        @Override
        public void onMessages(List<IMCommand<GiftSendMsg>> commands) {
            FxLogger.debug("xp_gift", "AllInOneGiftAgent->onReceiveNewCommand()");
            if (commands == null || commands.size() <= 0) {
                return;
            }
            for (IMCommand<GiftSendMsg> cmd : commands) {
                if (cmd == null) {
                    return;
                }
                try {
                    // Messages with no content or for another room are skipped.
                    if (cmd.getContent() == null || cmd.getContent().roomid != roomId) {
                        continue;
                    }
                    int command = cmd.getCmd();
                    if (command != 1001 && command != 99991) {
                        continue;
                    }
                    // The own-gift skip applies only to command 1001, and only while logged in;
                    // 99991 commands are queued even when this account sent them.
                    GiftSendMsg sendmsg = cmd.getContent();
                    //自己发出的礼物不再处理
                    if (command == 1001
                            && UserSession.isLoggedIn()
                            && sendmsg.senderkgid == UserSession.getAccountId()) {
                        continue;
                    }

                    // The third argument is true only for command 99991.
                    GiftDO giftDO = GiftDO.parseGiftMsgToGiftDO(roomId, cmd, command == 99991);
                    // Received gifts are queued with needNotice and needDegradation set to true,
                    // unlike those from dispatchGift, which leave both false.
                    giftDO.needNotice = true;
                    giftDO.needDegradation = true;
                    FxLogger.debug("xp_gift", "AllInOneGiftAgent->receiverGiftToService()->cmd:" + command + "giftid:" + sendmsg.giftid);
                    pushGift(giftDO);
                } catch (Exception e) {
                    // The catch is per command, so one malformed message is logged and the rest of
                    // the batch is still processed.
                    FxLogger.debug("xp_gift", "AllInOneGiftAgent->onMessages() failed: " + e);
                }
            }
        }
    };
}
