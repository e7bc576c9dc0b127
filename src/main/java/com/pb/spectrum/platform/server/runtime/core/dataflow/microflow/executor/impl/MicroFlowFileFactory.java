/*
 * Maps an identifier and a file name to a path under one root directory, and deletes files found
 * that way.
 */
package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.executor.impl;

import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowIdentifier;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.executor.MicroFlowFile;

import java.io.File;

public class MicroFlowFileFactory {

    private final File directory;

    public MicroFlowFileFactory(File directory) {
        this.directory = directory;
    }

    /**
     * Builds root/flowId/stageId/index/filename without touching disk: flow, stage, 7 and part.bin
     * give microflow/flow/stage/7/part.bin under a root named microflow.
     */
    public MicroFlowFile getFile(MicroFlowIdentifier id, String filename) {
        File stage = new File(new File(directory, id.getFlowId()), id.getStageId());
        return new MicroFlowFile(new File(new File(stage, String.valueOf(id.getIndex())), filename));
    }

    public void deleteFile(MicroFlowIdentifier id, String filename) {
        // The boolean result of delete is dropped, so a missing file raises no error.
        getFile(id, filename).getFile().delete();
    }
}
