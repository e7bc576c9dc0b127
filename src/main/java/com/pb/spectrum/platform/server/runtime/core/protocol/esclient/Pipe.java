/*
 * Bounded blocking byte pipe between one writing thread and one reading thread, both waiting on
 * this object's monitor. Closing the writer lets the reader drain what is left and then see end of
 * stream; closing the reader makes any later or blocked write fail.
 */
package com.pb.spectrum.platform.server.runtime.core.protocol.esclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

class Pipe {

    private final byte[] buffer = new byte[8192];
    /**
     * Valid bytes sit in buffer[0..count), so 0 means empty and buffer.length means full.
     */
    private int count;
    private boolean readerClosed;
    private boolean writerClosed;
    /**
     * Set by Handler under Handler's lock, not this object's.
     */
    boolean readerTaken;
    boolean writerTaken;

    final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            // Masking with 0xff maps the byte to 0..255, so a 0xFF byte is not mistaken for the -1
            // end marker.
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return take(b, off, len);
        }

        @Override
        public void close() {
            closeReader();
        }
    };

    final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            put(b, off, len);
        }

        @Override
        public void close() {
            closeWriter();
        }
    };

    private synchronized int take(byte[] b, int off, int len) throws IOException {
        // A zero-length read returns at once, even on an empty buffer.
        if (len == 0) {
            return 0;
        }
        while (count == 0 && !writerClosed) {
            await();
        }
        // Reached only when the buffer is empty and the writer has closed, which is end of stream.
        if (count == 0) {
            return -1;
        }
        int n = Math.min(len, count);
        System.arraycopy(buffer, 0, b, off, n);
        count -= n;
        // Shifts the unread tail to the front: with 8192 held and 1000 read, bytes 1000..8191 move
        // to 0..7191 and count becomes 7192.
        System.arraycopy(buffer, n, buffer, 0, count);
        notifyAll();
        return n;
    }

    private synchronized void put(byte[] b, int off, int len) throws IOException {
        // A write larger than the free space goes in chunks: 100000 bytes into an empty buffer go
        // in 8192 at a time, each wait letting the reader drain.
        while (len > 0) {
            while (count == buffer.length && !readerClosed) {
                await();
            }
            // Checked even when space is free, so once the reader closes, every write fails,
            // including one that was waiting.
            if (readerClosed) {
                throw new StreamClosedException("Reader closed the stream");
            }
            int n = Math.min(len, buffer.length - count);
            System.arraycopy(b, off, buffer, count, n);
            count += n;
            off += n;
            len -= n;
            notifyAll();
        }
    }

    /**
     * Callers hold the monitor, which wait releases while blocked; an interrupt comes out as an
     * InterruptedIOException, so stream users see an IOException.
     */
    private void await() throws InterruptedIOException {
        try {
            wait();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    private synchronized void closeReader() {
        readerClosed = true;
        notifyAll();
    }

    private synchronized void closeWriter() {
        writerClosed = true;
        notifyAll();
    }
}
