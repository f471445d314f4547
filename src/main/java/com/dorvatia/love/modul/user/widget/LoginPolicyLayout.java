/*
 * A horizontal row holding a check image and one line of policy text. The text has two clickable
 * ranges that open the service agreement and privacy policy pages in a browser. Every constructor
 * runs initView, which inflates the row, wires the image's toggle and builds the spans. Each tap
 * on the image flips the state through updateCheckState, which swaps the drawable and posts a
 * VisibilityEvent with the new state on the default EventBus. The tap then reports an analytics
 * event: "1" after checking, "2" after unchecking. The row starts unchecked and posts nothing for
 * that initial state.
 */
package com.dorvatia.love.modul.user.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.event.VisibilityEvent;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class LoginPolicyLayout extends LinearLayout {
    private TextView policyText;
    /**
     * Starts true, but initView sets it to false before the view can be seen. The click listener
     * reads it to decide which way to flip.
     */
    private boolean checked = true;
    private ImageView checkBox;

    public LoginPolicyLayout(Context context) {
        super(context);
        initView(context);
    }

    public LoginPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginPolicyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public LoginPolicyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.cp_login_policy_layout, this);
        checkBox = (ImageView) findViewById(R.id.cp_login_policy_checkbox);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked) {
                    updateCheckState(false, true);

                    EventReporter.reportEvent("qb_privacy_agreement_click", "2");
                } else {
                    updateCheckState(true, true);

                    EventReporter.reportEvent("qb_privacy_agreement_click", "1");
                }
            }
        });
        // Passing action false draws the initial unchecked state without posting an event, so
        // subscribers hear only real taps.
        updateCheckState(false, false);
        policyText = (TextView) findViewById(R.id.cp_login_policy);
        //设置TextView可点击
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        //去除背景色
        policyText.setHighlightColor(0);
        // The span offsets below count characters in this exact text, so any change to the wording
        // means recounting them.
        SpannableString spanStr = new SpannableString("登录即代表你同意用户服务协议和隐私政策");
        try {
            final int color = Color.parseColor("#ffffff");
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Taps rejected by ClickThrottle.acceptClick1s are dropped before any page
                    // opens.
                    if (!ClickThrottle.acceptClick1s()) {
                        return;
                    }
                    AppHelper.openBrowserWithMore(getContext(), ApiEndpoints.REGIST_AGREEMENT_URL, false);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    //去除下划线
                    ds.bgColor = 0;
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan clickSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.acceptClick1s()) {
                        return;
                    }
                    AppHelper.openBrowserWithMore(getContext(), ApiEndpoints.PRIVACY_POLICY_URL, false);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    //去除下划线
                    ds.bgColor = 0;
                    ds.setUnderlineText(false);
                }
            };
            // Offsets 8 to 13 hold the six characters of the service agreement title, and 15 to 18
            // the four of the privacy policy. The character at 14 between them stays plain. End
            // offsets are exclusive, hence 14 and 19.
            spanStr.setSpan(clickSpan, 8, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(clickSpan1, 15, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        policyText.setText(spanStr);
    }

    /**
     * isChecked sets the state and the drawable; action decides whether subscribers are told.
     * Returns early if the image was not found.
     */
    private void updateCheckState(boolean isChecked, boolean action) {
        if (this.checkBox == null) return;
        this.checked = isChecked;
        if (isChecked) {
            checkBox.setImageResource(R.drawable.cp_login_policy_icon_check);
        } else {
            checkBox.setImageResource(R.drawable.cp_login_policy_icon_uncheck);
        }
        if (action) {
            EventBus.getDefault().post(new VisibilityEvent(this.checked));
        }
    }

    /**
     * Ignores the argument, so any value, including one from the android:orientation attribute,
     * leaves the row horizontal.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Applies only to the policy text, in sp, as TextView.setTextSize(float) uses.
     */
    public void setTextSize(float size) {
        this.policyText.setTextSize(size);
    }

}
