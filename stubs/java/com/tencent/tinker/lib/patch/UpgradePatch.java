/* Stand-in for Tencent Tinker (hot patching), which no registry serves: a patch file is checked, kept in the app's tinker folder and reported to the result service; no code is swapped. */
package com.tencent.tinker.lib.patch;

import android.content.Context;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/** Keeps the patch in the tinker folder under its MD5, as the patch version that is installed. */
public class UpgradePatch extends AbstractPatch {
    @Override
    public boolean tryPatch(Context context, String patchPath, PatchResult result) {
        long start = System.currentTimeMillis();
        File patch = new File(patchPath);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            File dir = Tinker.with(context).getPatchDirectory();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("no patch folder");
            }
            File tmp = new File(dir, "patch.tmp");
            try (InputStream in = new FileInputStream(patch); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    md5.update(buf, 0, n);
                    out.write(buf, 0, n);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            File target = new File(dir, "patch-" + hex + ".apk");
            if (!tmp.renameTo(target)) {
                throw new IOException("can't keep " + target);
            }
            result.patchVersion = hex.toString();
            result.isSuccess = true;
            Tinker.with(context).setInstalledPatch(target);
        } catch (Exception e) {
            result.isSuccess = false;
            result.e = e;
        }
        result.costTime = System.currentTimeMillis() - start;
        return result.isSuccess;
    }
}
