/*
 * Shows a dialog listing the accounts tied to one phone number, lets the user pick one, and
 * reports the chosen account id to a callback. fetchAndShow shows the bare list at once, then asks
 * the server about all the entries' user ids. Whatever the outcome (data, network error or
 * failure), it redraws the same dialog, with each returned entity attached to its matching entry
 * when data came back. dismiss clears the activity and callback, and from then on every late
 * response is dropped by the isActivityGone check.
 */
package com.dorvatia.love.modul.user.login;

import android.app.Activity;
import android.app.Dialog;

import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.adapter.MultiAccountAdapter;
import com.dorvatia.love.modul.user.entity.CpMultiAccountEntity;
import com.dorvatia.love.modul.user.entity.KgMultiAccountEntity;
import com.dorvatia.love.modul.user.ui.MultiAccountDialog;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.List;

public class MultiAccountDialogHelper {

    /**
     * Set to null by dismiss; the network callbacks test it through isActivityGone so responses
     * arriving afterwards touch no UI.
     */
    private Activity activity;
    private Dialog dialog;
    /**
     * Replaced on each fetchAndShow call and cleared by dismiss, so a click after dismissal
     * reaches no listener.
     */
    private MultiAccountCallback callback;

    public interface MultiAccountCallback {
        void onAccountSelected(long cpId);
    }

    public MultiAccountDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * After this, fetchAndShow returns at once and any pending response is ignored.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        activity = null;
        callback = null;
    }

    private Activity getActivity() {
        return activity;
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    public void fetchAndShow(final List<KgMultiAccountEntity> list, MultiAccountCallback cb) {
        // A null or empty list sends no request and shows nothing.
        if (activity == null || activity.isFinishing() || list == null || list.isEmpty()) {
            return;
        }
        this.callback = cb;
        // The bare list is shown before the request so there is no blank wait; it is redrawn when
        // the response arrives.
        showDialog(list);
        // Builds a comma-separated id list, e.g. ids 11 and 22 give "11,22"; the comma is only
        // added before the second and later ids.
        StringBuilder kugouIds = new StringBuilder();
        for (KgMultiAccountEntity entity : list) {
            if (kugouIds.length() > 0) {
                kugouIds.append(",");
            }
            kugouIds.append(entity.getUserid());
        }
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.USER_FOR_MOBILE_LOGIN.getUrl())
                .addParam("kugouIds", kugouIds.toString())
                .execute(new ResponseCallbacks.ListCallback<CpMultiAccountEntity>() {
                    @Override
                    public void onDataList(List<CpMultiAccountEntity> data) {
                        if (isActivityGone()) return;
                        if (data != null && !data.isEmpty()) {
                            for (CpMultiAccountEntity cpEntity : data) {
                                for (KgMultiAccountEntity kgEntity : list) {
                                    // Only the first entry with an equal id gets the entity
                                    // because of the break; entries with no match keep nothing
                                    // attached.
                                    if (cpEntity.getKugouId() == kgEntity.getUserid()) {
                                        kgEntity.setCpMultiAccountEntity(cpEntity);
                                        break;
                                    }
                                }
                            }
                        }
                        // The event is reported and the dialog redrawn on every outcome; on errors
                        // the user still sees the list without server details.
                        EventReporter.onEvent("qb_choosepoppu_multiaccouts_show");
                        showDialog(list);
                    }

                    @Override
                    public void onNetworkError() {
                        if (isActivityGone()) return;
                        EventReporter.onEvent("qb_choosepoppu_multiaccouts_show");
                        showDialog(list);
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        if (isActivityGone()) return;
                        EventReporter.onEvent("qb_choosepoppu_multiaccouts_show");
                        showDialog(list);
                    }
                });
    }

    private void showDialog(List<KgMultiAccountEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The old dialog is closed before a new one is built, so the redraw never leaves two on
        // screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MultiAccountDialog(getActivity(), list, new MultiAccountAdapter.OnAccountClickListener() {
            @Override
            public void onAccountClick(long cpId) {
                // The dialog closes before the callback runs; the callback may be null after
                // dismiss, so it is checked.
                dialog.dismiss();
                if (callback != null) {
                    callback.onAccountSelected(cpId);
                }
            }
        });
        dialog.show();
    }
}
