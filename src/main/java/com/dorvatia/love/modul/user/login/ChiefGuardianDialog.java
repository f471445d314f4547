/*
 * Shows a centered chief-guardian notice naming a user, with a close icon and an acknowledge
 * button that both dismiss it. The content view is built lazily by whichever of getContentView or
 * showGuardian runs first, and the same rootView and dialog are reused on later calls.
 */
package com.dorvatia.love.modul.user.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.events.DialogPresenter;

/**
 * 首席守护提示弹框视图及交互处理
 */
public class ChiefGuardianDialog extends DialogPresenter implements View.OnClickListener{

    private TextView flowerNameView;
    private TextView knowButton;
    private ImageView closeButton;

    public ChiefGuardianDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View getContentView() {
        // Built lazily so the views exist whichever entry point runs first.
        if (rootView == null)
            initViews();
        return rootView;
    }

    private void initViews(){
        // Inflated with no parent; the dialog sets the size.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_chief_guardian_dialog, null);
        flowerNameView = (TextView)rootView.findViewById(R.id.cp_flower_name_tv);
        knowButton = (TextView)rootView.findViewById(R.id.cp_i_know);
        closeButton = (ImageView)rootView.findViewById(R.id.cp_close_img);

        closeButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.cp_close_img:
            case R.id.cp_i_know:
                dismissDialog();
                break;
        }
    }

    public void showGuardian(String flowerName){
        if (rootView == null)
            initViews();
        // showDialog runs only while dialog is null, with a 275 dp width and wrap-content height;
        // later calls just update the text and show the existing dialog again.
        if (dialog == null)
            showDialog(SystemUtils.dpToPx(getContext(), 275f), ViewGroup.LayoutParams.WRAP_CONTENT,
                    true, false, Gravity.CENTER, R.style.fa_Dorvatia_Custom_Dialog);
        // A null or empty name is replaced by a fixed default before it goes into the format
        // string.
        flowerNameView.setText(String.format(AppResources.getString(R.string.cp_guardian_name),
                TextUtils.isEmpty(flowerName)?"她":flowerName));

        dialog.show();

    }
}
