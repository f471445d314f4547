/*
 * Stores cache entries as plain files in one folder, valueCount files per key. edit reserves a key
 * in the editing set and returns an Editor whose sinks write key.N.tmp files. commit renames each
 * existing temp file over key.N, abort deletes the temp files, and both release the key. get opens
 * every key.N file and returns them as a Snapshot, or null if any is missing. The object's monitor
 * guards the editing set and the file swaps.
 */
package com.zaltatro.common.network.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * A folder of cache entries, each with a fixed number of values (files key.0, key.1, ...).
 * An entry is written through an Editor into temporary files that commit publishes together;
 * one editor per key at a time.
 */
public final class DiskLruCache {
    private final File directory;
    private final int valueCount;
    private final Set<String> editing = new HashSet<>();

    public DiskLruCache(File directory, int valueCount) {
        this.directory = directory;
        this.valueCount = valueCount;
        directory.mkdirs();
    }

    public static DiskLruCache open(File directory, int valueCount) {
        return new DiskLruCache(directory, valueCount);
    }

    private File clean(String key, int i) {
        return new File(directory, key + "." + i);
    }

    private File dirty(String key, int i) {
        return new File(directory, key + "." + i + ".tmp");
    }

    public synchronized Snapshot get(String key) throws IOException {
        Source[] sources = new Source[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File f = clean(key, i);
            // An entry counts only when all of its files exist. At the first missing one, the
            // sources opened so far are closed and null is returned.
            if (!f.exists()) {
                for (int j = 0; j < i; j++) {
                    sources[j].close();
                }
                return null;
            }
            try {
                // A file deleted between exists and open lands here and is handled like a missing
                // one.
                sources[i] = Okio.source(f);
            } catch (FileNotFoundException e) {
                for (int j = 0; j < i; j++) {
                    sources[j].close();
                }
                return null;
            }
        }
        // The caller owns the Snapshot and must close it to release its file sources.
        return new Snapshot(sources);
    }

    public synchronized Editor edit(String key) {
        // add returns false when the key is already being edited, so a second edit gets null until
        // the first editor commits or aborts.
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public synchronized boolean remove(String key) {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            // |= makes every value file be tried even after one delete fails. The result is true
            // if at least one file was removed.
            removed |= clean(key, i).delete();
        }
        return removed;
    }

    public final class Snapshot implements Closeable {
        private final Source[] sources;

        Snapshot(Source[] sources) {
            this.sources = sources;
        }

        public Source getSource(int index) {
            return sources[index];
        }

        @Override
        public void close() {
            for (Source s : sources) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final class Editor {
        private final String key;
        private boolean done;

        Editor(String key) {
            this.key = key;
        }

        public Sink newSink(int index) throws IOException {
            return Okio.sink(dirty(key, index));
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    File d = dirty(key, i);
                    // Only indices whose sink was opened are published; any other index keeps its
                    // old key.N file.
                    if (d.exists()) {
                        File c = clean(key, i);
                        // The old file is deleted first, so renameTo never meets an existing
                        // target.
                        c.delete();
                        // If one rename fails, the whole entry is dropped: the published files and
                        // the remaining temp files are deleted and the key is released before
                        // throwing. No half-updated entry stays readable.
                        if (!d.renameTo(c)) {
                            remove(key);
                            for (int j = 0; j < valueCount; j++) {
                                dirty(key, j).delete();
                            }
                            finish();
                            throw new IOException("cannot publish " + c);
                        }
                    }
                }
                finish();
            }
        }

        public void abort() throws IOException {
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    dirty(key, i).delete();
                }
                finish();
            }
        }

        /**
         * done makes finish run once. A repeated commit or abort then cannot release the key from
         * a newer editor that holds it.
         */
        private void finish() {
            if (!done) {
                done = true;
                editing.remove(key);
            }
        }
    }
}
