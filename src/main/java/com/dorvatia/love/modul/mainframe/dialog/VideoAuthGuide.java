/*
 * Builds and shows a centered dialog that points the user to video verification. The content view
 * is inflated lazily by either getContentView or show, and its background is a bundled image
 * cropped to fill with 10 dp rounded corners. The close icon only dismisses. The record text opens
 * the video verification screen, dismisses and reports a click event, and each show reports a show
 * event.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.zaltatro.common.utils.DensityUtil;

public class VideoAuthGuide extends DialogPresenter implements View.OnClickListener {
    ImageView closeImage;
    ImageView bgImage;
    TextView authRecordText;

    public VideoAuthGuide(Activity activity) {
        super(activity);
    }

    /**
     * Builds the view on the first request and returns the same one after that.
     */
    @Override
    protected View getContentView() {
        if (rootView == null)
            buildViews();
        return rootView;
    }

    private void buildViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_auth_vedio_guide_dialog_layout,
                null);
        closeImage = (ImageView) rootView.findViewById(R.id.cp_close_img);
        bgImage = (ImageView) rootView.findViewById(R.id.cp_auth_bg);
        authRecordText = (TextView) rootView.findViewById(R.id.cp_video_auth_record_tv);

        // The center-crop runs before the rounded-corner transform, so the corners are cut on the
        // already cropped image.
        Glide.with(bgImage.getContext()).load(R.drawable.cp_auth_video_bg).apply(new RequestOptions().transforms(
                new CenterCrop(), new RoundedCorners(DensityUtil.dpToPx(10)))).into(
                bgImage);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        authRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openVideoAuth(getContext());
                dismissDialog();
                // Navigation and dismissal happen before the click is reported.
                EventReporter.onEvent("qb_videoverify_guide_popup_go_click");
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    public void show() {
        if (rootView == null) {
            buildViews();
        }

        // The dialog is created only on the first show and reused after that; the lines below need
        // it to exist.
        if (dialog == null) {
            // Width is the screen width minus 43 dp on each side (the shift doubles the margin),
            // and height is 10 dp more than width. A 1080 px screen at 3x density gives 1080 - 258
            // = 822 px wide and 852 px high.
            int width = SystemUtils.getScreenWidth(getContext()) - (SystemUtils.dpToPx(getContext(), 43.0F) << 1);
            int height = width + SystemUtils.dpToPx(getContext(), 10.0F);
            boolean isVisible = true;
            boolean isPercentContent = false;
            int gravity = Gravity.CENTER;
            int style = R.style.fa_Dorvatia_Custom_Dialog;
            showDialog(width, height, isVisible, isPercentContent, gravity, style);
        }
        // Both flags are applied on every show, after the dialog exists and before it is shown.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();
        EventReporter.onEvent("qb_videoverify_guide_popup_show");
    }
}
