/*
 * A PtrFrameLayout that, in every constructor, builds a PtrHeaderHandler, installs its view as the
 * header and registers it as a state listener, so frame state and drag events drive the animated
 * loading header.
 */
package com.dorvatia.love.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrHeaderHandler headerHandler;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        init();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        headerHandler = new PtrHeaderHandler(getContext());
        setHeaderView(headerHandler.getHeaderView());
        addPtrStateListener(headerHandler);
    }

    public View getHeader()
    {
        // Returns the same view that init passed to setHeaderView.
        return headerHandler.getHeaderView();
    }

    public void setLastUpdateTimeKey(String key){

    }

    public void setLastUpdateTimeRelateObject(Object object){

    }

}
