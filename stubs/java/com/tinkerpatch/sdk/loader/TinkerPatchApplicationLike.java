/* Stand-in for TinkerPatch's loader, which no registry serves: it hands out the running application as the ApplicationLike. */
package com.tinkerpatch.sdk.loader;

import android.app.Application;

import com.tencent.tinker.entry.ApplicationLike;

public class TinkerPatchApplicationLike extends ApplicationLike {

    private static TinkerPatchApplicationLike instance;

    public TinkerPatchApplicationLike(Application application) {
        super(application);
    }

    /** The running application's ApplicationLike (created on first use from the current application). */
    public static synchronized ApplicationLike getTinkerPatchApplicationLike() {
        if (instance == null) {
            Application app = currentApplication();
            instance = app == null ? null : new TinkerPatchApplicationLike(app);
        }
        return instance;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
