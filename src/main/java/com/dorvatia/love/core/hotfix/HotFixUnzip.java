/*
 * Extracts every entry of a zip archive into a target folder, creating the folder when it is
 * absent. unzip opens the streams and hands them to extractEntries, which handles one entry per
 * call and recurses for the next until getNextEntry returns null. Entries whose canonical path
 * lands outside the folder are skipped. Any exception ends extraction and is logged, and both
 * streams are closed in finally; entries written before the failure stay on disk.
 */
package com.dorvatia.love.core.hotfix;

import android.util.Log;

import com.zaltatro.dorvatia.allinone.base.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HotFixUnzip {

    public static void unzip(String path, String file) {
        FileInputStream fis = null;
        ZipInputStream zin = null;
        try {
            fis = new FileInputStream(file);
            zin = new ZipInputStream(fis);
            File newFolder = new File(path);
            if (!newFolder.exists()) {
                newFolder.mkdirs();
            }
            extractEntries(zin, newFolder);
        } catch (Exception e) {
            Log.d("hotfix", "unzop error :" + e.toString());
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(zin);
            StreamUtils.closeQuietly(fis);
        }
    }

    private static void extractEntries(ZipInputStream zin, File folder)
            throws Exception {
        ZipEntry entry = zin.getNextEntry();
        if (entry == null) {
            return;
        } else {
            String fileName = entry.getName();
            File outFile = new File(folder.getAbsolutePath() + "/" + fileName);
            // Appending the separator means only a real child passes: with folder /data/p, an
            // entry "../p2/x" resolves to /data/p2/x, which does not start with "/data/p/", so it
            // is skipped.
            if (!outFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                // skip entries that would be written outside the target folder
                extractEntries(zin, folder);
                return;
            }
            if (!entry.isDirectory()) {
                outFile.createNewFile();
                byte[] b = new byte[2048];
                int len = 0;
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    while ((len = zin.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.close();
                } catch (Exception e) {
                    StreamUtils.closeQuietly(fos);
                    // Removes the partly written file before rethrowing, so unzip's catch sees the
                    // failure.
                    outFile.delete();
                    throw e;
                }
                extractEntries(zin, folder);
            } else {
                outFile.mkdirs();
                extractEntries(zin, folder);
            }
        }
    }
}
