/*
 * Immutable flow, stage and index triple that locates one piece of micro-flow data; equality stays
 * by reference because equals is not overridden.
 */
package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow;

public class MicroFlowIdentifier {

    private final String flowId;
    private final String stageId;
    /**
     * The file factory turns this into a directory name with String.valueOf.
     */
    private final long index;

    public MicroFlowIdentifier(String flowId, String stageId, long index) {
        this.flowId = flowId;
        this.stageId = stageId;
        this.index = index;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getStageId() {
        return stageId;
    }

    public long getIndex() {
        return index;
    }
}
