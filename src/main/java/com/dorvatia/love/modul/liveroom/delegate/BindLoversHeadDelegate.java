/*
 * Shows queued couple-avatar banners from IM message type 5001 one at a time. Each message is
 * added to a queue, and showNextHead passes it to a BindLoversHeadController. The controller is
 * created on first use with an enter animation and an exit animation built here. pendingCount
 * works as a busy flag: only the call that raises it to 1 shows a message, and reset, part of the
 * scheduler interface given to the controller, clears it and moves on to the next item. Delayed
 * work runs on a main-thread handler.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.BindLoversHeadMsg;
import com.dorvatia.love.modul.liveroom.widget.BindLoversHeadController;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 绑定情侣的头像控件
 */

public class BindLoversHeadDelegate extends BaseRoomPresenter implements BindLoversHeadController.HeadDelayScheduler{


    /**
     * A concurrent queue, because messages are added from the IM callback while showNextHead
     * removes them.
     */
    private ConcurrentLinkedQueue<BindLoversHeadMsg> headQueue = new ConcurrentLinkedQueue<>();

    private View headView;
    private BindLoversHeadController headWidget;
    /**
     * 0 when idle. While a banner is showing it counts the calls made meanwhile, and only a return
     * to 0 through reset lets the next message start.
     */
    private int pendingCount = 0;
    protected Handler handler = new Handler(Looper.getMainLooper());


    public BindLoversHeadDelegate(Activity activity,LiveRoomHost host) {
        super(activity, host);
        pendingCount = 0;
        IMManager.getInstance().addMessageListener(5001 ,headListener);
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       pendingCount = 0;
       IMManager.getInstance().removeMessageListener(5001 ,headListener);
        if(headWidget != null){
            headWidget.cancelAnimations();
            headWidget.release();
        }
    }

    @Override
    public void attachView(View view) {
       super.attachView(view);
       // The attached view is the one the controller animates; until it is set, queued messages
       // are not shown.
       this.headView = view;
    }



    private TypedCommandDispatcher<BindLoversHeadMsg> headListener = new TypedCommandDispatcher<BindLoversHeadMsg>(BindLoversHeadMsg.class) {
        @Override
        public void onContent(BindLoversHeadMsg message) {
            if (message == null) return;
            headQueue.add(message);
            showNextHead();
        }
    };





    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        // Returns false when there is no handler or the post fails, so the caller knows the
        // runnable will not run.
        return handler != null && handler.postDelayed(r, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable r) {
        if(handler != null){
            handler.removeCallbacks(r);
        }
    }

    @Override
    public void reset() {
        // Clears the busy flag before calling showNextHead, so the next queued message, if any,
        // starts right away.
        pendingCount = 0;
        showNextHead();
    }




    public void showNextHead(){
        // Worked case: the first message raises the count to 1 and is shown. A second one raises
        // it to 2 and only waits in the queue. reset sets it back to 0, and the next call takes it
        // to 1 and removes the second message from the queue.
        pendingCount++;
        if(pendingCount != 1){ //如果队列中存在未处理的情况，则return,相反则往下执行，直到执行完为止在继续再次调用
            return;
        }
        if(!headQueue.isEmpty()) {
            BindLoversHeadMsg message = headQueue.poll();
            if (message == null) {
                pendingCount = 0;
                showNextHead();  //显示下一次队列中数据
                return;
            }
            // A message removed while the presenter is unavailable or no view is attached is
            // dropped, and the flag is cleared so later messages can still show.
            if (isUnavailable() || headView == null || message == null) {
                pendingCount = 0;
                return;
            }
            if (headWidget == null) {
                // The animations are built once with the screen width at that moment and then
                // reused for every later banner.
                headWidget = new BindLoversHeadController(headView, this,this);
                headWidget.setStartAnimator(createEnterAnimation(headWidget));
                headWidget.setEndAnimator(createExitAnimation(headWidget));
            }
            headWidget.show(message);
        }else{
            pendingCount = 0;
        }
    }


    /**
     * 进入动画执行
     */
    private AnimatorSet createEnterAnimation(BindLoversHeadController headWidget) {

        final int depart = SystemUtils.dpToPx(getActivity(), 10);
        final int revertDistance = SystemUtils.dpToPx(getActivity(), 8);
        int left = SystemUtils.getDisplayWidth(getActivity()) - depart;

        // With a screen width W, the view starts at -(W - 10dp), fully off the left edge; setting
        // it before the animation starts keeps it from showing at 0 first.
        final float offscreenX = -left;
        final float center = depart;        // 10dp


        headWidget.getView().setTranslationX(offscreenX);    // -left

        ObjectAnimator start = ObjectAnimator.ofFloat(headWidget.getView(), View.TRANSLATION_X, offscreenX, center).setDuration(200);//进入到左侧10dp的位置

        float right = -revertDistance;  // -8dp

        ObjectAnimator end = ObjectAnimator.ofFloat(headWidget.getView(), View.TRANSLATION_X, center, right).setDuration(100);  // 10 -> -8

        ObjectAnimator back = ObjectAnimator.ofFloat(headWidget.getView(), View.TRANSLATION_X, right, 0).setDuration(100); // -8 ->0
        AnimatorSet enterAnimation = new AnimatorSet();
        // The view slides to +10dp in 200 ms, overshoots to -8dp in 100 ms, and settles at 0 in
        // 100 ms, 400 ms in all with deceleration.
        enterAnimation.playSequentially(start, end, back);
        enterAnimation.setInterpolator(new DecelerateInterpolator());
        enterAnimation.addListener(new AnimatorListenerAdapter() {


            @Override
            public void onAnimationEnd(Animator animation) {
                // onEnterEnd is skipped if the presenter is no longer available, so the controller
                // does not move to its next state after the room is gone.
                if(isUnavailable()){
                    return;
                }
                headWidget.onEnterEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                headWidget.onEnterStart();
            }
        });
        return enterAnimation;
    }

    /**
     * 离开动画执行
     */
    private AnimatorSet createExitAnimation(final BindLoversHeadController headWidget) {
        float to = SystemUtils.getDisplayWidth(getActivity());

        ObjectAnimator start = ObjectAnimator.ofFloat(headWidget.getView(), View.TRANSLATION_X, 0, to).setDuration(150);  // 0 -> 屏幕宽度
        start.setInterpolator(new AccelerateInterpolator());

        AnimatorSet exitAnimation = new AnimatorSet();
        // after(200) adds a 200 ms pause before the 150 ms accelerating slide from 0 out to the
        // full screen width.
        exitAnimation.play(start).after(200);
        exitAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                headWidget.onExitEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                headWidget.onExitStart();
            }
        });
        return exitAnimation;
    }



}
