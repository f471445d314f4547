/*
 * Shows a centered invite dialog whose two buttons open the WeChat and QQ apps by package name and
 * whose third closes it. Views are inflated once into rootView by initViews, reached from either
 * getContentView or show. show creates the dialog only when none exists, then sets its cancel
 * flags, shows it and reports a show event. onDestroy dismisses and clears it so a later show
 * builds a new one.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;

public class InviteShareDialog extends DialogPresenter implements View.OnClickListener{


    /**
     * Bound in initViews, with this class set as their click listener.
     */
    private TextView fa_share_wechat,fa_share_qq;
    private ImageView fa_close_btn;


    public InviteShareDialog(Activity activity) {
        super(activity);
    }


    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);
    }

    @Override
    protected View getContentView() {
        // rootView is the shared field from DialogPresenter, so whichever of this and show runs
        // first inflates it.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

    private void initViews() {

        rootView = activity.getLayoutInflater().inflate(R.layout.cp_share_clip_two_layout, null);
        fa_share_wechat= (TextView) rootView.findViewById(R.id.cp_tv_share_wechat);
        fa_share_qq = (TextView) rootView.findViewById(R.id.cp_tv_share_qq);
        fa_close_btn= (ImageView) rootView.findViewById(R.id.cp_img_close);

        fa_share_wechat.setOnClickListener(this);
        fa_share_qq.setOnClickListener(this);
        fa_close_btn.setOnClickListener(this);
    }

    public void show() {

        if (rootView == null) {
            initViews();
        }
        // showDialog runs only for the first show, and later calls reuse the dialog; 350 dp is
        // 1050 px at density 3.
        if (dialog == null) {

            showDialog(SystemUtils.dpToPx(getContext(), 350.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true,false, Gravity.CENTER,
                    R.style.fa_Dorvatia_Custom_Dialog);
        }
        dialog.setCanceledOnTouchOutside(true);
        // setCancelable(false) comes after setCanceledOnTouchOutside(true), so the back key does
        // not close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // Reported on every call, including repeat shows of the same dialog.
        EventReporter.onEvent("qb_inviteFriend_share_popup_show");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Clearing the field makes the next show create a fresh dialog instead of reusing the
        // dismissed one.
        dialog=null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_tv_share_wechat:
                // The click is reported before the throttle check, so clicks the throttle rejects
                // are still counted.
                EventReporter.reportEvent("qb_inviteFriend_share_popup_paste_click", "1");
                if (!ClickThrottle.acceptClick1s()) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // Targets the app's launcher activity explicitly; if it is absent,
                    // startActivity throws ActivityNotFoundException and a toast asks the user to
                    // check the install.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    getActivity3().startActivity(intent);
                }catch (ActivityNotFoundException e){
                    ToastUtils.showShort("检查您的手机是否安装微信");
                }
                // Dismissed whether or not the launch worked.
                dismissDialog();
                break;
            case R.id.cp_tv_share_qq:
                EventReporter.reportEvent("qb_inviteFriend_share_popup_paste_click", "2");
                if (!ClickThrottle.acceptClick1s()) {
                    return;
                }
                try {
                    // For a package that is not installed this intent is null, and the failure in
                    // startActivity that follows lands in the broad catch.
                    Intent intent = getActivity3().getPackageManager()
                            .getLaunchIntentForPackage("com.tencent.mobileqq");
                    getActivity3().startActivity(intent);
                }catch (Exception e){
                    ToastUtils.showShort("您还未安装QQ！");
                }
                dismissDialog();
                break;
            // Close only dismisses and reports no event.
            case R.id.cp_img_close:
                dismissDialog();
                break;
        }
    }
}
