/*
 * Small pill showing a group member count beside a sex icon. setSex, asFemale and asMale each
 * change the icon and background together and return this, so calls can be chained before
 * setMemberCount.
 */
package com.dorvatia.love.modul.mainframe.ui.message.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.zaltatro.common.utils.DensityUtil;

public class GroupSexTagView extends ConstraintLayout {

    private TextView memberCountText;
    private ImageView sexIcon;

    public GroupSexTagView(Context context) {
        this(context, null);
    }

    public GroupSexTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.group_sex_tag_view, this, true);
        // Adds 5 dp of horizontal padding, converted to pixels, on both sides of the content.
        setPadding(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5), 0);
        memberCountText = (TextView) findViewById(R.id.group_sex_tag_tv);
        sexIcon = (ImageView) findViewById(R.id.group_sex_tag_iv);
    }


    public GroupSexTagView asFemale() {
        sexIcon.setImageResource(R.drawable.ic_userinfo_label_img_female);
        setBackground(AppResources.getDrawable(R.drawable.bg_converastion_group_preview_female));
        return this;
    }

    public GroupSexTagView asMale() {
        sexIcon.setImageResource(R.drawable.cp_pub_label_img_male);
        setBackground(AppResources.getDrawable(R.drawable.bg_converastion_group_preview_male));
        return this;
    }

    /**
     * Value 2 selects the female look and 1 the male look; any other value leaves the icon and
     * background unchanged.
     */
    public GroupSexTagView setSex(int data) {
        if (data == 2) {
            asFemale();
        } else if (data == 1) {
            asMale();
        }
        return this;
    }

    /**
     * The text is shown exactly as given, so callers format the count themselves.
     */
    public void setMemberCount(String text) {
        memberCountText.setText(text);
    }
}
