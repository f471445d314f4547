/*
 * Holds the host Activity and a root view bound later; subclasses extend bindView to wire their
 * own views.
 */
package com.dorvatia.love.common.base;

import android.app.Activity;
import android.view.View;

public class BaseController{

    protected Activity activity;
    protected View rootView;
    protected boolean initialized = false;
    protected boolean ready = false;

    public BaseController(Activity activity) {
        this.activity = activity;
        initialized = true;
    }

    public void bindView(View rootView){
        this.rootView = rootView;
    }
    
    /**
     * True once the activity is null or finishing, which lets callers skip UI work.
     */
    public final boolean isActivityGone(){
        return activity==null||activity.isFinishing();
    }

    public Activity getActivity2() {
        return activity;
    }
}
