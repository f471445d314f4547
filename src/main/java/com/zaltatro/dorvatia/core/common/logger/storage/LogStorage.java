/*
 * Places a user's daily log files and checks whether the disk has room to write them. A LogStorage
 * is built through LogStorageBuilder with a folder, which getLogDir can supply for a user id.
 * getLogFile opens the current day's file in that folder. hasFreeSpace checks the reserve on the
 * volume that holds the folder.
 */
package com.zaltatro.dorvatia.core.common.logger.storage;

import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.file.LogFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a user's log files go: one file a day (yyyyMMdd.log) in the user's folder under the
 * app's files (fxlog/&lt;id&gt;). Writing stops while less than the reserve is free.
 */
public class LogStorage {
    /**
     * The reserve is 10 MiB (10 × 1024 × 1024 = 10,485,760 bytes).
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    private final File dir;

    private LogStorage(File dir) {
        this.dir = dir;
    }

    public static File getLogDir(long kugouId) {
        return new File(new File(AppHelper.getApplication().getFilesDir(), "fxlog"), String.valueOf(kugouId));
    }

    public File getDir() {
        return dir;
    }

    public boolean hasFreeSpace() {
        // Climbs to the nearest existing ancestor, because File.getUsableSpace reports 0 for a
        // path that does not exist. If no ancestor exists, or the volume reports 0, the check
        // passes; otherwise it passes only above the reserve.
        File probe = dir.exists() ? dir : dir.getParentFile() != null ? dir.getParentFile() : dir;
        while (probe != null && !probe.exists()) {
            probe = probe.getParentFile();
        }
        return probe == null || probe.getUsableSpace() == 0 || probe.getUsableSpace() > MIN_FREE_BYTES;
    }

    public LogFile getLogFile(long kugouId) throws IOException {
        // The eight-digit day comes from the default time zone. Locale.US keeps the digits ASCII.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Each call opens a new append stream and creates the folder if it is missing.
        return new LogFile(new File(dir, day + ".log"));
    }

    public static class LogStorageBuilder {
        private File dir;

        public LogStorageBuilder setDir(File dir) {
            this.dir = dir;
            return this;
        }

        public LogStorage build() {
            return new LogStorage(dir);
        }
    }
}
