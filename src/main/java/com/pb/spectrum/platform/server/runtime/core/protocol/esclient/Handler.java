/*
 * Pairs one writer and one reader per URL path through a shared Pipe. Whichever end asks first
 * creates the pipe in a static map; the second end finds it and removes the entry, so the path can
 * start a fresh pipe later. Until both ends are taken, asking again for the same end returns the
 * same stream.
 */
package com.pb.spectrum.platform.server.runtime.core.protocol.esclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * The esclient protocol: a URL's path names an in-memory pipe, written by getOutputStream, read by getInputStream.
 */
public class Handler extends URLStreamHandler {

    /**
     * Only touched inside the synchronized take; it holds only pipes still missing one end.
     */
    private static final Map<String, Pipe> pipes = new HashMap<>();

    @Override
    protected URLConnection openConnection(URL url) {
        return new URLConnection(url) {
            @Override
            public void connect() {
            }

            @Override
            public InputStream getInputStream() {
                return take(url.getPath(), false).input;
            }

            @Override
            public OutputStream getOutputStream() {
                return take(url.getPath(), true).output;
            }
        };
    }

    private static synchronized Pipe take(String key, boolean writer) {
        Pipe pipe = pipes.computeIfAbsent(key, k -> new Pipe());
        if (writer) {
            pipe.writerTaken = true;
        } else {
            pipe.readerTaken = true;
        }
        // Removing the entry once both ends have their streams lets the same path be reused for a
        // new pair.
        if (pipe.writerTaken && pipe.readerTaken) {
            pipes.remove(key);
        }
        return pipe;
    }
}
