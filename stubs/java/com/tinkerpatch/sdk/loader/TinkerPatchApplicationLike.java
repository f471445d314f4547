/* Stand-in for TinkerPatch's loader, which no registry serves: it hands out the running application as the ApplicationLike. */
package com.tinkerpatch.sdk.loader;

import android.app.Application;

import com.tencent.tinker.entry.ApplicationLike;

public class TinkerPatchApplicationLike extends ApplicationLike {

    private static TinkerPatchApplicationLike instance;

    public TinkerPatchApplicationLike(Application application) {
        super(application);
    }

    /** The running application's ApplicationLike (its application is found when first asked for). */
    public static synchronized ApplicationLike getTinkerPatchApplicationLike() {
        if (instance == null) {
            instance = new TinkerPatchApplicationLike(null);
        }
        return instance;
    }
}
