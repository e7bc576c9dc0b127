/*
 * Moves a distributed sort's data over REST under /distributedsort, keyed by sort id. GET
 * /input/{sortId} streams data out of the SortDistributorManager, and POST /output/{sortId} feeds
 * a request body into it. Both directions hand all the work to the injected manager, which must be
 * set through the setter before requests arrive. Any exception the manager raises is wrapped in an
 * IOException.
 */
package com.pb.spectrum.platform.server.runtime.core.ws.dataflow.sort;

import com.g1.dcg.manager.Manager;
import com.g1.dcg.server.perfmon.Monitor;
import com.g1.dcg.server.perfmon.MonitorFactory;
import com.pb.spectrum.platform.server.runtime.core.sort.distributed.SortDistributorManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Manager
@Path("/distributedsort")
public class DistributedSortJAXRSService {
    
    private SortDistributorManager sortDistributorManager;
    
    public DistributedSortJAXRSService() {
    }
    
    public void setSortDistributorManager(SortDistributorManager sortDistributorManager) {
        this.sortDistributorManager = sortDistributorManager;
    }
    
    @GET
    @Path("/input/{sortId}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response getData(@PathParam("sortId") String sortId) throws IOException {
        Monitor monitor = MonitorFactory.start("DistributedSortJAXRSService.getData");
        try {
            // Nothing is written yet: the manager writes only when the container later calls
            // DataMapInputStreamingOutput.write. That happens after the monitor has stopped, so
            // the monitor times only building the response.
            return Response.ok(new DataMapInputStreamingOutput(sortId)).build();
        } finally {
            monitor.stop();
        }
    }
    
    @POST
    @Path("/output/{sortId}")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response setData(@PathParam("sortId") String sortId,
                            InputStream input) throws IOException {
        Monitor monitor = MonitorFactory.start("DistributedSortJAXRSService.setData");
        try {
            sortDistributorManager.readFromStream(sortId, input);
            return Response.ok().build();
        } catch (Exception e) {
            // Checked and unchecked exceptions from the manager alike become an IOException, so
            // the caller sees one failure type.
            throw new IOException(e);
        } finally {
            monitor.stop();
        }
    }
    
    private class DataMapInputStreamingOutput implements StreamingOutput {
        
        private String sortId;
        
        DataMapInputStreamingOutput(String sortId) {
            this.sortId = sortId;
        }
        
        @Override
        public void write(OutputStream output) throws IOException, WebApplicationException {
            try {
                sortDistributorManager.writeToStream(sortId, output);
            } catch (Exception e) {
                // Wrapping is needed because write may only throw IOException or
                // WebApplicationException, while writeToStream may throw any Exception.
                throw new IOException(e);
            }
        }
        
    }
    
}
