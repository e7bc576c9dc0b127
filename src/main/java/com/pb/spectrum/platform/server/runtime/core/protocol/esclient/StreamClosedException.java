/*
 * IOException that a pipe throws when its writer writes after the reader has closed.
 */
package com.pb.spectrum.platform.server.runtime.core.protocol.esclient;

import java.io.IOException;

public class StreamClosedException extends IOException {

    public StreamClosedException(String message) {
        super(message);
    }
}
