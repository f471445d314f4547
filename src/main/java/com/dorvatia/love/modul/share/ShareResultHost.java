/*
 * Each construction adds one fragment, tagged share_empty_fragment, that holds this provider as
 * its listener and hands it every activity result the fragment receives.
 */
package com.dorvatia.love.modul.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Adds a headless fragment so activity results reach onActivityResult. A non-FragmentActivity
 * gets no results at all.
 */
public abstract class ShareResultHost implements ShareProvider {

    public ShareResultHost(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
            EmptyShareFragment host = new EmptyShareFragment();
            host.setListener(this);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state; the fragment is attached after the commit is carried out, not when the
            // constructor returns.
            fm.beginTransaction().add(host, "share_empty_fragment").commitAllowingStateLoss();
        }
    }

    public static class EmptyShareFragment extends Fragment{

        private ShareProvider listener;

        /**
         * The framework re-creates fragments through this no-argument constructor; such an
         * instance has no listener, which is why onActivityResult checks for null.
         */
        public EmptyShareFragment() {

        }

        public void setListener(ShareProvider listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
