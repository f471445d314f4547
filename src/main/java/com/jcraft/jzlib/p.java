package com.jcraft.jzlib;

@Deprecated
public class p {

    // input buffer, its read index, bytes available and total bytes read
    public byte[] a;
    public int b;
    public int c;
    public long d;
    // output buffer, its write index, space available and total bytes written
    public byte[] e;
    public int f;
    public int g;
    public long h;
    public String i;
    Deflate j;
    Inflate k;
    Checksum l;

    public p() {
        this(new Adler32());
    }

    public p(Checksum checksum) {
        super();
        this.l = checksum;
    }

    /**
     * Returns -2 without touching any buffer when no inflate state is attached; a(int) does the
     * same for deflate.
     */
    public int c(int flush) {
        if (k == null) return -2;
        return k.inflate(flush);
    }

    public int a(int flush) {
        if (j == null) {
            return -2;
        }
        return j.deflate(flush);
    }

    // copies as much pending output of the deflate state as fits into the output buffer
    void c() {
        // Copies the smaller of pending bytes and output space. For example, 100 pending with 40
        // free copies 40 and leaves 60 for the next call.
        int len = j.pending;

        if (len > g) len = g;
        if (len == 0) return;

        if (j.pending_buf.length > j.pending_out &&
                e.length > f &&
                j.pending_buf.length >= (j.pending_out + len)) {
        }

        System.arraycopy(j.pending_buf, j.pending_out,
                e, f, len);

        f += len;
        j.pending_out += len;
        h += len;
        g -= len;
        j.pending -= len;
        // Once all pending output is drained, its read index returns to 0.
        if (j.pending == 0) {
            j.pending_out = 0;
        }
    }

    // reads up to size input bytes into buf, updating the checksum when enabled
    int a(byte[] buf, int start, int size) {
        int len = c;
        if (len > size) {
            len = size;
        }
        if (len == 0) return 0;
        c -= len;

        // The checksum covers the bytes before they are copied, and only when j.wrap is non-zero.
        if (j.wrap != 0) {
            l.update(a, b, len);
        }

        System.arraycopy(a, b, buf, start, len);
        b += len;
        d += len;
        return len;
    }

    /**
     * Drops only the buffer references; counters and attached states stay.
     */
    public void d() {
        a = null;
        e = null;
        i = null;
    }

    public void b(byte[] buf, int off, int len) {
        e = buf;
        f = off;
        g = len;
    }

    // sets the input, appending to still unread input when append is true
    public void a(byte[] buf, int off, int len, boolean append) {
        // Appending nothing to existing input changes nothing.
        if (len <= 0 && append && a != null) return;

        // Unread bytes go ahead of the new ones in a fresh array. For example, 10 unread plus 5
        // new give 15 bytes starting at index 0.
        if (c > 0 && append) {
            byte[] tmp = new byte[c + len];
            System.arraycopy(a, b, tmp, 0, c);
            System.arraycopy(buf, off, tmp, c, len);
            a = tmp;
            b = 0;
            c += len;
        } else {
            // The caller's array is referenced rather than copied, and any unread input is
            // dropped.
            a = buf;
            b = off;
            c = len;
        }
    }
}
