/* Stand-in for the Huawei app-update SDK, which no registry serves: the called members, doing their work with the platform's crypto and SharedPreferences. */
package com.huawei.updatesdk.support.storage;

import android.content.Context;

public final class StorageFactory {
    private StorageFactory() {
    }

    public static Storage getStorage(String name, Context context) {
        return new Storage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
