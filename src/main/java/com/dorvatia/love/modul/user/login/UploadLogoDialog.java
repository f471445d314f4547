/*
 * Shows a fixed-size, centered dialog that prompts the user to upload a profile photo. The view is
 * inflated lazily from either `getContentView` or `show`, and is styled with female or male
 * artwork and colors depending on `UserSession.isBigUser()`. `show` builds the dialog only once
 * and then shows it again on later calls. Closing only dismisses it, while the upload button
 * dismisses it and posts a RefreshEvent on the default EventBus. Each of these actions, and each
 * showing, reports a named analytics event.
 */
package com.dorvatia.love.modul.user.login;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.event.RefreshEvent;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

public class UploadLogoDialog extends DialogPresenter implements View.OnClickListener {
    private ImageView noLogoImage;
    private ImageView defaultLogoImage;
    private TextView noPhotoText;

    public UploadLogoDialog(Activity activity) {
        super(activity);

    }

    @Override
    protected View getContentView() {
        if (rootView == null) {
            inflateView();
        }
        return rootView;
    }

    /**
     * Calling this again replaces `rootView` and rebinds all views and click handlers; the guards
     * in its callers call it only while `rootView` is null.
     */
    public void inflateView() {
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.cp_dialog_upload_userlogo, null);
        noLogoImage = (ImageView) rootView.findViewById(R.id.no_logo_iv);
        defaultLogoImage = (ImageView) rootView.findViewById(R.id.default_logo_iv);
        noPhotoText = (TextView) rootView.findViewById(R.id.no_photo_text);
        rootView.findViewById(R.id.cp_close_img).setOnClickListener(this);
        rootView.findViewById(R.id.cp_upload_logo_btn).setOnClickListener(this);

        // Picks the whole theme in one branch: background, placeholder image, label badge, label
        // color and the sample image loaded through the login listener all match.
        if (UserSession.isBigUser()) {
            noLogoImage.setBackground(getResources3().getDrawable(R.drawable.cp_user_female_upload_logo_bg));
            noLogoImage.setImageResource(R.drawable.cp_default_female_circle);
            noPhotoText.setBackground(getResources3().getDrawable(R.drawable.cp_pink_icon));
            noPhotoText.setTextColor(getResources3().getColor(R.color.fa_c_pink_F7968A));
            AppHelper.getLoginListener().displayResource(R.drawable.cp_matchmaking_female_icon, defaultLogoImage, R.drawable.cp_default_female_circle);
        } else {
            noLogoImage.setBackground(getResources3().getDrawable(R.drawable.cp_user_male_upload_logo_bg));
            noLogoImage.setImageResource(R.drawable.cp_default_male_circle);
            noPhotoText.setBackground(getResources3().getDrawable(R.drawable.cp_blue_icon));
            noPhotoText.setTextColor(getResources3().getColor(R.color.fa_c_91B5CA));
            AppHelper.getLoginListener().displayResource(R.drawable.cp_matchmaking_icon, defaultLogoImage, R.drawable.cp_default_male_circle);
        }

    }

    /**
     * The first call creates a 275 by 225 dp dialog; later calls reuse it, and every call disables
     * outside-touch cancel and counts a show event.
     */
    public void show() {
        if (rootView == null) {
            inflateView();
        }
        if (dialog == null) {
            showDialog(SystemUtils.dpToPx(getContext(), 275.0F),
                    SystemUtils.dpToPx(getContext(), 225.0F),
                    true,
                    false,
                    Gravity.CENTER,
                    R.style.fa_Dorvatia_Custom_Dialog);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EventReporter.onEvent("qb_upload_head_pic_popup_show");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_close_img:
                dismissDialog();
                EventReporter.onEvent("qb_upload_head_pic_popup_close_click");
                break;
            // Upload does not open an upload screen here; it dismisses and posts a RefreshEvent
            // for whichever EventBus subscriber handles it.
            case R.id.cp_upload_logo_btn: {
                dismissDialog();
                RefreshEvent event = new RefreshEvent();
                EventBus.getDefault().post(event);
                EventReporter.onEvent("qb_upload_head_pic_popup_upload_click");
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
