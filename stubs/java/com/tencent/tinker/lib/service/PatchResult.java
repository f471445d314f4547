/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {
    public boolean isSuccess;
    public String rawPatchFilePath;
    public long costTime;
    public String patchVersion;
    public Throwable e;

    @Override
    public String toString() {
        return "PatchResult{success=" + isSuccess + ", raw=" + rawPatchFilePath + ", version=" + patchVersion
                + ", cost=" + costTime + (e == null ? "" : ", error=" + e) + "}";
    }
}
