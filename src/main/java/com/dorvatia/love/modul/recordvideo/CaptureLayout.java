/*
 * Bottom control bar for a capture screen. It holds a centered record button, a left text button,
 * a right icon button and a tip line, plus a retake, confirm and play set that is shown after
 * recording. The bar switches between two states: showRecordControls gives a black bar with the
 * record button, and showConfirmControls, which runs when the record button reports onRecordEnd,
 * gives a white bar where retake and confirm slide in. Record events go to the CaptureListener,
 * and retake and confirm taps go to the TypeListener. Left, right and play taps go to their
 * CaptureButtonListeners. The bar's size is fixed in the constructor from the screen and never
 * follows the parent.
 */
package com.dorvatia.love.modul.recordvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.modul.recordvideo.listener.CaptureButtonListener;
import com.dorvatia.love.modul.recordvideo.listener.CaptureListener;
import com.dorvatia.love.modul.recordvideo.listener.ReturnListener;
import com.dorvatia.love.modul.recordvideo.listener.TypeListener;
import com.zaltatro.common.utils.DensityUtil;

public class CaptureLayout extends FrameLayout
{

    private RecordButton recordButton;
    private PlayButton playButton;
    private TextView leftText, retakeText, confirmText;
    private ImageView rightImage;
    private TextView tipText;
    /**
     * Pixel size passed to RecordButton and PlayButton, taken from 60dp. It also drives the bar
     * height and the icon size.
     */
    private int buttonSize;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * A value of 0 means no icon; any other value is used as a drawable resource id.
     */
    private int leftIconRes = 0;
    private int rightIconRes = 0;
    /**
     * 视频播放状态
     */
    private int playStatus;
    /**
     * Stays true until hideTip first fades the tip out; after that hideTip does nothing.
     */
    private boolean tipShown = true;

    // 回调监听
    private CaptureListener captureListener;//拍照监听
    private TypeListener typeListener; // 重拍及确定事件监听
    private ReturnListener returnListener;  // 退出监听
    private CaptureButtonListener leftClickListener;
    private CaptureButtonListener rightClickListener;
    private CaptureButtonListener playClickListener;

    public void setTypeLisenter(TypeListener typeLisenter)
    {
        this.typeListener = typeLisenter;
    }

    public void setCaptureLisenter(CaptureListener captureLisenter)
    {
        this.captureListener = captureLisenter;
    }

    public void setReturnLisenter(ReturnListener returnLisenter)
    {
        this.returnListener = returnLisenter;
    }

    public CaptureLayout(Context context)
    {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // In portrait the bar spans the full screen width and in landscape half of it. This width
        // also sets the slide distance and the side margins.
        if (getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutWidth = outMetrics.widthPixels;
        }
        else
        {
            layoutWidth = outMetrics.widthPixels / 2;
        }
        buttonSize = DensityUtil.dpToPx(60);
        // For example, if dpToPx(60) gives 180, the height is 180 + 36 * 2 + 100 = 352. The
        // integer division by 5 happens before the multiply.
        layoutHeight = buttonSize + buttonSize / 5 * 2 + 100;
        // initViews must run first, because hideControls touches the views it creates. After both
        // calls only the record button, the left text and the tip can be visible.
        initViews();
        hideControls();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super measures the children first, and then the bar always takes the fixed size computed
        // in the constructor, whatever the parent's specs ask for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    public void hideControls()
    {
        rightImage.setVisibility(GONE);
        retakeText.setVisibility(GONE);
        confirmText.setVisibility(GONE);
        playButton.setVisibility(GONE);
    }

    /**
     * @see #recordButton
     */
    public void showConfirmControls()
    {
        leftText.setVisibility(GONE);
        // With no right icon the image is already hidden by hideControls or setIcons, and
        // showRecordControls never shows it.
        if (rightIconRes != 0)
        {
            rightImage.setVisibility(GONE);
        }
        recordButton.setVisibility(GONE);
        retakeText.setVisibility(VISIBLE);
        confirmText.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        setBackgroundColor(Color.WHITE);
        // Taps on retake and confirm stay off until the 200 ms slide ends, so they cannot fire
        // while the views are moving.
        retakeText.setClickable(false);
        confirmText.setClickable(false);
        // Retake sits on the left and starts a quarter of the bar width to the right, and confirm
        // starts the same distance to the left, so both slide outward from the middle. At a bar
        // width of 1080 px that offset is 270 px.
        ObjectAnimator retakeAnimator = ObjectAnimator.ofFloat(retakeText, "translationX",
            layoutWidth / 4, 0);
        ObjectAnimator confirmAnimator = ObjectAnimator.ofFloat(confirmText, "translationX",
            -layoutWidth / 4, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(retakeAnimator, confirmAnimator);
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                retakeText.setClickable(true);
                confirmText.setClickable(true);
            }
        });

