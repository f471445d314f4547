/*
 * A horizontal row holding a radio-style check image and two policy texts. The first text has one
 * clickable range that opens the contract page; the second has two ranges that open the service
 * agreement and privacy policy pages. It works like the single-text login policy row, but here
 * setChecked is public and posts a FlagEvent with the new state. Callers can also hide the first
 * text or the check image. Taps on the image flip the state, then report "1" after checking or "2"
 * after unchecking. The state starts unchecked without posting anything.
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
import com.dorvatia.love.modul.user.event.FlagEvent;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class PhoneLoginPolicyLayout extends LinearLayout {
    private TextView policyText1;
    private TextView policyText2;
    /**
     * Starts true, but initView sets it to false before display. The click listener reads it to
     * choose the direction of the flip.
     */
    private boolean checked = true;
    private ImageView checkBox;

    public PhoneLoginPolicyLayout(Context context) {
        super(context);
        initView(context);
    }

    public PhoneLoginPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneLoginPolicyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public PhoneLoginPolicyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.cp_phone_login_policy_layout, this);
        checkBox = (ImageView) findViewById(R.id.cp_phone_login_policy_checkbox);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked) {
                    setChecked(false, true);

                    EventReporter.reportEvent("qb_privacy_agreement_click", "2");
                } else {
                    setChecked(true, true);

                    EventReporter.reportEvent("qb_privacy_agreement_click", "1");
                }
            }
        });
        // Draws the initial unchecked state without an event, so FlagEvent subscribers hear only
        // later changes.
        setChecked(false, false);
        policyText1 = (TextView) findViewById(R.id.cp_phone_login_policy1);
        //设置TextView可点击
        policyText1.setMovementMethod(LinkMovementMethod.getInstance());
        //去除背景色
        policyText1.setHighlightColor(0);

        policyText2 = (TextView) findViewById(R.id.cp_phone_login_policy2);
        //设置TextView可点击
        policyText2.setMovementMethod(LinkMovementMethod.getInstance());
        //去除背景色
        policyText2.setHighlightColor(0);
        // The span on this text covers offsets 2 to 11, which is every character except the two
        // leading ones.
        SpannableString spanStr1 = new SpannableString("同意中国移动认证业务条款");
        // Unlike the other login row's text, this one has a space at offset 8, which shifts each
        // range one place right. The service agreement title sits at 9 to 14 and the privacy
        // policy at 16 to 19.
        SpannableString spanStr2 = new SpannableString("登录即代表你同意 用户服务协议和隐私政策");
        try {
            // One gray shared by all three spans, each drawn without underline or background.
            final int color = Color.parseColor("#666666");
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Taps rejected by ClickThrottle.acceptClick1s return before the contract page
                    // opens.
                    if (!ClickThrottle.acceptClick1s()) {
                        return;
                    }
                    AppHelper.openBrowserWithMore(getContext(), ApiEndpoints.CONTRACT_URL, false);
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
            ClickableSpan clickSpan2 = new ClickableSpan() {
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
            // End offsets are exclusive. 12 equals the length of spanStr1 and 20 the length of
            // spanStr2, so the last range of each text runs to its end.
            spanStr1.setSpan(clickSpan, 2, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr2.setSpan(clickSpan1, 9, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr2.setSpan(clickSpan2, 16, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            // If span setup throws, both texts are still set below, keeping any spans attached
            // before the failure.
            ex.printStackTrace();
        }
        policyText1.setText(spanStr1);
        policyText2.setText(spanStr2);
    }

    /**
     * Public, so other code can set the state. With action true it posts the same FlagEvent a tap
     * would, but it reports no analytics event. Does nothing if the image was not found.
     */
    public void setChecked(boolean isChecked, boolean action) {
        if (this.checkBox == null) return;

        this.checked = isChecked;
        if (isChecked) {
            checkBox.setImageResource(R.drawable.cp_pub_radio_icon_choose);
        } else {
            checkBox.setImageResource(R.drawable.cp_pub_radio_icon_unchoose);
        }
        if (action) {
            EventBus.getDefault().post(new FlagEvent(this.checked));
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Sets both texts to the same size, in sp.
     */
    public void setTextSize(float size) {
        this.policyText1.setTextSize(size);
        this.policyText2.setTextSize(size);
    }

    /**
     * 传入 false 时隐藏中国移动认证条款
     */
    public void setCMCCTextVisible(boolean visible){
        // Only false has an effect. True leaves visibility as it is, so a text hidden here stays
        // GONE.
        if(!visible){
            policyText1.setVisibility(GONE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the texts move into the freed space. The checked state
     * and its events are untouched.
     */
    public void setCheckIsVisible(boolean visible){
        if(visible){
            checkBox.setVisibility(VISIBLE);
        }else{
            checkBox.setVisibility(GONE);
        }
    }

}
