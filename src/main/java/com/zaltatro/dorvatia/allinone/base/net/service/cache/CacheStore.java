/*
 * Keeps answers as files in the config's folder, one per key, named by ServiceUtils.md5 of the
 * key. get reads a whole file back with its modification time, and put writes a file and then
 * trims the folder. Both are synchronized on the class, so a read never overlaps a write or a
 * trim. A null key or config, or a config with no folder, makes get return null and put do
 * nothing.
 */
package com.zaltatro.dorvatia.allinone.base.net.service.cache;

import com.zaltatro.dorvatia.allinone.base.net.service.util.ServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Answers cached as files named by the md5 of their key. When the folder grows past its limit
 * the oldest files go first.
 */
public class CacheStore {

    /**
     * The cached bytes and their file's lastModified time in ms, from which a caller can judge the
     * entry's age.
     */
    public static class CacheEntry {
        public final byte[] data;
        public final long time;

        public CacheEntry(byte[] data, long time) {
            this.data = data;
            this.time = time;
        }
    }

    public static synchronized CacheEntry get(String key, CacheConfig config) {
        if (key == null || config == null || config.dir == null) {
            return null;
        }
        File file = new File(config.dir, ServiceUtils.md5(key));
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // Loops because one read may return fewer bytes than asked for.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new CacheEntry(data, file.lastModified());
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void put(String key, byte[] data, CacheConfig config) {
        if (key == null || data == null || config == null || config.dir == null) {
            return;
        }
        if (!config.dir.isDirectory() && !config.dir.mkdirs()) {
            return;
        }
        File file = new File(config.dir, ServiceUtils.md5(key));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // A partial file would later be read back as a hit, so it is deleted and no trim runs.
            file.delete();
            return;
        }
        trim(config);
    }

    private static void trim(CacheConfig config) {
        File[] files = config.dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes the oldest files first, stopping once the total fits: with maxSize 100 and files
        // of 40, 50 and 30 bytes from oldest, the total of 120 falls to 80 after the 40-byte file
        // goes.
        for (int i = 0; i < files.length && total > config.maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