        set.setDuration(200);
        set.start();
    }

    private void initViews()
    {
        // Clears the ViewGroup's will-not-draw flag so this layout's own drawing pass runs.
        setWillNotDraw(false);
        recordButton = new RecordButton(getContext(), buttonSize);
        // The record button fills the whole bar, so the other children sit over it in the order
        // they are added.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        recordButton.setLayoutParams(layoutParams);
        recordButton.setCaptureLisenter(new CaptureListener()
        {
            @Override
            public void onRecordShort(long time)
            {
                if (captureListener != null)
                {
                    captureListener.onRecordShort(time);
                }
                // Each record callback forwards first and then fades the tip. Error and progress
                // callbacks leave the tip alone.
                hideTip();
            }

            @Override
            public void onRecordStart()
            {
                if (captureListener != null)
                {
                    captureListener.onRecordStart();
                }
                hideTip();
            }

            @Override
            public void onRecordEnd(long time)
            {
                if (captureListener != null)
                {
                    captureListener.onRecordEnd(time);
                }
                hideTip();
                // The end of a recording switches the bar into the confirm state by itself, after
                // the outer listener has run.
                showConfirmControls();
            }

            @Override
            public void onRecordError()
            {
                if (captureListener != null)
                {
                    captureListener.onRecordError();
                }
            }

            @Override
            public void onRecordProgress(long time)
            {
                if (captureListener != null)
                {
                    captureListener.onRecordProgress(time);
                }
            }
        });

        playButton = new PlayButton(getContext(), buttonSize);
        // The play button takes the same centered spot as the record button, which is hidden while
        // play is shown.
        layoutParams = new LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.CENTER;
        playButton.setLayoutParams(layoutParams);
        playButton.setPlayClicklistener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (playClickListener != null)
                    playClickListener.onClick();
            }
        });

        retakeText = new TextView(getContext());
        retakeText.setText("重拍");
        retakeText.setGravity(Gravity.CENTER);
        retakeText.setTextColor(Color.parseColor("#666666"));
        retakeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(DensityUtil.dpToPx(40), 0, 0, 0);
        retakeText.setLayoutParams(layoutParams);
        retakeText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (typeListener != null)
                {
                    typeListener.onRetake();
                }
                // Retake notifies the listener and returns the bar to the record state. Confirm,
                // below, only notifies and leaves the layout unchanged.
                hideTip();
                showRecordControls();
            }
        });

        confirmText = new TextView(getContext());
        confirmText.setText("提交认证");
        confirmText.setGravity(Gravity.CENTER);
        confirmText.setTextColor(Color.parseColor("#666666"));
        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.setMargins(0, 0, DensityUtil.dpToPx(40), 0);
        confirmText.setLayoutParams(layoutParams);
        confirmText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (typeListener != null)
                {
                    typeListener.onConfirm();
                }
            }
        });

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        // Side offset for the left text and the right image, one sixth of the bar width; for
        // example, 180 px at a width of 1080.
        int margin = layoutWidth / 6;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(margin, 0, 0, 0);

        LayoutParams iconParams = new LayoutParams((int)(buttonSize / 2.5f),
            (int)(buttonSize / 2.5f));
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.setMargins(margin, 0, 0, 0);
        leftText = new TextView(getContext());
        leftText.setLayoutParams(layoutParams);
        leftText.setText("取消");
        leftText.setTextColor(Color.WHITE);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        leftText.setPadding(10, 10, 10, 10);
        leftText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (leftClickListener != null)
                    leftClickListener.onClick();
            }
        });

        rightImage = new ImageView(getContext());
        // The right image is a fixed 35dp square, cropped to fill it, and pinned to the right edge
        // with the same side offset.
        int rightImageSize = DensityUtil.dpToPx(35);
        layoutParams = new LayoutParams(rightImageSize,rightImageSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.setMargins(0, 0, margin, 0);
        rightImage.setLayoutParams(layoutParams);
        rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rightClickListener != null)
                    rightClickListener.onClick();
            }
        });

        tipText = new TextView(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        // The tip spans the full width at the top center of the bar.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, 0, 0, 0);
        tipText.setText("轻触拍照，长按摄像");
        tipText.setTextColor(Color.WHITE);
        tipText.setGravity(Gravity.CENTER);
        tipText.setLayoutParams(layoutParams);


        // Later children draw above earlier ones, so the tip, added last, stays on top of the
        // full-size record button.
        addView(recordButton);
        addView(retakeText);
        addView(confirmText);
        addView(playButton);
        addView(leftText);
        addView(rightImage);
        addView(tipText);
    }

    /**
     * @see #recordButton
     */
    public void showRecordControls()
    {
        setBackgroundColor(Color.BLACK);
        // The record button is reset before it is shown again, so it starts a new capture from its
        // initial state.
        recordButton.resetState();
        retakeText.setVisibility(GONE);
        playButton.setVisibility(GONE);
        confirmText.setVisibility(GONE);
        recordButton.setVisibility(VISIBLE);
        leftText.setVisibility(VISIBLE);

        // The left text is forced visible here even if setLeftText had hidden it, and any left
        // icon is put back above the text.
        if (leftIconRes != 0)
        {
            leftText.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(leftIconRes), null, null);
        }

        // The right image comes back only if an icon was set; with 0 it stays hidden.
        if (rightIconRes != 0)
        {
            rightImage.setVisibility(VISIBLE);
        }
    }

    public void hideTip()
    {
        // Only the first call fades the tip over 500 ms. setTextWithAnimation does not reset the
        // flag, so a tip shown that way is never faded by this method.
        if (tipShown)
        {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tipText, "alpha",
                1f, 0);
            fadeOut.setDuration(500);
            fadeOut.start();
            tipShown = false;
        }
    }


    public void setTextWithAnimation(String tip)
    {
        tipText.setText(tip);
        // Alpha runs through 0, 1, 1 and 0 over 2.5 s, so the tip fades in, holds, and fades out,
        // and ends fully transparent.
        ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(tipText, "alpha",
            0f, 1f, 1f, 0f);
        fadeInOut.setDuration(2500);
        fadeInOut.start();
    }

    public void setDuration(int duration)
    {
        recordButton.setDuration(duration);
    }

    public void setButtonFeatures(int state)
    {
        recordButton.setButtonFeatures(state);
    }

    public void setTip(String tip)
    {
        // A null or empty tip becomes empty text. The alpha is not changed, so the text may stay
        // invisible after hideTip.
        tipText.setText(TextUtils.isEmpty(tip) ? "" : tip);
    }


    public void setIcons(int leftIconRes, int rightIconRes)
    {
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;

        // A left icon is drawn above the text and forces the left button visible. Without an icon
        // the button shows only if it already holds text, which is true at start.
        if (this.leftIconRes != 0)
        {
            leftText.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(leftIconRes), null, null);
            leftText.setVisibility(VISIBLE);
        }
        else
        {
            int length = leftText.getText().length();
            if (length > 0)
                leftText.setVisibility(VISIBLE);
            else
                leftText.setVisibility(GONE);
        }
        // The right image is visible only while a non-zero icon is set.
        if (this.rightIconRes != 0)
        {
            rightImage.setImageResource(rightIconRes);
            rightImage.setVisibility(VISIBLE);
        }
        else
        {
            rightImage.setVisibility(GONE);
        }
    }

    public void setLeftText(String text)
    {
        // An empty value hides the button but keeps the old text, so a later setIcons with no left
        // icon shows that old text again.
        if (!TextUtils.isEmpty(text))
        {
            leftText.setText(text);
            leftText.setVisibility(VISIBLE);
        }
        else
        {
            leftText.setVisibility(GONE);
        }
    }

    public void setLeftClickListener(
        CaptureButtonListener leftClickListener)
    {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(
        CaptureButtonListener rightClickListener)
    {
        this.rightClickListener = rightClickListener;
    }

    public void setPlayClickListener(
        CaptureButtonListener playClickListener)
    {
        this.playClickListener = playClickListener;
    }

    public void setPlayStatus(int status)
    {
        // The status is stored and passed to PlayButton.setState.
        playStatus = status;
        playButton.setState(status);
    }
}
