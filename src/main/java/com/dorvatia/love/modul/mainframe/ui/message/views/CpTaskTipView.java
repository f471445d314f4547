/*
 * Dismissable banner showing a task tip with an optional small second line and a look action.
 * setTaskSche stores the task stage that the look click later reads, and show and
 * hideWithAnimation slide the banner in from the left or out to the left. Tapping look notifies
 * its listener and logs an event. It then opens a task page in the browser for logged-in users and
 * the login screen otherwise. Tapping close notifies its listener and hides the banner at once.
 */
package com.dorvatia.love.modul.mainframe.ui.message.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.mainframe.ui.message.adapter.SimpleAnimationListener;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

public class CpTaskTipView extends ConstraintLayout {

    private TextView tipText;
    private TextView smallTipText;
    private TextView lookText;
    private ImageView closeButton;
    private LookClickListener lookListener;
    private CloseListener closeListener;
    private VisibilityListener visibilityListener;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * Task stage set by setTaskSche; stages 2 and 3 make the look click slide the banner away
     * before the page opens.
     */
    private int taskSchedule;

    public CpTaskTipView(Context context) {
        this(context, null);
    }

    public CpTaskTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the child views found below exist once the
        // constructor returns.
        LayoutInflater.from(getContext()).inflate(R.layout.cp_task_tip_view, this, true);
        tipText = (TextView) findViewById(R.id.cp_task_tip_tv);
        smallTipText = (TextView) findViewById(R.id.cp_task_samll_tip_tv);
        lookText = (TextView) findViewById(R.id.cp_task_look_tv);
        closeButton = (ImageView) findViewById(R.id.cp_task_close);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
                // The close listener is told first, then the banner disappears without animation.
                hide();
            }
        });

        lookText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lookListener != null) {
                    lookListener.onLookClick();
                }

                //埋点
                EventReporter.onEvent("qb_tip_banner_check_click");

                if (UserSession.isLoggedIn()) {
                    if (taskSchedule == 2 || taskSchedule == 3) {
                        hideWithAnimation();
                    }
                    String url = "";
                    // isBigUser picks the female task URL, and anyone else gets the male one.
                    if (UserSession.isBigUser()) {
                        url = ApiEndpoints.USER_TASK_FEMALE_URL;
                    } else {
                        url = ApiEndpoints.USER_TASK_MALE_URL;
                    }
                    // The empty strings add nothing: with account id 100 and signature abc, the
                    // URL becomes the base followed directly by 100abc.
                    String finalUrl = url + "" + UserSession.getAccountId() + "" + UserSession.getUserSig();
                    AppHelper.openBrowserWithOptions(getContext(), finalUrl, "", true, false, true);
                } else {
                    AppHelper.showLogin(getContext());
                }
            }
        });

        // Moves horizontally from the current spot to one full width to the left;
        // hideWithAnimation plays it to slide the banner out.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        // Moves from one width to the left back to the current spot; showWithAnimation plays it to
        // slide the banner in.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    }

    public void setOnLookClickListener(LookClickListener listener) {
        lookListener = listener;
    }

    public void setOnCloseClickListener(CloseListener listener) {
        closeListener = listener;
    }

    public void setOnVisibilityChangedListenter(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * 有动画效果的隐藏组件
     */
    public void hideWithAnimation() {
        // Duration and end listener are set again on each call, replacing any earlier listener,
        // and visibility turns GONE only after the 350 ms slide ends.
        showAnimation.setDuration(350);
        showAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        startAnimation(showAnimation);
    }

    /**
     * 隐藏组件
     */
    public void hide() {
        setVisibility(GONE);
    }


    /**
     * 带动画效果的显示组件
     */
    private void showWithAnimation() {
        hideAnimation.setDuration(350);
        // Made visible before the animation starts so the slide-in can be drawn.
        setVisibility(VISIBLE);
        //埋点
        EventReporter.onEvent("qb_tip_banner_show");
        startAnimation(hideAnimation);
    }

    /**
     * 显示组件
     */
    public void show() {
        showWithAnimation();
    }

    public void setTipText(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            tipText.setText(msg);
            // isShown is true only when the small tip and all its ancestors are visible, so the
            // tip gets 1 line beside the small tip and 2 lines otherwise.
            tipText.setMaxLines(smallTipText.isShown() ? 1 : 2);
        }
    }

    public void setSmallTipTv(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            smallTipText.setVisibility(VISIBLE);
            smallTipText.setText(msg);
            // The small tip takes the second line, so the main tip is cut to one.
            tipText.setMaxLines(1);
        }
    }

    public void hideSmallTip() {
        // The main tip's max lines stay as they were until setTipText runs again.
        smallTipText.setVisibility(GONE);
    }

    public void setLookText(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            lookText.setText(msg);
        }
    }

    /**
     * Stores the stage first so the look click sees it, then updates the look and tip text for
     * that stage.
     */
    public void setTaskSche(int taskSche) {
        taskSchedule = taskSche;
        setmLookTv(taskSche);
        setmTipTv(taskSche);
    }

    public void setmLookTv(int taskSche) {
        if (taskSche == 1 || taskSche == 2) {
            lookText.setText("");
        } else if (taskSche == 3) {
            lookText.setText("");
        }
    }

    public void setmTipTv(int taskSche) {
        if (taskSche == 2) {
            setTipText("");
        }
    }

    /**
     * 可见性变化时的回调
     */
    public interface VisibilityListener {

    }

    /**
     * 关闭按钮点击时的回调
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * 查看按钮点击时的回调
     */
    public interface LookClickListener {
        void onLookClick();
    }
}
