package com.zaltatro.dorvatia.core.common.logger.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A log file opened for appending. rollOver moves it aside (name.1, keeping one old file) so
 * the next write starts a new file.
 */
public class LogFile {
    private final File file;
    private FileOutputStream out;

    public LogFile(File file) throws IOException {
        this.file = file;
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        out = new FileOutputStream(file, true);
    }

    public File getFile() {
        return file;
    }

    /** Writes the whole line (its bytes in the log's charset); length is its character count. */
    public void write(byte[] data, int length) throws IOException {
        out.write(data);
        out.flush();
    }

    public long getSize() {
        return file.length();
    }

    public void rollOver() throws IOException {
        close();
        File old = new File(file.getPath() + ".1");
        old.delete();
        file.renameTo(old);
        out = new FileOutputStream(file, true);
    }

    public void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }
}
