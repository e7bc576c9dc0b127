/*
 * Wraps the File for one micro-flow part; building it neither creates nor checks the file.
 */
package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.executor;

import java.io.File;

public class MicroFlowFile {

    private final File file;

    public MicroFlowFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
