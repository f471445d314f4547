/*
 * A play/pause toggle view that inflates a status icon over a square background and passes its own
 * clicks to one replaceable listener. Clicking never changes the state; the owner must call
 * setState to swap between the stop and play icons.
 */
package com.dorvatia.love.modul.recordvideo;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.zaltatro.common.utils.DensityUtil;

public class PlayButton extends FrameLayout {

    private int buttonSize;
    View.OnClickListener clickListener;


    private ImageView statusImage;
    private ImageView statusBackground;
    // 1: playing (stop icon shown), 2: paused (play icon shown)
    private int state = 2;

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default size is 60 dp, applied to the background in initView.
        buttonSize = DensityUtil.dp2px(60);
        initView();
    }

    public PlayButton(Context context, int size) {
        this(context, null);
        // A size of 0 or less keeps the 60 dp default; a positive size replaces the background
        // params after inflation.
        if (size > 0) {
            buttonSize = size;
            statusBackground.setLayoutParams(new ConstraintLayout.LayoutParams(buttonSize, buttonSize));
        }
    }

    private void initView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.cp_paly_button_layout, this);
        statusImage = (ImageView) inflate.findViewById(R.id.cp_status_img);
        statusBackground = (ImageView) inflate.findViewById(R.id.cp_status_bg);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(buttonSize, buttonSize);
        statusBackground.setLayoutParams(layoutParams);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set.
                if (clickListener != null)
                    clickListener.onClick(v);
            }
        });
    }

    public void setPlayClicklistener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Any state other than 1 shows the play icon.
        statusImage.setImageResource(this.state == 1 ? R.drawable.cp_stop_ic : R.drawable.cp_play_ic);
    }

}
