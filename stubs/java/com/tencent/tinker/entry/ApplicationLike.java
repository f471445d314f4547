/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.entry;

import android.app.Application;

/** The application that patches apply to. */
public class ApplicationLike {
    private Application application;

    public ApplicationLike(Application application) {
        this.application = application;
    }

    /** The application; when none was given, the running one (null before it exists). */
    public Application getApplication() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return application;
    }
}
