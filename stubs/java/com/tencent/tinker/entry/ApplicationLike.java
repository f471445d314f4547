/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.entry;

import android.app.Application;

/** The application that patches apply to. */
public class ApplicationLike {
    private final Application application;

    public ApplicationLike(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
