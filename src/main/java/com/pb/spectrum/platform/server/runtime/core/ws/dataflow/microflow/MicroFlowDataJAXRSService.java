/*
 * Serves and removes micro-flow data files over REST under /microflowdata. Each file is addressed
 * by flow id, stage id, index and file name. Both handlers build a MicroFlowIdentifier from the
 * path and pass it, with the file name, to the injected MicroFlowFileFactory, so
 * setMicroFlowFileFactory must run before any request. A GET streams the file once and then
 * deletes it, so a second GET for the same file finds nothing and fails. A DELETE removes the file
 * without reading it.
 */
package com.pb.spectrum.platform.server.runtime.core.ws.dataflow.microflow;

import com.g1.dcg.manager.Manager;
import com.g1.dcg.server.perfmon.Monitor;
import com.g1.dcg.server.perfmon.MonitorFactory;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowIdentifier;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.executor.MicroFlowFile;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.executor.impl.MicroFlowFileFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

@Manager
@Path("/microflowdata")
public class MicroFlowDataJAXRSService {
    
    /**
     * Set only through the setter. Both handlers and FileStreamingOutput dereference it, so it
     * must not be null when a request arrives.
     */
    private MicroFlowFileFactory fileFactory;
    
    public MicroFlowDataJAXRSService() {
    }
    
    public void setMicroFlowFileFactory(MicroFlowFileFactory factory) {
        this.fileFactory = factory;
    }
	
	@GET
    @Path("{flowId}/{stageId}/{index}/{filename}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response getData(@PathParam("flowId") String flowId,
    						@PathParam("stageId") String stageId,
						    @PathParam("index") long index,
						    @PathParam("filename") String filename) throws IOException {
		// The monitor stops once the Response is built, before the container writes the body, so
		// it times only the lookup and not the transfer.
		Monitor monitor = MonitorFactory.start("MicroFlowDataJAXRSService.getData");
		try {
			MicroFlowIdentifier id = new MicroFlowIdentifier(flowId, stageId, index);

			MicroFlowFile microFlowFile = fileFactory.getFile(id, filename);
			// A missing file surfaces as an IOException thrown from the handler rather than as a
			// 404 status built here.
			if (!microFlowFile.getFile().exists()) {
				throw new IOException("Unable to find file: " + microFlowFile.getFile());
			}

			return Response.ok(new FileStreamingOutput(id, microFlowFile.getFile())).build();
		} finally {
			monitor.stop();
		}
    }

	@DELETE
	@Path("{flowId}/{stageId}/{index}/{filename}")
	public void deleteData(@PathParam("flowId") String flowId,
						   @PathParam("stageId") String stageId,
						   @PathParam("index") long index,
						   @PathParam("filename") String filename) {
		Monitor monitor = MonitorFactory.start("MicroFlowDataJAXRSService.deleteData");
		MicroFlowIdentifier id = new MicroFlowIdentifier(flowId, stageId, index);
		fileFactory.deleteFile(id, filename);
		monitor.stop();
	}
	
	class FileStreamingOutput implements StreamingOutput {
		
		private MicroFlowIdentifier id;
		private File file;
		
		FileStreamingOutput(MicroFlowIdentifier id, File file) {
			this.id = id;
			this.file = file;
		}
		
	    @Override
	    public void write(OutputStream output) throws IOException, WebApplicationException {
	        InputStream input = null;
	        
	        try {
	            input = new BufferedInputStream(new FileInputStream(file));
	            IOUtils.copy(input, output);
	        }
	        finally  {
	        	// This runs whether or not the copy succeeded, so a failed or interrupted download
	        	// still closes both streams and deletes the file.
	        	IOUtils.closeQuietly(input);
	        	IOUtils.closeQuietly(output);
	        	
	        	fileFactory.deleteFile(this.id, this.file.getName());
	        }
	    }
	}

}
