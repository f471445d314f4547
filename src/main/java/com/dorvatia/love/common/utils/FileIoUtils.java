/*
 * File helpers that take path strings: name extraction, whole-file read and write, recursive
 * delete, create-or-reset, length, existence and copy. Most of them catch their own exceptions and
 * report failure as null, false or 0 rather than throwing.
 */
package com.dorvatia.love.common.utils;

import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileIoUtils {

    private static final int SEED=0x29;

    /**
     * 解析URI，获取文件名
     */
    public static String getFileName(String URI) {

        // Returns null for null or empty input, and the whole string when it has no slash.
        if (TextUtils.isEmpty(URI)) return null;

        int uriIndex = URI.lastIndexOf("/");
        int symbolIndex = URI.length() - 1;

        if (uriIndex == -1) return URI;
        // For "img/a.png" the slash at index 3 is before the last char, giving "a.png"; for "img/"
        // the slash is last and the result is "/".
        if (uriIndex < symbolIndex) {
            return URI.substring(uriIndex + 1);
        } else {
            return URI.substring(uriIndex);
        }
    }

    /**
     * 文件读取
     */
    public static byte[] readBytes(String fullPathWithName) {
        // Returns null both for a missing file and for any read error, so the caller cannot tell
        // the two apart.
        try {
            File file = new File(fullPathWithName);
            if (!file.exists()) return null;
            FileInputStream fis = new FileInputStream(file);
            byte[] data = StreamUtils.readStreamFully(fis);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 文件写入，仅当文件已存在时写入
     */
    public static void writeBytes(String fullPathWithName, byte[] bytes) {
        try {
            File file = new File(fullPathWithName);
            // A missing file stays missing; an existing one is truncated (append false) and
            // rewritten.
            if (file.exists()) {
                FileOutputStream fos = new FileOutputStream(file, false);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    StreamUtils.closeQuietly(fos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 写文件，写入成功返回true， 否则返回false
     */
    public static boolean writeBytesSafely(String fullPathWithName, byte[] bytes) {
        // Creates or truncates the file; a missing parent folder makes the open fail, and the
        // result is false.
        FileOutputStream fos = null;
        boolean result = true;
        try {
            File file = new File(fullPathWithName);
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fos != null) {
                StreamUtils.closeQuietly(fos);
            }
        }
        return result;
    }

    /**
     * Deletes children depth-first before the folder itself. The results of File.delete are
     * ignored, so this returns true even when a delete fails; only empty input or an exception
     * gives false.
     */
    public static boolean deleteQuietly(String file) {
        if (TextUtils.isEmpty(file)) return false;
        try {
            File f = new File(file);
            if (f.exists() && f.isDirectory()) {
                File[] list = f.listFiles();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        deleteQuietly(list[i].getAbsolutePath());
                    }
                }
            }
            f.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean touchFile(String file, int protect) {
        if (TextUtils.isEmpty(file)) return false;
        try {
            File f = new File(file);
            if (f.exists()) {
                // A protect of 1 replaces an existing file with an empty one; any other value
                // leaves it as it is.
                if (protect == 1) {
                    f.delete();
                    f.createNewFile();
                }
            } else {
                // A bare name has no parent file, so the exists call on null throws and the method
                // returns false.
                File parent = f.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                f.createNewFile();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getFileLength(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return 0L;
        try {
            File f = new File(filePath);
            // 0 covers an empty path, a missing file and errors, as well as a file that really is
            // empty.
            if (f.exists()) {
                return f.length();
            } else {
                return 0L;
            }
        } catch (Exception err) {
            return 0L;
        }
    }

    public static boolean exists(String file) {
        if (TextUtils.isEmpty(file)) return false;
        try {
            File f = new File(file);
            return f.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates parent folders only when the file itself does not exist.
     */
    private static void createParentDirs(String file) {
        File f = new File(file);
        if (!f.exists()) {
            File parent = f.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
    }

    /**
     * Returns false for a missing source or a folder source. Otherwise it creates the target and
     * its parents if needed, overwrites the target in 5 KB chunks, and returns false on any stream
     * error.
     */
    public static boolean copyFile(String srcFile, String targetFile) {
        boolean success = true;

        FileInputStream srcStream = null;
        BufferedInputStream srcBuff = null;
        BufferedOutputStream dstBuff = null;

        try {
            File src = new File(srcFile);
            File target = new File(targetFile);

            if (!src.exists())
                return false;

            if (src.isDirectory()) return false;

            if (!target.exists()) {
                createParentDirs(targetFile);
                target.createNewFile();
            }

            if (src.isDirectory()) return false;

            srcStream = new FileInputStream(src);
            srcBuff = new BufferedInputStream(srcStream);

            dstBuff = new BufferedOutputStream(new FileOutputStream(target));

            final byte[] buff = new byte[5 * 1024];
            int cnt = 0;

            while ((cnt = srcBuff.read(buff)) != -1) {
                dstBuff.write(buff, 0, cnt);
            }

            dstBuff.flush();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Closing the buffered streams also closes the file streams they wrap.
            try {
                // Close resources
                if (srcBuff != null) srcBuff.close();
                if (dstBuff != null) dstBuff.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return success;
    }

}
