/*
 * Builds a dialog that lists accounts in a single-column RecyclerView and forwards item clicks to
 * the caller's listener. Tapping outside does not close it. The window is 275 dp wide, and the
 * content height covers the title, at most three rows and 5 dp.
 */
package com.dorvatia.love.modul.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FixGridLayoutManager;
import com.dorvatia.love.modul.user.adapter.MultiAccountAdapter;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;

import java.util.List;

public class MultiAccountDialog extends Dialog {
    public MultiAccountDialog(@NonNull Context context, List<KgMultiAccountEntity> accounts,
                              MultiAccountAdapter.OnAccountClickListener listener) {
        super(context, R.style.fa_Dorvatia_Custom_Dialog);
        setupView(accounts, listener);
    }

    private void setupView(List<KgMultiAccountEntity> accounts,
                           MultiAccountAdapter.OnAccountClickListener listener) {
        View dialogView = View.inflate(getContext(), R.layout.fx_multi_account_dialog, null);
        RecyclerView listView = (RecyclerView) dialogView.findViewById(R.id.cp_multi_account_dialog_list);
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(getContext(), 1, 1, false);
        layoutManager.setTag("MultiAccountDialog");
        listView.setLayoutManager(layoutManager);
        // Item clicks go straight to the caller's listener; the dialog does not dismiss itself
        // here.
        MultiAccountAdapter adapter = new MultiAccountAdapter(getContext(), accounts, listener);
        listView.setAdapter(adapter);
        setContentView(dialogView);
        Window window = getWindow();
        window.setWindowAnimations(R.style.fa_dialog_show_fade);
        // Clearing the decor padding lets the 275 dp width go to the content itself.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = SystemUtils.dpToPx(getContext(), 275.0f);
        Resources res = getContext().getResources();
        float titleHeight = res.getDimension(R.dimen.cp_multi_account_dialog_title_height);
        float itemHeight = res.getDimension(R.dimen.cp_multi_account_dialog_item_height);
        // at most three rows are shown at once
        float listHeight = itemHeight * Math.min(accounts.size(), 3);
        // Example: a 48 px title, 60 px items and five accounts give 48 + 3*60 px + 5 dp. With no
        // accounts, only the title and 5 dp remain.
        dialogView.getLayoutParams().height = (int) (titleHeight + listHeight + SystemUtils.dpToPx(getContext(), 5.0f));
        // The window height wraps the fixed content height set above.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
    }
}
