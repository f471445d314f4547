/*
 * Extracts every file entry of a zip archive under a target folder, creating folders as needed.
 * Before writing, each entry's path is checked against the folder's canonical path. Entry streams
 * are closed in an inner finally block and the archive in an outer one.
 */
package com.dorvatia.love.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    public static void unzip(String zipFile, String targetDir) throws IOException {
        int BUFFER = 2048; //这里缓冲区我们使用2KB，
        String strEntry; //保存每个zip的条目名称

        // A trailing slash is needed because entry names are appended by plain string
        // concatenation.
        if (!targetDir.endsWith("/")) {
            targetDir += "/";
        }

        File dir = new File(targetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String canonicalDir = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        if (!canonicalDir.endsWith(File.separator)) {
            canonicalDir += File.separator;
        }

        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> ens = zip.entries();
            while (ens.hasMoreElements()) {
                ZipEntry entry = ens.nextElement();
                // Folder entries are skipped; folders are created from each file's parent path
                // instead.
                if (entry.isDirectory()) {
                    continue;
                }
                strEntry = entry.getName();

                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    String filePath = targetDir + strEntry; //目标文件路径
                    File fileDir = new File(filePath);
                    // An entry such as ../x.txt under /data/out/ resolves to /data/x.txt, fails
                    // the prefix test and aborts the whole extraction; files written before it
                    // stay on disk.
                    if (!fileDir.getCanonicalPath().startsWith(canonicalDir)) {
                        throw new IOException("Zip entry is outside of the target dir: " + strEntry);
                    }
                    is = zip.getInputStream(entry);
                    if (!fileDir.exists()) {
                        File tparent = fileDir.getParentFile();
                        if (!tparent.exists()) {
                            tparent.mkdirs();
                        }
                        fileDir.createNewFile();
                    }
                    // Opens without append, so an existing file is overwritten.
                    fos = new FileOutputStream(fileDir);

                    int count = 0;
                    byte[] buff = new byte[BUFFER];
                    // read returns -1 at end of stream, which the > 0 test also stops on.
                    while ((count = is.read(buff)) > 0) {
                        fos.write(buff, 0, count);
                    }
                } finally {
                    closeQuietly(is);
                    closeQuietly(fos);
                }
            }
        } finally {
            closeQuietly(zip);
        }
    }


    /**
     * Ignores null and swallows any Throwable from close.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The zip in unzip picks this overload as the more specific type.
     */
    public static void closeQuietly(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
